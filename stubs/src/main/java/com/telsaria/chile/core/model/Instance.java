/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.model;

import java.io.Serializable;

/** An object whose attributes can be read and written by name. */
public interface Instance extends Serializable {
    MetaClass getMetaClass();

    String getInstanceName();

    <T> T getValue(String name);

    void setValue(String name, Object value);

    <T> T getValueEx(String propertyPath);

    void setValueEx(String propertyPath, Object value);
}
