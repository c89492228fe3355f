/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

/** Kind of change queued for full-text indexing, stored by its one-letter id. */
public enum FtsChangeType implements EnumClass<String> {
    INSERT("I"),
    UPDATE("U"),
    DELETE("D");

    private final String id;

    FtsChangeType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public static FtsChangeType fromId(String id) {
        for (FtsChangeType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
