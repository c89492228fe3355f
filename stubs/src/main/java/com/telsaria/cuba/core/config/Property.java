/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.config;

import java.lang.annotation.*;

/** Name of the setting behind a config method. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    String value();
}
