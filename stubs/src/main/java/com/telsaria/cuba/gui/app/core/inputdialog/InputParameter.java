/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.app.core.inputdialog;

import com.telsaria.cuba.gui.components.Field;

import java.util.function.Supplier;

/** A value an input dialog asks for: its id, caption, required flag and the field that edits it. */
public class InputParameter {
    private final String id;
    private final Class<?> type;
    private String caption;
    private boolean required;
    private Object defaultValue;
    private Supplier<Field> field;

    protected InputParameter(String id, Class<?> type) {
        this.id = id;
        this.type = type;
    }

    public static InputParameter stringParameter(String id) {
        return new InputParameter(id, String.class);
    }

    public InputParameter withCaption(String caption) {
        this.caption = caption;
        return this;
    }

    public InputParameter withRequired(boolean required) {
        this.required = required;
        return this;
    }

    public InputParameter withDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /** The field to edit the value in, in place of the text field of the parameter's type. */
    public InputParameter withField(Supplier<Field> field) {
        this.field = field;
        return this;
    }

    public String getId() {
        return id;
    }

    public Class<?> getType() {
        return type;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isRequired() {
        return required;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public Supplier<Field> getField() {
        return field;
    }
}
