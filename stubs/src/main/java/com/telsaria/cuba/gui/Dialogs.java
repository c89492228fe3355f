/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui;

import com.telsaria.cuba.gui.app.core.inputdialog.DialogActions;
import com.telsaria.cuba.gui.app.core.inputdialog.InputDialog;
import com.telsaria.cuba.gui.app.core.inputdialog.InputParameter;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.ContentMode;
import com.telsaria.cuba.gui.components.DialogAction;
import com.telsaria.cuba.gui.screen.FrameOwner;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.impl.HeadlessUi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Dialogs: an option dialog (a message and actions to choose from), a message dialog (a message and OK) and
 * an input dialog (a screen of fields). The headless client records the first two and keeps them open until
 * one of their actions is chosen.
 */
@Component(Dialogs.NAME)
public class Dialogs {
    public static final String NAME = "cuba_Dialogs";

    @Inject
    private HeadlessUi headlessUi;
    @Inject
    private Screens screens;

    public OptionDialogBuilder createOptionDialog() {
        return new OptionDialogBuilder(MessageType.CONFIRMATION);
    }

    public OptionDialogBuilder createOptionDialog(MessageType type) {
        return new OptionDialogBuilder(type);
    }

    public MessageDialogBuilder createMessageDialog() {
        return new MessageDialogBuilder(MessageType.CONFIRMATION);
    }

    public MessageDialogBuilder createMessageDialog(MessageType type) {
        return new MessageDialogBuilder(type);
    }

    /**
     * The owner is ignored here and the dialog comes from this bean's own Screens, whereas the
     * platform opens the input dialog through the screens of the owner's context.
     */
    public InputDialogBuilder createInputDialog(FrameOwner owner) {
        return new InputDialogBuilder();
    }

    /** The kind of a dialog's message. */
    public enum MessageType {
        CONFIRMATION,
        WARNING,
        ERROR
    }

    /** A message with actions to choose from. */
    public class OptionDialogBuilder {
        private final MessageType type;
        private String caption;
        private String message;
        private ContentMode contentMode = ContentMode.TEXT;
        private final List<Action> actions = new ArrayList<>();

        OptionDialogBuilder(MessageType type) {
            this.type = type;
        }

        public OptionDialogBuilder withCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public OptionDialogBuilder withMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The mode is stored but show() never passes it on, so it has no effect in this stub; the
         * platform renders an HTML message as markup.
         */
        public OptionDialogBuilder withContentMode(ContentMode contentMode) {
            this.contentMode = contentMode;
            return this;
        }

        /**
         * Returns a new builder that carries the caption, message and actions but not the content
         * mode. The platform sets the type on this same builder.
         */
        public OptionDialogBuilder withType(MessageType type) {
            return new OptionDialogBuilder(type).withCaption(caption).withMessage(message).withActions(actions.toArray(new Action[0]));
        }

        public OptionDialogBuilder withActions(Action... actions) {
            this.actions.clear();
            this.actions.addAll(Arrays.asList(actions));
            return this;
        }

        /** Opens the dialog: it stays open until one of its actions is chosen. */
        public HeadlessUi.OpenDialog show() {
            HeadlessUi.OpenDialog dialog = new HeadlessUi.OpenDialog("option", type.name(), caption, message, actions);
            headlessUi.open(dialog);
            return dialog;
        }
    }

    /** A message with an OK button. */
    public class MessageDialogBuilder {
        private final MessageType type;
        private String caption;
        private String message;
        private ContentMode contentMode = ContentMode.TEXT;

        MessageDialogBuilder(MessageType type) {
            this.type = type;
        }

        public MessageDialogBuilder withCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public MessageDialogBuilder withMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The mode is stored and ignored by show(), as in the option dialog builder.
         */
        public MessageDialogBuilder withContentMode(ContentMode contentMode) {
            this.contentMode = contentMode;
            return this;
        }

        /** Opens the dialog: it stays open until its OK is chosen. */
        public HeadlessUi.OpenDialog show() {
            HeadlessUi.OpenDialog dialog = new HeadlessUi.OpenDialog("message", type.name(), caption, message,
                    Collections.singletonList(new DialogAction(DialogAction.Type.OK)));
            headlessUi.open(dialog);
            return dialog;
        }
    }

    /** A screen of input fields, one per parameter, closed by one of its actions. */
    public class InputDialogBuilder {
        private String caption;
        private String height;
        private final List<InputParameter> parameters = new ArrayList<>();
        private DialogActions dialogActions = DialogActions.OK_CANCEL;
        private final List<Consumer<InputDialog.InputDialogCloseEvent>> closeListeners = new ArrayList<>();

        public InputDialogBuilder withCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public InputDialogBuilder withHeight(String height) {
            this.height = height;
            return this;
        }

        public InputDialogBuilder withParameter(InputParameter parameter) {
            parameters.add(parameter);
            return this;
        }

        public InputDialogBuilder withParameters(InputParameter... parameters) {
            this.parameters.addAll(Arrays.asList(parameters));
            return this;
        }

        public InputDialogBuilder withActions(DialogActions actions) {
            this.dialogActions = actions;
            return this;
        }

        public InputDialogBuilder withCloseListener(Consumer<InputDialog.InputDialogCloseEvent> listener) {
            closeListeners.add(listener);
            return this;
        }

        /** Opens the input dialog screen. */
        public InputDialog show() {
            InputDialog dialog = screens.create(InputDialog.class, OpenMode.DIALOG);
            dialog.setup(caption, height, parameters, dialogActions, closeListeners);
            dialog.show();
            return dialog;
        }
    }
}
