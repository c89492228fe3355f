/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** A calendar to pick a date in. */
public interface DatePicker<V> extends Field<V> {
    String NAME = "datePicker";
}
