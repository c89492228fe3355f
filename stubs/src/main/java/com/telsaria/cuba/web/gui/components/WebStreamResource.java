/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.StreamResource;

import java.io.InputStream;
import java.util.function.Supplier;

/** A resource read from a stream. */
public class WebStreamResource implements StreamResource {
    private Supplier<InputStream> streamSupplier;
    private int bufferSize;
    private String mimeType;

    @Override
    public StreamResource setStreamSupplier(Supplier<InputStream> streamSupplier) {
        this.streamSupplier = streamSupplier;
        return this;
    }

    @Override
    public Supplier<InputStream> getStreamSupplier() {
        return streamSupplier;
    }

    @Override
    public StreamResource setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    @Override
    public StreamResource setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }
}
