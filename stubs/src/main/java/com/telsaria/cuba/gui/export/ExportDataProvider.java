/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.export;

import java.io.InputStream;

/** The content of something to export. */
@FunctionalInterface
public interface ExportDataProvider {
    InputStream provide();
}
