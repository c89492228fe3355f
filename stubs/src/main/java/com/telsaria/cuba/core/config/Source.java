/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.config;

import java.lang.annotation.*;

/** Where the settings of a config interface are read from. */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Source {
    SourceType type();
}
