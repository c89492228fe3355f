/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.model;

/** Description of an attribute of an entity class. */
public interface MetaProperty extends MetadataObject {
}
