/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.TextArea;

/** A text field of several lines. */
public class WebTextArea<V> extends WebAbstractTextField<V> implements TextArea<V> {
    private int rows;
    private boolean wordWrap = true;

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.TextArea();
    }

    @Override
    public int getRows() {
        return rows;
    }

    @Override
    public void setRows(int rows) {
        this.rows = rows;
    }

    @Override
    public boolean isWordWrap() {
        return wordWrap;
    }

    @Override
    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }
}
