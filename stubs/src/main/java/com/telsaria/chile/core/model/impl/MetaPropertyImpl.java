/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.model.impl;

import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.chile.core.model.MetaProperty;

/** An attribute found by reflection: a persistent field, or a field or getter marked as a meta property. */
public class MetaPropertyImpl implements MetaProperty {
    private final MetaClass domain;
    private final String name;
    private final Class<?> javaType;

    public MetaPropertyImpl(MetaClass domain, String name, Class<?> javaType) {
        this.domain = domain;
        this.name = name;
        this.javaType = javaType;
    }

    @Override
    public String getName() {
        return name;
    }

    public MetaClass getDomain() {
        return domain;
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    @Override
    public String toString() {
        return domain.getName() + "." + name;
    }
}
