/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** A button shown as a link. */
public interface LinkButton extends Button {
    String NAME = "linkButton";
}
