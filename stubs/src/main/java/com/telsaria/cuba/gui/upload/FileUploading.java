/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.upload;

import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileStorageException;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.TimeSource;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.springframework.stereotype.Component;

/** Keeps the temporary files of uploads in memory, until they are put into the file storage. */
@Component(FileUploadingAPI.NAME)
public class FileUploading implements FileUploadingAPI {
    /**
     * This map holds the temporary content in memory, so it is lost when the application stops.
     * The platform instead writes temporary upload files to its temp directory on disk.
     */
    private final Map<UUID, byte[]> files = new ConcurrentHashMap<>();

    @Inject
    private FileStorageAPI fileStorage;
    @Inject
    private Metadata metadata;
    @Inject
    private TimeSource timeSource;

    @Override
    public UUID saveFile(byte[] data) {
        UUID fileId = UUID.randomUUID();
        files.put(fileId, data.clone());
        return fileId;
    }

    @Override
    public byte[] getFileBytes(UUID fileId) {
        byte[] data = files.get(fileId);
        return data == null ? null : data.clone();
    }

    @Override
    public FileDescriptor getFileDescriptor(UUID fileId, String name) {
        byte[] data = files.get(fileId);
        if (data == null) {
            throw new IllegalArgumentException("No temporary file " + fileId);
        }
        FileDescriptor fileDescriptor = metadata.create(FileDescriptor.class);
        fileDescriptor.setName(name);
        fileDescriptor.setExtension(FilenameUtils.getExtension(name));
        fileDescriptor.setSize((long) data.length);
        fileDescriptor.setCreateDate(timeSource.currentTimestamp());
        return fileDescriptor;
    }

    @Override
    public void putFileIntoStorage(UUID fileId, FileDescriptor fileDescr) throws FileStorageException {
        byte[] data = files.get(fileId);
        if (data == null) {
            throw new IllegalArgumentException("No temporary file " + fileId);
        }
        fileStorage.saveFile(fileDescr, data);
        files.remove(fileId);
    }

    @Override
    public void deleteFile(UUID fileId) {
        files.remove(fileId);
    }
}
