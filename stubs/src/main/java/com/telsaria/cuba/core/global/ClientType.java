/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

/** Kind of client a setting belongs to, stored by its id. */
public enum ClientType implements EnumClass<String> {
    WEB("W"), DESKTOP("D"), REST_API("R");

    private final String id;

    ClientType(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public static ClientType fromId(String id) {
        for (ClientType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
