/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** Components placed into an HTML template of the theme, by their ids. */
public interface HtmlBoxLayout extends ComponentContainer {
    String NAME = "htmlBox";

    String getTemplateName();

    void setTemplateName(String templateName);
}
