/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** Components one under the other. */
public interface VBoxLayout extends ComponentContainer {
    String NAME = "vbox";
}
