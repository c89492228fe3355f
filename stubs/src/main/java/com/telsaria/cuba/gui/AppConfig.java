/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui;

import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.gui.components.Frame;
import com.telsaria.cuba.gui.export.ExportDisplay;

/** The web client's settings and the things it makes for code without injection. */
public final class AppConfig {
    private AppConfig() {
    }

    /** The display that hands files to the user for download, for a window or fragment. */
    public static ExportDisplay createExportDisplay(Frame frame) {
        return AppBeans.get(ExportDisplay.NAME);
    }
}
