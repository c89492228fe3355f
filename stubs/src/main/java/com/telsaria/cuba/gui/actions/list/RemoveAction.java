/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.actions.list;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.EntityStates;
import com.telsaria.cuba.gui.components.ActionType;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.actions.ItemTrackingAction;
import com.telsaria.cuba.gui.model.CollectionContainer;
import com.telsaria.cuba.gui.model.CollectionPropertyContainer;
import com.telsaria.cuba.gui.model.DataContext;
import com.telsaria.cuba.gui.model.impl.InstanceContainerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes the selected items of its list, unless a listener of the action does the work instead. Items of a
 * property container of an editor are removed from it and deleted when the editor's data is committed; other
 * items are deleted at once through DataManager and removed from the container.
 */
@ActionType(RemoveAction.ID)
public class RemoveAction extends ItemTrackingAction {
    public static final String ID = "remove";

    public RemoveAction() {
        this(ID);
    }

    public RemoveAction(String id) {
        super(id);
        setCaption("Remove");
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
        List<Entity> selected = new ArrayList<>(target.getSelected());
        if (selected.isEmpty()) {
            return;
        }
        CollectionContainer<Entity> container = target.getItemsContainer();
        DataContext dataContext = container instanceof InstanceContainerImpl
                ? ((InstanceContainerImpl<Entity>) container).getDataContext() : null;
        if (container instanceof CollectionPropertyContainer && dataContext != null) {
            container.getMutableItems().removeAll(selected);
            for (Entity entity : selected) {
                dataContext.remove(entity);
            }
            return;
        }
        DataManager dataManager = AppBeans.get(DataManager.class);
        for (Entity entity : selected) {
            if (!AppBeans.get(EntityStates.class).isNew(entity)) {
                dataManager.remove(entity);
            }
            if (dataContext != null) {
                dataContext.evict(entity);
            }
        }
        if (container != null) {
            container.getMutableItems().removeAll(selected);
        }
    }
}
