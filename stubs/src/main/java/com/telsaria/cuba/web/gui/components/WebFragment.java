/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.Fragment;

/** The components of a screen fragment. */
public class WebFragment extends WebAbstractFrame implements Fragment {

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.VerticalLayout();
    }
}
