/*
 * Declares two constants, each bound to a fixed String id that getId returns as its EnumClass id.
 */
package ru.elroro.ecm.eademo.entity.diadoc;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

public enum DiadocMessageType implements EnumClass<String> {
    INCOMING("incoming"),
    OUTCOMING("outcoming");

    private String id;

    DiadocMessageType(String value) {
        this.id = value;
    }

    @Override
    public String getId() {
        return id;
    }

    @Nullable
    public static DiadocMessageType fromId(String id) {
        for (DiadocMessageType at : DiadocMessageType.values()) {
            if (at.getId().equals(id)) {
                return at;
            }
        }
        return null;
    }
}
