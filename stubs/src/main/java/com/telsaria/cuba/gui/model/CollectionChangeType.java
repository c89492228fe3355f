/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model;

/** How the items of a collection container have changed. */
public enum CollectionChangeType {
    /** The whole collection was replaced. */
    REFRESH,
    ADD_ITEMS,
    REMOVE_ITEMS,
    /** An item was replaced by another instance of the same entity. */
    SET_ITEM
}
