/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.core.entity.BaseGenericIdEntity;

import org.eclipse.persistence.queries.FetchGroupTracker;

/** Questions about the persistent state of an entity instance. */
public final class PersistenceHelper {
    private PersistenceHelper() {
    }

    public static boolean isNew(Object entity) {
        return entity instanceof BaseGenericIdEntity && ((BaseGenericIdEntity) entity).isNew();
    }

    public static boolean isLoaded(Object entity, String attribute) {
        return !(entity instanceof FetchGroupTracker) || ((FetchGroupTracker) entity)._persistence_isAttributeFetched(attribute);
    }
}
