/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.model;

/** Something of the metadata that has a name: a class or a property. */
public interface MetadataObject {
    String getName();
}
