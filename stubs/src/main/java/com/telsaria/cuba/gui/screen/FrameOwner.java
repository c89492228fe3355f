/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

/** A screen or a screen fragment: the owner of a window or fragment of components. */
public interface FrameOwner {
    /** The options of a screen opened without any. */
    ScreenOptions NO_OPTIONS = new ScreenOptions() {
    };
}
