/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** A check box; its value is true or false. */
public interface CheckBox extends Field<Boolean> {
    String NAME = "checkBox";
}
