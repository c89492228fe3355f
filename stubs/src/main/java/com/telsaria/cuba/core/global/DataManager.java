/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.core.entity.Entity;

import java.util.List;

/** Loads, stores and removes entities, each call in a transaction of its own. */
public interface DataManager {
    String NAME = "cuba_DataManager";

    <E extends Entity> E load(LoadContext<E> context);

    <E extends Entity> List<E> loadList(LoadContext<E> context);

    <E extends Entity> E reload(E entity, String view);

    <E extends Entity> E commit(E entity);

    void remove(Entity entity);

    <T> T create(Class<T> entityClass);
}
