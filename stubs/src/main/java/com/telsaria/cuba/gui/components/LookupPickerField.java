/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.cuba.core.entity.Entity;

/** A picker field whose entity can also be picked from options. */
public interface LookupPickerField<V extends Entity> extends LookupField<V>, PickerField<V> {
    String NAME = "lookupPickerField";
}
