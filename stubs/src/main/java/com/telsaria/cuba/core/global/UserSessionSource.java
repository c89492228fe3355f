/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.security.global.UserSession;

import java.util.UUID;

/** The session of the user on whose behalf the current code runs. */
public interface UserSessionSource {
    String NAME = "cuba_UserSessionSource";

    UserSession getUserSession();

    default UUID currentOrSubstitutedUserId() {
        return getUserSession().getCurrentOrSubstitutedUser().getId();
    }
}
