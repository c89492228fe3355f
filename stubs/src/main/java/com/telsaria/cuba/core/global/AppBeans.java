/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.core.sys.AppContext;

import org.springframework.context.ApplicationContext;

/**
 * Beans of the application's Spring container, by type or by name. Where several beans have the type (a
 * service and the worker behind it, which one container holds here), the one named by the type's NAME is
 * taken, as a client that sees only the service gets it.
 */
public final class AppBeans {
    private AppBeans() {
    }

    public static <T> T get(Class<T> beanType) {
        ApplicationContext context = AppContext.getApplicationContext();
        if (context.getBeanNamesForType(beanType).length > 1) {
            try {
                Object name = beanType.getField("NAME").get(null);
                if (name instanceof String && context.containsBean((String) name)) {
                    return context.getBean((String) name, beanType);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // no NAME: the container decides
            }
        }
        return context.getBean(beanType);
    }

    public static <T> T get(String name) {
        return (T) AppContext.getApplicationContext().getBean(name);
    }

    public static <T> T get(String name, Class<T> beanType) {
        return AppContext.getApplicationContext().getBean(name, beanType);
    }
}
