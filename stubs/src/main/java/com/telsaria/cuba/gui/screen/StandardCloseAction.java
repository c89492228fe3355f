/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

import java.util.Objects;

/** A close action named by an id: "close", "commit", "select", "cancel", ... */
public class StandardCloseAction implements CloseAction {
    private final String actionId;

    public StandardCloseAction(String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandardCloseAction && Objects.equals(actionId, ((StandardCloseAction) o).actionId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(actionId);
    }

    @Override
    public String toString() {
        return actionId;
    }
}
