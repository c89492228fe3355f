/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** How a text is shown: as plain text, preformatted, or as HTML. */
public enum ContentMode {
    TEXT,
    PREFORMATTED,
    HTML
}
