/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys.jmx;

import java.lang.annotation.*;

/** Names an MBean interface: exported as "module:type=alias". */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JmxBean {
    String module();

    String alias();
}
