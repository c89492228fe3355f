/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.listener;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.entity.Entity;

/** Called before an entity is inserted, in the transaction that stores it. */
public interface BeforeInsertEntityListener<T extends Entity> {
    void onBeforeInsert(T entity, EntityManager entityManager);
}
