/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.security.entity;

/** The kinds of permission: to screens, entity operations, entity attributes, specific ones and UI parts. */
public enum PermissionType {
    SCREEN,
    ENTITY_OP,
    ENTITY_ATTR,
    SPECIFIC,
    UI
}
