/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.actions.list;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.ActionType;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.ListComponent;
import com.telsaria.cuba.gui.components.actions.ItemTrackingAction;

import javax.inject.Inject;

/** Opens the editor of the selected entity of its list, unless a listener of the action does the work instead. */
@ActionType(EditAction.ID)
public class EditAction extends ItemTrackingAction {
    public static final String ID = "edit";

    @Inject
    private ScreenBuilders screenBuilders;

    public EditAction() {
        this(ID);
    }

    public EditAction(String id) {
        super(id);
        setCaption("Edit");
    }

    @Override
    public void actionPerform(Component component) {
        if (hasActionPerformedListeners()) {
            super.actionPerform(component);
        } else {
            execute();
        }
    }

    @SuppressWarnings("unchecked")
    public void execute() {
        if (target == null) {
            throw new IllegalStateException("The action " + getId() + " has no list");
        }
        ListComponent<Entity> list = target;
        screenBuilders.editor(list).editEntity(list.getSingleSelected()).build().show();
    }
}
