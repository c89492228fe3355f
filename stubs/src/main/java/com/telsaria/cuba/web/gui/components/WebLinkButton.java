/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.LinkButton;

/** A button shown as a link. */
public class WebLinkButton extends WebButton implements LinkButton {

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        com.vaadin.ui.Button button = new com.vaadin.ui.Button();
        button.addStyleName("link");
        return button;
    }
}
