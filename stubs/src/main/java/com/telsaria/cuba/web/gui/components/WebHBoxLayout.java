/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.HBoxLayout;

/** Components side by side. */
public class WebHBoxLayout extends WebAbstractComponentContainer implements HBoxLayout {

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.HorizontalLayout();
    }
}
