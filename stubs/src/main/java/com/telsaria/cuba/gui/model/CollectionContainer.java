/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.core.entity.Entity;

import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

/**
 * Holds a list of entity instances and tells its listeners when the list changes. Its item (see
 * {@link InstanceContainer}) is the current one, e.g. the one selected in a list component.
 */
public interface CollectionContainer<E extends Entity> extends InstanceContainer<E> {
    /** The items, not to be changed. */
    List<E> getItems();

    /** The items as a list whose changes the container tells its listeners. */
    List<E> getMutableItems();

    /** Replaces all items; the current item is kept when it is among them. */
    void setItems(Collection<E> items);

    /** The item of this id, or null when there is none. */
    E getItemOrNull(Object entityId);

    boolean containsItem(Object entityId);

    /** Puts the instance in place of the item of the same id, or adds it when there is none. */
    void replaceItem(E entity);

    Subscription addCollectionChangeListener(Consumer<CollectionChangeEvent<E>> listener);

    /** The loader that fills this container, or null. */
    DataLoader getLoader();

    void setLoader(DataLoader loader);

    /** A change of the items of a collection container. */
    class CollectionChangeEvent<E extends Entity> extends EventObject {
        private static final long serialVersionUID = 1L;

        private final CollectionChangeType changeType;
        private final Collection<? extends E> changes;

        public CollectionChangeEvent(CollectionContainer<E> container, CollectionChangeType changeType,
                                     Collection<? extends E> changes) {
            super(container);
            this.changeType = changeType;
            this.changes = changes;
        }

        @SuppressWarnings("unchecked")
        @Override
        public CollectionContainer<E> getSource() {
            return (CollectionContainer<E>) super.getSource();
        }

        public CollectionChangeType getChangeType() {
            return changeType;
        }

        /** The items added or removed; empty for a refresh. */
        public Collection<? extends E> getChanges() {
            return changes;
        }
    }
}
