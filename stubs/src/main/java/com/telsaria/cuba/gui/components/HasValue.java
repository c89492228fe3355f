/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.gui.components.data.value.ContainerValueSource;

import java.util.EventObject;
import java.util.function.Consumer;

/** A component that holds a value and tells its listeners when the value changes. */
public interface HasValue<V> extends Component {
    V getValue();

    void setValue(V value);

    default void clear() {
        setValue(null);
    }

    default boolean isEmpty() {
        return getValue() == null;
    }

    Subscription addValueChangeListener(Consumer<ValueChangeEvent<V>> listener);

    /**
     * Binds the value to a property of a container's item: the component shows the property and writes the
     * values it is given into it; null unbinds.
     */
    void setValueSource(ContainerValueSource<?, V> valueSource);

    ContainerValueSource<?, V> getValueSource();

    /** A change of the value of a component. */
    class ValueChangeEvent<V> extends EventObject {
        private static final long serialVersionUID = 1L;

        private final V prevValue;
        private final V value;
        private final boolean userOriginated;

        public ValueChangeEvent(HasValue<V> component, V prevValue, V value, boolean userOriginated) {
            super(component);
            this.prevValue = prevValue;
            this.value = value;
            this.userOriginated = userOriginated;
        }

        @SuppressWarnings("unchecked")
        public HasValue<V> getComponent() {
            return (HasValue<V>) getSource();
        }

        public V getPrevValue() {
            return prevValue;
        }

        public V getValue() {
            return value;
        }

        public boolean isUserOriginated() {
            return userOriginated;
        }
    }
}
