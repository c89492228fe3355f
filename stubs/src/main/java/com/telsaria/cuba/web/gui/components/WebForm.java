/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.Form;

/** A form of fields; a read-only form makes its fields read-only. */
public class WebForm extends WebAbstractComponentContainer implements Form {
    private boolean editable = true;

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.FormLayout();
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
