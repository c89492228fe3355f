/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.actions.picker;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.ActionType;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.PickerField;
import com.telsaria.cuba.gui.components.actions.BaseAction;

import javax.inject.Inject;

/**
 * Opens the lookup screen of its picker field's entity to pick the value, unless a listener of the action
 * does the work instead.
 */
@ActionType(LookupAction.ID)
public class LookupAction extends BaseAction implements PickerAction {
    public static final String ID = "picker_lookup";

    @Inject
    private ScreenBuilders screenBuilders;

    private PickerField pickerField;

    public LookupAction() {
        this("lookup");
    }

    public LookupAction(String id) {
        super(id);
        setCaption("Lookup");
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
    @SuppressWarnings("unchecked")
    public void actionPerform(Component component) {
        if (hasActionPerformedListeners()) {
            super.actionPerform(component);
        } else if (pickerField != null) {
            PickerField<Entity> field = pickerField;
            screenBuilders.lookup(field).build().show();
        }
    }
}
