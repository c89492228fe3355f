/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.security.sys;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.security.entity.Group;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.cuba.security.entity.UserRole;
import com.telsaria.cuba.security.global.UserSession;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Makes the session of a user found by login in SEC_USER, with the user's role names, and lets
 * compileSessionAttributes add the session attributes. Sign-in itself (passwords, tokens) is not rebuilt.
 */
public class UserSessionManager {
    public static final String NAME = "cuba_UserSessionManager";

    @Inject
    protected Persistence persistence;

    public UserSession createSession(String login) {
        try (Transaction tx = persistence.createTransaction()) {
            List<User> users = persistence.getEntityManager()
                    .createQuery("select u from sec$User u where u.login = :login", User.class)
                    .setParameter("login", login)
                    .getResultList();
            if (users.isEmpty()) {
                throw new IllegalArgumentException("Unknown login: " + login);
            }
            User user = users.get(0);
            List<String> roleNames = new ArrayList<>();
            if (user.getUserRoles() != null) {
                for (UserRole userRole : user.getUserRoles()) {
                    if (userRole.getRole() != null) {
                        roleNames.add(userRole.getRole().getName());
                    }
                }
            }
            UserSession session = new UserSession(user, roleNames);
            compileSessionAttributes(session, user.getGroup());
            tx.commit();
            return session;
        }
    }

    protected void compileSessionAttributes(UserSession session, Group group) {
    }
}
