/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import java.util.UUID;

/** Makes the stored hashes of user passwords. */
public interface PasswordEncryption {
    String NAME = "cuba_PasswordEncryption";

    /** The hash of the password, salted with the user's id. */
    String getPasswordHash(UUID userId, String password);
}
