/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys.jmx;

import java.lang.annotation.*;

/** Marks an MBean operation that the console may run without waiting. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JmxRunAsync {
    /** How long the console waits, in milliseconds; 0 waits without limit. */
    long timeout() default 0;
}
