/*
 * Fixed set of document package states, each backed by a String id equal to its constant name;
 * fromId turns a stored id back into a constant.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

/**
 * Статусы пакета
 */
public enum DocPackageState implements EnumClass<String> {

    DRAFT("DRAFT"),
    SCAN("SCAN"),
    SIGNING("SIGNING"),
    REVIEW("REVIEW"),
    INCOMPLETE("INCOMPLETE"),
    REJECTED("REJECTED"),
    VERIFIED("VERIFIED"),
    ANNULLED("ANNULLED"),
    INCOMPLETE_TAX("INCOMPLETE_TAX"),
    CORRECTED_TAX("CORRECTED_TAX"),
    IMPORT_FOR_REVIEW("IMPORT_FOR_REVIEW"),
    SCAN_PROBLEM("SCAN_PROBLEM");

    private String id;

    DocPackageState(String value) {
        this.id = value;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Linear scan over all constants; case-sensitive, so "SCAN" gives SCAN while "scan" or null
     * gives null.
     */
    @Nullable
    public static DocPackageState fromId(String id) {
        for (DocPackageState at : DocPackageState.values()) {
            if (at.getId().equals(id)) {
                return at;
            }
        }
        return null;
    }
}
