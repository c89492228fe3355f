/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.core.entity.Entity;

/** A table of entities. */
public class WebTable<E extends Entity> extends WebAbstractTable<E> {
}
