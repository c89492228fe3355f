/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.model.impl;

import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.chile.core.model.MetaProperty;

import java.lang.reflect.Field;

import javax.persistence.Column;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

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

    /** Whether the attribute must have a value: marked not null, a NOT NULL column or a reference that is not optional. */
    public boolean isMandatory() {
        for (Class<?> c = domain.getJavaClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                Column column = field.getAnnotation(Column.class);
                ManyToOne reference = field.getAnnotation(ManyToOne.class);
                return field.isAnnotationPresent(NotNull.class) || column != null && !column.nullable()
                        || reference != null && !reference.optional();
            } catch (NoSuchFieldException e) {
                // declared in a superclass
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return domain.getName() + "." + name;
    }
}
