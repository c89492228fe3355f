/*
 * Base screen for paper operations. It shares one XML layout: a barcode field, sender, receiver
 * and location pickers, a date field and a list of package attachments. Callers fill it through
 * the chaining with* methods before it is shown. On init, the overridable initFields and
 * setComponentsEnabled hooks adjust the fields, and the caption and description are read from keys
 * built from the concrete class name, such as "ArchiveReception.caption". The OK button validates
 * all window components, and only with no errors runs the saveScreenData hook and closes with the
 * commit action. Cancel and window closing both go through the unsaved-changes dialog.
 */
package ru.elroro.ecm.eademo.web.screens.paperdocuments.operations;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.TimeSource;
import com.telsaria.cuba.gui.Dialogs;
import com.telsaria.cuba.gui.Fragments;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.DateField;
import com.telsaria.cuba.gui.components.GroupBoxLayout;
import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.components.PickerField;
import com.telsaria.cuba.gui.components.SplitPanel;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.components.TextField;
import com.telsaria.cuba.gui.components.TextInputField;
import com.telsaria.cuba.gui.components.VBoxLayout;
import com.telsaria.cuba.gui.components.ValidationErrors;
import com.telsaria.cuba.gui.components.Window;
import com.telsaria.cuba.gui.model.CollectionContainer;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.ScreenValidation;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.global.UserSession;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PaperLocation;
import ru.elroro.ecm.eademo.entity.PaperStatus;
import ru.elroro.ecm.eademo.service.PaperProcessingService;
import ru.elroro.ecm.eademo.web.components.attachmentpreview.AttachmentPreviewScreen;

@UiDescriptor("paper-processing-screen.xml")
public abstract class AbstractPaperOperationScreen extends Screen {
    @Inject
    protected PickerField<PaperLocation> locationPickerField;
    @Inject
    protected VBoxLayout locationBox;
    @Inject
    protected PickerField<Employee> senderPickerField;
    @Inject
    protected PickerField<Employee> receiverPickerField;
    @Inject
    protected DateField<LocalDateTime> dateField;
    @Inject
    protected Label<String> tableCounterLabel;
    @Inject
    protected CollectionContainer<PackageAttachment> packageAttachmentsDc;
    @Inject
    protected CollectionContainer<PaperLocation> boxesDc;
    @Inject
    protected VBoxLayout boxesBox;
    @Inject
    protected Table<PaperLocation> boxesTable;
    @Inject
    protected UiComponents uiComponents;
    @Inject
    protected VBoxLayout barcodeBox;
    @Inject
    protected TextField<String> barcodeTextField;
    @Inject
    protected VBoxLayout dateBox;
    @Inject
    protected VBoxLayout receiverBox;
    @Inject
    protected VBoxLayout senderBox;
    @Inject
    protected VBoxLayout tableBox;
    @Inject
    protected VBoxLayout attachmentsBox;
    @Inject
    protected TimeSource timeSource;
    @Inject
    protected DataManager dataManager;
    @Inject
    protected Notifications notifications;
    @Inject
    protected Messages messages;
    @Inject
    protected ScreenValidation screenValidation;
    @Inject
    protected GroupBoxLayout attachmentPreview;
    @Inject
    protected Fragments fragments;
    @Inject
    protected ScreenBuilders screenBuilders;
    @Inject
    protected UserSession userSession;
    @Inject
    protected Metadata metadata;
    @Inject
    protected Dialogs dialogs;
    @Inject
    protected PaperProcessingService service;
    @Inject
    protected VBoxLayout attachmentPreviewBox;
    @Inject
    protected SplitPanel split;
    @Inject
    protected Label<String> descriptionLabel;
    protected Set<PaperStatus> possibleStatuses = new HashSet<>();
    /**
     * Employee passed in through withEmployee; it stays null until that method is called.
     */
    protected Employee employee;

    @Subscribe
    protected void onInit(InitEvent event) {
        // Both hooks run before the caption lookup. A subclass that calls super first keeps these
        // defaults and then changes only what it needs.
        initFields();
        setComponentsEnabled();
        // The key depends on the runtime class, so each concrete screen needs its own
        // "<SimpleName>.caption" and "<SimpleName>.description" entries.
        String windowCaption = messages.getMessage(getClass(), getClass().getSimpleName() + ".caption");
        getWindow().setCaption(windowCaption);
        String description = messages.getMessage(getClass(), getClass().getSimpleName() + ".description");
        descriptionLabel.setValue(description);
    }

    protected void setComponentsEnabled() {
        // Defaults: the date is shown read-only, the boxes table is hidden, and all three pickers
        // are required. The location picker is disabled, so its value is set from code such as
        // withPaperLocation rather than by the user.
        dateField.setVisible(true);
        dateField.setEditable(false);
        boxesBox.setVisible(false);
        receiverPickerField.setRequired(true);
        senderPickerField.setRequired(true);
        locationPickerField.setRequired(true);
        locationPickerField.setEnabled(false);
    }

    protected void initFields() {
        // Text-change events are sent lazily, only after input has paused for 1200 ms, instead of
        // on every keystroke.
        barcodeTextField.setTextChangeEventMode(TextInputField.TextChangeEventMode.LAZY);
        barcodeTextField.setTextChangeTimeout(1200);
    }

    @Subscribe
    private void onAfterShow(AfterShowEvent event) {
        // Focus goes to the barcode field so a scan can be taken as soon as the screen opens.
        barcodeTextField.focus();
    }

