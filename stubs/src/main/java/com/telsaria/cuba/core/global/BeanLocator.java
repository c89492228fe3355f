/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

/** Beans of the application's Spring container, for code that does not get them injected. */
public interface BeanLocator {
    String NAME = "cuba_BeanLocator";

    <T> T get(String name);

    <T> T get(Class<T> beanType);
}
