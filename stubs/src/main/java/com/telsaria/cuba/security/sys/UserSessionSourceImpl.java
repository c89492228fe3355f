/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.security.sys;

import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.security.global.UserSession;

import org.springframework.stereotype.Component;

/** The session of the calling thread, else the session of the user logged in to the program. */
@Component(UserSessionSource.NAME)
public class UserSessionSourceImpl implements UserSessionSource {
    private final ThreadLocal<UserSession> threadSession = new ThreadLocal<>();
    private volatile UserSession loggedIn;

    @Override
    public UserSession getUserSession() {
        UserSession session = threadSession.get();
        return session != null ? session : loggedIn;
    }

    public boolean hasThreadOrLoggedInSession() {
        return getUserSession() != null;
    }

    /** Sets the session of the calling thread; null clears it. */
    public void setThreadSession(UserSession session) {
        if (session == null) {
            threadSession.remove();
        } else {
            threadSession.set(session);
        }
    }

    public void setLoggedInSession(UserSession session) {
        loggedIn = session;
    }
}
