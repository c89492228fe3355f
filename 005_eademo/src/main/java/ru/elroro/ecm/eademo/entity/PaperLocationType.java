/*
 * Lists the kinds of paper location. Each constant's id is the same text as its name, and that id
 * is what PaperLocation stores in its TYPE_ column and maps back through fromId.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

public enum PaperLocationType implements EnumClass<String> {

    BOX ("BOX"),
    TRAY ("TRAY"),
    STORAGE ("STORAGE"),
    UNKNOWN ("UNKNOWN");

    private String id;

    PaperLocationType(String value) {
        this.id = value;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Scans all constants in order and compares ids case-sensitively. A null or unknown id falls
     * through and returns null.
     */
    @Nullable
    public static PaperLocationType fromId(String id) {
        for (PaperLocationType at : PaperLocationType.values()) {
            if (at.getId().equals(id)) {
                return at;
            }
        }
        return null;
    }
}
