/*
 * Receives paper documents for scanning. Each barcode scan adds a package attachment to
 * packageAttachmentsDc, creating a NEW paper document for it first when it has none. Only
 * attachments whose document status is null or in possibleStatuses are accepted. Scanning another
 * employee's badge fills the sender, and scanning your own badge calls saveAndClose.
 * saveScreenData then gives every listed document the location, sender, receiver, date and ON_SCAN
 * status, and commits both the document and its attachment.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.operations;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;

import org.apache.commons.lang3.StringUtils;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PaperDocument;
import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.entity.PaperStatus;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_ScanReception")
public class ScanReception extends AbstractPaperOperationScreen {

    @Override
    protected void initFields() {
        super.initFields();

        possibleStatuses.add(PaperStatus.NEW);
        possibleStatuses.add(PaperStatus.ON_HAND);
    }

    @Override
    protected void setComponentsEnabled() {
        super.setComponentsEnabled();
        receiverBox.setVisible(false);

        // The date is preset to the current time, and saveScreenData copies it into each document.
        dateField.setValue(timeSource.now().toLocalDateTime());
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
            if (compareClasses(entity, PackageAttachment.class)) {
                // Duplicates are detected with equals on the entity found by barcode, before any
                // reload, and are rejected with a humanized note.
                if (packageAttachmentsDc.getMutableItems().stream().anyMatch(p -> p.equals(entity))) {
                    showNotification("attachmentAlreadyExist", Notifications.NotificationType.HUMANIZED);
                    return;
                }
                PackageAttachment packageAttachment = service.reloadEntity((PackageAttachment) entity, "paper");
                // Without a paper document the status check below has nothing to read. One is
                // created and committed, and the attachment is then reloaded with the "paper" view
                // so it carries the new document.
                if (packageAttachment.getPaperDocument() == null) {
                    createPaperDocument(packageAttachment);
                    packageAttachment = service.reloadEntity(packageAttachment, "paper");
                }
                // A null status is let through. For example, an ON_SCAN document is rejected,
                // because ON_SCAN is not NEW or ON_HAND, unless the base class added it; the
                // message then shows the localized status name.
                if (packageAttachment.getPaperDocument().getStatus() != null && !possibleStatuses.contains(packageAttachment.getPaperDocument().getStatus())) {
                    String status = messages.getMessage(packageAttachment.getPaperDocument().getStatus());
                    showNotification("cannotAddWithStatus", Notifications.NotificationType.HUMANIZED, status);
                } else {
                    packageAttachmentsDc.getMutableItems().add(packageAttachment);
                }
            } else if (compareClasses(entity, Employee.class)) {
                Employee employee = service.reloadEntity((Employee) entity, "edit");
                if (userSession.getCurrentOrSubstitutedUser().equals(employee.getUser())) {
                    saveAndClose();
                } else {
                    // Another employee's badge becomes the sender, using the entity as found,
                    // without the reload.
                    senderPickerField.setValue((Employee) entity);
                }
            } else {
                showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
            }
        }
    }

    /**
     * Both sides of the link are set before the separate commits of the document and then the
     * attachment.
     */
    private void createPaperDocument(PackageAttachment packageAttachment) {
        PaperDocument paperDocument = metadata.create(PaperDocument.class);
        paperDocument.setStatus(PaperStatus.NEW);
        paperDocument.setPackageAttachment(packageAttachment);
        paperDocument.setStatusChangeDate(timeSource.now().toLocalDateTime());
        packageAttachment.setPaperDocument(paperDocument);

        dataManager.commit(paperDocument);
        dataManager.commit(packageAttachment);
    }

    @Override
    protected void saveScreenData() {
        Employee sender = senderPickerField.getValue();
        // The receiver is always the employee of the current or substituted user, not a field on
        // the screen.
        Employee receiver = CommonUtils.getEmployeeByUser(userSession.getCurrentOrSubstitutedUser());
        PaperLocation location = locationPickerField.getValue();
        packageAttachmentsDc.getMutableItems().forEach(attachment -> {
            PaperDocument pd = attachment.getPaperDocument();
            // This guard covers attachments whose paper document is still null at save time.
            if (pd == null) {
                pd = metadata.create(PaperDocument.class);
            }
            pd.setLocation(location);
            pd.setSender(sender);
            pd.setReceiver(receiver);
            pd.setStatus(PaperStatus.ON_SCAN);
            pd.setDate(dateField.getValue());
            pd.setPackageAttachment(attachment);
            pd.setStatusChangeDate(timeSource.now().toLocalDateTime());
            attachment.setPaperDocument(pd);
            dataManager.commit(pd);
            dataManager.commit(attachment);
        });
    }
}
