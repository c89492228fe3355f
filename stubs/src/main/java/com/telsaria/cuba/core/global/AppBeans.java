/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.core.sys.AppContext;

/** Beans of the application's Spring container, by type or by name. */
public final class AppBeans {
    private AppBeans() {
    }

    public static <T> T get(Class<T> beanType) {
        return AppContext.getApplicationContext().getBean(beanType);
    }

    public static <T> T get(String name) {
        return (T) AppContext.getApplicationContext().getBean(name);
    }

    public static <T> T get(String name, Class<T> beanType) {
        return AppContext.getApplicationContext().getBean(name, beanType);
    }
}
