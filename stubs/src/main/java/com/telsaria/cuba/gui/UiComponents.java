/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui;

import com.google.common.reflect.TypeToken;
import com.telsaria.cuba.gui.components.Component;

/**
 * Makes components: by the name of their layout element (e.g. {@code textField}), by their interface, or by
 * a type token of the interface.
 */
public interface UiComponents {
    String NAME = "cuba_UiComponents";

    /** A new component of the layout element's name; fails for an unknown name. */
    <T extends Component> T create(String name);

    /** A new component of the interface (or of the implementing class). */
    <T extends Component> T create(Class<T> type);

    <T extends Component> T create(TypeToken<T> type);
}
