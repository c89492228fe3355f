/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.SourceCodeEditor;

/** A text field for program text. */
public class WebSourceCodeEditor extends WebAbstractTextField<String> implements SourceCodeEditor {

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.TextArea();
    }
}
