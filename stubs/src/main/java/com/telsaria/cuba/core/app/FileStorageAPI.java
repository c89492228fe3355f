/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.app;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileStorageException;

/** The contents of the stored files, found by their descriptors. */
public interface FileStorageAPI {
    /** Stores the content of a new file; a descriptor's content is written once. */
    void saveFile(FileDescriptor fileDescr, byte[] data) throws FileStorageException;

    byte[] loadFile(FileDescriptor fileDescr) throws FileStorageException;

    void removeFile(FileDescriptor fileDescr) throws FileStorageException;
}
