/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity;

import java.util.UUID;

/** An entity with a UUID. */
public interface HasUuid {
    UUID getUuid();

    void setUuid(UUID uuid);
}
