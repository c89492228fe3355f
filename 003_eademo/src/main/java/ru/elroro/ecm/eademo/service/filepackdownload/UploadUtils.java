/*
 * Static helpers that read one column from an upload row map, treating a missing key and an empty
 * string the same way.
 */
package ru.elroro.ecm.eademo.service.filepackdownload;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UploadUtils {

    /**
     * A null or empty value raises UploadException, so callers can rely on a non-empty result.
     */
    public static String getRequiredField(Map<String, String> row, String key) throws UploadException {

        String value = row.get(key);
        if (StringUtils.isEmpty(value)) {
            throw new UploadException("No name value");
        }
        return value;
    }

    public static String getNonRequiredField(Map<String, String> row, String key) {
        String value = row.get(key);
        // Empty strings are turned into null, so callers see only null or real content.
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        return value;

    }

}
