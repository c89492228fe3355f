/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.components.TreeTable;

import java.util.HashSet;
import java.util.Set;

/** A table whose rows form a tree by the hierarchy property; it remembers which items are expanded. */
public class WebTreeTable<E extends Entity> extends WebAbstractTable<E> implements TreeTable<E> {
    private String hierarchyProperty;
    private final Set<Object> expanded = new HashSet<>();

    @Override
    public String getHierarchyProperty() {
        return hierarchyProperty;
    }

    @Override
    public void setHierarchyProperty(String hierarchyProperty) {
        this.hierarchyProperty = hierarchyProperty;
    }

    @Override
    public void expandAll() {
        for (E item : getItems()) {
            expanded.add(item.getId());
        }
    }

    @Override
    public void collapseAll() {
        expanded.clear();
    }

    @Override
    public boolean isExpanded(Object itemId) {
        return expanded.contains(itemId);
    }
}
