/*
 * Dispatches a scanned barcode among four operation screens. An employee whose user has the
 * "Archivist" role opens TransferToArchive. A TRAY location opens ScanApply when any attached
 * document is ON_SCAN and ScanReception otherwise; a BOX location opens BoxFormation when every
 * attached document is IN_BOX_CONTROL. Every other case shows a notification and returns null.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.arm;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.UiController;

import java.util.List;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PaperDocument;
import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.entity.PaperLocationType;
import ru.elroro.ecm.eademo.entity.PaperStatus;
import ru.elroro.ecm.eademo.utils.UserUtils;
import ru.elroro.ecm.eademo.web.screens.paperdocuments.operations.BoxFormation;
import ru.elroro.ecm.eademo.web.screens.paperdocuments.operations.ScanApply;
import ru.elroro.ecm.eademo.web.screens.paperdocuments.operations.ScanReception;
import ru.elroro.ecm.eademo.web.screens.paperdocuments.operations.TransferToArchive;

@UiController("eademo_ScanHubAwp")
public class ScanHubAwp extends AbstractAwpTemplate {

    @Override
    protected Screen getOperationScreen(String barcode) {
        StandardEntity entityByBarcode = service.findEntityByBarcode(barcode);

        if (entityByBarcode == null) {
            showNotification("barcodeNotFound", Notifications.NotificationType.WARNING);
            return null;
        }

        if (compareClasses(entityByBarcode, Employee.class)) {
            // Reloaded with the "edit-with-roles" view so the role check reads the user from that
            // view.
            Employee employee = service.reloadEntity((Employee) entityByBarcode, "edit-with-roles");
            if (UserUtils.hasRoles(employee.getUser(), "Archivist")) {
                return createScreen(TransferToArchive.class).withEmployee(employee);
            } else {
                showNotification("needArchRole", Notifications.NotificationType.HUMANIZED);
                return null;
            }
        } else if (compareClasses(entityByBarcode, PaperLocation.class)) {
            PaperLocation paperLocation = (PaperLocation) entityByBarcode;
            // Loaded for both TRAY and BOX branches, which pass the list on to ScanApply or
            // BoxFormation.
            List<PackageAttachment> attachments = loadPackageAttachmentsByLocation(paperLocation);

            if (paperLocation.getType().equals(PaperLocationType.TRAY)) {
                // Attachments without a document count as not ON_SCAN; for example, a tray with
                // one empty attachment and one ON_SCAN document yields true and opens ScanApply.
                boolean anyMatch = attachments.stream().anyMatch(packageAttachment -> {
                    PaperDocument paperDocument = packageAttachment.getPaperDocument();
                    if (paperDocument != null) {
                        return PaperStatus.ON_SCAN.equals(paperDocument.getStatus());
                    }
                    return false;
                });
                if (anyMatch) {
                    return createScreen(ScanApply.class).withPaperLocation(paperLocation).withAttachmentList(attachments);
                } else {
                    // Also reached for an empty tray, since anyMatch on an empty stream is false.
                    return createScreen(ScanReception.class).withPaperLocation(paperLocation);
                }
            } else if (paperLocation.getType().equals(PaperLocationType.BOX)) {
                // allMatch is true for an empty stream, so an empty box opens BoxFormation, while
                // a box holding any document in another status shows "boxAlreadyForm".
                boolean allMatch = attachments.stream()
                        .map(PackageAttachment::getPaperDocument)
                        .allMatch(paperDocument -> PaperStatus.IN_BOX_CONTROL.equals(paperDocument.getStatus()));
                if (allMatch) {
                    return createScreen(BoxFormation.class).withPaperLocation(paperLocation).withAttachmentList(attachments);
                } else {
                    showNotification("boxAlreadyForm", Notifications.NotificationType.WARNING);
                    return null;
                }
            } else {
                showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
                return null;
            }
        } else {
            showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
            return null;
        }
    }

}
