/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.app;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileStorageException;

/** The file storage as the clients reach it. */
public interface FileStorageService {
    String NAME = "cuba_FileStorageService";

    byte[] loadFile(FileDescriptor fileDescr) throws FileStorageException;
}
