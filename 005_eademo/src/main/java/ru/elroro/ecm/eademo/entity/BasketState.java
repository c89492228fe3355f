/*
 * Lists the two basket states, each identified by a string id equal to its name.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.chile.core.datatypes.impl.EnumClass;

import javax.annotation.Nullable;

public enum BasketState implements EnumClass<String> {

    DRAFT ("DRAFT"),
    FINAL ("FINAL");

    private String id;

    BasketState(String value)
    {
        id = value;
    }

    @Override
    public String getId()
    {
        return id;
    }

    /**
     * Scans the values in order; an unknown or null id returns null.
     */
    @Nullable
    public static BasketState fromId(String id)
    {
        for (BasketState at : BasketState.values())
        {
            if(at.getId().equals(id))
            {
                return at;
            }
        }
        return null;
    }
}
