/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.annotations;

import java.lang.annotation.*;

/** A non-persistent entity, known by its name. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MetaClass {
    String name();
}
