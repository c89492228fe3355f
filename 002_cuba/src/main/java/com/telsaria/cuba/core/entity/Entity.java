package com.telsaria.cuba.core.entity;

import com.telsaria.chile.core.model.Instance;

import java.io.Serializable;

/**
 * Base interface for all entity classes.
 * It is parameterized by the primary key type.
 */
public interface Entity<T> extends Instance, Serializable
{
    /**
     * Gets the primary key of this entity
     */
    T getId();

    /**
     * Gets the UUID of this entity
     */
    java.util.UUID getUuid();
}
