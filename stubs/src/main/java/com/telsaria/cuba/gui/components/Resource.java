/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** Something an image shows: a file of the theme, a stream, and so on. */
public interface Resource {
}
