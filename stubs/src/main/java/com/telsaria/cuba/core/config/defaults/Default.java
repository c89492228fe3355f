/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.config.defaults;

import java.lang.annotation.*;

/** Value of a setting that is set nowhere. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Default {
    String value();
}
