/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity;

import com.telsaria.chile.core.model.impl.AbstractInstance;
import com.telsaria.cuba.core.global.UuidProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** Entity that is not stored and holds any attributes by name. */
public class KeyValueEntity extends AbstractInstance implements Entity<Object> {
    private static final long serialVersionUID = 1L;

    protected final UUID id = UuidProvider.createUuid();

    protected final Map<String, Object> properties = new HashMap<>();

    @Override
    public Object getId() {
        // This stub always returns the UUID made when the instance was created, whereas the
        // platform's KeyValueEntity returns the value of the named id attribute once an id name is
        // set.
        return id;
    }

    @Override
    public UUID getUuid() {
        return id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getValue(String name) {
        return (T) properties.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        Object prev = properties.put(name, value);
        if (!Objects.equals(prev, value)) {
            propertyChanged(name, prev, value);
        }
    }
}
