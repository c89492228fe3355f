/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model;

import com.telsaria.cuba.core.entity.Entity;

import java.util.Collection;
import java.util.Set;

/**
 * Tracks the entity instances of a screen: one instance per entity, the new, changed and removed ones. A
 * commit stores the changes through DataManager, or hands them to the parent context when there is one.
 */
public interface DataContext {
    /** The tracked instance of the entity, or null. */
    <T extends Entity> T find(Class<T> entityClass, Object entityId);

    boolean contains(Entity entity);

    /**
     * Tracks the instance and hands back the tracked one: an instance of an entity already tracked is copied
     * into it.
     */
    <T extends Entity> T merge(T entity);

    /** Merges each instance; hands back the tracked ones. */
    Collection<Entity> merge(Collection<? extends Entity> entities);

    /** Marks the instance to be deleted at the commit (a new one is simply dropped). */
    void remove(Entity entity);

    /** Stops tracking the instance, without deleting it. */
    void evict(Entity entity);

    boolean isModified();

    boolean isModified(Entity entity);

    /** Marks the instance changed, so that the commit stores it. */
    void setModified(Entity entity, boolean modified);

    Set<Entity> getModified();

    Set<Entity> getRemoved();

    /** Stores the changes; hands back the stored instances. */
    Set<Entity> commit();

    DataContext getParent();

    void setParent(DataContext parent);
}
