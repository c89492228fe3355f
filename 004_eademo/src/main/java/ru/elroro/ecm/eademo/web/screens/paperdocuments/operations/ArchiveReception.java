/*
 * Archive reception operation driven by barcode scans. A scanned barcode is resolved to an entity.
 * Another employee's badge sets the sender, while the current user's own badge validates, saves
 * and closes the screen. Saving marks every attached paper document as in the archive, sets the
 * sender and the current user's employee as receiver, stamps the time and commits each document
 * with its attachment.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.operations;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;

import org.apache.commons.lang3.StringUtils;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PaperDocument;
import ru.elroro.ecm.eademo.entity.PaperStatus;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_ArchiveReception")
public class ArchiveReception extends AbstractPaperOperationScreen {

    @Override
    protected void setComponentsEnabled() {
        super.setComponentsEnabled();
        // The receiver and date are not entered on this screen: at save time the receiver comes
        // from the session user and the date from the time source.
        receiverBox.setVisible(false);
        dateBox.setVisible(false);
    }

    @Subscribe("barcodeTextField")
    private void onBarcodeTextFieldValueChange(HasValue.ValueChangeEvent<String> event) {
        String barcode = event.getValue();
        barcodeTextField.discard();
        // Calling clear below changes the value again to empty, and this check makes that second
        // event do nothing.
        if (StringUtils.isNotEmpty(barcode)) {
            StandardEntity entity = service.findEntityByBarcode(barcode);
            // An unknown barcode only raises a warning, and the field is not cleared in that case.
            if (entity == null) {
                showNotification("barcodeNotFound", Notifications.NotificationType.WARNING);
                return;
            }
            barcodeTextField.clear();
            if (compareClasses(entity, Employee.class)) {
                // The employee is reloaded with the "edit" view before its linked user is compared
                // with the session user.
                Employee employee = service.reloadEntity((Employee) entity, "edit");
                // Scanning the current user's own badge confirms the reception
                if (userSession.getCurrentOrSubstitutedUser().equals(employee.getUser())) {
                    saveAndClose();
                } else {
                    senderPickerField.setValue((Employee) entity);
                }
            } else {
                // Any other entity type found by the barcode is reported as not supported by this
                // operation.
                showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
            }
        }
    }

    @Override
    protected void saveScreenData() {
        Employee sender = senderPickerField.getValue();
        // The receiver is the employee linked to the current or substituted user, not a value from
        // the hidden receiver picker.
        Employee receiver = CommonUtils.getEmployeeByUser(userSession.getCurrentOrSubstitutedUser());
        packageAttachmentsDc.getMutableItems().forEach(attachment -> {
            PaperDocument pd = attachment.getPaperDocument();
            pd.setSender(sender);
            pd.setReceiver(receiver);
            pd.setStatus(PaperStatus.IN_ARCHIVE);
            // The time is read again for each document, so documents in one save may get slightly
            // different timestamps.
            pd.setStatusChangeDate(timeSource.now().toLocalDateTime());
            // Each document and attachment is committed separately, so a failure partway through
            // leaves the earlier items already committed.
            dataManager.commit(pd);
            dataManager.commit(attachment);
        });
    }
}
