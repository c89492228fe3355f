/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.HtmlBoxLayout;

/** Components placed into an HTML template of the theme by their ids. */
public class WebHtmlBoxLayout extends WebAbstractComponentContainer implements HtmlBoxLayout {
    private String templateName;

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.CustomLayout();
    }

    @Override
    public String getTemplateName() {
        return templateName;
    }

    @Override
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
