/*
 * Accepts the barcode of a BOX-type PaperLocation whose package attachments all hold documents
 * with status ISSUED_FROM_ARCHIVE, and opens DocumentTransfer with those attachments and the
 * location. Any other entity, any other location type, or a box holding a document in another
 * status gives an "operationNotDefined" warning and null.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.arm;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.UiController;

import java.util.List;

import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.entity.PaperLocationType;
import ru.elroro.ecm.eademo.entity.PaperStatus;
import ru.elroro.ecm.eademo.web.screens.paperdocuments.operations.DocumentTransfer;

@UiController("eademo_DocumentTransferAwp")
public class DocumentTransferAwp extends AbstractAwpTemplate {

    @Override
    protected Screen getOperationScreen(String barcode) {
        StandardEntity entityByBarcode = service.findEntityByBarcode(barcode);

        if (entityByBarcode == null) {
            showNotification("barcodeNotFound", Notifications.NotificationType.WARNING);
            return null;
        }

        if (!PaperLocation.class.getSimpleName().equals(entityByBarcode.getClass().getSimpleName())) {
            showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
            return null;
        }

        PaperLocation paperLocation = (PaperLocation) entityByBarcode;

        // This same list is both checked below and handed to the operation screen.
        List<PackageAttachment> attachments = loadPackageAttachmentsByLocation(paperLocation);

        if (paperLocation.getType().equals(PaperLocationType.BOX)) {

            // allMatch is true for an empty stream, so a box with no attachments passes and
            // DocumentTransfer opens with an empty list.
            boolean allMatch = attachments.stream()
                    .map(PackageAttachment::getPaperDocument)
                    .allMatch(paperDocument -> PaperStatus.ISSUED_FROM_ARCHIVE.equals(paperDocument.getStatus()));

            if (allMatch) {
                return createScreen(DocumentTransfer.class).withAttachmentList(attachments).withPaperLocation(paperLocation);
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
