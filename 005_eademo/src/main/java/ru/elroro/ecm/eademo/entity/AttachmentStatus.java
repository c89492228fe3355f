/*
 * Maps the three attachment states to the string ids draft, verified and incorrect, with lookup
 * from id back to the constant.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

public enum AttachmentStatus implements EnumClass<String> {

    DRAFT("draft"),
    VERIFIED("verified"),
    INCORRECT("incorrect");


    private String id;

    AttachmentStatus(String value) {
        this.id = value;
    }

    @Override
    public String getId() {
        return id;
    }
    @Nullable
    public static AttachmentStatus fromId(String id) {
        for (AttachmentStatus at : AttachmentStatus.values()) {
            if (at.getId().equals(id)) {
                return at;
            }
        }
        return null;
    }

}
