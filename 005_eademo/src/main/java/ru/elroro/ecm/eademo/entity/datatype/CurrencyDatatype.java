/*
 * Currency datatype for BigDecimal values that formats with a fixed two-decimal grouped pattern
 * and parses loosely, keeping only digits, signs and separators. Null formats to an empty string,
 * and null or empty text parses to null. Each call builds its own DecimalFormat, so no formatter
 * state is shared between calls.
 */
package ru.elroro.ecm.eademo.entity.datatype;

import com.google.common.base.Strings;
import com.telsaria.chile.core.annotations.JavaClass;
import com.telsaria.chile.core.datatypes.Datatype;
import com.telsaria.chile.core.datatypes.impl.NumberDatatype;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import javax.annotation.Nullable;

import org.dom4j.Element;

@JavaClass(BigDecimal.class)
public class CurrencyDatatype extends NumberDatatype implements Datatype<BigDecimal> {

    /**
     * The pattern groups by thousands and always prints two fraction digits; because it has no
     * zero in the integer part, 0.5 prints as ".50".
     */
    private final static String PATTERN = "###,###.00";

    @Override
    public Class getJavaClass() {
        return BigDecimal.class;
    }

    public CurrencyDatatype(Element numberTypeElem) {
        super(numberTypeElem);

    }

    @Override
    public String format(@Nullable Object value) {
        if (value == null)
            return "";
        // The default-locale symbols are used here, so the separators follow the JVM locale.
        DecimalFormat decimalFormat = new DecimalFormat(PATTERN);
        return decimalFormat.format(value);
    }

    @Override
    public String format(@Nullable Object value, Locale locale) {
        if (value == null)
            return "";
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        // Whatever the locale, the decimal separator is forced to a dot and the grouping separator
        // to a space, so 1234567.8 gives "1 234 567.80".
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(' ');
        DecimalFormat decimalFormat = new DecimalFormat(PATTERN, symbols);
        return decimalFormat.format(value);
    }

    @Override
    public BigDecimal parse(@Nullable String value) throws ParseException {
        if (Strings.isNullOrEmpty(value))
            return null;
        DecimalFormat decimalFormat = new DecimalFormat(PATTERN);
        // With this set, parse returns a BigDecimal, which makes the cast below valid.
        decimalFormat.setParseBigDecimal(true);
        BigDecimal number = null;
        try {
            // This must run before the filter below. Dots become the default decimal separator
            // before every character except digits, minus signs, dots and commas is removed.
            value = value.replace('.', decimalFormat.getDecimalFormatSymbols().getDecimalSeparator());
            // In an English default locale, "$ 1,234.50" becomes "1,234.50" and parses to 1234.50.
            value = value.replaceAll("[^0-9\\.,\\-]", "");
            number = (BigDecimal) decimalFormat.parse(value);
        } catch (ParseException e) {
            // This is the fallback when DecimalFormat rejects the filtered text. Input "abc"
            // filters to "", both parsers fail, and a ParseException at offset 0 results.
            try {
                number = new BigDecimal(value);
            } catch (Exception e1) {
                throw new ParseException("Error parsing " + value, 0);
            }
        }
        return number;
    }

    @Override
    public BigDecimal parse(String value, Locale locale) throws ParseException {
        // The locale is ignored, so parsing always uses the default-locale rules.
        return parse(value);
    }
}
