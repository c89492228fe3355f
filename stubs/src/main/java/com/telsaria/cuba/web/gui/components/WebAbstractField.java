/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.Field;
import com.telsaria.cuba.gui.components.ValidationException;
import com.telsaria.cuba.gui.components.data.value.ContainerValueSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * An input component: a value with a required flag, editability and validators. A hidden, disabled or
 * read-only field is not validated.
 */
public abstract class WebAbstractField<V> extends WebAbstractValueComponent<V> implements Field<V> {
    protected boolean required;
    protected boolean editable = true;
    private final List<Consumer<? super V>> validators = new ArrayList<>();

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public void setRequired(boolean required) {
        this.required = required;
    }

    /** A field bound to a mandatory attribute is required. */
    @Override
    public void setValueSource(ContainerValueSource<?, V> valueSource) {
        super.setValueSource(valueSource);
        if (valueSource != null && valueSource.isMandatory()) {
            required = true;
        }
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Whether this field and the containers it lies in are editable. */
    public boolean isEditableRecursive() {
        for (Component c = this; c != null; c = c.getParent()) {
            if (c instanceof Component.Editable && !((Component.Editable) c).isEditable()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void addValidator(Consumer<? super V> validator) {
        validators.add(validator);
    }

    @Override
    public void validate() throws ValidationException {
        if (!isVisibleRecursive() || !isEnabledRecursive() || !isEditableRecursive()) {
            return;
        }
        if (required && isEmpty()) {
            throw new ValidationException(String.format("%s: a value is required", caption != null ? caption : id));
        }
        if (value != null) {
            for (Consumer<? super V> validator : validators) {
                validator.accept(value);
            }
        }
    }

    /** Sets the value as the user would: a field that is read-only or disabled refuses. */
    public void setValueByUser(V newValue) {
        if (!isEditableRecursive() || !isEnabledRecursive()) {
            throw new IllegalStateException(this + " is read-only or disabled");
        }
        setValueInternal(newValue, true);
    }
}
