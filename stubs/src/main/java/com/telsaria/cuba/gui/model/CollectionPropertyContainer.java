/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model;

import com.telsaria.cuba.core.entity.Entity;

import java.util.Collection;
import java.util.List;

/**
 * Holds the collection that a property of the master container's item holds. Changes through
 * {@link #getMutableItems()} are made in that collection too; the disconnected items are the container's own.
 */
public interface CollectionPropertyContainer<E extends Entity> extends CollectionContainer<E> {
    InstanceContainer<?> getMaster();

    String getProperty();

    /** The items as a list whose changes reach the listeners but not the master's collection. */
    List<E> getDisconnectedItems();

    /** Replaces the items without touching the master's collection. */
    void setDisconnectedItems(Collection<E> items);
}
