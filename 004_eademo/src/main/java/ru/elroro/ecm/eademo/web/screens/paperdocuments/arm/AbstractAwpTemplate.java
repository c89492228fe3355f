/*
 * Provides a shared barcode-scanning workstation screen. On init it sets the window caption and
 * description from messages keyed by the concrete subclass's simple name, then listens for text in
 * the barcode field. Each non-empty barcode goes to the subclass's getOperationScreen, and any
 * screen returned is shown with a close listener that clears and refocuses the field for the next
 * scan. Subclasses build operation screens through createScreen and report rejected barcodes
 * through the showNotification overloads, which resolve keys against the subclass's own message
 * pack.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.arm;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.components.TextField;
import com.telsaria.cuba.gui.components.TextInputField;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.service.PaperProcessingService;
import ru.elroro.ecm.eademo.web.screens.paperdocuments.operations.AbstractPaperOperationScreen;

@UiDescriptor("arm-template-screen.xml")
public abstract class AbstractAwpTemplate extends Screen {

    @Inject
    protected TextField<String> barcodeTextField;

    @Inject
    protected PaperProcessingService service;

    @Inject
    protected ScreenBuilders screenBuilders;

    @Inject
    protected DataManager dataManager;

    @Inject
    protected Notifications notifications;

    @Inject
    protected Messages messages;

    @Inject
    protected Label<String> descriptionLabel;

    @Subscribe
    private void onInit(InitEvent event) {
        // Keys come from the runtime class, so ArchivistAwp reads "ArchivistAwp.caption" and
        // "ArchivistAwp.description" from its own pack.
        String windowCaption = messages.getMessage(getClass(), getClass().getSimpleName() + ".caption");
        getWindow().setCaption(windowCaption);
        String description = messages.getMessage(getClass(), getClass().getSimpleName() + ".description");
        descriptionLabel.setValue(description);

        // LAZY mode with a 1200 ms timeout delivers a text change only after input pauses that
        // long, so a scanned barcode arrives as one whole value rather than character by
        // character.
        barcodeTextField.setTextChangeEventMode(TextInputField.TextChangeEventMode.LAZY);
        barcodeTextField.setTextChangeTimeout(1200);
        barcodeTextField.addTextChangeListener(textChangeEvent -> {
            String barcode = textChangeEvent.getText();
            // An empty text is ignored, so no lookup runs for it.
            if (StringUtils.isNotEmpty(barcode)) {
                Screen screen = getOperationScreen(barcode);
                // Null means the subclass rejected the barcode and has already shown a
                // notification; the field keeps its text.
                if (screen != null) {
                    screen.addAfterCloseListener(afterCloseEvent -> {
                        barcodeTextField.clear();
                        barcodeTextField.focus();
                    });
                    screen.show();
                }
            }
        });
    }

    /**
     * Implementations return an operation screen for the barcode that is not yet shown, or null;
     * the listener above shows it.
     */
    protected abstract Screen getOperationScreen(String barcode);

    @Subscribe
    protected void onAfterShow(AfterShowEvent afterShowEvent) {
        // Readies the field for the first scan each time the screen is shown.
        barcodeTextField.clear();
        barcodeTextField.focus();
    }

    /**
     * Builds the screen with this screen as origin, in the current tab, without showing it; the
     * result is typed as the requested class so subclasses can chain its with* setters.
     */
    protected <T extends AbstractPaperOperationScreen> T createScreen(Class<T> screenClazz) {
        return (T) screenBuilders.screen(this).withScreenClass(screenClazz).withOpenMode(OpenMode.THIS_TAB).build();
    }

    protected List<PackageAttachment> loadPackageAttachmentsByLocation(PaperLocation location) {
        return service.loadPackageAttachmentsByLocation(location);
    }

    /**
     * Formats the key with params through formatMessage; the overload below looks the key up
     * unformatted, and both place the notification in the middle of the screen.
     */
    protected void showNotification(String message, Notifications.NotificationType type, Object... params) {
        notifications.create()
                .withPosition(Notifications.Position.MIDDLE_CENTER)
                .withType(type)
                .withCaption(messages.formatMessage(getClass(), message, params))
                .show();
    }

    protected void showNotification(String message, Notifications.NotificationType type) {
        notifications.create()
                .withPosition(Notifications.Position.MIDDLE_CENTER)
                .withType(type)
                .withCaption(messages.getMessage(getClass(), message))
                .show();
    }

    /**
     * Matches by simple name only, so same-named classes from different packages count as equal,
     * while an entity subclass with its own simple name does not match.
     */
    protected boolean compareClasses(StandardEntity standardEntity, Class clazz) {
        return clazz.getSimpleName().equals(standardEntity.getClass().getSimpleName());
    }

}
