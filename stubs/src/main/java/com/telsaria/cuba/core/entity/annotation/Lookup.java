/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity.annotation;

import java.lang.annotation.*;

/** How a reference to this entity is picked in an editor. */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Lookup {
    LookupType type() default LookupType.SCREEN;

    String[] actions() default {};
}
