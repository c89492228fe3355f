/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.ScrollBoxLayout;

/** Components in a box that scrolls. */
public class WebScrollBoxLayout extends WebAbstractComponentContainer implements ScrollBoxLayout {

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.Panel();
    }
}
