/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.model.impl;

import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.chile.core.model.MetaProperty;

import java.beans.Introspector;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * The one place where entity classes are described. The name is the JPA entity name, else the name of the
 * meta class annotation, else the simple class name. The attributes are read by reflection, superclass
 * first: in a persistent class (entity, mapped superclass, embeddable) every instance field that is not
 * transient nor enhancement code; in any class the fields and getters marked as meta properties.
 */
public class MetaClassImpl implements MetaClass {
    private static final Map<Class<?>, MetaClassImpl> CACHE = new ConcurrentHashMap<>();

    private final Class<?> javaClass;
    private final String name;
    private volatile Map<String, MetaProperty> properties;

    private MetaClassImpl(Class<?> javaClass) {
        this.javaClass = javaClass;
        this.name = nameOf(javaClass);
    }

    /** The description of the class, made once per class. */
    public static MetaClassImpl of(Class<?> javaClass) {
        return CACHE.computeIfAbsent(javaClass, MetaClassImpl::new);
    }

    /** The entity name of the class, as JPQL and the metadata know it. */
    public static String nameOf(Class<?> javaClass) {
        Entity entity = javaClass.getAnnotation(Entity.class);
        if (entity != null) {
            return entity.name().isEmpty() ? javaClass.getSimpleName() : entity.name();
        }
        com.telsaria.chile.core.annotations.MetaClass meta =
                javaClass.getAnnotation(com.telsaria.chile.core.annotations.MetaClass.class);
        return meta != null ? meta.name() : javaClass.getSimpleName();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public <T> Class<T> getJavaClass() {
        return (Class<T>) javaClass;
    }

    @Override
    public Collection<MetaProperty> getProperties() {
        return Collections.unmodifiableCollection(properties().values());
    }

    @Override
    public MetaProperty getProperty(String name) {
        return properties().get(name);
    }

    private Map<String, MetaProperty> properties() {
        Map<String, MetaProperty> result = properties;
        if (result == null) {
            result = readProperties();
            properties = result;
        }
        return result;
    }

    private Map<String, MetaProperty> readProperties() {
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = javaClass; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        Map<String, MetaProperty> result = new LinkedHashMap<>();
        for (Class<?> c : hierarchy) {
            boolean persistent = c.isAnnotationPresent(Entity.class) || c.isAnnotationPresent(MappedSuperclass.class)
                    || c.isAnnotationPresent(Embeddable.class);
            for (Field field : c.getDeclaredFields()) {
                if (isProperty(field, persistent)) {
                    result.putIfAbsent(field.getName(), new MetaPropertyImpl(this, field.getName(), field.getType()));
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(com.telsaria.chile.core.annotations.MetaProperty.class)
                        && method.getParameterCount() == 0 && !Modifier.isStatic(method.getModifiers())) {
                    String propertyName = propertyNameOf(method.getName());
                    if (propertyName != null) {
                        result.putIfAbsent(propertyName, new MetaPropertyImpl(this, propertyName, method.getReturnType()));
                    }
                }
            }
        }
        return result;
    }

    private static boolean isProperty(Field field, boolean persistentClass) {
        int modifiers = field.getModifiers();
        String fieldName = field.getName();
        if (Modifier.isStatic(modifiers) || field.isSynthetic() || fieldName.startsWith("_persistence")
                || fieldName.startsWith("__") || fieldName.matches("pc[A-Z].*")) {
            return false;
        }
        if (field.isAnnotationPresent(com.telsaria.chile.core.annotations.MetaProperty.class)) {
            return true;
        }
        return persistentClass && !Modifier.isTransient(modifiers) && !field.isAnnotationPresent(Transient.class);
    }

    private static String propertyNameOf(String getterName) {
        if (getterName.startsWith("get") && getterName.length() > 3) {
            return Introspector.decapitalize(getterName.substring(3));
        }
        if (getterName.startsWith("is") && getterName.length() > 2) {
            return Introspector.decapitalize(getterName.substring(2));
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
