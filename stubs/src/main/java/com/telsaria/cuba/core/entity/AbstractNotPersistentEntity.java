/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity;

import com.telsaria.chile.core.model.impl.AbstractInstance;
import com.telsaria.cuba.core.global.UuidProvider;

import java.util.UUID;

/** Base of the entities that are not stored: a UUID made at creation and attribute access by name. */
public abstract class AbstractNotPersistentEntity extends AbstractInstance implements Entity<UUID> {
    private static final long serialVersionUID = 1L;

    protected UUID id = UuidProvider.createUuid();

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public UUID getUuid() {
        return id;
    }
}
