/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.model;

import java.util.Collection;

/** Description of an entity class: its name, Java class and attributes. */
public interface MetaClass extends MetadataObject {
    <T> Class<T> getJavaClass();

    Collection<MetaProperty> getProperties();

    /** The attribute of this name, or null when the class has none. */
    MetaProperty getProperty(String name);
}
