/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.security.global;

import com.telsaria.cuba.security.entity.User;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The logged-in user, the user being acted as, the user's role names and the session attributes. */
public class UserSession implements Serializable {
    private static final long serialVersionUID = 1L;

    private final UUID id = UUID.randomUUID();
    private final User user;
    private User substitutedUser;
    /**
     * Only role names are kept here. The platform's session also carries the permissions and
     * constraints that its access checks consult.
     */
    private final Set<String> roles = new HashSet<>();
    private final Map<String, Serializable> attributes = new HashMap<>();

    public UserSession(User user, Collection<String> roleNames) {
        this.user = user;
        this.roles.addAll(roleNames);
    }

    public UUID getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public User getSubstitutedUser() {
        return substitutedUser;
    }

    public void setSubstitutedUser(User substitutedUser) {
        this.substitutedUser = substitutedUser;
    }

    public User getCurrentOrSubstitutedUser() {
        return substitutedUser != null ? substitutedUser : user;
    }

    public Set<String> getRoles() {
        return roles;
    }

    public <T> T getAttribute(String name) {
        return (T) attributes.get(name);
    }

    public void setAttribute(String name, Serializable value) {
        attributes.put(name, value);
    }

    public Set<String> getAttributeNames() {
        return attributes.keySet();
    }
}
