/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** A field of a date, or a date and a time; its value is of the type of the bound property. */
public interface DateField<V> extends Field<V> {
    String NAME = "dateField";
}
