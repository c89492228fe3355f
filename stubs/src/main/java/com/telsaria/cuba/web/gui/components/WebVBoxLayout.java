/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.VBoxLayout;

/** Components one under the other. */
public class WebVBoxLayout extends WebAbstractComponentContainer implements VBoxLayout {

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.VerticalLayout();
    }
}
