/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.ActionsHolder;
import com.telsaria.cuba.gui.components.ListComponent;
import com.telsaria.cuba.gui.components.actions.ListAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Actions kept by id; a list action added to a list component gets the list as its target. */
final class ActionsSupport {
    private final Map<String, Action> actions = new LinkedHashMap<>();
    private final ActionsHolder owner;

    ActionsSupport(ActionsHolder owner) {
        this.owner = owner;
    }

    void add(Action action) {
        actions.put(action.getId(), action);
        if (action instanceof ListAction && owner instanceof ListComponent) {
            ((ListAction) action).setTarget((ListComponent) owner);
        }
    }

    void remove(Action action) {
        actions.remove(action.getId(), action);
    }

    Action get(String id) {
        return actions.get(id);
    }

    Collection<Action> getAll() {
        return new ArrayList<>(actions.values());
    }
}
