/*
 * Lists the states an attribute-assignment task can be in; each constant's string id matches its
 * name and is the value AttributeAssignmentTask stores in its STATUS column.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

public enum AttributeAssignmentsState implements EnumClass<String> {

    WAIT("WAIT"),
    WORKING("WORKING"),
    FINISHED("FINISHED"),
    DRAFT("DRAFT"),
    ERROR("ERROR");

    private String id;

    AttributeAssignmentsState(String value) {
        this.id = value;
    }

    @Override
    public String getId() {
        return id;
    }

    @Nullable
    public static AttributeAssignmentsState fromId(String id) {
        // Linear case-sensitive scan; a null or unknown id matches no constant, so the method
        // returns null.
        for (AttributeAssignmentsState at : AttributeAssignmentsState.values()) {
            if (at.getId().equals(id)) {
                return at;
            }
        }
        return null;
    }
}
