/* Stand-in for the platform: only what the application calls. */
package com.telsaria.chile.core.datatypes.impl;

import org.dom4j.Element;

/** Base of the number datatypes, configured by an XML element with format attributes. */
public abstract class NumberDatatype {
    protected String formatPattern;
    protected String decimalSeparator;
    protected String groupingSeparator;

    protected NumberDatatype(Element element) {
        if (element != null) {
            formatPattern = element.attributeValue("format");
            decimalSeparator = element.attributeValue("decimalSeparator");
            groupingSeparator = element.attributeValue("groupingSeparator");
        }
    }
}
