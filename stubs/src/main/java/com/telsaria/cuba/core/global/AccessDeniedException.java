/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.security.entity.PermissionType;

/** An operation the user has no permission for: of a kind of permission, on a target. */
public class AccessDeniedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final PermissionType type;
    private final String target;

    public AccessDeniedException(PermissionType type, String target) {
        super("Access denied: " + type + " " + target);
        this.type = type;
        this.target = target;
    }

    public PermissionType getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }
}
