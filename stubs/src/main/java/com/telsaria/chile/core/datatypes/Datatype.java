/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.datatypes;

import java.text.ParseException;
import java.util.Locale;

/** Formats and parses the values of one Java type. */
public interface Datatype<T> {
    Class getJavaClass();

    String format(Object value);

    String format(Object value, Locale locale);

    T parse(String value) throws ParseException;

    T parse(String value, Locale locale) throws ParseException;
}
