/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.core.entity.FileDescriptor;

import java.io.InputStream;

/** Reads the content of stored files. */
public interface FileLoader {
    String NAME = "cuba_FileLoader";

    InputStream openStream(FileDescriptor fileDescriptor) throws FileStorageException;
}
