/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import java.io.Serializable;

/** A named view of an entity class; views are names only, loads fetch what the entity mapping says. */
public class View implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String LOCAL = "_local";

    private final Class<?> entityClass;
    private final String name;

    public View(Class<?> entityClass, String name) {
        this.entityClass = entityClass;
        this.name = name;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return entityClass.getSimpleName() + "/" + name;
    }
}
