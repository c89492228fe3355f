/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components.actions;

/** A list action that is enabled only while something is selected in its target. */
public class ItemTrackingAction extends ListAction {

    public ItemTrackingAction(String id) {
        super(id);
    }

    @Override
    protected boolean isApplicable() {
        return target != null && !target.getSelected().isEmpty();
    }
}
