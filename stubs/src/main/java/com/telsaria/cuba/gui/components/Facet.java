/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** A non-visual part of a window or fragment, such as a timer. */
public interface Facet {
    String getId();

    void setId(String id);

    Frame getOwner();

    void setOwner(Frame owner);
}
