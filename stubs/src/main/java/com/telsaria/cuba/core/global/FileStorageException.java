/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

/** A file of the file storage could not be written, read or removed. */
public class FileStorageException extends Exception {
    private static final long serialVersionUID = 1L;

    public FileStorageException(String message) {
        super(message);
    }

    public FileStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
