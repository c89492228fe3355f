/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model;

import com.telsaria.cuba.core.entity.KeyValueEntity;

/** Holds a list of key-value entities, e.g. the rows of a query of several values. */
public interface KeyValueCollectionContainer extends CollectionContainer<KeyValueEntity> {
}
