/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Folders named by settings; {@code ${name}} in a value is replaced by the system property of that name. */
public final class FolderSettings {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    private FolderSettings() {
    }

    /** The folder of the setting, else of the default value; it is not created here. */
    public static Path folder(String property, String defaultValue) {
        String value = AppContext.getProperty(property);
        if (value == null || value.trim().isEmpty()) {
            value = defaultValue;
        }
        Matcher matcher = PLACEHOLDER.matcher(value.trim());
        StringBuffer resolved = new StringBuffer();
        while (matcher.find()) {
            String replacement = System.getProperty(matcher.group(1));
            matcher.appendReplacement(resolved, Matcher.quoteReplacement(replacement != null ? replacement : matcher.group()));
        }
        matcher.appendTail(resolved);
        return Paths.get(resolved.toString());
    }
}
