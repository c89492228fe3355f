package ru.elroro.ecm.eademo.service.filepackdownload;

/**
 * Failure to upload one row of a file-pack sheet. The row goes to the error sheet with this
 * exception's message, and the upload goes on with the next row.
 */
public class UploadException extends Exception {

    public UploadException(String message) {
        super(message);
    }

    public UploadException(String message, Throwable cause) {
        super(message, cause);
    }
}
