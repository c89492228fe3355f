/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.GroupBoxLayout;

/** Components in a box with a caption that can be collapsed. */
public class WebGroupBoxLayout extends WebAbstractComponentContainer implements GroupBoxLayout {
    private boolean expanded = true;
    private boolean requiredIndicatorVisible;

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.Panel();
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public boolean isRequiredIndicatorVisible() {
        return requiredIndicatorVisible;
    }

    @Override
    public void setRequiredIndicatorVisible(boolean visible) {
        this.requiredIndicatorVisible = visible;
    }
}
