/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** Components in a box with a caption that can be collapsed. */
public interface GroupBoxLayout extends ComponentContainer, Component.HasCaption {
    String NAME = "groupBox";

    boolean isExpanded();

    void setExpanded(boolean expanded);

    boolean isRequiredIndicatorVisible();

    void setRequiredIndicatorVisible(boolean visible);
}
