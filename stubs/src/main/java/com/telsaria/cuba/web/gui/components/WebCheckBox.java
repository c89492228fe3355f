/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.CheckBox;

/** A check box; it holds false where it is given null. */
public class WebCheckBox extends WebAbstractField<Boolean> implements CheckBox {

    public WebCheckBox() {
        value = Boolean.FALSE;
    }

    @Override
    protected Boolean convertValue(Boolean newValue) {
        return newValue == null ? Boolean.FALSE : newValue;
    }

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.CheckBox();
    }
}
