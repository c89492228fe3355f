/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

/** Localized messages from the application's message packs. */
public interface Messages {
    String NAME = "cuba_Messages";

    String getMainMessage(String key);

    String getMessage(String pack, String key);

    String getMessage(Class caller, String key);

    String getMessage(Enum value);
}
