/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.screen;

import com.telsaria.cuba.gui.Dialogs;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.ComponentContainer;
import com.telsaria.cuba.gui.components.DialogAction;
import com.telsaria.cuba.gui.components.Field;
import com.telsaria.cuba.gui.components.ValidationErrors;
import com.telsaria.cuba.gui.components.ValidationException;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/** Validation of a screen's fields, and the notice and dialog that tell the user about it. */
@org.springframework.stereotype.Component(ScreenValidation.NAME)
public class ScreenValidation {
    public static final String NAME = "cuba_ScreenValidation";

    @Inject
    private Notifications notifications;
    @Inject
    private Dialogs dialogs;

    /** Validates every visible and enabled field inside the container (required flag and validators). */
    public ValidationErrors validateUiComponents(ComponentContainer container) {
        ValidationErrors errors = new ValidationErrors();
        for (Component component : container.getComponents()) {
            if (component instanceof Field && isShown(component)) {
                try {
                    ((Field<?>) component).validate();
                } catch (ValidationException e) {
                    errors.add(component, e.getMessage());
                }
            }
        }
        return errors;
    }

    private static boolean isShown(Component component) {
        for (Component current = component; current != null; current = current.getParent()) {
            if (!current.isVisible() || !current.isEnabled()) {
                return false;
            }
        }
        return true;
    }

    /** A warning notification that lists the errors. */
    public void showValidationErrors(FrameOwner origin, ValidationErrors errors) {
        notifications.create(Notifications.NotificationType.WARNING)
                .withCaption("Validation failed")
                .withDescription(errors.toString())
                .show();
    }

    /** Asks whether to discard the screen's changes; the result runs the handler of the answer. */
    public UnsavedChangesDialogResult showUnsavedChangesDialog(FrameOwner origin, CloseAction closeAction) {
        UnsavedChangesDialogResult result = new UnsavedChangesDialogResult();
        dialogs.createOptionDialog(Dialogs.MessageType.WARNING)
                .withCaption("Unsaved changes")
                .withMessage("Discard the changes and close?")
                .withActions(
                        new DialogAction(DialogAction.Type.YES).withHandler(e -> result.discard()),
                        new DialogAction(DialogAction.Type.NO).withHandler(e -> result.cancel()))
                .show();
        return result;
    }

    /** The answer to the unsaved-changes dialog, told to the handlers given for it. */
    public static class UnsavedChangesDialogResult {
        private final List<Runnable> discardHandlers = new ArrayList<>();
        private final List<Runnable> cancelHandlers = new ArrayList<>();

        public UnsavedChangesDialogResult onDiscard(Runnable handler) {
            discardHandlers.add(handler);
            return this;
        }

        public UnsavedChangesDialogResult onCancel(Runnable handler) {
            cancelHandlers.add(handler);
            return this;
        }

        void discard() {
            discardHandlers.forEach(Runnable::run);
        }

        void cancel() {
            cancelHandlers.forEach(Runnable::run);
        }
    }
}
