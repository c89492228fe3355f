/*
 * Status enum whose ids are display-style strings. fromId scans the values in order and returns
 * null for an unknown or null id instead of throwing.
 */
package ru.elroro.ecm.eademo.entity.diadoc;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

public enum  DiadocEntityStatus implements EnumClass<String> {
    WORK("In work"),
    FINISHED("Finished"),
    CANCELED("Canceled"),
    DELETED("Deleted")
    ;

    /**
     * This id backs both getId and the lookup in fromId.
     */
    private String id;

    DiadocEntityStatus(String value) {
        this.id = value;
    }

    @Override
    public String getId() {
        return id;
    }

    @Nullable
    public static DiadocEntityStatus fromId(String id) {
        for (DiadocEntityStatus at : DiadocEntityStatus.values()) {
            if (at.getId().equals(id)) {
                return at;
            }
        }
        return null;
    }

}
