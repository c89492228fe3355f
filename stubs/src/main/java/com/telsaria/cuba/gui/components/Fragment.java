/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** The components of a screen fragment, placed into a container of the host screen. */
public interface Fragment extends Frame {
    String NAME = "fragment";
}
