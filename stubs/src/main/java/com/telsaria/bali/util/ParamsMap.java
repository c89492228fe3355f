/* Stand-in for the platform: only what the application calls. */
package com.telsaria.bali.util;

import java.util.HashMap;
import java.util.Map;

/** Builds maps of named parameters from name-value pairs. */
public final class ParamsMap {
    private ParamsMap() {
    }

    public static Map<String, Object> of(String name, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(name, value);
        return map;
    }
}
