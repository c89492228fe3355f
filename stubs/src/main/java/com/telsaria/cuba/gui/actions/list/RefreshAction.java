/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.actions.list;

import com.telsaria.cuba.gui.components.ActionType;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.actions.ListAction;
import com.telsaria.cuba.gui.model.CollectionContainer;

/** Loads the items of its list again through the loader of the list's container. */
@ActionType(RefreshAction.ID)
public class RefreshAction extends ListAction {
    public static final String ID = "refresh";

    public RefreshAction() {
        this(ID);
    }

    public RefreshAction(String id) {
        super(id);
        setCaption("Refresh");
    }

    @Override
    public void actionPerform(Component component) {
        if (hasActionPerformedListeners()) {
            super.actionPerform(component);
        } else {
            execute();
        }
    }

    public void execute() {
        if (target == null) {
            throw new IllegalStateException("The action " + getId() + " has no list");
        }
        CollectionContainer<?> container = target.getItemsContainer();
        if (container != null && container.getLoader() != null) {
            container.getLoader().load();
        }
    }
}
