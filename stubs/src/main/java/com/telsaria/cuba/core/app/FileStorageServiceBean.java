/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.app;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileStorageException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/** The file storage service, handing on to FileStorageAPI. */
@Component(FileStorageService.NAME)
public class FileStorageServiceBean implements FileStorageService {
    @Inject
    private FileStorageAPI fileStorage;

    @Override
    public byte[] loadFile(FileDescriptor fileDescr) throws FileStorageException {
        return fileStorage.loadFile(fileDescr);
    }
}
