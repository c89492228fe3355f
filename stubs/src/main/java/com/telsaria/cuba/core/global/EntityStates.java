/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.core.entity.BaseGenericIdEntity;

import org.springframework.stereotype.Component;

/** Questions about the state of entity instances. */
@Component(EntityStates.NAME)
public class EntityStates {
    public static final String NAME = "cuba_EntityStates";

    /** Whether the instance is new: made here and not stored yet. */
    public boolean isNew(Object entity) {
        return PersistenceHelper.isNew(entity) && !isBuiltByStore(entity);
    }

    /**
     * Whether the instance was read from the store though not marked loaded, as the instances that the store
     * reads on access (elements of collections, references) are: the store keeps their primary key in them.
     */
    public static boolean isBuiltByStore(Object entity) {
        return entity instanceof BaseGenericIdEntity && ((BaseGenericIdEntity<?>) entity).isNew()
                && ((BaseGenericIdEntity<?>) entity)._persistence_getId() != null;
    }
}
