/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.annotations;

import java.lang.annotation.*;

/** Format of a number attribute or datatype. */
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NumberFormat {
    String pattern();

    String decimalSeparator() default "";

    String groupingSeparator() default "";
}
