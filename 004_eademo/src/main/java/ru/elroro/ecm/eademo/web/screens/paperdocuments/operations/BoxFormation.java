/*
 * Runs a box-forming screen driven by barcode scans. Scanned package attachments are added to the
 * attachment list. Scanning the location chosen in the location picker, or the current user's own
 * employee badge, commits the work and closes the screen. The first scan that decides anything
 * sets the operation field: ADDITION after an attachment, or CLOSING after a location or employee.
 * saveScreenData reads that field to choose which status change to write. saveAndClose validates
 * the screen and will not save while countEmptyAttachments reports any empty attachment, so status
 * updates happen only after both checks pass.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.operations;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.components.ValidationErrors;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;

import org.apache.commons.lang3.StringUtils;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PaperDocument;
import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.entity.PaperStatus;

@UiController("eademo_BoxFormation")
public class BoxFormation extends AbstractPaperOperationScreen {

    /**
     * Null until the first attachment, location or employee scan sets it, and no shown code resets
     * it, so the first kind of scan decides how the save treats every listed attachment.
     */
    private Operation operation;

    @Override
    protected void setComponentsEnabled() {
        super.setComponentsEnabled();
        // This operation takes no sender, receiver or date, so their boxes are hidden.
        senderBox.setVisible(false);
        receiverBox.setVisible(false);
        dateBox.setVisible(false);
    }

    @Override
    protected void initFields() {
        super.initFields();
        // Only attachments whose document status is in possibleStatuses can be added. This screen
        // adds SCANNED to whatever the base class put there.
        possibleStatuses.add(PaperStatus.SCANNED);
    }

    @Subscribe("barcodeTextField")
    private void onBarcodeTextFieldValueChange(HasValue.ValueChangeEvent<String> event) {
        String barcode = event.getValue();
        // An empty or null value, such as the one left by barcodeTextField.clear(), is ignored.
        if(StringUtils.isNotEmpty(barcode)){
            StandardEntity entity = service.findEntityByBarcode(barcode);
            if(entity == null) {
                showNotification("barcodeNotFound", Notifications.NotificationType.WARNING);
                return;
            }
            // The field is cleared only for a known barcode, so an unknown one stays visible next
            // to the warning.
            barcodeTextField.clear();
            if (compareClasses(entity, PaperLocation.class)) {
                PaperLocation location = (PaperLocation) entity;
                // Only the location already chosen in the picker counts as a close signal.
                // Scanning any other location gives a warning.
                if(location.equals(locationPickerField.getValue())){
                    if(operation == null){
                        operation = Operation.CLOSING;
                    }
                    saveAndClose();
                } else {
                    showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
                }
            } else
            if (compareClasses(entity, PackageAttachment.class)){
                // The duplicate check runs on the entity as found, before it is reloaded, and
                // relies on entity equality.
                if(packageAttachmentsDc.getMutableItems().stream().anyMatch(p->p.equals(entity))){
                    showNotification("attachmentAlreadyExist", Notifications.NotificationType.HUMANIZED);
                    return;
                }
                // The "paper" view is requested before the attachment's paper document and file
                // are read below.
                PackageAttachment packageAttachment = (PackageAttachment) service.reloadEntity((PackageAttachment) entity, "paper");
                if(possibleStatuses.contains(packageAttachment.getPaperDocument().getStatus())) {
                    if (operation == null) {
                        // The operation is set to ADDITION before the file check, so even an
                        // attachment rejected as empty puts the screen into adding mode.
                        operation = Operation.ADDITION;
                    }
                    // An attachment with no file, or with a zero-size file, is reported and not
                    // added.
                    if (packageAttachment.getFile() == null || packageAttachment.getFile().getSize() == 0) {
                        showNotification("emptyFile", Notifications.NotificationType.WARNING);
                        return;
                    }
                    packageAttachmentsDc.getMutableItems().add(packageAttachment);
                } else {
                    String status = messages.getMessage(packageAttachment.getPaperDocument().getStatus());
                    showNotification("cannotAddWithStatus", Notifications.NotificationType.WARNING, status);
                }
            } else
            if (compareClasses(entity, Employee.class)){
                Employee employee = (Employee) service.reloadEntity((Employee) entity, "edit");
                // Only the badge of the signed-in or substituted user can close the screen.
                // Another employee's badge gets a warning.
                if(userSession.getCurrentOrSubstitutedUser().equals(employee.getUser())){
                    if(operation == null) {
                        operation = Operation.CLOSING;
                    }
                    // Once in adding mode, an employee scan cannot close the screen. The close
                    // then has to come from scanning the chosen location, which calls saveAndClose
                    // whatever the operation is.
                    if(Operation.ADDITION.equals(operation)) {
                        showNotification("cannotClose", Notifications.NotificationType.WARNING);
                        return;
                    }
                    saveAndClose();
                } else {
                    showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
                }
            }
        }
    }

    @Override
    protected void saveAndClose() {
        ValidationErrors validationErrors = validateScreen();
        if(validationErrors.isEmpty()){
            // Example: with 5 listed attachments of which 2 are reported empty, the
            // emptyAttachmentsMessage text is formatted with 2 and 5. The dialog opens, nothing is
            // committed and the screen stays open.
            int empty = countEmptyAttachments();
            if(empty != 0){
                int count = packageAttachmentsDc.getItems().size();
                dialogs.createMessageDialog()
                        .withMessage(String.format(
                                messages.getMessage(this.getClass(), "emptyAttachmentsMessage"),
                                empty, count
                        ))
                        .show();
            } else {
                saveScreenData();
                close(WINDOW_COMMIT_AND_CLOSE_ACTION);
            }
        } else
            screenValidation.showValidationErrors(this, validationErrors);
    }

    @Override
    protected void saveScreenData() {
        if(Operation.ADDITION.equals(operation)){
            // Adding moves each listed document that is not already IN_BOX_CONTROL into the chosen
            // location with that status. Documents already in IN_BOX_CONTROL are skipped and not
            // recommitted.
            packageAttachmentsDc.getMutableItems().stream()
                    .filter(attachment -> !PaperStatus.IN_BOX_CONTROL.equals(attachment.getPaperDocument().getStatus()))
                    .forEach(attachment -> {
                        PaperDocument pd = attachment.getPaperDocument();
                        pd.setLocation(locationPickerField.getValue());
                        pd.setStatus(PaperStatus.IN_BOX_CONTROL);
                        pd.setStatusChangeDate(timeSource.now().toLocalDateTime());
                        dataManager.commit(pd);
                    });
        } else if(Operation.CLOSING.equals(operation)){
            // Closing marks every listed document IN_BOX without touching its location, and
            // commits each document on its own.
            packageAttachmentsDc.getMutableItems().forEach(attachment -> {
                attachment.getPaperDocument().setStatus(PaperStatus.IN_BOX);
                attachment.getPaperDocument().setStatusChangeDate(timeSource.now().toLocalDateTime());
                dataManager.commit(attachment.getPaperDocument());
            });
        }
    }

    private enum Operation {
        ADDITION,
        CLOSING
    }


}
