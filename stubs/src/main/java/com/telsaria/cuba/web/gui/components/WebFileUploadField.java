/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.FileLoader;
import com.telsaria.cuba.core.global.FileStorageException;
import com.telsaria.cuba.gui.components.FileUploadField;
import com.telsaria.cuba.gui.upload.FileUploadingAPI;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * A field to upload a file into. An upload puts the file into the file storage at once and stores its
 * descriptor, which becomes the value; then the upload listeners are told.
 */
public class WebFileUploadField extends WebAbstractField<FileDescriptor> implements FileUploadField {
    private String fileName;
    private UUID fileId;
    private byte[] content;
    private final List<Consumer<FileUploadSucceedEvent>> uploadListeners = new ArrayList<>();

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.Upload();
    }

    @Override
    public void upload(String uploadedFileName, byte[] uploadedContent) {
        if (!isEditableRecursive() || !isEnabledRecursive()) {
            throw new IllegalStateException(this + " is read-only or disabled");
        }
        FileUploadingAPI uploading = AppBeans.get(FileUploadingAPI.class);
        UUID tempId = uploading.saveFile(uploadedContent);
        FileDescriptor descriptor = uploading.getFileDescriptor(tempId, uploadedFileName);
        try {
            uploading.putFileIntoStorage(tempId, descriptor);
        } catch (FileStorageException e) {
            throw new IllegalStateException("Unable to store " + uploadedFileName, e);
        }
        FileDescriptor stored = AppBeans.get(DataManager.class).commit(descriptor);
        this.fileName = uploadedFileName;
        this.fileId = tempId;
        this.content = uploadedContent.clone();
        setValueInternal(stored, true);
        FileUploadSucceedEvent event = new FileUploadSucceedEvent(this, uploadedFileName);
        for (Consumer<FileUploadSucceedEvent> listener : new ArrayList<>(uploadListeners)) {
            listener.accept(event);
        }
    }

    @Override
    public String getFileName() {
        return fileName != null ? fileName : value != null ? value.getName() : null;
    }

    @Override
    public UUID getFileId() {
        return fileId;
    }

    @Override
    public InputStream getFileContent() {
        if (content != null) {
            return new ByteArrayInputStream(content);
        }
        if (value == null) {
            return null;
        }
        try {
            return AppBeans.get(FileLoader.class).openStream(value);
        } catch (FileStorageException e) {
            throw new IllegalStateException("Unable to read " + value.getName(), e);
        }
    }

    @Override
    public Subscription addFileUploadSucceedListener(Consumer<FileUploadSucceedEvent> listener) {
        uploadListeners.add(listener);
        return () -> uploadListeners.remove(listener);
    }
}
