/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.actions.list;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.ActionType;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.ListComponent;
import com.telsaria.cuba.gui.components.actions.ListAction;

import javax.inject.Inject;

/** Opens the editor of a new entity of its list, unless a listener of the action does the work instead. */
@ActionType(CreateAction.ID)
public class CreateAction extends ListAction {
    public static final String ID = "create";

    @Inject
    private ScreenBuilders screenBuilders;

    public CreateAction() {
        this(ID);
    }

    public CreateAction(String id) {
        super(id);
        setCaption("Create");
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
        screenBuilders.editor(list).newEntity().build().show();
    }
}
