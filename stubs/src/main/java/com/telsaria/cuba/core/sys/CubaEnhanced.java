/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

/** Marks an entity class whose setters report their changes. */
public interface CubaEnhanced {
}
