/*
 * Lists paper operation kinds, each with a string id equal to its constant name. fromId turns a
 * stored id back into the constant.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

public enum PaperOperationType implements EnumClass<String> {

    SCAN_RECEPTION ("SCAN_RECEPTION"),
    SCAN_APPLY ("SCAN_APPLY"),
    BOX_FORMATION ("BOX_FORMATION"),
    BOX_APPLY ("BOX_APPLY"),
    UNIDENTIFIED ("UNIDENTIFIED");

    private String id;

    PaperOperationType(String value) {
        this.id = value;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * A linear scan over values(). An id of null, or one that matches no constant, such as
     * "scan_apply" in lower case, returns null rather than throwing.
     */
    @Nullable
    public static PaperOperationType fromId(String id) {
        for (PaperOperationType at : PaperOperationType.values()) {
            if (at.getId().equals(id)) {
                return at;
            }
        }
        return null;
    }
}
