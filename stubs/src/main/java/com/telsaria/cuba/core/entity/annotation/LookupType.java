/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity.annotation;

/** How a reference is picked in an editor. */
public enum LookupType {
    DROPDOWN, SCREEN
}
