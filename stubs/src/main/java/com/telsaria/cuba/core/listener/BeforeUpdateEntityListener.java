/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.listener;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.entity.Entity;

/** Called before an entity is updated, in the transaction that stores it. */
public interface BeforeUpdateEntityListener<T extends Entity> {
    void onBeforeUpdate(T entity, EntityManager entityManager);
}
