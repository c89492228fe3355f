/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** Components in a box that scrolls. */
public interface ScrollBoxLayout extends ComponentContainer {
    String NAME = "scrollBox";
}
