/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.contracts.Id;

import java.util.List;

/** Loads, stores and removes entities, each call in a transaction of its own. */
public interface DataManager {
    String NAME = "cuba_DataManager";

    /** The entity of the context's id, or the first row of its query; null when there is none. */
    <E extends Entity> E load(LoadContext<E> context);

    <E extends Entity> List<E> loadList(LoadContext<E> context);

    /** A load of the class, by a query or an id. */
    <E extends Entity> FluentLoader<E> load(Class<E> entityClass);

    /** A load of one entity by its id. */
    <E extends Entity<K>, K> FluentLoader.ById<E> load(Id<K, E> entityId);

    /** The entity as it is stored now, or null when it is not stored; views are names only. */
    <E extends Entity> E reload(E entity, String view);

    /** Stores a new entity or the changes of a stored one; returns the stored instance. */
    <E extends Entity> E commit(E entity);

    void remove(Entity entity);

    <T> T create(Class<T> entityClass);
}
