/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.SplitPanel;

/** Two components beside each other, split at a position. */
public class WebSplitPanel extends WebAbstractComponentContainer implements SplitPanel {
    private int splitPosition = 50;
    private boolean locked;
    private boolean dockable;

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.HorizontalSplitPanel();
    }

    @Override
    public int getSplitPosition() {
        return splitPosition;
    }

    @Override
    public void setSplitPosition(int position) {
        this.splitPosition = position;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean isDockable() {
        return dockable;
    }

    @Override
    public void setDockable(boolean dockable) {
        this.dockable = dockable;
    }
}
