/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** Components side by side. */
public interface HBoxLayout extends ComponentContainer {
    String NAME = "hbox";
}
