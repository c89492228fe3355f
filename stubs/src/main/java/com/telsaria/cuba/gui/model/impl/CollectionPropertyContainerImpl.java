/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model.impl;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.model.CollectionPropertyContainer;
import com.telsaria.cuba.gui.model.DataContext;
import com.telsaria.cuba.gui.model.InstanceContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Holds the collection of a property of the master container's item. It takes the collection anew whenever
 * the master's item or that property changes; changes through the mutable list are made in the master's
 * collection too.
 */
public class CollectionPropertyContainerImpl<E extends Entity> extends CollectionContainerImpl<E>
        implements CollectionPropertyContainer<E> {
    private final InstanceContainer<?> master;
    private final String property;
    private boolean updatingMaster;

    private final ObservableList.Observer<E> connectedObserver = new ObservableList.Observer<E>() {
        @Override
        public void added(Collection<E> added) {
            Collection<E> collection = masterCollection(true);
            try {
                if (collection != null) {
                    collection.addAll(added);
                }
            } catch (UnsupportedOperationException e) {
                // A fixed list (such as an empty one made by Collections.emptyList) gives way to a list of
                // the container's own, as an instance merged into a data context holds.
                List<E> copy = new ArrayList<>(collection);
                copy.addAll(added);
                updatingMaster = true;
                try {
                    master.getItem().setValueEx(property, copy);
                } finally {
                    updatingMaster = false;
                }
            }
            track(added);
            itemsAdded(added);
        }

        @Override
        public void removed(Collection<E> removed) {
            Collection<E> collection = masterCollection(false);
            if (collection != null) {
                collection.removeAll(removed);
            }
            itemsRemoved(removed);
        }

        @Override
        public void replaced(E prev, E item) {
            Collection<E> collection = masterCollection(false);
            if (collection instanceof List) {
                List<E> list = (List<E>) collection;
                int index = list.indexOf(prev);
                if (index >= 0) {
                    list.set(index, item);
                }
            }
            itemReplaced(prev, item);
        }
    };

    private final ObservableList.Observer<E> disconnectedObserver = new ObservableList.Observer<E>() {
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

    public CollectionPropertyContainerImpl(Class<E> entityClass, InstanceContainer<?> master, String property) {
        super(entityClass);
        this.master = master;
        this.property = property;
        master.addItemChangeListener(event -> takeMasterCollection());
        master.addItemPropertyChangeListener(event -> {
            if (property.equals(event.getProperty()) && !updatingMaster) {
                takeMasterCollection();
            }
        });
        takeMasterCollection();
    }

    @Override
    public InstanceContainer<?> getMaster() {
        return master;
    }

    @Override
    public String getProperty() {
        return property;
    }

    @Override
    public List<E> getMutableItems() {
        return new ObservableList<>(items, connectedObserver);
    }

    @Override
    public List<E> getDisconnectedItems() {
        return new ObservableList<>(items, disconnectedObserver);
    }

    @Override
    public void setDisconnectedItems(Collection<E> newItems) {
        super.setItems(newItems);
    }

    /** Replaces the items and the collection of the master's item with them. */
    @Override
    public void setItems(Collection<E> newItems) {
        Entity masterItem = master.getItemOrNull();
        if (masterItem != null) {
            updatingMaster = true;
            try {
                Collection<E> collection = masterCollection(true);
                if (collection != null) {
                    collection.clear();
                    if (newItems != null) {
                        collection.addAll(newItems);
                    }
                }
            } finally {
                updatingMaster = false;
            }
        }
        super.setItems(newItems);
    }

    /** The data context of the master container, where the master's item is tracked; or null. */
    @Override
    public DataContext getDataContext() {
        if (dataContext != null) {
            return dataContext;
        }
        return master instanceof InstanceContainerImpl ? ((InstanceContainerImpl<?>) master).getDataContext() : null;
    }

    /** Takes the master's collection; its instances are tracked by the master's data context, if any. */
    private void takeMasterCollection() {
        Collection<E> collection = masterCollection(false);
        List<E> taken = collection == null ? Collections.emptyList() : new ArrayList<>(collection);
        track(taken);
        super.setItems(taken);
    }

    private void track(Collection<E> entities) {
        DataContext context = getDataContext();
        if (context != null) {
            for (E entity : entities) {
                context.merge(entity);
            }
        }
    }

    /** The collection the master's item holds in the property; made when asked to and there is none. */
    @SuppressWarnings("unchecked")
    private Collection<E> masterCollection(boolean create) {
        Entity masterItem = master.getItemOrNull();
        if (masterItem == null) {
            return null;
        }
        Collection<E> collection = masterItem.getValueEx(property);
        if (collection == null && create) {
            collection = new ArrayList<>();
            updatingMaster = true;
            try {
                masterItem.setValueEx(property, collection);
            } finally {
                updatingMaster = false;
            }
        }
        return collection;
    }
}
