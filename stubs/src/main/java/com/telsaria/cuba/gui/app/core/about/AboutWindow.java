/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.app.core.about;

import com.telsaria.cuba.gui.components.AbstractWindow;

/** The About window of the web client: the layout the application registers for it shows what it is. */
public class AboutWindow extends AbstractWindow {
}
