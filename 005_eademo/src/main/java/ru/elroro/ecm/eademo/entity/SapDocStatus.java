/*
 * Lists the statuses a SapDocument can hold, each keyed by a fixed string id, and that id is what
 * the document stores.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

public enum SapDocStatus implements EnumClass<String> {

    NEW("New"),
    SENT("Sent"),
    OK("Ok"),
    NOT_FOUND("Not found");

    private String id;

    SapDocStatus(String value) {
        this.id = value;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Linear, case-sensitive scan; null or an unknown id such as "ok" returns null.
     */
    @Nullable
    public static SapDocStatus fromId(String id) {
        for (SapDocStatus at : SapDocStatus.values()) {
            if (at.getId().equals(id)) {
                return at;
            }
        }
        return null;
    }
}
