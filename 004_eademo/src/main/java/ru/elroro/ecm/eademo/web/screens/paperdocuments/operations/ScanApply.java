/*
 * Marks paper documents as scanned, driven by barcode scans. Scanning the badge of the current or
 * substituted user's own employee calls saveAndClose, which acts as confirmation. Any other
 * employee's badge, and every other entity type, only raises a warning. saveScreenData sets each
 * listed attachment's paper document to SCANNED with the current time.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.operations;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;

import org.apache.commons.lang3.StringUtils;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PaperStatus;

@UiController("eademo_ScanApply")
public class ScanApply extends AbstractPaperOperationScreen {


    @Override
    protected void setComponentsEnabled() {
        super.setComponentsEnabled();
        // Receiver, sender and date are hidden because saving here writes only the status and its
        // change time.
        receiverBox.setVisible(false);
        senderBox.setVisible(false);
        dateBox.setVisible(false);
    }

    @Subscribe("barcodeTextField")
    private void onBarcodeTextFieldValueChange(HasValue.ValueChangeEvent<String> event) {
        String barcode = event.getValue();
        // A null or empty value does nothing, so a cleared field triggers no lookup.
        if (StringUtils.isNotEmpty(barcode)) {
            StandardEntity entity = service.findEntityByBarcode(barcode);
            // An unknown barcode warns and returns before the clear, so the scanned text stays in
            // the field.
            if (entity == null) {
                showNotification("barcodeNotFound", Notifications.NotificationType.WARNING);
                return;
            }
            barcodeTextField.clear();
            if (compareClasses(entity, Employee.class)) {
                Employee employee = service.reloadEntity((Employee) entity, "edit");
                if (userSession.getCurrentOrSubstitutedUser().equals(employee.getUser())) {
                    saveAndClose();
                } else {
                    showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
                }
            } else {
                showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
            }
        }
    }

    @Override
    protected void saveScreenData() {
        packageAttachmentsDc.getMutableItems().forEach(attachment -> {
            attachment.getPaperDocument().setStatus(PaperStatus.SCANNED);
            attachment.getPaperDocument().setStatusChangeDate(timeSource.now().toLocalDateTime());
            // Each paper document is committed on its own, one call per attachment.
            dataManager.commit(attachment.getPaperDocument());
        });
    }
}
