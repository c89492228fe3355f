/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.app.filestorage;

import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileStorageException;
import com.telsaria.cuba.core.sys.FolderSettings;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.springframework.stereotype.Component;

/**
 * Keeps each file's content in a folder named by the setting cuba.fileStorageDir (by default
 * {@code ${java.io.tmpdir}/eademo/filestorage}), as a file named by the descriptor's id and extension.
 */
@Component("cuba_FileStorage")
public class FileStorage implements FileStorageAPI {
    public static final String DIR_PROPERTY = "cuba.fileStorageDir";
    public static final String DEFAULT_DIR = "${java.io.tmpdir}/eademo/filestorage";

    @Override
    public void saveFile(FileDescriptor fileDescr, byte[] data) throws FileStorageException {
        Path file = fileOf(fileDescr);
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, data, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
        } catch (FileAlreadyExistsException e) {
            throw new FileStorageException("File already exists: " + describe(fileDescr), e);
        } catch (IOException e) {
            throw new FileStorageException("Cannot write the file " + describe(fileDescr), e);
        }
    }

    @Override
    public byte[] loadFile(FileDescriptor fileDescr) throws FileStorageException {
        Path file = fileOf(fileDescr);
        try {
            return Files.readAllBytes(file);
        } catch (NoSuchFileException e) {
            throw new FileStorageException("File not found: " + describe(fileDescr), e);
        } catch (IOException e) {
            throw new FileStorageException("Cannot read the file " + describe(fileDescr), e);
        }
    }

    @Override
    public void removeFile(FileDescriptor fileDescr) throws FileStorageException {
        try {
            Files.deleteIfExists(fileOf(fileDescr));
        } catch (IOException e) {
            throw new FileStorageException("Cannot remove the file " + describe(fileDescr), e);
        }
    }

    /** Where the content of the descriptor's file is kept. */
    public Path fileOf(FileDescriptor fileDescr) throws FileStorageException {
        if (fileDescr == null || fileDescr.getId() == null) {
            throw new FileStorageException("No file descriptor");
        }
        String extension = fileDescr.getExtension();
        String name = fileDescr.getId() + (extension == null || extension.isEmpty() ? "" : "." + extension);
        // Here the file sits straight in the configured folder under the name id.extension. The
        // platform's storage instead puts it in year, month and day subfolders taken from the
        // descriptor's creation date, and may spread it over several root folders.
        return FolderSettings.folder(DIR_PROPERTY, DEFAULT_DIR).resolve(name);
    }

    private static String describe(FileDescriptor fileDescr) {
        return fileDescr.getName() + " (" + fileDescr.getId() + ")";
    }
}
