/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout XML of the controller: a file name resolved in the package of the class that carries the
 * annotation, or a path from the class path root when it contains a slash.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UiDescriptor {
    String value() default "";

    String path() default "";
}
