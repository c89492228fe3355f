/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.components.GroupTable;

/** A table whose rows can be grouped; the headless stand-in shows them ungrouped. */
public class WebGroupTable<E extends Entity> extends WebAbstractTable<E> implements GroupTable<E> {
}
