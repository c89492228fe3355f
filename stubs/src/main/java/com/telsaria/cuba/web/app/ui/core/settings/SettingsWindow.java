/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.app.ui.core.settings;

import com.telsaria.cuba.gui.components.AbstractWindow;

/** The user's settings window of the web client, on the layout the application registers for it. */
public class SettingsWindow extends AbstractWindow {
}
