/*
 * Window that takes an uploaded xlsx workbook plus JSON, a root folder path, a deep-search flag, a
 * data row number and a processor key, and passes them all to FilePackDownloadService.process.
 * init sets up the upload check and the processor options. handleFile gathers the inputs, calls
 * the service and reports the outcome in a confirmation dialog, offering any returned file for
 * download.
 */
package ru.elroro.ecm.eademo.web.screens.filepackdownload;

import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.gui.AppConfig;
import com.telsaria.cuba.gui.Dialogs;
import com.telsaria.cuba.gui.components.AbstractWindow;
import com.telsaria.cuba.gui.components.CheckBox;
import com.telsaria.cuba.gui.components.FileUploadField;
import com.telsaria.cuba.gui.components.LookupField;
import com.telsaria.cuba.gui.components.SourceCodeEditor;
import com.telsaria.cuba.gui.components.TextField;
import com.telsaria.cuba.gui.components.ValidationException;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;

import ru.elroro.ecm.eademo.service.FilePackDownloadService;
import ru.elroro.ecm.eademo.service.upload.FileEntry;

public class FilePackDownloadScreen extends AbstractWindow {

    @Inject
    protected FilePackDownloadService filePackDownloadService;

    @Inject
    private SourceCodeEditor jsonField;

    @Inject
    protected FileUploadField fileUpload;

    @Inject
    private TextField<Integer> dataRowNumberField;

    @Inject
    private CheckBox deepSearchCheckBox;

    @Inject
    private TextField<String> rootFolderField;

    @Inject
    private Dialogs dialogs;

    @Inject
    private Messages messages;

    @Inject
    private LookupField<String> processorClassField;

    @Override
    protected void init(InitEvent initEvent) {
        super.init(initEvent);
        // The extension check ignores case, so "XLSX" passes as well as "xlsx"; it runs when
        // validateFields calls fileUpload.validate.
        fileUpload.addValidator((value) -> {
            if (!value.getExtension().equalsIgnoreCase("xlsx"))
                throw new ValidationException("File extension must be xlsx");
        });
        dataRowNumberField.setDescription("JGBCFYBT");
        Map<String, String> map = filePackDownloadService.supportedEntitiesMap();
        processorClassField.setOptionsMap(map);
        // The first value in the map's iteration order is preselected, so the service must return
        // at least one entry; next() throws on an empty map.
        processorClassField.setValue(map.values().iterator().next());
    }

    public void handleFile() {
        // Validation runs before the try block, so a ValidationException from it is not turned
        // into the dialog below.
        validateFields();
        String json = jsonField.getValue();
        Boolean deepSearch = deepSearchCheckBox.getValue();
        String rootFolderPath = rootFolderField.getValue();
        try {
            // An empty or non-numeric row number is shown in the dialog, as the other failures are.
            Integer rowNumber = Integer.valueOf(dataRowNumberField.getRawValue());
            FileEntry file = filePackDownloadService.process(new FileEntry(fileUpload.getFileName(), IOUtils.toByteArray(fileUpload.getFileContent())),
                    rootFolderPath, json, deepSearch, rowNumber, processorClassField.getValue());
            // A non-null result is offered as a download under its own name and followed by the
            // incorrectLines message; a null result leads to a plain success message.
            if (file != null) {
                AppConfig.createExportDisplay(getFrame()).show(() -> new ByteArrayInputStream(file.getBytes()), file.getName());
                showConfirmationDialog(messages.getMessage(getClass(), "incorrectLines"));
            } else {
                showConfirmationDialog("Success!");
            }
        } catch (Exception e) {
            showConfirmationDialog(e.getMessage());
        }
    }

    private void showConfirmationDialog(String message) {
        dialogs.createMessageDialog(Dialogs.MessageType.CONFIRMATION)
                .withMessage(message)
                .show();
    }

    private void validateFields() {
        fileUpload.validate();
    }
}
