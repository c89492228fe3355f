/*
 * Computes a SHA-1 digest of a byte array as a lowercase hex string.
 */
package ru.elroro.ecm.eademo.utils;

import org.apache.commons.codec.digest.DigestUtils;

public class FileUtils {
    public static String getFileCheckSumBySHA1(byte[] file) {
        return DigestUtils.sha1Hex(file);
    }
}
