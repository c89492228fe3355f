/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.export;

import com.telsaria.cuba.core.entity.FileDescriptor;

/** Hands content to the user as a file to download. */
public interface ExportDisplay {
    String NAME = "cuba_ExportDisplay";

    void show(ExportDataProvider dataProvider, String resourceName);

    /** Hands over the stored file of the descriptor. */
    void show(FileDescriptor fileDescriptor);
}
