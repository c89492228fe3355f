/*
 * Accepts only barcodes of PaperLocation entities of type STORAGE and opens
 * BoxStorageAccommodation for that location; every other result shows a warning and returns null,
 * so no screen opens.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.arm;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.UiController;

import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.entity.PaperLocationType;
import ru.elroro.ecm.eademo.web.screens.paperdocuments.operations.BoxStorageAccommodation;

@UiController("eademo_ArchivistAwp")
public class ArchivistAwp extends AbstractAwpTemplate {

    @Override
    protected Screen getOperationScreen(String barcode) {
        StandardEntity entityByBarcode = service.findEntityByBarcode(barcode);

        if (entityByBarcode == null) {
            showNotification("barcodeNotFound", Notifications.NotificationType.WARNING);
            return null;
        }

        // Simple class names are compared instead of using instanceof, so any entity whose class
        // has another simple name is rejected before the cast below.
        if (!PaperLocation.class.getSimpleName().equals(entityByBarcode.getClass().getSimpleName())) {
            showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
            return null;
        }

        PaperLocation paperLocation = (PaperLocation) entityByBarcode;

        // STORAGE.equals is written first, so a location with a null type falls to the warning
        // branch.
        if (PaperLocationType.STORAGE.equals(paperLocation.getType())) {
            return createScreen(BoxStorageAccommodation.class).withPaperLocation(paperLocation);
        } else {
            showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
            return null;
        }
    }

}
