/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components.data.value;

import com.telsaria.bali.events.Subscription;
import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.chile.core.model.MetaProperty;
import com.telsaria.chile.core.model.impl.MetaClassImpl;
import com.telsaria.chile.core.model.impl.MetaPropertyImpl;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.model.impl.InstanceContainerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A property (or a path like {@code a.b}) of the item of an instance container, as the value of a component:
 * it reads and writes the property of the current item and tells its listeners when the item is replaced or
 * the property changes.
 */
public class ContainerValueSource<E extends Entity, V> {
    private final InstanceContainer<E> container;
    private final String propertyPath;
    private final List<Consumer<ValueChangeEvent<V>>> listeners = new ArrayList<>();

    public ContainerValueSource(InstanceContainer<E> container, String propertyPath) {
        this.container = container;
        this.propertyPath = propertyPath;
        container.addItemChangeListener(event -> fire(valueOf(event.getPrevItem()), valueOf(event.getItem())));
        container.addItemPropertyChangeListener(event -> {
            if (propertyPath.equals(event.getProperty())) {
                fire((V) event.getPrevValue(), (V) event.getValue());
            } else if (propertyPath.startsWith(event.getProperty() + ".")) {
                fire(null, getValue());
            }
        });
    }

    public InstanceContainer<E> getContainer() {
        return container;
    }

    public String getProperty() {
        return propertyPath;
    }

    /** The Java type of the property, or null when the metadata does not know it. */
    public Class<?> getType() {
        MetaPropertyImpl property = lastProperty();
        return property == null ? null : property.getJavaType();
    }

    /** Whether the property (the last of a path) must have a value. */
    public boolean isMandatory() {
        MetaPropertyImpl property = lastProperty();
        return property != null && property.isMandatory();
    }

    /** The property that the path ends in, or null when the metadata does not know it. */
    private MetaPropertyImpl lastProperty() {
        MetaClass metaClass = container.getEntityMetaClass();
        MetaPropertyImpl result = null;
        for (String name : propertyPath.split("\\.")) {
            MetaProperty property = metaClass == null ? null : metaClass.getProperty(name);
            if (!(property instanceof MetaPropertyImpl)) {
                return null;
            }
            result = (MetaPropertyImpl) property;
            metaClass = MetaClassImpl.of(result.getJavaType());
        }
        return result;
    }

    /** The value of the property of the current item; null when there is no item. */
    public V getValue() {
        return valueOf(container.getItemOrNull());
    }

    /** Writes the value into the property of the current item; nothing happens when there is no item. */
    public void setValue(V value) {
        E item = container.getItemOrNull();
        if (item != null && !InstanceUtils.propertyValueEquals(getValue(), value)) {
            if (container instanceof InstanceContainerImpl) {
                ((InstanceContainerImpl<E>) container).setItemValue(item, propertyPath, value);
            } else {
                item.setValueEx(propertyPath, value);
            }
        }
    }

    public Subscription addValueChangeListener(Consumer<ValueChangeEvent<V>> listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    private V valueOf(E item) {
        return item == null ? null : item.getValueEx(propertyPath);
    }

    private void fire(V prevValue, V value) {
        ValueChangeEvent<V> event = new ValueChangeEvent<>(prevValue, value);
        for (Consumer<ValueChangeEvent<V>> listener : new ArrayList<>(listeners)) {
            listener.accept(event);
        }
    }

    /** A change of the value of a value source. */
    public static class ValueChangeEvent<V> {
        private final V prevValue;
        private final V value;

        public ValueChangeEvent(V prevValue, V value) {
            this.prevValue = prevValue;
            this.value = value;
        }

        public V getPrevValue() {
            return prevValue;
        }

        public V getValue() {
            return value;
        }
    }
}
