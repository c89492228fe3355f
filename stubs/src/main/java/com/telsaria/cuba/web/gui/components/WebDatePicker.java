/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.DatePicker;

/** A calendar to pick a date in. */
public class WebDatePicker<V> extends WebAbstractField<V> implements DatePicker<V> {

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.InlineDateField();
    }
}