    public AbstractPaperOperationScreen withAttachmentList(List<PackageAttachment> list) {
        // Items are appended, not replaced, so two calls keep both lists. The change fires the
        // collection-change handler below, which refreshes the counter.
        packageAttachmentsDc.getMutableItems().addAll(list);
        return this;
    }

    public AbstractPaperOperationScreen withPaperLocation(PaperLocation location) {
        // Fills the location picker, which the user cannot edit because it is disabled. Each with*
        // method returns this so calls can be chained.
        locationPickerField.setValue(location);
        return this;
    }

    protected void hideSplit() {
        // Hides and disables the preview side, then locks the split at position 100 so the main
        // part keeps the whole width.
        attachmentPreviewBox.setVisible(false);
        attachmentPreviewBox.setEnabled(false);
        split.setDockable(false);
        split.setSplitPosition(100);
        split.setLocked(true);
    }

    public AbstractPaperOperationScreen withEmployee(Employee employee) {
        this.employee = employee;
        return this;
    }

    protected void showNotification(String messageKey, Notifications.NotificationType type, Object... params) {
        // The params are substituted into the localized pattern found for the concrete class under
        // messageKey. The overload below uses the message text as it is. Both show the
        // notification centred.
        notifications.create()
                .withPosition(Notifications.Position.MIDDLE_CENTER)
                .withType(type)
                .withCaption(messages.formatMessage(this.getClass(), messageKey, params))
                .show();
    }

    protected void showNotification(String messageKey, Notifications.NotificationType type) {
        notifications.create()
                .withPosition(Notifications.Position.MIDDLE_CENTER)
                .withType(type)
                .withCaption(messages.getMessage(this.getClass(), messageKey))
                .show();
    }

    @Subscribe("okBtn")
    private void onOkBtnClick(Button.ClickEvent event) {
        saveAndClose();
    }

    protected void saveAndClose() {
        // Validation covers every UI component of the window, so the required flags set in
        // setComponentsEnabled are enforced here. For example, an empty sender picker stops the
        // save and lists the errors instead.
        ValidationErrors validationErrors = validateScreen();
        if (validationErrors.isEmpty()) {
            // Subclass persistence runs before the window closes, and only when validation found
            // nothing.
            saveScreenData();
            close(WINDOW_COMMIT_AND_CLOSE_ACTION);
        } else {
            screenValidation.showValidationErrors(this, validationErrors);
        }
    }

    /**
     * Empty hook: the base screen persists nothing, and subclasses override it to commit their
     * changes.
     */
    protected void saveScreenData() {

    }

    @Subscribe("cancelBtn")
    protected void onCancelBtnClick(Button.ClickEvent event) {
        closeWithoutSave();
    }

    protected void closeWithoutSave() {
        // Only the discard answer closes the screen here, using the default close action.
        screenValidation.showUnsavedChangesDialog(this, WINDOW_CLOSE_ACTION)
                .onDiscard(this::closeWithDefaultAction);
    }

    // Closing the window always asks whether unsaved changes may be discarded
    @Subscribe(target = Target.FRAME)
    private void onBeforeClose(Window.BeforeCloseEvent event) {
        // Cancelling the close event keeps the window open until the dialog is answered.
        event.preventWindowClose();
        screenValidation.showUnsavedChangesDialog(this, WINDOW_CLOSE_ACTION)
                .onDiscard(this::closeWithDefaultAction);
    }

    protected ValidationErrors validateScreen() {
        return screenValidation.validateUiComponents(getWindow());
    }

    @Subscribe("packageAttachmentTable")
    private void onPackageAttachmentTableSelection(Table.SelectionEvent<PackageAttachment> event) {
        // Takes the first selected item, or null when the selection is empty. A null selection
        // leaves the current preview unchanged.
        PackageAttachment selected = event.getSelected().iterator().hasNext() ?
                event.getSelected().iterator().next() : null;
        if (selected != null) {
            updatePreviewFragment(selected);
        }
    }

    protected boolean compareClasses(StandardEntity entity, Class tClass) {
        // Matching is by simple class name only. A proxy or subclass with a different simple name
        // does not match, while same-named classes from different packages do.
        return tClass.getSimpleName().equals(entity.getClass().getSimpleName());
    }

    private void updatePreviewFragment(PackageAttachment packageAttachment) {
        // Each call replaces the previous preview. The group box is emptied, and a new fragment is
        // created and added before its file is set.
        attachmentPreview.removeAll();
        AttachmentPreviewScreen previewFragment = fragments.create(this, AttachmentPreviewScreen.class);
        attachmentPreview.add(previewFragment.getFragment());
        if (packageAttachment != null) {
            FileDescriptor file = packageAttachment.getFile();
            previewFragment.setFile(file);
        }
    }

    @Subscribe(id = "packageAttachmentsDc", target = Target.DATA_CONTAINER)
    private void onPackageAttachmentsDcCollectionChange(CollectionContainer.CollectionChangeEvent<PackageAttachment> event) {
        // The counter shows the localized label and the current size, for example the label
        // followed by "3" after three attachments are added. Focus then returns to the barcode
        // field so scanning can continue.
        String count = messages.getMessage(this.getClass(), "documentCount");
        tableCounterLabel.setValue(count + " " + packageAttachmentsDc.getItems().size());
        barcodeTextField.focus();
    }

    protected int countEmptyAttachments() {
        // Counts attachments that have no file or a file of size 0. For example, among five
        // attachments, one with no file and one with size 0 gives 2.
        return (int) packageAttachmentsDc.getItems()
                .stream()
                .filter(a -> a.getFile() == null || a.getFile().getSize() == 0)
                .count();
    }
}
