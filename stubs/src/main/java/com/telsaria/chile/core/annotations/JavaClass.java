/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.annotations;

import java.lang.annotation.*;

/** The Java type that a datatype stands for. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JavaClass {
    Class value();
}
