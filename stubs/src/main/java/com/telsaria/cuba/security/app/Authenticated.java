/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.security.app;

import java.lang.annotation.*;

/** The method runs under the system session when the calling thread has no user session. */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Authenticated {
}
