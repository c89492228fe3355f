/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity.annotation;

import com.telsaria.cuba.core.global.DeletePolicy;

import java.lang.annotation.*;

/** What deleting an entity does to the entities of a reference. */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface OnDeleteInverse {
    DeletePolicy value();
}
