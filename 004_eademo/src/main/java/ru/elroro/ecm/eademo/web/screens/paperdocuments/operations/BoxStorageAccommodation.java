/*
 * Places scanned boxes into the storage location chosen in the location picker. Scanning a
 * location of type BOX whose documents are all in the archive adds it to the boxes table. Scanning
 * the current user's own employee badge runs saveAndClose, which ends in saveScreenData setting
 * each listed box's storage and saving it through the service. The attachment list and the sender,
 * receiver and date boxes are hidden, so this screen collects boxes only.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.operations;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.entity.PaperLocationType;
import ru.elroro.ecm.eademo.entity.PaperStatus;

@UiController("eademo_BoxStorageAccommodation")
public class BoxStorageAccommodation extends AbstractPaperOperationScreen {

    /**
     * Its text is set in initFields from this screen's boxLocation message.
     */
    @Inject
    private Label<String> locationLabel;

    @Override
    protected void setComponentsEnabled() {
        super.setComponentsEnabled();
        boxesBox.setVisible(true);
        senderBox.setVisible(false);
        receiverBox.setVisible(false);
        dateBox.setVisible(false);
        attachmentsBox.setVisible(false);
        hideSplit();
    }

    @Override
    protected void initFields() {
        super.initFields();
        // Adds a docCount column whose cell shows the number the service returns for that box. The
        // service is called for each row the generator is asked to render.
        boxesTable.addGeneratedColumn("docCount", paperLocation -> {
            Label<String> label = uiComponents.create("label");
            int count = service.getCountOfPaperByLocation((PaperLocation) paperLocation);
            label.setValue(String.valueOf(count));
            return label;
        });
        // Column captions come from this screen's message pack, as does the label text.
        boxesTable.getColumn("docCount").setCaption(messages.getMessage(this.getClass(),"docCount"));
        boxesTable.getColumn("storage.name").setCaption(messages.getMessage(this.getClass(),"location.name"));
        locationLabel.setValue(messages.getMessage(this.getClass(), "boxLocation"));
    }

    @Subscribe("barcodeTextField")
    private void onBarcodeTextFieldValueChange(HasValue.ValueChangeEvent<String> event) {
        String barcode = event.getValue();
        if(StringUtils.isNotEmpty(barcode)){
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
                // A box already in the list is rejected before the reload, by comparing the entity
                // as found.
                if(boxesDc.getMutableItems().stream().anyMatch(p->p.equals(entity))){
                    showNotification("boxAlreadyAdded", Notifications.NotificationType.HUMANIZED);
                    return;
                }
                PaperLocation location = (PaperLocation) service.reloadEntity((PaperLocation) entity, "edit");
                // Only locations of type BOX are taken. Any other location type gets a warning.
                if(PaperLocationType.BOX.equals(location.getType())){
                    // A box can be placed in storage only when all its documents are in the archive
                    List<PackageAttachment> list = service.loadPackageAttachmentsByLocation(location);
                    // allMatch is true on an empty list, so a box with no package attachments
                    // counts as archived and is accepted.
                    boolean isInArchive = list.stream()
                            .map(PackageAttachment::getPaperDocument)
                            .allMatch(p->PaperStatus.IN_ARCHIVE.equals(p.getStatus()));
                    if(isInArchive){
                        boxesDc.getMutableItems().add(location);
                    } else {
                        showNotification("cannotAccommodate", Notifications.NotificationType.HUMANIZED);
                    }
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
        // Every listed box gets the same picked storage and is saved through updatePaperLocation
        // one at a time. With an empty list nothing is saved.
        boxesDc.getMutableItems().forEach(box -> {
            PaperLocation storage = locationPickerField.getValue();
            box.setStorage(storage);
            service.updatePaperLocation(box);
        });
    }

}
