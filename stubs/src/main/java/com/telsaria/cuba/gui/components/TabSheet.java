/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import java.util.Collection;

/** Tabs, each with a name, a caption and the component it shows. */
public interface TabSheet extends ComponentContainer {
    String NAME = "tabSheet";

    Tab addTab(String name, Component component);

    /** The tab of this name, or null when there is none. */
    Tab getTab(String name);

    void removeTab(String name);

    Collection<Tab> getTabs();

    Tab getSelectedTab();

    void setSelectedTab(String name);

    /** A tab of a tab sheet. */
    interface Tab {
        String getName();

        String getCaption();

        void setCaption(String caption);

        boolean isVisible();

        void setVisible(boolean visible);

        Component getComponent();
    }
}
