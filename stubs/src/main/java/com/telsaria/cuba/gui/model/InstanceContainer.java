/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model;

import com.telsaria.bali.events.Subscription;
import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.cuba.core.entity.Entity;

import java.util.EventObject;
import java.util.function.Consumer;

/**
 * Holds one entity instance, the item, and tells its listeners when the item is replaced or a property of
 * the item changes.
 */
public interface InstanceContainer<E extends Entity> {
    /** The item; fails when there is none. */
    E getItem();

    E getItemOrNull();

    void setItem(E item);

    MetaClass getEntityMetaClass();

    Subscription addItemChangeListener(Consumer<ItemChangeEvent<E>> listener);

    Subscription addItemPropertyChangeListener(Consumer<ItemPropertyChangeEvent<E>> listener);

    /** The item of a container has been replaced. */
    class ItemChangeEvent<E extends Entity> extends EventObject {
        private static final long serialVersionUID = 1L;

        private final E prevItem;
        private final E item;

        public ItemChangeEvent(InstanceContainer<E> container, E prevItem, E item) {
            super(container);
            this.prevItem = prevItem;
            this.item = item;
        }

        @SuppressWarnings("unchecked")
        @Override
        public InstanceContainer<E> getSource() {
            return (InstanceContainer<E>) super.getSource();
        }

        public E getPrevItem() {
            return prevItem;
        }

        public E getItem() {
            return item;
        }
    }

    /** A property of an item of a container has changed. */
    class ItemPropertyChangeEvent<E extends Entity> extends EventObject {
        private static final long serialVersionUID = 1L;

        private final E item;
        private final String property;
        private final Object prevValue;
        private final Object value;

        public ItemPropertyChangeEvent(InstanceContainer<E> container, E item, String property,
                                       Object prevValue, Object value) {
            super(container);
            this.item = item;
            this.property = property;
            this.prevValue = prevValue;
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        @Override
        public InstanceContainer<E> getSource() {
            return (InstanceContainer<E>) super.getSource();
        }

        public E getItem() {
            return item;
        }

        public String getProperty() {
            return property;
        }

        public Object getPrevValue() {
            return prevValue;
        }

        public Object getValue() {
            return value;
        }
    }
}
