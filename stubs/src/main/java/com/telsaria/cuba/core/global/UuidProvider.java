/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import java.util.UUID;

/** Makes the ids of new entities. */
public final class UuidProvider {
    private UuidProvider() {
    }

    public static UUID createUuid() {
        return UUID.randomUUID();
    }

    public static UUID fromString(String str) {
        return UUID.fromString(str);
    }
}
