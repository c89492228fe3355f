/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components.actions;

import com.telsaria.cuba.gui.components.ListComponent;

/** An action that acts on a list component: its target, set when the action is added to the list. */
public class ListAction extends BaseAction {
    protected ListComponent target;

    public ListAction(String id) {
        super(id);
    }

    public ListComponent getTarget() {
        return target;
    }

    public void setTarget(ListComponent target) {
        this.target = target;
    }
}
