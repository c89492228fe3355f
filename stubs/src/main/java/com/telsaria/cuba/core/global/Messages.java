/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

/** Localized messages from the application's message packs; a missing key answers itself. */
public interface Messages {
    String NAME = "cuba_Messages";

    String getMainMessage(String key);

    String getMessage(String pack, String key);

    String getMessage(Class caller, String key);

    /** The message {@code <EnumSimpleName>.<CONSTANT>} of the enum's package. */
    String getMessage(Enum value);

    String formatMessage(String pack, String key, Object... params);

    String formatMessage(Class caller, String key, Object... params);
}
