/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import java.io.InputStream;
import java.util.function.Supplier;

/** A resource read from a stream. */
public interface StreamResource extends Resource {
    StreamResource setStreamSupplier(Supplier<InputStream> streamSupplier);

    Supplier<InputStream> getStreamSupplier();

    StreamResource setBufferSize(int bufferSize);

    int getBufferSize();

    StreamResource setMimeType(String mimeType);

    String getMimeType();
}
