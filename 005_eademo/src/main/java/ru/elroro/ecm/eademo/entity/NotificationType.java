/*
 * Lists the notification kinds, each carrying the string id that is persisted in place of the
 * constant; fromId maps a stored id back.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

public enum NotificationType implements EnumClass<String> {

    NOTIFICATION("notification"),
    WARNING("warning");

    private String id;

    NotificationType(String value) {
        this.id = value;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * A linear scan over all constants; a null or unknown value matches none and returns null.
     */
    @Nullable
    public static NotificationType fromId(String value) {
        for (NotificationType at : NotificationType.values()) {
            if (at.getId().equals(value)) {
                return at;
            }
        }
        return null;
    }
}
