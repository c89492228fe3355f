/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.export;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** Content held as bytes. */
public class ByteArrayDataProvider implements ExportDataProvider {
    private final byte[] data;

    public ByteArrayDataProvider(byte[] data) {
        this.data = data;
    }

    @Override
    public InputStream provide() {
        return new ByteArrayInputStream(data);
    }
}
