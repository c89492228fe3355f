/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

/** The views of the entity classes; views are names only. */
public class ViewRepository {
    public View getView(Class<?> entityClass, String name) {
        return new View(entityClass, name);
    }
}
