/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

/** A value that a validator refuses. */
public class ValidationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }
}
