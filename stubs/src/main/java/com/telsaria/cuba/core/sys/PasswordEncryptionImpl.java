/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import com.telsaria.cuba.core.global.PasswordEncryption;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.stereotype.Component;

/** Password hashes as SHA-256 of the password and the user's id, in hex. */
@Component(PasswordEncryption.NAME)
public class PasswordEncryptionImpl implements PasswordEncryption {
    @Override
    public String getPasswordHash(UUID userId, String password) {
        if (userId == null || password == null) {
            throw new IllegalArgumentException("user id and password are required");
        }
        return DigestUtils.sha256Hex((password + ":" + userId).getBytes(StandardCharsets.UTF_8));
    }
}
