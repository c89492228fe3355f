/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.RelativePathResource;

/** A resource at a path of the web application. */
public class WebRelativePathResource implements RelativePathResource {
    private String path;
    private String mimeType;

    @Override
    public RelativePathResource setPath(String path) {
        this.path = path;
        return this;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public RelativePathResource setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String toString() {
        return path;
    }
}
