/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.annotations;

import java.lang.annotation.*;

/** Pattern of an entity's instance name: "format|attr1,attr2" or "#method|attrs". */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface NamePattern {
    String value();
}
