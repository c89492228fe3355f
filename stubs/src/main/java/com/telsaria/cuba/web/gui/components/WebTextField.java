/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.TextField;

/** A one-line text field. */
public class WebTextField<V> extends WebAbstractTextField<V> implements TextField<V> {

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.TextField();
    }
}
