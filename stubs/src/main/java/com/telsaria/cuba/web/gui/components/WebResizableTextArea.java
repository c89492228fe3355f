/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.ResizableTextArea;

/** A text area the user may resize. */
public class WebResizableTextArea<V> extends WebTextArea<V> implements ResizableTextArea<V> {
    private ResizeDirection resizableDirection = ResizeDirection.BOTH;

    @Override
    public ResizeDirection getResizableDirection() {
        return resizableDirection;
    }

    @Override
    public void setResizableDirection(ResizeDirection direction) {
        this.resizableDirection = direction;
    }
}
