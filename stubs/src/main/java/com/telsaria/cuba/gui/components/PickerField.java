/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.cuba.core.entity.Entity;

/** A field of an entity, picked through its actions (e.g. {@code lookup} and {@code clear}). */
public interface PickerField<V extends Entity> extends Field<V>, ActionsHolder {
    String NAME = "pickerField";
}
