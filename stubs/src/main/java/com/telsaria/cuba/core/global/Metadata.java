/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.chile.core.model.MetaClass;

/** Entity metadata and new entity instances. */
public interface Metadata {
    String NAME = "cuba_Metadata";

    Session getSession();

    /** A new instance of the class, its @PostConstruct methods run. */
    <T> T create(Class<T> entityClass);

    /** A new instance of the entity of this name. */
    <T> T create(String entityName);

    /** The description of the class, or null when it is not an entity class. */
    MetaClass getClass(Class<?> javaClass);

    /** The description of the entity of this name, or null when there is none. */
    MetaClass getClass(String entityName);

    MetaClass getClassNN(Class<?> javaClass);

    MetaClass getClassNN(String entityName);

    MetadataTools getTools();

    ViewRepository getViewRepository();

    /** The classes known to the metadata. */
    interface Session {
        MetaClass getClass(Class<?> javaClass);
    }
}
