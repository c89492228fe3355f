/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.app.core.file;

import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.components.FileUploadField;
import com.telsaria.cuba.gui.components.actions.BaseAction;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.UiController;

import java.util.UUID;

/**
 * A dialog that asks for one file: its upload field "fileUpload" takes the file into temporary storage and
 * the dialog closes with WINDOW_COMMIT_AND_CLOSE_ACTION, keeping the temporary file's id and name; its window
 * action "cancel" closes it without a file.
 */
@UiController("fileUploadDialog")
public class FileUploadDialog extends Screen {
    private UUID fileId;
    private String fileName;

    public FileUploadDialog() {
        addInitListener(event -> {
            getWindow().setCaption("Upload a file");
            FileUploadField upload = AppBeans.get(UiComponents.class).create(FileUploadField.class);
            upload.setId("fileUpload");
            upload.setCaption("File");
            upload.addFileUploadSucceedListener(uploaded -> {
                fileId = upload.getFileId();
                fileName = upload.getFileName();
                close(WINDOW_COMMIT_AND_CLOSE_ACTION);
            });
            getWindow().add(upload);
            BaseAction cancel = new BaseAction("cancel");
            cancel.setCaption("Cancel");
            cancel.addActionPerformedListener(e -> close(WINDOW_CLOSE_ACTION));
            getWindow().addAction(cancel);
        });
    }

    /** The id of the uploaded file in temporary storage, or null. */
    public UUID getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }
}
