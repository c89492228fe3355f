/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model.impl;

import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.chile.core.model.MetaProperty;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.entity.BaseGenericIdEntity;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.Versioned;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.EntityStates;
import com.telsaria.cuba.core.global.PersistenceHelper;
import com.telsaria.cuba.gui.model.DataContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.persistence.indirection.IndirectCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks one instance per entity: a merged instance and the instances its loaded properties refer to. An
 * instance is changed when it is new, was marked changed, or a property differs from the value it had when it
 * was tracked (collections by their elements; a collection loaded only later is compared with the stored
 * one). A commit stores the new, changed and removed instances in one transaction, together with the new
 * instances they refer to; with a parent context, the commit hands them to the parent instead.
 */
public class DataContextImpl implements DataContext {
    private static final Logger log = LoggerFactory.getLogger(DataContextImpl.class);

    /** Properties the store sets on a commit, copied back into the tracked instances. */
    private static final String[] STORED_PROPERTIES = {"version", "createTs", "createdBy", "updateTs", "updatedBy"};

    /** Stands for the value of a property that was not loaded when a snapshot was taken. */
    private static final Object NOT_LOADED = new Object();

    private final Map<Object, Entity> tracked = new LinkedHashMap<>();
    private final Map<Entity, Map<String, Object>> snapshots = new IdentityHashMap<>();
    private final Set<Entity> markedModified = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Entity> removed = new LinkedHashSet<>();
    private DataContext parent;

    @Override
    public <T extends Entity> T find(Class<T> entityClass, Object entityId) {
        Entity entity = tracked.get(key(entityClass, entityId));
        return entityClass.isInstance(entity) ? entityClass.cast(entity) : null;
    }

    @Override
    public boolean contains(Entity entity) {
        return entity != null && tracked.get(key(entity)) == entity;
    }

