/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.actions.list;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.components.ActionType;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.actions.ItemTrackingAction;
import com.telsaria.cuba.gui.model.CollectionContainer;

import java.util.ArrayList;

/**
 * Takes the selected items out of its list's container (and so out of the master's collection for a property
 * container) without deleting them.
 */
@ActionType(ExcludeAction.ID)
public class ExcludeAction extends ItemTrackingAction {
    public static final String ID = "exclude";

    public ExcludeAction() {
        this(ID);
    }

    public ExcludeAction(String id) {
        super(id);
        setCaption("Exclude");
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
        CollectionContainer<Entity> container = target.getItemsContainer();
        if (container != null) {
            container.getMutableItems().removeAll(new ArrayList<Entity>(target.getSelected()));
        }
    }
}
