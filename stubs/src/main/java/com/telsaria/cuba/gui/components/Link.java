/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** A link to a web page. */
public interface Link extends Component.HasCaption {
    String NAME = "link";

    String getUrl();

    void setUrl(String url);

    String getTarget();

    void setTarget(String target);
}
