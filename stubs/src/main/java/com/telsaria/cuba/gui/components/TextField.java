/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** A one-line text field; its value is of the type of the property it is bound to, else a string. */
public interface TextField<V> extends TextInputField<V> {
    String NAME = "textField";
}
