/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.model;

/** Description of an entity class: its name and Java class. */
public interface MetaClass {
    String getName();

    <T> Class<T> getJavaClass();
}
