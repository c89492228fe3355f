/*
 * Transfers whole boxes of paper documents to the archive. Scanning a PaperLocation of type BOX
 * adds it to boxesDc, but only when every paper document among its attachments is IN_BOX. The
 * boxes table shows a generated per-box document count. The sender defaults to the current user's
 * employee, and withEmployee supplies the receiver. saveScreenData reloads each box's attachments
 * and sets their documents to IN_ARCHIVE with the chosen sender and receiver.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.operations;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.components.Label;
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

@UiController("eademo_TransferToArchive")
public class TransferToArchive extends AbstractPaperOperationScreen {

    @Override
    protected void setComponentsEnabled() {
        super.setComponentsEnabled();
        locationBox.setVisible(false);
        // The location field is made optional because its box is hidden and the operation works
        // from scanned boxes instead.
        locationPickerField.setRequired(false);
        boxesBox.setVisible(true);
        attachmentsBox.setVisible(false);
        senderBox.setVisible(true);
        receiverBox.setVisible(true);
        dateBox.setVisible(false);
        hideSplit();
    }

    @Override
    protected void initFields() {
        super.initFields();
        senderPickerField.setValue(CommonUtils.getEmployeeByUser(userSession.getCurrentOrSubstitutedUser()));

        // The count is fetched from the service for each row whenever the column is rendered, so
        // every box costs one call.
        boxesTable.addGeneratedColumn("docCount", entity -> {
            Label<String> label = uiComponents.create(Label.NAME);
            int count = service.getCountOfPaperByLocation(entity);
            label.setValue(String.valueOf(count));
            return label;
        });
        // The caption comes from this class's own message pack under the key "docCount".
        boxesTable.getColumn("docCount").setCaption(messages.getMessage(getClass(), "docCount"));
    }

    @Override
    public AbstractPaperOperationScreen withEmployee(Employee employee) {
        // The given employee is put into the receiver field before the base class handles it.
        receiverPickerField.setValue(employee);
        return super.withEmployee(employee);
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
            if (compareClasses(entity, PaperLocation.class)) {
                PaperLocation location = service.reloadEntity((PaperLocation) entity, "edit");
                // Locations of any other type fall through to the "operationNotDefined" warning.
                if (PaperLocationType.BOX.equals(location.getType())) {
                    List<PackageAttachment> list = service.loadPackageAttachmentsByLocation(location);
                    // The duplicate check compares the entity found by barcode with the boxes
                    // already listed; a repeat gets a humanized note.
                    if (boxesDc.getMutableItems().stream().anyMatch(p -> p.equals(entity))) {
                        showNotification("boxAlreadyAdded", Notifications.NotificationType.HUMANIZED);
                        return;
                    }
                    // allMatch returns true on an empty stream, so a box with no attachments
                    // counts as formed. For a box holding two IN_BOX documents and one ON_HAND
                    // document this yields false, and the warning shows the status returned by
                    // getStatusByLocation.
                    boolean isFormed = list.stream().map(PackageAttachment::getPaperDocument).allMatch(p -> PaperStatus.IN_BOX.equals(p.getStatus()));
                    if (isFormed) {
                        boxesDc.getMutableItems().add(location);
                    } else {
                        showNotification("boxStatus", Notifications.NotificationType.WARNING, messages.getMessage(service.getStatusByLocation(location)));
                    }
                } else {
                    showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
                }
            } else if (compareClasses(entity, Employee.class)) {
                Employee employee = service.reloadEntity((Employee) entity, "edit");
                // Here another employee's badge is not used as a sender or receiver. It only
                // warns, and your own badge saves.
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
        Employee sender = senderPickerField.getValue();
        Employee receiver = receiverPickerField.getValue();
        boxesDc.getMutableItems().forEach(box -> {
            // Attachments are loaded again per box at save time, so what gets archived is the
            // box's content in the database at save, not at scan.
            List<PackageAttachment> attachments = service.loadPackageAttachmentsByLocation(box);
            attachments.forEach(attachment -> {
                PaperDocument pd = attachment.getPaperDocument();
                pd.setSender(sender);
                pd.setReceiver(receiver);
                pd.setStatus(PaperStatus.IN_ARCHIVE);
                // Each document gets its own timeSource.now() call, so the change times within one
                // save can differ slightly.
                pd.setStatusChangeDate(timeSource.now().toLocalDateTime());
                dataManager.commit(pd);
                dataManager.commit(attachment);
            });
        });
    }
}
