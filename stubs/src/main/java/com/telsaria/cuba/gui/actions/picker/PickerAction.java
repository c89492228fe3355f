/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.actions.picker;

import com.telsaria.cuba.gui.components.PickerField;

/** An action of a picker field, told the field when it is added to it. */
public interface PickerAction {
    void setPickerField(PickerField pickerField);

    PickerField getPickerField();
}
