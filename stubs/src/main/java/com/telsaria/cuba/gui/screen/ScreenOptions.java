/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

/** Options handed to a screen when it is created; it reads them in its InitEvent. */
public interface ScreenOptions {
}
