/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** A resource at a path of the web application, e.g. {@code VAADIN/images/star.png}. */
public interface RelativePathResource extends Resource {
    RelativePathResource setPath(String path);

    String getPath();

    RelativePathResource setMimeType(String mimeType);

    String getMimeType();
}
