/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import java.util.function.Consumer;

/**
 * An input component: a value with a caption, a required flag, editability and validators. A validator is
 * told the value and throws {@link ValidationException} when it is wrong.
 */
public interface Field<V> extends HasValue<V>, Component.HasCaption, Component.Editable {
    boolean isRequired();

    void setRequired(boolean required);

    void addValidator(Consumer<? super V> validator);

    /** Checks the required flag and the validators; throws ValidationException at the first failure. */
    void validate() throws ValidationException;

    default boolean isValid() {
        try {
            validate();
            return true;
        } catch (ValidationException e) {
            return false;
        }
    }
}
