/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen.impl;

import com.telsaria.cuba.gui.components.Component;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What the layout said of a component that the component itself does not keep: the layout tag, the entity
 * class of a picker or list, and the value type named by {@code datatype}.
 */
public final class ComponentMeta {
    private static final Map<Component, ComponentMeta> METAS = Collections.synchronizedMap(new WeakHashMap<>());

    private final String tag;
    private Class<?> entityClass;
    private String datatype;

    private ComponentMeta(String tag) {
        this.tag = tag;
    }

    static ComponentMeta register(Component component, String tag) {
        ComponentMeta meta = new ComponentMeta(tag);
        METAS.put(component, meta);
        return meta;
    }

    /** What the layout said of the component, or null for a component made in code. */
    public static ComponentMeta of(Component component) {
        return METAS.get(component);
    }

    public String getTag() {
        return tag;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    void setEntityClass(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    /** The value type the layout named: string, int, long, decimal, double, boolean, date, localDate, ... */
    public String getDatatype() {
        return datatype;
    }

    void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    /** The Java type of a datatype name of the layout. */
    public static Class<?> datatypeClass(String datatype) {
        switch (datatype) {
            case "int":
                return Integer.class;
            case "long":
                return Long.class;
            case "double":
                return Double.class;
            case "decimal":
                return java.math.BigDecimal.class;
            case "boolean":
                return Boolean.class;
            case "date":
            case "dateTime":
                return java.util.Date.class;
            case "localDate":
                return java.time.LocalDate.class;
            case "localDateTime":
                return java.time.LocalDateTime.class;
            default:
                return String.class;
        }
    }
}
