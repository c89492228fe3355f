/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.chile.core.model.MetaClass;

/** Entity metadata and new entity instances. */
public interface Metadata {
    String NAME = "cuba_Metadata";

    Session getSession();

    <T> T create(Class<T> entityClass);

    MetaClass getClassNN(Class<?> entityClass);

    /** The classes known to the metadata. */
    interface Session {
        MetaClass getClass(Class<?> javaClass);
    }
}