    @Override
    public <T extends Entity> T merge(T entity) {
        return merge(entity, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    @SuppressWarnings("unchecked")
    private <T extends Entity> T merge(T entity, Set<Entity> visited) {
        if (entity == null || !visited.add(entity)) {
            return entity;
        }
        Entity existing = tracked.get(key(entity));
        T result;
        if (existing == entity) {
            result = entity;
        } else if (existing != null && existing.getClass() == entity.getClass()) {
            copyState(entity, existing);
            result = (T) existing;
        } else {
            if (EntityStates.isBuiltByStore(entity)) {
                ((BaseGenericIdEntity<?>) entity).markLoaded();
            }
            tracked.put(key(entity), entity);
            snapshots.put(entity, snapshot(entity));
            result = entity;
        }
        for (Object value : snapshot(entity).values()) {
            for (Object item : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value)) {
                if (item instanceof Entity && isStorable((Entity) item)) {
                    merge((Entity) item, visited);
                }
            }
        }
        return result;
    }

    @Override
    public Collection<Entity> merge(Collection<? extends Entity> entities) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entities) {
            result.add(merge(entity));
        }
        return result;
    }

    @Override
    public void remove(Entity entity) {
        Entity existing = tracked.get(key(entity));
        Entity target = existing != null ? existing : entity;
        evict(target);
        if (!isNew(target)) {
            removed.add(target);
        }
    }

    @Override
    public void evict(Entity entity) {
        if (tracked.get(key(entity)) == entity) {
            tracked.remove(key(entity));
        }
        snapshots.remove(entity);
        markedModified.remove(entity);
    }

    @Override
    public boolean isModified() {
        return !getModified().isEmpty() || !removed.isEmpty();
    }

    @Override
    public boolean isModified(Entity entity) {
        if (!contains(entity) || !isStorable(entity)) {
            return false;
        }
        if (isNew(entity) || markedModified.contains(entity)) {
            return true;
        }
        // Here a change is found by comparing property values with a snapshot, and a property
        // loaded later is read from the store to compare with. The platform's data context instead
        // listens to property changes on its instances to mark them changed, and does not query
        // the store to decide.
        Map<String, Object> stored = snapshots.get(entity);
        Map<String, Object> current = snapshot(entity);
        for (Map.Entry<String, Object> entry : current.entrySet()) {
            String property = entry.getKey();
            Object before = stored.get(property);
            Object now = entry.getValue();
            if (before == NOT_LOADED && now != NOT_LOADED) {
                before = storedValue(entity, property);
                stored.put(property, before);
            }
            if (now != NOT_LOADED && !Objects.equals(before, now)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setModified(Entity entity, boolean modified) {
        Entity existing = tracked.get(key(entity));
        if (existing == null) {
            return;
        }
        if (modified) {
            markedModified.add(existing);
        } else {
            markedModified.remove(existing);
            snapshots.put(existing, snapshot(existing));
        }
    }

    @Override
    public Set<Entity> getModified() {
        Set<Entity> result = new LinkedHashSet<>();
        for (Entity entity : new ArrayList<>(tracked.values())) {
            if (isModified(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    @Override
    public Set<Entity> getRemoved() {
        return Collections.unmodifiableSet(removed);
    }

    @Override
    public Set<Entity> commit() {
        Set<Entity> modified = getModified();
        Set<Entity> result = new LinkedHashSet<>();
        if (parent != null) {
            for (Entity entity : modified) {
                Entity merged = parent.merge(entity);
                parent.setModified(merged, true);
                result.add(merged);
            }
            for (Entity entity : removed) {
                parent.remove(entity);
            }
        } else {
            result.addAll(store(modified));
        }
        removed.clear();
        markedModified.clear();
        for (Entity entity : tracked.values()) {
            snapshots.put(entity, snapshot(entity));
        }
        return result;
    }

    @Override
    public DataContext getParent() {
        return parent;
    }

    @Override
    public void setParent(DataContext parent) {
        this.parent = parent;
    }

    /** Stores the changed instances, the new ones they refer to and the removals in one transaction. */
    private Collection<Entity> store(Set<Entity> modified) {
        List<Entity> newInstances = new ArrayList<>();
        List<Entity> changedInstances = new ArrayList<>();
        Set<Entity> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Entity entity : modified) {
            collect(entity, newInstances, changedInstances, seen, true);
        }
        Map<Entity, Entity> stored = new IdentityHashMap<>();
        Persistence persistence = AppBeans.get(Persistence.class);
        // This stub writes the instances itself through Persistence and EntityManager in one
        // transaction of its own. The platform's data context commits through DataManager with a
        // commit context, and raises pre-commit and post-commit events around it.
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            for (Entity entity : newInstances) {
                em.persist(entity);
                stored.put(entity, entity);
            }
            for (Entity entity : changedInstances) {
                stored.put(entity, em.merge(entity));
            }
            for (Entity entity : removed) {
                em.remove(entity);
            }
            tx.commit();
        } catch (RuntimeException e) {
            // A refused commit leaves the new instances new: the key and version the store gave them go.
            for (Entity entity : newInstances) {
                ((BaseGenericIdEntity<?>) entity)._persistence_setId(null);
                if (entity instanceof Versioned) {
                    ((Versioned) entity).setVersion(null);
                }
            }
            throw e;
        }
        log.debug("Committed {} new, {} changed and {} removed instances",
                newInstances.size(), changedInstances.size(), removed.size());
        // Only the properties listed in STORED_PROPERTIES are copied from the stored instances
        // back into the tracked ones here. The platform instead merges the instances that
        // DataManager hands back into the context, so all of their state replaces the tracked
        // state.
        for (Map.Entry<Entity, Entity> entry : stored.entrySet()) {
            Entity entity = entry.getKey();
            if (entry.getValue() != entity) {
                copyStoredProperties(entry.getValue(), entity);
            }
            if (entity instanceof BaseGenericIdEntity) {
                ((BaseGenericIdEntity<?>) entity).markLoaded();
            }
        }
        return new ArrayList<>(stored.keySet());
    }

    /** Adds the instance to the new or changed ones, and the new instances its properties refer to. */
    private void collect(Entity entity, List<Entity> newInstances, List<Entity> changedInstances,
                         Set<Entity> seen, boolean changed) {
        if (!seen.add(entity) || !isStorable(entity)) {
            return;
        }
        if (isNew(entity)) {
            newInstances.add(entity);
        } else if (changed) {
            changedInstances.add(entity);
        } else {
            return;
        }
        for (Object value : snapshot(entity).values()) {
            for (Object item : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value)) {
                if (item instanceof Entity && isNew(item)) {
                    collect((Entity) item, newInstances, changedInstances, seen, false);
                }
            }
        }
    }

    private void copyState(Entity source, Entity target) {
        MetaClass metaClass = target.getMetaClass();
        for (MetaProperty property : metaClass.getProperties()) {
            String name = property.getName();
            if (loadedValue(source, name) == NOT_LOADED) {
                continue;
            }
            Object value = source.getValue(name);
            if (!InstanceUtils.propertyValueEquals(value, target.getValue(name))) {
                target.setValue(name, value);
            }
        }
        snapshots.put(target, snapshot(target));
    }

    private void copyStoredProperties(Entity source, Entity target) {
        MetaClass metaClass = target.getMetaClass();
        for (String name : STORED_PROPERTIES) {
            if (metaClass.getProperty(name) != null) {
                InstanceUtils.writeProperty(target, name, source.getValue(name));
            }
        }
    }

    /** The value of a property as it is stored now, read in a transaction of its own. */
    private static Object storedValue(Entity entity, String property) {
        Persistence persistence = AppBeans.get(Persistence.class);
        try (Transaction tx = persistence.createTransaction()) {
            Entity found = persistence.getEntityManager().find(entity.getClass(), entity.getId());
            Object value = found == null ? null : found.getValue(property);
            Object result = value instanceof Collection ? new ArrayList<>((Collection<?>) value) : value;
            tx.commit();
            return result;
        }
    }

    /**
     * The values of the instance's properties, collections as lists of their elements; a property not loaded
     * yet is not read (so that taking a snapshot loads nothing) and stands as {@link #NOT_LOADED}.
     */
    private static Map<String, Object> snapshot(Entity entity) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (MetaProperty property : entity.getMetaClass().getProperties()) {
            values.put(property.getName(), loadedValue(entity, property.getName()));
        }
        return values;
    }

    private static Object loadedValue(Entity entity, String name) {
        if (!PersistenceHelper.isLoaded(entity, name)) {
            return NOT_LOADED;
        }
        Object value;
        try {
            value = entity.getValue(name);
        } catch (RuntimeException e) {
            return NOT_LOADED;
        }
        if (value instanceof IndirectCollection && !((IndirectCollection) value).isInstantiated()) {
            return NOT_LOADED;
        }
        return value instanceof Collection ? new ArrayList<>((Collection<?>) value) : value;
    }

    /** Whether the instance is not stored yet. */
    private static boolean isNew(Object entity) {
        return PersistenceHelper.isNew(entity) && !EntityStates.isBuiltByStore(entity);
    }

    /** Only instances of stored entity classes are committed. */
    private static boolean isStorable(Entity entity) {
        return entity.getClass().isAnnotationPresent(javax.persistence.Entity.class);
    }

    private static Object key(Entity entity) {
        return key(entity.getClass(), entity.getId());
    }

    private static Object key(Class<?> entityClass, Object id) {
        return Arrays.asList(rootOf(entityClass), id == null ? new Object() : id);
    }

    /** The topmost entity class, so that an instance is found by the class it is asked for too. */
    private static Class<?> rootOf(Class<?> entityClass) {
        Class<?> root = entityClass;
        for (Class<?> c = entityClass; c != null; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(javax.persistence.Entity.class)) {
                root = c;
            }
        }
        return root;
    }
}
