/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model.impl;

import com.telsaria.bali.events.Subscription;
import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.chile.core.model.impl.AbstractInstance;
import com.telsaria.chile.core.model.impl.MetaClassImpl;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.model.DataContext;
import com.telsaria.cuba.gui.model.InstanceContainer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Holds one entity instance. It listens to the changes the instance reports of its properties and tells them
 * as item property changes.
 */
public class InstanceContainerImpl<E extends Entity> implements InstanceContainer<E> {
    protected final Class<E> entityClass;
    protected E item;
    protected DataContext dataContext;
    private long propertyChangesTold;

    private final List<Consumer<ItemChangeEvent<E>>> itemChangeListeners = new ArrayList<>();
    private final List<Consumer<ItemPropertyChangeEvent<E>>> itemPropertyChangeListeners = new ArrayList<>();
    private final PropertyChangeListener itemListener = this::itemPropertyChanged;

    public InstanceContainerImpl(Class<E> entityClass) {
        this.entityClass = entityClass;
    }

    @Override
    public E getItem() {
        if (item == null) {
            throw new IllegalStateException("The container of " + getEntityMetaClass() + " has no item");
        }
        return item;
    }

    @Override
    public E getItemOrNull() {
        return item;
    }

    @Override
    public void setItem(E item) {
        E prevItem = this.item;
        if (prevItem != null) {
            detach(prevItem);
        }
        this.item = item;
        if (item != null) {
            attach(item);
        }
        fireItemChange(prevItem, item);
    }

    @Override
    public MetaClass getEntityMetaClass() {
        return MetaClassImpl.of(entityClass);
    }

    public Class<E> getEntityClass() {
        return entityClass;
    }

    /** The data context the loader of this container merges into, or null. */
    public DataContext getDataContext() {
        return dataContext;
    }

    public void setDataContext(DataContext dataContext) {
        this.dataContext = dataContext;
    }

    @Override
    public Subscription addItemChangeListener(Consumer<ItemChangeEvent<E>> listener) {
        itemChangeListeners.add(listener);
        return () -> itemChangeListeners.remove(listener);
    }

    @Override
    public Subscription addItemPropertyChangeListener(Consumer<ItemPropertyChangeEvent<E>> listener) {
        itemPropertyChangeListeners.add(listener);
        return () -> itemPropertyChangeListeners.remove(listener);
    }

    /**
     * Writes a property (or path) of an item; when the instance reports no change of its own, the change is
     * told here, so that listeners learn of it either way.
     */
    public void setItemValue(E target, String propertyPath, Object value) {
        Object prevValue = target.getValueEx(propertyPath);
        long told = propertyChangesTold;
        target.setValueEx(propertyPath, value);
        if (told == propertyChangesTold) {
            fireItemPropertyChange(target, propertyPath, prevValue, value);
        }
    }

    protected void attach(E entity) {
        if (entity instanceof AbstractInstance) {
            ((AbstractInstance) entity).removePropertyChangeListener(itemListener);
            ((AbstractInstance) entity).addPropertyChangeListener(itemListener);
        }
    }

    protected void detach(E entity) {
        if (entity instanceof AbstractInstance) {
            ((AbstractInstance) entity).removePropertyChangeListener(itemListener);
        }
    }

    @SuppressWarnings("unchecked")
    private void itemPropertyChanged(PropertyChangeEvent event) {
        fireItemPropertyChange((E) event.getSource(), event.getPropertyName(), event.getOldValue(), event.getNewValue());
    }

    protected void fireItemChange(E prevItem, E item) {
        ItemChangeEvent<E> event = new ItemChangeEvent<>(this, prevItem, item);
        for (Consumer<ItemChangeEvent<E>> listener : new ArrayList<>(itemChangeListeners)) {
            listener.accept(event);
        }
    }

    protected void fireItemPropertyChange(E entity, String property, Object prevValue, Object value) {
        propertyChangesTold++;
        ItemPropertyChangeEvent<E> event = new ItemPropertyChangeEvent<>(this, entity, property, prevValue, value);
        for (Consumer<ItemPropertyChangeEvent<E>> listener : new ArrayList<>(itemPropertyChangeListeners)) {
            listener.accept(event);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getEntityMetaClass() + "]";
    }
}
