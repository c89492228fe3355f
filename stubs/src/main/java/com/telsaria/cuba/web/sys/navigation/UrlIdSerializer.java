/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.sys.navigation;

import java.util.UUID;

/**
 * Entity ids in web-client links: a UUID is written in Crockford's base 32 (26 characters, the 128 bits read
 * as one unsigned number, most significant digit first); other ids as their text.
 */
public final class UrlIdSerializer {
    private static final String ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
    private static final int LENGTH = 26;

    private UrlIdSerializer() {
    }

    public static String serializeId(Object id) {
        if (id instanceof UUID) {
            long high = ((UUID) id).getMostSignificantBits();
            long low = ((UUID) id).getLeastSignificantBits();
            char[] result = new char[LENGTH];
            for (int i = LENGTH - 1; i >= 0; i--) {
                result[i] = ALPHABET.charAt((int) (low & 0x1F));
                low = (low >>> 5) | (high << 59);
                high >>>= 5;
            }
            return new String(result);
        }
        return String.valueOf(id);
    }

    /**
     * The id of the given type from its link form. Base 32 is read without regard to case, with the
     * look-alikes I and L read as 1 and O as 0; a UUID in its usual dashed form is read too.
     */
    public static Object deserializeId(Class<?> idType, String serializedId) {
        if (serializedId == null) {
            return null;
        }
        if (UUID.class.equals(idType)) {
            if (serializedId.length() == 36 && serializedId.indexOf('-') > 0) {
                return UUID.fromString(serializedId);
            }
            return decodeUuid(serializedId);
        }
        if (Long.class.equals(idType) || long.class.equals(idType)) {
            return Long.valueOf(serializedId);
        }
        if (Integer.class.equals(idType) || int.class.equals(idType)) {
            return Integer.valueOf(serializedId);
        }
        return serializedId;
    }

    private static UUID decodeUuid(String text) {
        if (text.length() != LENGTH) {
            throw new IllegalArgumentException("Not a base-32 UUID: " + text);
        }
        long high = 0;
        long low = 0;
        for (int i = 0; i < LENGTH; i++) {
            int digit = digit(text.charAt(i));
            // Shifts the whole 128-bit value left by one digit and adds the new one.
            high = (high << 5) | (low >>> 59);
            low = (low << 5) | digit;
        }
        return new UUID(high, low);
    }

    private static int digit(char c) {
        char upper = Character.toUpperCase(c);
        if (upper == 'I' || upper == 'L') {
            return 1;
        }
        if (upper == 'O') {
            return 0;
        }
        int digit = ALPHABET.indexOf(upper);
        if (digit < 0) {
            throw new IllegalArgumentException("Not a base-32 digit: " + c);
        }
        return digit;
    }
}
