/*
 * Moves whole boxes out of the archive or back into it, driven by barcode scans. Each scanned
 * location of type BOX is checked against the status the service reports for it. The first box
 * whose status is IN_ARCHIVE or ISSUED_FROM_ARCHIVE sets the operation field through
 * defineOperation, which also sets the window caption and fills the sender and receiver pickers.
 * Later boxes are accepted only if their status fits that operation. Scanning the current user's
 * own badge runs saveAndClose, after which saveScreenData rewrites the status, sender and receiver
 * of every document in each listed box.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.operations;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PaperDocument;
import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.entity.PaperLocationType;
import ru.elroro.ecm.eademo.entity.PaperStatus;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_BoxTransfer")
public class BoxTransfer extends AbstractPaperOperationScreen {

    /**
     * Null until a box with IN_ARCHIVE or ISSUED_FROM_ARCHIVE status is scanned, and not reset
     * afterwards.
     */
    private Operation operation;

    @Override
    protected void setComponentsEnabled() {
        super.setComponentsEnabled();
        // The location picker is hidden and made optional, so screen validation does not demand a
        // value for it.
        locationBox.setVisible(false);
        locationPickerField.setRequired(false);
        boxesBox.setVisible(true);
        attachmentsBox.setVisible(false);
        senderBox.setVisible(false);
        receiverBox.setVisible(false);
        dateBox.setVisible(false);
        // Sender and receiver cannot be edited by hand; defineOperation fills them.
        senderPickerField.setEditable(false);
        receiverPickerField.setEditable(false);
        hideSplit();
    }

    @Override
    protected void initFields() {
        super.initFields();
        boxesTable.getColumn("storage.name").setCaption(messages.getMessage(this.getClass(),"location.name"));
    }

    @Subscribe("barcodeTextField")
    private void onBarcodeTextFieldValueChange(HasValue.ValueChangeEvent<String> event) {
        String barcode = event.getValue();
        if(StringUtils.isNotEmpty(barcode)) {
            StandardEntity entity = service.findEntityByBarcode(barcode);
            if(entity == null){
                showNotification("barcodeNotFound", Notifications.NotificationType.WARNING);
                return;
            }
            barcodeTextField.clear();
            if(compareClasses(entity, Employee.class)){
                Employee employee = (Employee) service.reloadEntity((Employee) entity, "edit");
                // Only the badge of the current or substituted user triggers the save. Other
                // badges get a warning.
                if(userSession.getCurrentOrSubstitutedUser().equals(employee.getUser())){
                    saveAndClose();
                } else {
                    showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
                }
            } else if(compareClasses(entity, PaperLocation.class)){
                // The box is reloaded before its type is read. A location that is not a box is
                // rejected before the duplicate check.
                PaperLocation paperLocation = (PaperLocation) service.reloadEntity((PaperLocation) entity, "edit");
                if(!PaperLocationType.BOX.equals(paperLocation.getType())){
                    showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
                    return;
                }
                if(boxesDc.getMutableItems().stream().anyMatch(p->p.equals(entity))){
                    showNotification("boxAlreadyAdded", Notifications.NotificationType.HUMANIZED);
                    return;
                }
                // While operation is still null, a box with any other status leaves it null and
                // falls to the else branch below. For example, a box reported as IN_BOX is
                // rejected with cannotReturnBoxStatus.
                PaperStatus boxStatus = service.getStatusByLocation(paperLocation);
                if(operation == null && (PaperStatus.IN_ARCHIVE.equals(boxStatus)
                        || PaperStatus.ISSUED_FROM_ARCHIVE.equals(boxStatus))) {
                    operation = defineOperation(paperLocation);
                }
                // Extraction takes only IN_ARCHIVE boxes, and return takes only
                // ISSUED_FROM_ARCHIVE boxes. A mismatched box is reported with its localized
                // status.
                if(Operation.EXTRACTION.equals(operation)){
                    if(PaperStatus.IN_ARCHIVE.equals(boxStatus)){
                        boxesDc.getMutableItems().add(paperLocation);
                    } else {
                        showNotification("cannotExtractBoxStatus", Notifications.NotificationType.WARNING,
                                messages.getMessage(boxStatus));
                    }
                } else {
                    if(PaperStatus.ISSUED_FROM_ARCHIVE.equals(boxStatus)){
                        boxesDc.getMutableItems().add(paperLocation);
                    } else {
                        showNotification("cannotReturnBoxStatus", Notifications.NotificationType.WARNING,
                                messages.getMessage(boxStatus));
                    }
                }
            } else {
                showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
            }
        }
    }

    // The first scanned box decides the operation: archived boxes are extracted, others are returned
    private Operation defineOperation(PaperLocation location) {
        // The status is asked from the service again rather than passed in. Only IN_ARCHIVE yields
        // EXTRACTION; any other status yields RETURN.
        PaperStatus boxStatus = service.getStatusByLocation(location);
        Operation operation = PaperStatus.IN_ARCHIVE.equals(boxStatus) ? Operation.EXTRACTION : Operation.RETURN;
        // The caption key is BoxTransfer.extraction.caption or BoxTransfer.return.caption from
        // this screen's messages.
        String caption = messages.getMessage(this.getClass(),
                "BoxTransfer." + (Operation.EXTRACTION.equals(operation) ? "extraction" : "return") + ".caption");
        getWindow().setCaption(caption);
        // Extraction sends from the screen's employee field to the current user's employee record.
        // Return swaps the two.
        if(Operation.EXTRACTION.equals(operation)){
            senderBox.setVisible(true);
            senderPickerField.setValue(employee);
            receiverBox.setVisible(true);
            receiverPickerField.setValue(CommonUtils.getEmployeeByUser(userSession.getCurrentOrSubstitutedUser()));
        } else {
            senderBox.setVisible(true);
            senderPickerField.setValue(CommonUtils.getEmployeeByUser(userSession.getCurrentOrSubstitutedUser()));
            receiverBox.setVisible(true);
            receiverPickerField.setValue(employee);
        }
        return operation;
    }


    @Override
    protected void saveScreenData() {
        // Extraction marks every document of each box ISSUED_FROM_ARCHIVE with the picked sender
        // and receiver. Once the box's documents are committed, its storage is cleared and the box
        // is saved through the service.
        if(Operation.EXTRACTION.equals(operation)) {
            boxesDc.getMutableItems().forEach(box -> {
                List<PackageAttachment> attachments = service.loadPackageAttachmentsByLocation(box);
                attachments.forEach(attachment -> {
                    PaperDocument pd = attachment.getPaperDocument();
                    pd.setSender(senderPickerField.getValue());
                    pd.setReceiver(receiverPickerField.getValue());
                    pd.setStatus(PaperStatus.ISSUED_FROM_ARCHIVE);
                    pd.setStatusChangeDate(timeSource.now().toLocalDateTime());
                    dataManager.commit(pd);
                });
                box.setStorage(null);
                service.updatePaperLocation(box);
            });
        } else if(Operation.RETURN.equals(operation)){
            // Return sets each document in the box back to IN_ARCHIVE with the picked sender and
            // receiver. The box's storage field is not changed here.
            boxesDc.getMutableItems().forEach(box -> {
                List<PackageAttachment> attachments = service.loadPackageAttachmentsByLocation(box);
                attachments.forEach(attachment -> {
                    PaperDocument pd = attachment.getPaperDocument();
                    pd.setSender(senderPickerField.getValue());
                    pd.setReceiver(receiverPickerField.getValue());
                    pd.setStatus(PaperStatus.IN_ARCHIVE);
                    pd.setStatusChangeDate(timeSource.now().toLocalDateTime());
                    dataManager.commit(pd);
                });
            });
        }
    }

    private enum Operation{
        EXTRACTION,
        RETURN
    }
}
