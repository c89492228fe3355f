/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.upload;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileStorageException;

import java.util.UUID;

/** Temporary files of uploads, until they are put into the file storage. */
public interface FileUploadingAPI {
    String NAME = "cuba_FileUploading";

    /** Keeps the content as a temporary file; hands back its id. */
    UUID saveFile(byte[] data);

    /** The content of the temporary file, or null when there is none. */
    byte[] getFileBytes(UUID fileId);

    /** A new descriptor for the temporary file under the given name. */
    FileDescriptor getFileDescriptor(UUID fileId, String name);

    /** Writes the temporary file into the file storage under the descriptor and drops it. */
    void putFileIntoStorage(UUID fileId, FileDescriptor fileDescr) throws FileStorageException;

    void deleteFile(UUID fileId);
}
