/*
 * Defines eight statuses, each tied to a readable string id that getId returns for the EnumClass
 * contract; fromId maps such an id back to its constant.
 */
package ru.elroro.ecm.eademo.entity.diadoc;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

public enum DiadocStatus implements EnumClass<String> {

    UPLOADED("Uploaded"),
    IMPORT("Ready for import"),
    MANUAL("Manual process"),
    ON_CONTROL("On control"),
    CANCELED("Canceled"),
    FINISHED("Finished"),
    TO_CANCEL("To cancel"),
    SKIP("Skip");

    private String id;

    DiadocStatus(String value) {
        this.id = value;
    }

    @Override
    public String getId() {
        return id;
    }

    @Nullable
    public static DiadocStatus fromId(String id) {
        for (DiadocStatus at : DiadocStatus.values()) {
            // Matching is exact and case-sensitive over every constant in declaration order; an
            // unknown id or null matches nothing, so null is returned.
            if (at.getId().equals(id)) {
                return at;
            }
        }
        return null;
    }
}
