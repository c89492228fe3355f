/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.google.common.reflect.TypeToken;

import java.util.function.Function;

/** A read-only text; its value is shown through the formatter when one is set. */
public interface Label<V> extends HasValue<V>, Component.HasCaption {
    String NAME = "label";

    TypeToken<Label<String>> TYPE_STRING = new TypeToken<Label<String>>() {
    };

    TypeToken<Label<Object>> TYPE_DEFAULT = new TypeToken<Label<Object>>() {
    };

    void setFormatter(Function<? super V, String> formatter);

    Function<? super V, String> getFormatter();

    /** The text that the label shows. */
    String getText();

    boolean isHtmlEnabled();

    void setHtmlEnabled(boolean htmlEnabled);
}
