/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model.impl;

import com.telsaria.cuba.core.entity.KeyValueEntity;
import com.telsaria.cuba.gui.model.KeyValueCollectionContainer;

/** Holds a list of key-value entities. */
public class KeyValueCollectionContainerImpl extends CollectionContainerImpl<KeyValueEntity>
        implements KeyValueCollectionContainer {

    public KeyValueCollectionContainerImpl() {
        super(KeyValueEntity.class);
    }
}
