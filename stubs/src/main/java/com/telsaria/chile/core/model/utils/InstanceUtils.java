/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.model.utils;

import com.telsaria.chile.core.model.Instance;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

/** Helpers over entity instances: attribute access by name and value comparison. */
public final class InstanceUtils {
    private InstanceUtils() {
    }

    /** Values are equal when both are null, the same object, or equal. */
    public static boolean propertyValueEquals(Object a, Object b) {
        return a == b || Objects.equals(a, b);
    }

    public static <T> T getValueEx(Instance instance, String propertyPath) {
        Object current = instance;
        for (String name : propertyPath.split("\\.")) {
            if (current == null) {
                return null;
            }
            current = current instanceof Instance ? ((Instance) current).getValue(name) : readProperty(current, name);
        }
        return (T) current;
    }

    /** Reads an attribute through its getter, else its field. */
    public static Object readProperty(Object bean, String name) {
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[]{"get", "is"}) {
            try {
                Method getter = bean.getClass().getMethod(prefix + cap);
                return getter.invoke(bean);
            } catch (NoSuchMethodException e) {
                // try the next form
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Field field = findField(bean.getClass(), name);
        if (field == null) {
            throw new IllegalArgumentException("No attribute " + name + " in " + bean.getClass().getName());
        }
        try {
            return field.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes an attribute through its setter, else its field. */
    public static void writeProperty(Object bean, String name, Object value) {
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterCount() == 1
                    && (value == null || wrap(method.getParameterTypes()[0]).isInstance(value))) {
                try {
                    method.invoke(bean, value);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Field field = findField(bean.getClass(), name);
        if (field == null) {
            throw new IllegalArgumentException("No attribute " + name + " in " + bean.getClass().getName());
        }
        try {
            field.set(bean, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        return type == boolean.class ? Boolean.class : type == int.class ? Integer.class : type == long.class ? Long.class
                : type == double.class ? Double.class : type == float.class ? Float.class : type == short.class ? Short.class
                : type == byte.class ? Byte.class : Character.class;
    }
}
