/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.actions.picker;

import com.telsaria.cuba.gui.components.ActionType;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.PickerField;
import com.telsaria.cuba.gui.components.actions.BaseAction;

/** Clears the value of its picker field, unless a listener of the action does the work instead. */
@ActionType(ClearAction.ID)
public class ClearAction extends BaseAction implements PickerAction {
    public static final String ID = "picker_clear";

    private PickerField pickerField;

    public ClearAction() {
        this("clear");
    }

    public ClearAction(String id) {
        super(id);
        setCaption("Clear");
    }

    @Override
    public void setPickerField(PickerField pickerField) {
        this.pickerField = pickerField;
    }

    @Override
    public PickerField getPickerField() {
        return pickerField;
    }

    @Override
    public void actionPerform(Component component) {
        if (hasActionPerformedListeners()) {
            super.actionPerform(component);
        } else if (pickerField != null) {
            pickerField.setValue(null);
        }
    }
}
