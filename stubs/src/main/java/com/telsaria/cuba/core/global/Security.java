/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

/** Permission checks of the current user session; the application injects it and calls nothing on it yet. */
public interface Security {
    String NAME = "cuba_Security";
}
