/*
 * Lists the statuses a paper can have, each with a string id spelled like its constant. fromId
 * maps a stored id back to the constant. No order between the statuses is enforced here.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

public enum PaperStatus implements EnumClass<String> {

    NEW ("NEW"),
    ON_SCAN ("ON_SCAN"),
    SCANNED ("SCANNED"),
    IN_BOX_CONTROL ("IN_BOX_CONTROL"),
    IN_BOX ("IN_BOX"),
    IN_ARCHIVE ("IN_ARCHIVE"),
    ON_HAND ("ON_HAND"),
    ISSUED_FROM_ARCHIVE ("ISSUED_FROM_ARCHIVE");

    private String id;

    PaperStatus(String value) {
        this.id = value;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Exact, case-sensitive match over all constants. For example, "IN_BOX" returns IN_BOX, and
     * "IN_BOX " with a trailing space returns null, as does null.
     */
    @Nullable
    public static PaperStatus fromId(String id) {
        for (PaperStatus at : PaperStatus.values()) {
            if (at.getId().equals(id)) {
                return at;
            }
        }
        return null;
    }
}
