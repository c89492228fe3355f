/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.bali.events.Subscription;
import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.components.data.value.ContainerValueSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A component holding a value. Bound to a value source, it shows the source's value and writes the values it
 * is given into the source; each change of its value is told to its listeners.
 */
public abstract class WebAbstractValueComponent<V> extends WebAbstractComponent implements HasValue<V> {
    protected V value;
    private ContainerValueSource<?, V> valueSource;
    private Subscription valueSourceSubscription;
    private boolean updatingFromSource;
    private final List<Consumer<ValueChangeEvent<V>>> valueChangeListeners = new ArrayList<>();

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public void setValue(V value) {
        setValueInternal(value, false);
    }

    /** Sets the value as the given origin; the value source gets it and the listeners are told. */
    protected void setValueInternal(V newValue, boolean userOriginated) {
        V converted = convertValue(newValue);
        V prevValue = this.value;
        if (InstanceUtils.propertyValueEquals(prevValue, converted)) {
            return;
        }
        this.value = converted;
        if (valueSource != null && !updatingFromSource) {
            valueSource.setValue(converted);
        }
        fireValueChange(prevValue, converted, userOriginated);
    }

    /** The value as this component keeps it; a check box keeps false for null, for example. */
    protected V convertValue(V newValue) {
        return newValue;
    }

    @Override
    public Subscription addValueChangeListener(Consumer<ValueChangeEvent<V>> listener) {
        valueChangeListeners.add(listener);
        return () -> valueChangeListeners.remove(listener);
    }

    @Override
    public void setValueSource(ContainerValueSource<?, V> valueSource) {
        if (valueSourceSubscription != null) {
            valueSourceSubscription.remove();
            valueSourceSubscription = null;
        }
        this.valueSource = valueSource;
        if (valueSource != null) {
            valueSourceSubscription = valueSource.addValueChangeListener(event -> takeSourceValue());
            takeSourceValue();
        }
    }

    @Override
    public ContainerValueSource<?, V> getValueSource() {
        return valueSource;
    }

    private void takeSourceValue() {
        updatingFromSource = true;
        try {
            setValueInternal(valueSource.getValue(), false);
        } finally {
            updatingFromSource = false;
        }
    }

    protected void fireValueChange(V prevValue, V newValue, boolean userOriginated) {
        ValueChangeEvent<V> event = new ValueChangeEvent<>(this, prevValue, newValue, userOriginated);
        for (Consumer<ValueChangeEvent<V>> listener : new ArrayList<>(valueChangeListeners)) {
            listener.accept(event);
        }
    }
}
