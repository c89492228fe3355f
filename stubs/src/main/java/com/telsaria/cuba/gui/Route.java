/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The path of a screen in the web client's links, e.g. "package/edit". */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Route {
    String value() default "";

    String path() default "";
}
