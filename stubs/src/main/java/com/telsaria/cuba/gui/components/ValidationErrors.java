/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The errors found when a screen is validated, each with the component it belongs to, if any. */
public class ValidationErrors {
    private final List<Item> items = new ArrayList<>();

    public static ValidationErrors none() {
        return new ValidationErrors();
    }

    public void add(Component component, String description) {
        items.add(new Item(component, description));
    }

    public void add(String description) {
        add(null, description);
    }

    public void addAll(ValidationErrors errors) {
        items.addAll(errors.getAll());
    }

    public List<Item> getAll() {
        return Collections.unmodifiableList(items);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public String toString() {
        List<String> descriptions = new ArrayList<>();
        for (Item item : items) {
            descriptions.add(item.getDescription());
        }
        return String.join("\n", descriptions);
    }

    /** One error. */
    public static class Item {
        private final Component component;
        private final String description;

        public Item(Component component, String description) {
            this.component = component;
            this.description = description;
        }

        public Component getComponent() {
            return component;
        }

        public String getDescription() {
            return description;
        }
    }
}
