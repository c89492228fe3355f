/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

/** What a {@link Subscribe} or {@link Install} method is attached to. */
public enum Target {
    /** A component (or a component's action, "component.action") by id. */
    COMPONENT,
    /** The controller itself: its screen events. */
    CONTROLLER,
    /** The window (or fragment) of the controller. */
    FRAME,
    /** For a fragment: the host screen's controller. */
    PARENT_CONTROLLER,
    /** A data container by id. */
    DATA_CONTAINER,
    /** A data loader by id. */
    DATA_LOADER,
    /** The screen's data context. */
    DATA_CONTEXT
}
