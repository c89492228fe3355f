/*
 * A yes/no choice whose ids are lowercase strings.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

public enum TaxControlStatus implements EnumClass<String> {

    YES("yes"),
    NO("no");

    private String id;

    TaxControlStatus(String value) {
        this.id = value;
    }

    public String getId() {
        return id;
    }

    /**
     * Matches ids exactly and by case, so "yes" gives YES while "YES" gives null.
     */
    @Nullable
    public static TaxControlStatus fromId(String id) {
        for (TaxControlStatus at: TaxControlStatus.values()) {
            if (at.getId().equals(id)) {
                return at;
            }
        }
        return null;
    }
}
