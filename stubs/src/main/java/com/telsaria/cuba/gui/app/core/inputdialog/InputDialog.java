/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.app.core.inputdialog;

import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.components.Field;
import com.telsaria.cuba.gui.components.TextField;
import com.telsaria.cuba.gui.components.ValidationErrors;
import com.telsaria.cuba.gui.components.actions.BaseAction;
import com.telsaria.cuba.gui.screen.CloseAction;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.ScreenValidation;
import com.telsaria.cuba.gui.screen.StandardCloseAction;
import com.telsaria.cuba.gui.screen.UiController;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A dialog screen with one field per parameter (the field's id is the parameter's id) and the window
 * actions of its {@link DialogActions} ("ok", "cancel", "yes", "no"). OK and Yes check the required fields
 * first; the close listeners get the values.
 */
@UiController("dialogs_InputDialog")
public class InputDialog extends Screen {
    public static final CloseAction INPUT_DIALOG_OK_ACTION = new StandardCloseAction("inputDialogOk");
    public static final CloseAction INPUT_DIALOG_CANCEL_ACTION = new StandardCloseAction("inputDialogCancel");
    public static final CloseAction INPUT_DIALOG_YES_ACTION = new StandardCloseAction("inputDialogYes");
    public static final CloseAction INPUT_DIALOG_NO_ACTION = new StandardCloseAction("inputDialogNo");

    private final Map<String, Field> fields = new LinkedHashMap<>();

    /** Fills the window: the caption, a field per parameter, the actions; the listeners get the close. */
    @SuppressWarnings("unchecked")
    public void setup(String caption, String height, List<InputParameter> parameters, DialogActions actions,
                      List<Consumer<InputDialogCloseEvent>> closeListeners) {
        getWindow().setCaption(caption);
        if (height != null) {
            getWindow().setHeight(height);
        }
        UiComponents uiComponents = AppBeans.get(UiComponents.class);
        for (InputParameter parameter : parameters) {
            // A parameter with no field supplier always gets a TextField in this stub, whatever
            // its type; the platform instead picks the field from the parameter's type, such as a
            // check box for a boolean or a date field for a date.
            Field field = parameter.getField() != null ? parameter.getField().get() : uiComponents.create(TextField.class);
            field.setId(parameter.getId());
            field.setCaption(parameter.getCaption());
            field.setRequired(parameter.isRequired());
            if (parameter.getDefaultValue() != null) {
                field.setValue(parameter.getDefaultValue());
            }
            getWindow().add(field);
            fields.put(parameter.getId(), field);
        }
        switch (actions) {
            case OK:
                addAction("ok", "OK", INPUT_DIALOG_OK_ACTION, true);
                break;
            case OK_CANCEL:
                addAction("ok", "OK", INPUT_DIALOG_OK_ACTION, true);
                addAction("cancel", "Cancel", INPUT_DIALOG_CANCEL_ACTION, false);
                break;
            case YES_NO:
                addAction("yes", "Yes", INPUT_DIALOG_YES_ACTION, true);
                addAction("no", "No", INPUT_DIALOG_NO_ACTION, false);
                break;
            default:
                addAction("yes", "Yes", INPUT_DIALOG_YES_ACTION, true);
                addAction("no", "No", INPUT_DIALOG_NO_ACTION, false);
                addAction("cancel", "Cancel", INPUT_DIALOG_CANCEL_ACTION, false);
                break;
        }
        addAfterCloseListener(event -> {
            InputDialogCloseEvent closeEvent = new InputDialogCloseEvent(this, event.getCloseAction());
            closeListeners.forEach(listener -> listener.accept(closeEvent));
        });
    }

    private void addAction(String id, String caption, CloseAction closeAction, boolean validate) {
        BaseAction action = new BaseAction(id);
        action.setCaption(caption);
        action.addActionPerformedListener(e -> {
            if (validate) {
                ScreenValidation screenValidation = AppBeans.get(ScreenValidation.class);
                ValidationErrors errors = screenValidation.validateUiComponents(getWindow());
                if (!errors.isEmpty()) {
                    screenValidation.showValidationErrors(this, errors);
                    return;
                }
            }
            close(closeAction);
        });
        getWindow().addAction(action);
    }

    /** The value of the parameter's field. */
    @SuppressWarnings("unchecked")
    public <V> V getValue(String parameterId) {
        Field field = fields.get(parameterId);
        return field == null ? null : (V) field.getValue();
    }

    public Map<String, Object> getValues() {
        Map<String, Object> values = new LinkedHashMap<>();
        fields.forEach((id, field) -> values.put(id, field.getValue()));
        return values;
    }

    /** The close of an input dialog, with the values of its fields. */
    public static class InputDialogCloseEvent extends AfterCloseEvent {
        public InputDialogCloseEvent(InputDialog source, CloseAction closeAction) {
            super(source, closeAction);
        }

        public <V> V getValue(String parameterId) {
            return ((InputDialog) getSource()).getValue(parameterId);
        }

        public Map<String, Object> getValues() {
            return ((InputDialog) getSource()).getValues();
        }
    }
}
