/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.DateField;

/** A field of a date, or a date and a time. */
public class WebDateField<V> extends WebAbstractField<V> implements DateField<V> {

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.DateTimeField();
    }
}
