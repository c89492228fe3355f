/*
 * Takes single documents out of, or puts them into, the location chosen in the location picker,
 * driven by barcode scans. The first scanned attachment sets the operation: EXTRACT if the
 * attachment list already holds it, PUT_IN otherwise. Each later attachment scan removes it from
 * or adds it to the list and records it in changes. An employee scan fills the receiver or the
 * sender, or runs saveAndClose when it is the current user's own badge. saveScreenData writes only
 * the attachments in changes, so documents that were listed but never scanned are left unchanged.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.operations;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.components.ValidationErrors;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PaperDocument;
import ru.elroro.ecm.eademo.entity.PaperStatus;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_DocumentTransfer")
public class DocumentTransfer extends AbstractPaperOperationScreen {

    /**
     * Null until the first attachment scan. Before that, an employee scan other than the current
     * user's only gives a warning.
     */
    private DocOperation operation;
    /**
     * Holds the attachments actually removed or added by scans in this session. saveScreenData
     * goes through only these, in scan order.
     */
    private List<PackageAttachment> changes = new ArrayList<>();

    @Override
    protected void setComponentsEnabled() {
        super.setComponentsEnabled();
        senderBox.setVisible(false);
        receiverBox.setVisible(false);
        dateBox.setVisible(false);
    }

    @Override
    protected void initFields() {
        super.initFields();
        // Put-in accepts documents with status SCANNED or ON_HAND, plus whatever the base class
        // already placed in possibleStatuses.
        possibleStatuses.add(PaperStatus.SCANNED);
        possibleStatuses.add(PaperStatus.ON_HAND);
    }

    @Override
    protected void saveAndClose() {
        ValidationErrors validationErrors = validateScreen();
        if(validationErrors.isEmpty()){
            // A non-zero count shows a message with that count and the current list size, and
            // nothing is saved. When extracting, the size is taken after removals: for example, 6
            // listed, 2 extracted and 1 reported empty gives 1 and 4.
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

    @Subscribe("barcodeTextField")
    private void onBarcodeTextFieldValueChange(HasValue.ValueChangeEvent<String> event) {
        String barcode = event.getValue();
        if (StringUtils.isNotEmpty(barcode)) {
            StandardEntity entity = service.findEntityByBarcode(barcode);
            if (entity == null) {
                showNotification("barcodeNotFound", Notifications.NotificationType.WARNING);
                return;
            }
            barcodeTextField.clear();
            if(compareClasses(entity, Employee.class)){
                Employee employee = (Employee) service.reloadEntity((Employee) entity, "edit");
                // The current user's own badge always means finish, whatever the operation.
                // Another employee becomes the receiver when extracting, or the sender when
                // putting in.
                if (userSession.getCurrentOrSubstitutedUser().equals(employee.getUser())) {
                    saveAndClose();
                } else if(DocOperation.EXTRACT.equals(operation)){
                    receiverPickerField.setValue(employee);
                } else if(DocOperation.PUT_IN.equals(operation)){
                    senderPickerField.setValue(employee);
                } else {
                    showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
                }
            } else if(compareClasses(entity, PackageAttachment.class)){
                // The attachment is reloaded with the "paper" view before its paper document is
                // read.
                PackageAttachment pa = (PackageAttachment) service.reloadEntity((PackageAttachment) entity, "paper");
                if(operation == null) {
                    operation = defineOperation(pa);
                }
                if(DocOperation.EXTRACT.equals(operation)){
                    // remove returns false when the attachment is not listed, so scanning an
                    // absent document in extract mode only gives a warning and changes nothing.
                    boolean remove = packageAttachmentsDc.getMutableItems().remove(pa);
                    if(!remove){
                        showNotification("missingDocument", Notifications.NotificationType.WARNING);
                    } else {
                        changes.add(pa);
                    }
                } else {
                    // An attachment with no paper document is refused before its status is read.
                    if(pa.getPaperDocument() == null) {
                        showNotification("emptyPaperDoc", Notifications.NotificationType.WARNING);
                    } else if(possibleStatuses.contains(pa.getPaperDocument().getStatus())) {
                        // An attachment that is already listed is not added again.
                        if(!packageAttachmentsDc.getItems().contains(pa)) {
                            packageAttachmentsDc.getMutableItems().add(pa);
                            changes.add(pa);
                        }
                    } else {
                        String status = messages.getMessage(pa.getPaperDocument().getStatus());
                        showNotification("cannotAddWithStatus", Notifications.NotificationType.HUMANIZED, status);
                    }
                }
            } else {
                showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
            }
        }
    }

    // The first scanned attachment decides the operation: one already in the list is extracted, otherwise put in
    private DocOperation defineOperation(PackageAttachment attachment) {
        // contains relies on entity equality between the reloaded attachment and the listed ones.
        DocOperation docOperation = packageAttachmentsDc.getItems().contains(attachment) ?
                DocOperation.EXTRACT : DocOperation.PUT_IN;
        // The caption key is DocumentTransfer.extraction or DocumentTransfer.putIn, without a
        // .caption suffix.
        String caption = messages.getMessage(this.getClass(),
                "DocumentTransfer." + (DocOperation.EXTRACT.equals(docOperation) ? "extraction" : "putIn") );
        getWindow().setCaption(caption);
        // Extraction shows only the receiver picker, because the sender is set to the current user
        // at save. Put-in shows only the sender picker, because the receiver is the current user.
        if(DocOperation.EXTRACT.equals(docOperation)){
            senderBox.setVisible(false);
            receiverBox.setVisible(true);
        } else {
            senderBox.setVisible(true);
            receiverBox.setVisible(false);
        }
        return docOperation;
    }

    @Override
    protected void saveScreenData() {
        if(DocOperation.EXTRACT.equals(operation)){
            changes.forEach(attachment -> {
                PaperDocument pd = attachment.getPaperDocument();
                // Extracted documents lose their location and become ON_HAND, sent by the current
                // user's employee record to the receiver set by scan.
                pd.setLocation(null);
                pd.setStatus(PaperStatus.ON_HAND);
                pd.setSender(CommonUtils.getEmployeeByUser(userSession.getCurrentOrSubstitutedUser()));
                pd.setReceiver(receiverPickerField.getValue());
                pd.setStatusChangeDate(timeSource.now().toLocalDateTime());
                dataManager.commit(pd);
            });
        } else if(DocOperation.PUT_IN.equals(operation)) {
            changes.forEach(attachment -> {
                PaperDocument pd = attachment.getPaperDocument();
                // Put-in documents get the picked location and status ISSUED_FROM_ARCHIVE, sent by
                // the scanned sender to the current user's employee record.
                pd.setLocation(locationPickerField.getValue());
                pd.setStatus(PaperStatus.ISSUED_FROM_ARCHIVE);
                pd.setSender(senderPickerField.getValue());
                pd.setReceiver(CommonUtils.getEmployeeByUser(userSession.getCurrentOrSubstitutedUser()));
                pd.setStatusChangeDate(timeSource.now().toLocalDateTime());
                dataManager.commit(pd);
            });
        }
    }

    private enum DocOperation {
        EXTRACT, PUT_IN
    }
}
