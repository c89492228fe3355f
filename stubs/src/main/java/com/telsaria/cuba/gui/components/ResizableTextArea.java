/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** A text area the user may resize in the given directions. */
public interface ResizableTextArea<V> extends TextArea<V> {
    String NAME = "resizableTextArea";

    ResizeDirection getResizableDirection();

    void setResizableDirection(ResizeDirection direction);

    /** The directions a text area may be resized in. */
    enum ResizeDirection {
        HORIZONTAL,
        VERTICAL,
        BOTH,
        NONE
    }
}
