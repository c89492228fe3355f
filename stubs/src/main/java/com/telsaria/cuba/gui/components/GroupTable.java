/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.cuba.core.entity.Entity;

/** A table whose rows can be grouped by columns. */
public interface GroupTable<E extends Entity> extends Table<E> {
    String NAME = "groupTable";
}
