/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core;

import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.Entity;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.persistence.internal.sessions.ObjectChangeSet;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.changesets.UnitOfWorkChangeSet;

/** Questions about entities of the current transaction. */
public class PersistenceTools {
    private static final ThreadLocal<ObjectChangeSet> CURRENT_CHANGES = new ThreadLocal<>();

    /** Set by the persistence stand-in while it tells the listeners of an update. */
    public static void setCurrentChanges(ObjectChangeSet changeSet) {
        if (changeSet == null) {
            CURRENT_CHANGES.remove();
        } else {
            CURRENT_CHANGES.set(changeSet);
        }
    }

    /** The value that the attribute had when the entity was loaded in the current transaction. */
    public Object getOldValue(Entity entity, String attribute) {
        UnitOfWork unitOfWork = Persistence.currentUnitOfWork();
        if (unitOfWork == null) {
            return null;
        }
        Object backup = ((org.eclipse.persistence.internal.sessions.UnitOfWorkImpl) unitOfWork).getBackupClone(entity);
        java.lang.reflect.Field field = InstanceUtils.findField(entity.getClass(), attribute);
        try {
            return backup == null || field == null ? null : field.get(backup);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The names of the attributes changed since the entity was loaded in the current transaction; for a new
     * entity, those that hold a value.
     */
    public Set<String> getDirtyFields(Entity entity) {
        ObjectChangeSet changeSet = CURRENT_CHANGES.get();
        if (changeSet == null || changeSet.getUnitOfWorkClone() != entity) {
            UnitOfWork unitOfWork = Persistence.currentUnitOfWork();
            if (unitOfWork == null) {
                return new HashSet<>();
            }
            UnitOfWorkChangeSet changes = unitOfWork.getCurrentChanges();
            changeSet = (ObjectChangeSet) changes.getObjectChangeSetForClone(entity);
        }
        if (changeSet != null && changeSet.isNew()) {
            Set<String> filled = new HashSet<>();
            UnitOfWork unitOfWork = Persistence.currentUnitOfWork();
            for (DatabaseMapping mapping : unitOfWork.getClassDescriptor(entity.getClass()).getMappings()) {
                Object value = mapping.getAttributeValueFromObject(entity);
                if (value != null && !(value instanceof java.util.Collection && ((java.util.Collection<?>) value).isEmpty())) {
                    filled.add(mapping.getAttributeName());
                }
            }
            return filled;
        }
        return changeSet == null ? new HashSet<>() : new HashSet<>(changeSet.getChangedAttributeNames());
    }
}
