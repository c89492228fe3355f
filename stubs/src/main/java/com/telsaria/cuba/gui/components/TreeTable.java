/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.cuba.core.entity.Entity;

/** A table whose rows form a tree by a property that names each item's parent. */
public interface TreeTable<E extends Entity> extends Table<E> {
    String NAME = "treeTable";

    String getHierarchyProperty();

    void setHierarchyProperty(String hierarchyProperty);

    void expandAll();

    void collapseAll();

    boolean isExpanded(Object itemId);
}
