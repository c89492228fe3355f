/* Stand-in for the platform: only what the application calls. */
package com.telsaria.bali.util;

/** Checks of method arguments. */
public final class Preconditions {
    private Preconditions() {
    }

    /** Fails with IllegalArgumentException and the message when the argument is null. */
    public static <T> T checkNotNullArgument(T argument, String message) {
        if (argument == null) {
            throw new IllegalArgumentException(message);
        }
        return argument;
    }
}
