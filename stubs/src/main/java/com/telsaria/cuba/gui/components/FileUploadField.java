/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.core.entity.FileDescriptor;

import java.io.InputStream;
import java.util.EventObject;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * A field to upload a file into: the uploaded file is kept as a temporary file and the value becomes its
 * descriptor; the file reaches the file storage when the descriptor is put there.
 */
public interface FileUploadField extends Field<FileDescriptor> {
    String NAME = "upload";

    /** Uploads a file as the user would. */
    void upload(String fileName, byte[] content);

    String getFileName();

    UUID getFileId();

    /** The content of the uploaded file, or of the stored file of the value; null when there is none. */
    InputStream getFileContent();

    Subscription addFileUploadSucceedListener(Consumer<FileUploadSucceedEvent> listener);

    /** A file that has been uploaded. */
    class FileUploadSucceedEvent extends EventObject {
        private static final long serialVersionUID = 1L;

        private final String fileName;

        public FileUploadSucceedEvent(FileUploadField source, String fileName) {
            super(source);
            this.fileName = fileName;
        }

        @Override
        public FileUploadField getSource() {
            return (FileUploadField) super.getSource();
        }

        public String getFileName() {
            return fileName;
        }
    }
}
