/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** A text field of several lines. */
public interface TextArea<V> extends TextInputField<V> {
    String NAME = "textArea";

    int getRows();

    void setRows(int rows);

    boolean isWordWrap();

    void setWordWrap(boolean wordWrap);
}
