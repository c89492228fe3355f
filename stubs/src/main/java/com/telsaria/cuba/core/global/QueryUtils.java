/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

/** Helpers for the texts put into queries. */
public final class QueryUtils {
    /** The escape character of LIKE patterns. */
    public static final char ESCAPE_CHARACTER = '\\';

    private QueryUtils() {
    }

    /** The text with the escape character and the LIKE wildcards {@code %} and {@code _} escaped. */
    public static String escapeForLike(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == ESCAPE_CHARACTER || c == '%' || c == '_') {
                result.append(ESCAPE_CHARACTER);
            }
            result.append(c);
        }
        return result.toString();
    }
}
