/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.listener;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.entity.Entity;

/** Called before an entity is deleted, in the transaction that stores it. */
public interface BeforeDeleteEntityListener<T extends Entity> {
    void onBeforeDelete(T entity, EntityManager entityManager);
}
