/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model.impl;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.model.CollectionChangeType;
import com.telsaria.cuba.gui.model.CollectionContainer;
import com.telsaria.cuba.gui.model.DataLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Holds a list of entity instances. Changes through the mutable list are told as collection changes; the
 * property changes that any of the instances reports are told as item property changes.
 */
public class CollectionContainerImpl<E extends Entity> extends InstanceContainerImpl<E>
        implements CollectionContainer<E> {
    protected List<E> items = new ArrayList<>();
    private DataLoader loader;
    private final List<Consumer<CollectionChangeEvent<E>>> collectionChangeListeners = new ArrayList<>();

    private final ObservableList.Observer<E> observer = new ObservableList.Observer<E>() {
        @Override
        public void added(Collection<E> added) {
            itemsAdded(added);
        }

        @Override
        public void removed(Collection<E> removed) {
            itemsRemoved(removed);
        }

        @Override
        public void replaced(E prev, E item) {
            itemReplaced(prev, item);
        }
    };

    public CollectionContainerImpl(Class<E> entityClass) {
        super(entityClass);
    }

    @Override
    public List<E> getItems() {
        return Collections.unmodifiableList(items);
    }

    @Override
    public List<E> getMutableItems() {
        return new ObservableList<>(items, observer);
    }

    @Override
    public void setItems(Collection<E> newItems) {
        for (E entity : items) {
            detach(entity);
        }
        items = newItems == null ? new ArrayList<>() : new ArrayList<>(newItems);
        for (E entity : items) {
            attach(entity);
        }
        keepCurrentItem();
        fireCollectionChange(CollectionChangeType.REFRESH, Collections.emptyList());
    }

    @Override
    public void setItem(E item) {
        // Unlike the platform, whose collection container rejects an item it does not hold with an
        // IllegalArgumentException, this stub does not check whether the item is among the items,
        // so the current item can be any instance, even null.
        E prevItem = this.item;
        this.item = item;
        fireItemChange(prevItem, item);
    }

    @Override
    public E getItemOrNull(Object entityId) {
        for (E entity : items) {
            if (Objects.equals(entity.getId(), entityId)) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public boolean containsItem(Object entityId) {
        return getItemOrNull(entityId) != null;
    }

    @Override
    public void replaceItem(E entity) {
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(items.get(i).getId(), entity.getId())) {
                getMutableItems().set(i, entity);
                return;
            }
        }
        getMutableItems().add(entity);
    }

    @Override
    public Subscription addCollectionChangeListener(Consumer<CollectionChangeEvent<E>> listener) {
        collectionChangeListeners.add(listener);
        return () -> collectionChangeListeners.remove(listener);
    }

    @Override
    public DataLoader getLoader() {
        return loader;
    }

    @Override
    public void setLoader(DataLoader loader) {
        this.loader = loader;
    }

    protected void itemsAdded(Collection<E> added) {
        for (E entity : added) {
            attach(entity);
        }
        fireCollectionChange(CollectionChangeType.ADD_ITEMS, added);
    }

    protected void itemsRemoved(Collection<E> removed) {
        for (E entity : removed) {
            if (!items.contains(entity)) {
                detach(entity);
            }
        }
        if (item != null && !items.contains(item)) {
            setItem(null);
        }
        fireCollectionChange(CollectionChangeType.REMOVE_ITEMS, removed);
    }

    protected void itemReplaced(E prev, E entity) {
        if (prev != null && !items.contains(prev)) {
            detach(prev);
        }
        attach(entity);
        if (item != null && item == prev) {
            setItem(entity);
        }
        fireCollectionChange(CollectionChangeType.SET_ITEM, Collections.singletonList(entity));
    }

    /** After the items are replaced, the current item is the new instance of the same entity, else none. */
    protected void keepCurrentItem() {
        if (item != null) {
            E current = items.contains(item) ? item : getItemOrNull(item.getId());
            if (current != item) {
                setItem(current);
            }
        }
    }

    protected void fireCollectionChange(CollectionChangeType type, Collection<? extends E> changes) {
        CollectionChangeEvent<E> event = new CollectionChangeEvent<>(this, type, new ArrayList<>(changes));
        for (Consumer<CollectionChangeEvent<E>> listener : new ArrayList<>(collectionChangeListeners)) {
            listener.accept(event);
        }
    }
}
