/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core;

import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.SoftDelete;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.persistence.internal.sessions.ObjectChangeSet;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.changesets.UnitOfWorkChangeSet;

/** Questions about entities of the current transaction. */
public class PersistenceTools {
    private static final ThreadLocal<ObjectChangeSet> CURRENT_CHANGES = new ThreadLocal<>();
    private static final ThreadLocal<Map<String, Object>> CURRENT_OLD_VALUES = new ThreadLocal<>();

    /**
     * Set by the persistence stand-in while it tells the listeners of an update. The old values of the changed
     * attributes are kept from here on, since a flush made by a listener brings the loaded state up to date.
     */
    public static void setCurrentChanges(ObjectChangeSet changeSet) {
        if (changeSet == null) {
            CURRENT_CHANGES.remove();
            CURRENT_OLD_VALUES.remove();
        } else {
            CURRENT_CHANGES.set(changeSet);
            Map<String, Object> oldValues = new HashMap<>();
            for (String attribute : changeSet.getChangedAttributeNames()) {
                Object value = loadedValue((Entity) changeSet.getUnitOfWorkClone(), attribute);
                oldValues.put(attribute, value instanceof Collection ? new ArrayList<>((Collection<?>) value) : value);
            }
            CURRENT_OLD_VALUES.set(oldValues);
        }
    }

    /** The value that the attribute had when the entity was loaded in the current transaction. */
    public Object getOldValue(Entity entity, String attribute) {
        ObjectChangeSet changeSet = CURRENT_CHANGES.get();
        if (changeSet != null && changeSet.getUnitOfWorkClone() == entity && CURRENT_OLD_VALUES.get().containsKey(attribute)) {
            return CURRENT_OLD_VALUES.get().get(attribute);
        }
        return loadedValue(entity, attribute);
    }

    private static Object loadedValue(Entity entity, String attribute) {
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
        return changeSet == null ? new HashSet<>() : getDirtyFields(changeSet);
    }

    /** The attributes the change set changes; for a new entity, those that hold a value. */
    public static Set<String> getDirtyFields(ObjectChangeSet changeSet) {
        if (!changeSet.isNew()) {
            return new HashSet<>(changeSet.getChangedAttributeNames());
        }
        Set<String> filled = new HashSet<>();
        for (DatabaseMapping mapping : changeSet.getDescriptor().getMappings()) {
            Object value = mapping.getAttributeValueFromObject(changeSet.getUnitOfWorkClone());
            if (value != null && !(value instanceof Collection && ((Collection<?>) value).isEmpty())) {
                filled.add(mapping.getAttributeName());
            }
        }
        return filled;
    }

    /** Whether the change set marks its soft-deletable entity deleted. */
    public static boolean isSoftDeletion(ObjectChangeSet changeSet) {
        Object entity = changeSet.getUnitOfWorkClone();
        return entity instanceof SoftDelete && ((SoftDelete) entity).isDeleted()
                && changeSet.getChangedAttributeNames().contains("deleteTs");
    }
}
