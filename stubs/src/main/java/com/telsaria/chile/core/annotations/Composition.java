/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.annotations;

import java.lang.annotation.*;

/** Marks a reference whose targets belong to the owning entity. */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Composition {
}
