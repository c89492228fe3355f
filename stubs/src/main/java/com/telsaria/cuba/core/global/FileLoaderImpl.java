/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.FileDescriptor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/** Reads the content of stored files from the file storage. */
@Component(FileLoader.NAME)
public class FileLoaderImpl implements FileLoader {
    @Inject
    private FileStorageAPI fileStorage;

    @Override
    public InputStream openStream(FileDescriptor fileDescriptor) throws FileStorageException {
        return new ByteArrayInputStream(fileStorage.loadFile(fileDescriptor));
    }
}
