/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.actions.picker.PickerAction;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.PickerField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A field of an entity, picked through its actions; a picker action added to it acts on it. */
public class WebPickerField<V extends Entity> extends WebAbstractField<V> implements PickerField<V> {
    private final Map<String, Action> actions = new LinkedHashMap<>();

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.CssLayout();
    }

    @Override
    public void addAction(Action action) {
        actions.put(action.getId(), action);
        if (action instanceof PickerAction) {
            ((PickerAction) action).setPickerField(this);
        }
    }

    @Override
    public void removeAction(Action action) {
        actions.remove(action.getId(), action);
    }

    @Override
    public Action getAction(String id) {
        return actions.get(id);
    }

    @Override
    public Collection<Action> getActions() {
        return new ArrayList<>(actions.values());
    }
}
