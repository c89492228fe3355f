/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.TabSheet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Tabs, each showing a component; the first tab added is selected. */
public class WebTabSheet extends WebAbstractComponentContainer implements TabSheet {
    private final Map<String, TabImpl> tabs = new LinkedHashMap<>();
    private TabImpl selectedTab;

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.TabSheet();
    }

    @Override
    public Tab addTab(String name, Component component) {
        TabImpl tab = new TabImpl(name, component);
        tabs.put(name, tab);
        add(component);
        if (selectedTab == null) {
            selectedTab = tab;
        }
        return tab;
    }

    @Override
    public Tab getTab(String name) {
        return tabs.get(name);
    }

    @Override
    public void removeTab(String name) {
        TabImpl tab = tabs.remove(name);
        if (tab != null) {
            remove(tab.getComponent());
            if (selectedTab == tab) {
                selectedTab = tabs.isEmpty() ? null : tabs.values().iterator().next();
            }
        }
    }

    @Override
    public Collection<Tab> getTabs() {
        return new ArrayList<>(tabs.values());
    }

    @Override
    public Tab getSelectedTab() {
        return selectedTab;
    }

    @Override
    public void setSelectedTab(String name) {
        TabImpl tab = tabs.get(name);
        if (tab == null) {
            throw new IllegalArgumentException("No tab " + name + " in " + this);
        }
        selectedTab = tab;
    }

    /** A tab of the sheet. */
    private static class TabImpl implements Tab {
        private final String name;
        private final Component component;
        private String caption;
        private boolean visible = true;

        TabImpl(String name, Component component) {
            this.name = name;
            this.component = component;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getCaption() {
            return caption;
        }

        @Override
        public void setCaption(String caption) {
            this.caption = caption;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Override
        public Component getComponent() {
            return component;
        }
    }
}
