/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.bali.events.Subscription;
import com.telsaria.chile.core.model.Instance;
import com.telsaria.cuba.gui.components.TextInputField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A field the user types into. The raw value is the value's text; text typed through {@link #enterText}
 * is told to the text change listeners, then converted to the value type (the bound property's type, the
 * datatype set, else a string) and set as the user's value.
 */
public abstract class WebAbstractTextField<V> extends WebAbstractField<V> implements TextInputField<V> {
    private Class<?> datatype;
    private TextChangeEventMode textChangeEventMode = TextChangeEventMode.LAZY;
    private int textChangeTimeout = 400;
    private final List<Consumer<TextChangeEvent>> textChangeListeners = new ArrayList<>();

    @Override
    public String getRawValue() {
        if (value == null) {
            return "";
        }
        return value instanceof Instance ? ((Instance) value).getInstanceName() : String.valueOf(value);
    }

    /** The type of the value when the field is not bound, e.g. from the layout's {@code datatype}. */
    public void setDatatype(Class<?> datatype) {
        this.datatype = datatype;
    }

    public Class<?> getDatatype() {
        Class<?> sourceType = getValueSource() != null ? getValueSource().getType() : null;
        return sourceType != null ? sourceType : datatype != null ? datatype : String.class;
    }

    @Override
    public Subscription addTextChangeListener(Consumer<TextChangeEvent> listener) {
        textChangeListeners.add(listener);
        return () -> textChangeListeners.remove(listener);
    }

    @Override
    public void setTextChangeEventMode(TextChangeEventMode mode) {
        this.textChangeEventMode = mode;
    }

    @Override
    public TextChangeEventMode getTextChangeEventMode() {
        return textChangeEventMode;
    }

    @Override
    public void setTextChangeTimeout(int timeout) {
        this.textChangeTimeout = timeout;
    }

    @Override
    public int getTextChangeTimeout() {
        return textChangeTimeout;
    }

    @Override
    public void discard() {
    }

    @Override
    public void focus() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void enterText(String text) {
        String typed = text == null ? "" : text;
        TextChangeEvent event = new TextChangeEvent(this, typed, typed.length());
        for (Consumer<TextChangeEvent> listener : new ArrayList<>(textChangeListeners)) {
            listener.accept(event);
        }
        setValueByUser((V) convert(typed, getDatatype()));
    }

    /** The typed text as a value of the type; an empty text is null. */
    static Object convert(String text, Class<?> type) {
        if (text.isEmpty()) {
            return null;
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(text.trim());
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(text.trim());
        }
        if (type == Double.class || type == double.class) {
            return Double.valueOf(text.trim());
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(text.trim());
        }
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(text.trim());
        }
        return text;
    }
}
