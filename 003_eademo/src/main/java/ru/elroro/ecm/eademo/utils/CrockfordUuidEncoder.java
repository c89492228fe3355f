package ru.elroro.ecm.eademo.utils;

import java.util.UUID;

/**
 * Writes a UUID in Crockford's base 32, the short form of entity ids in web-client links
 * ("#main/0/package/edit?id=...").
 */
public class CrockfordUuidEncoder {

    private static final char[] ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ".toCharArray();

    /**
     * 26 characters, 5 bits each, covering the 128 bits of the UUID.
     */
    private static final int LENGTH = 26;

    /**
     * Encodes the UUID read as one unsigned 128-bit number, most significant digit first, always
     * 26 upper-case characters (leading zeros kept, so the first one is 0-7). The nil UUID gives
     * 26 zeros.
     */
    public static String encode(UUID uuid) {
        long high = uuid.getMostSignificantBits();
        long low = uuid.getLeastSignificantBits();
        char[] result = new char[LENGTH];
        for (int i = LENGTH - 1; i >= 0; i--) {
            result[i] = ALPHABET[(int) (low & 0x1F)];
            // Shifts the whole 128-bit value right by one digit.
            low = (low >>> 5) | (high << 59);
            high >>>= 5;
        }
        return new String(result);
    }
}
