/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.config;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.config.defaults.Default;
import com.telsaria.cuba.core.sys.AppContext;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Answers config interfaces through a proxy: a getter's setting is read from the SYS_CONFIG table when the
 * interface's source is DATABASE, then from app.properties, then from @Default, and converted to the
 * getter's type.
 */
public class ConfigProvider {
    private final Persistence persistence;

    public ConfigProvider(Persistence persistence) {
        this.persistence = persistence;
    }

    public <T extends Config> T getConfig(Class<T> configInterface) {
        return (T) Proxy.newProxyInstance(configInterface.getClassLoader(), new Class[]{configInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("toString") ? configInterface.getName() : method.invoke(this, args);
                    }
                    // This stub reads every method not declared by Object as a getter, setters
                    // included. A setter's void return type then makes convert throw. The
                    // platform's config interfaces can also store a setting through a setter. This
                    // stub also queries the database on each call, where the platform caches
                    // database settings.
                    return convert(readValue(configInterface, method), method.getReturnType());
                });
    }

    private String readValue(Class<?> configInterface, Method method) {
        Property property = method.getAnnotation(Property.class);
        if (property == null) {
            throw new UnsupportedOperationException("No @Property on " + method);
        }
        String value = null;
        Source source = method.isAnnotationPresent(Source.class) ? method.getAnnotation(Source.class)
                : configInterface.getAnnotation(Source.class);
        if (source != null && source.type() == SourceType.DATABASE) {
            value = readDatabase(property.value());
        }
        if (value == null) {
            value = AppContext.getProperty(property.value());
        }
        if (value == null && method.isAnnotationPresent(Default.class)) {
            value = method.getAnnotation(Default.class).value();
        }
        return value;
    }

    private String readDatabase(String name) {
        try (Transaction tx = persistence.createTransaction()) {
            com.telsaria.cuba.core.entity.Config row = persistence.getEntityManager()
                    .createQuery("select c from sys$Config c where c.name = :name", com.telsaria.cuba.core.entity.Config.class)
                    .setParameter("name", name)
                    .getFirstResult();
            tx.commit();
            return row == null ? null : row.getValue();
        }
    }

    /**
     * Only strings, booleans, ints, longs and doubles are handled here, and any other type throws.
     * The platform also converts settings to other types, such as enums and entities.
     */
    private static Object convert(String value, Class<?> type) {
        if (type == String.class) {
            return value;
        }
        if (type == boolean.class || type == Boolean.class) {
            return value == null ? (type == boolean.class ? Boolean.FALSE : null) : Boolean.valueOf(value.trim());
        }
        if (value == null || value.trim().isEmpty()) {
            return type.isPrimitive() ? (type == long.class ? (Object) 0L : type == double.class ? (Object) 0.0 : (Object) 0) : null;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value.trim());
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(value.trim());
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(value.trim());
        }
        throw new UnsupportedOperationException("Setting of type " + type.getName());
    }
}
