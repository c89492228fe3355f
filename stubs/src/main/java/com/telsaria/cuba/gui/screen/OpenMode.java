/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

/** How a screen is opened; headless, every mode puts the screen on top of the opened ones. */
public enum OpenMode {
    NEW_TAB,
    THIS_TAB,
    DIALOG,
    NEW_WINDOW,
    ROOT
}
