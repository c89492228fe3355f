/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity.annotation;

import java.lang.annotation.*;

/** Names of the listener beans called before an entity is inserted, updated or deleted. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Listeners {
    String[] value();
}
