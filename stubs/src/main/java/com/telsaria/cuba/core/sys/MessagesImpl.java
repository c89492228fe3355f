/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import com.telsaria.cuba.core.global.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Messages from the {@code messages.properties} files (UTF-8) of the packages named by the callers: a pack is
 * a package name and its bundle is {@code <package as path>/messages.properties}; every such file on the
 * class path is read. The main pack is named by the setting cuba.mainMessagePack (several names separated by
 * spaces, the later ones winning), by default ru.elroro.ecm.eademo. A key that is missing answers itself.
 */
@Component(Messages.NAME)
public class MessagesImpl implements Messages {
    static final String MAIN_PACK_PROPERTY = "cuba.mainMessagePack";
    static final String DEFAULT_MAIN_PACK = "ru.elroro.ecm.eademo";

    private final Map<String, Properties> bundles = new ConcurrentHashMap<>();

    @Override
    public String getMainMessage(String key) {
        String packs = AppContext.getProperty(MAIN_PACK_PROPERTY);
        if (packs == null || packs.trim().isEmpty()) {
            packs = DEFAULT_MAIN_PACK;
        }
        String[] names = packs.trim().split("\\s+");
        for (int i = names.length - 1; i >= 0; i--) {
            String value = bundle(names[i]).getProperty(key);
            if (value != null) {
                return value;
            }
        }
        return key;
    }

    @Override
    public String getMessage(String pack, String key) {
        String value = bundle(pack).getProperty(key);
        return value != null ? value : key;
    }

    @Override
    public String getMessage(Class caller, String key) {
        return getMessage(packOf(caller), key);
    }

    @Override
    public String getMessage(Enum value) {
        if (value == null) {
            return null;
        }
        Class<?> enumClass = value.getDeclaringClass();
        return getMessage(packOf(enumClass), enumClass.getSimpleName() + "." + value.name());
    }

    @Override
    public String formatMessage(String pack, String key, Object... params) {
        return String.format(getMessage(pack, key), params);
    }

    @Override
    public String formatMessage(Class caller, String key, Object... params) {
        return String.format(getMessage(caller, key), params);
    }

    private static String packOf(Class<?> type) {
        Package p = type.getPackage();
        if (p != null) {
            return p.getName();
        }
        String name = type.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(0, dot);
    }

    private Properties bundle(String pack) {
        return bundles.computeIfAbsent(pack, MessagesImpl::readBundle);
    }

    private static Properties readBundle(String pack) {
        String path = (pack.isEmpty() ? "" : pack.replace('.', '/') + "/") + "messages.properties";
        Properties properties = new Properties();
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = MessagesImpl.class.getClassLoader();
        }
        try {
            Enumeration<URL> resources = classLoader.getResources(path);
            while (resources.hasMoreElements()) {
                try (InputStream in = resources.nextElement().openStream()) {
                    properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the message pack " + pack, e);
        }
        return properties;
    }
}
