/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity.contracts;

import com.telsaria.cuba.core.entity.Entity;

import java.io.Serializable;
import java.util.Objects;

/** The id of an entity together with its class. */
public final class Id<K, E extends Entity<K>> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final K value;
    private final Class<E> entityClass;

    private Id(K value, Class<E> entityClass) {
        this.value = Objects.requireNonNull(value, "id is null");
        this.entityClass = Objects.requireNonNull(entityClass, "entity class is null");
    }

    public static <K, E extends Entity<K>> Id<K, E> of(K value, Class<E> entityClass) {
        return new Id<>(value, entityClass);
    }

    public K getValue() {
        return value;
    }

    public Class<E> getEntityClass() {
        return entityClass;
    }

    @Override
    public String toString() {
        return entityClass.getSimpleName() + "-" + value;
    }
}
