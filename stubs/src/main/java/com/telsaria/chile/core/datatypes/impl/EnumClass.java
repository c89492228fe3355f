/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.datatypes.impl;

/** An enumeration whose constants are stored by their id. */
public interface EnumClass<T> {
    T getId();
}
