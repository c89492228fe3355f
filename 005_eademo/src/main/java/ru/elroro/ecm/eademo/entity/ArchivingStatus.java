/*
 * Maps the three archiving states to the string ids yes, no and rejected, with lookup from id back
 * to the constant.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

public enum ArchivingStatus implements EnumClass<String> {

    YES("yes"),
    NO("no"),
    REJECTED("rejected");


    private String id;

    ArchivingStatus(String value) {
        this.id = value;
    }

    @Override
    public String getId() {
        return id;
    }
    @Nullable
    public static ArchivingStatus fromId(String id) {
        for (ArchivingStatus at : ArchivingStatus.values()) {
            if (at.getId().equals(id)) {
                return at;
            }
        }
        return null;
    }

}
