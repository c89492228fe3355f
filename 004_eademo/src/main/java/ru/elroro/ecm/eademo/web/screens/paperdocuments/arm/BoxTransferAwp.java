/*
 * Accepts only an employee barcode: the employee is reloaded with the "edit-with-roles" view and,
 * if their user has the "Archivist" role, BoxTransfer opens for that employee. Unknown barcodes
 * and other entities give a warning, a missing role gives a humanized notice, and each of these
 * cases returns null.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.arm;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.UiController;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.utils.UserUtils;
import ru.elroro.ecm.eademo.web.screens.paperdocuments.operations.BoxTransfer;

@UiController("eademo_BoxTransferAwp")
public class BoxTransferAwp extends AbstractAwpTemplate {

    @Override
    protected Screen getOperationScreen(String barcode) {
        StandardEntity entityByBarcode = service.findEntityByBarcode(barcode);

        if (entityByBarcode == null) {
            showNotification("barcodeNotFound", Notifications.NotificationType.WARNING);
            return null;
        }

        if (Employee.class.getSimpleName().equals(entityByBarcode.getClass().getSimpleName())) {
            // Reloading with the named view loads the data that the role check on the next line
            // reads from the user.
            Employee employee = service.reloadEntity((Employee) entityByBarcode, "edit-with-roles");
            if (UserUtils.hasRoles(employee.getUser(), "Archivist")) {
                return createScreen(BoxTransfer.class).withEmployee(employee);
            } else {
                showNotification("needArchRole", Notifications.NotificationType.HUMANIZED);
                return null;
            }
        } else {
            showNotification("operationNotDefined", Notifications.NotificationType.WARNING);
            return null;
        }
    }

}
