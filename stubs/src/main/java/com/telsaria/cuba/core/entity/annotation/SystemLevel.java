/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity.annotation;

import java.lang.annotation.*;

/** Entity marker read by the platform's screens. */
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SystemLevel {
}
