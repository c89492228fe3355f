/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.context.ApplicationContext;

/** The application's Spring container and its settings from app.properties (system properties win). */
public final class AppContext {
    private static ApplicationContext context;
    private static final Properties properties = new Properties();

    static {
        try (InputStream in = AppContext.class.getResourceAsStream("/app.properties")) {
            if (in != null) {
                properties.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private AppContext() {
    }

    public static ApplicationContext getApplicationContext() {
        return context;
    }

    public static void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    /** The setting, with ${name} parts replaced by system properties or other settings. */
    public static String getProperty(String name) {
        String value = System.getProperty(name, properties.getProperty(name));
        if (value == null) {
            return null;
        }
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\$\\{([^}]+)}").matcher(value);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String replacement = getProperty(matcher.group(1));
            matcher.appendReplacement(result, java.util.regex.Matcher.quoteReplacement(replacement == null ? "" : replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static void setProperty(String name, String value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.setProperty(name, value);
        }
    }
}
