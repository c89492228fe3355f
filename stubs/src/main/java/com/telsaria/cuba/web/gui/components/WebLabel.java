/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.chile.core.model.Instance;
import com.telsaria.cuba.gui.components.Label;

import java.util.function.Function;

/** A read-only text: its value, through the formatter when one is set. */
public class WebLabel<V> extends WebAbstractValueComponent<V> implements Label<V> {
    private Function<? super V, String> formatter;
    private boolean htmlEnabled;

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.Label();
    }

    @Override
    public void setFormatter(Function<? super V, String> formatter) {
        this.formatter = formatter;
    }

    @Override
    public Function<? super V, String> getFormatter() {
        return formatter;
    }

    @Override
    public String getText() {
        if (formatter != null) {
            return formatter.apply(value);
        }
        if (value == null) {
            return "";
        }
        return value instanceof Instance ? ((Instance) value).getInstanceName() : String.valueOf(value);
    }

    @Override
    public boolean isHtmlEnabled() {
        return htmlEnabled;
    }

    @Override
    public void setHtmlEnabled(boolean htmlEnabled) {
        this.htmlEnabled = htmlEnabled;
    }
}
