/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui;

import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.Facet;

import javax.inject.Inject;

/** Makes the non-visual parts of windows, such as timers, to be added to a window. */
@org.springframework.stereotype.Component(Facets.NAME)
public class Facets {
    public static final String NAME = "cuba_Facets";

    @Inject
    private UiComponents uiComponents;

    @SuppressWarnings("unchecked")
    public <T extends Facet> T create(Class<T> facetClass) {
        return (T) uiComponents.create((Class<? extends Component>) (Class<?>) facetClass);
    }
}
