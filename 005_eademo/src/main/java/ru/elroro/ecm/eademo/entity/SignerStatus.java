/*
 * Lists a signer's status, each constant keeping an id equal to its own name.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

public enum SignerStatus implements EnumClass<String> {

    SIGNED("SIGNED"),
    UNSIGNED("UNSIGNED"),
    REJECTED("REJECTED");

    private String id;

    SignerStatus(String value) {
        this.id = value;
    }

    public String getId() {
        return id;
    }

    /**
     * Scans all constants in order and returns null for an unmatched id, including null.
     */
    @Nullable
    public static SignerStatus fromId(String id) {
        for (SignerStatus at : SignerStatus.values()) {
            if (at.getId().equals(id)) {
                return at;
            }
        }
        return null;
    }
}
