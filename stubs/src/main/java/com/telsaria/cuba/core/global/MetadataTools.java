/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.chile.core.model.Instance;

/** Helpers over the metadata of entity instances. */
public class MetadataTools {
    /** The instance's name by its name pattern, or an empty string for null. */
    public String getInstanceName(Instance instance) {
        return instance == null ? "" : instance.getInstanceName();
    }
}
