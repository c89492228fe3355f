/*
 * Edit screen for one package attachment. When the attachment is placed in its container, the
 * screen asks the process service which parts are editable and applies that to the form, the
 * upload field and the buttons. It also builds the list of allowed attachment types that limits
 * both the type loader and the type lookup dialog. A file can arrive through the upload field or
 * through the replace dialog, and both paths end in afterUploadFile, which stores a SHA-1 checksum
 * and resets the status. checkCheckSum later recomputes that checksum and compares it. Barcodes
 * are checked by a validator and by a duplicate warning while typing, and before showing, the
 * editor route is bound to a clipboard on the direct-link button.
 */
package ru.elroro.ecm.eademo.web.screens.packageattachment;

import com.telsaria.bali.util.ParamsMap;
import com.telsaria.cuba.core.app.FileStorageService;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.FileStorageException;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.gui.Dialogs;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.Route;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.Screens;
import com.telsaria.cuba.gui.UrlRouting;
import com.telsaria.cuba.gui.app.core.file.FileUploadDialog;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.DialogAction;
import com.telsaria.cuba.gui.components.Field;
import com.telsaria.cuba.gui.components.FileUploadField;
import com.telsaria.cuba.gui.components.Form;
import com.telsaria.cuba.gui.components.LookupField;
import com.telsaria.cuba.gui.components.LookupPickerField;
import com.telsaria.cuba.gui.components.TextArea;
import com.telsaria.cuba.gui.components.TextField;
import com.telsaria.cuba.gui.components.TextInputField;
import com.telsaria.cuba.gui.components.ValidationException;
import com.telsaria.cuba.gui.components.Window;
import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.gui.upload.FileUploadingAPI;
import com.vaadin.jsclipboard.JSClipboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import ru.elroro.ecm.eademo.config.EaDemoConfig;
import ru.elroro.ecm.eademo.entity.ArchivingStatus;
import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.PaperDocument;
import ru.elroro.ecm.eademo.service.DocPackageService;
import ru.elroro.ecm.eademo.service.process.DocEditableInfo;
import ru.elroro.ecm.eademo.service.process.DocPackageProcessService;
import ru.elroro.ecm.eademo.utils.FileUtils;
import ru.elroro.ecm.eademo.web.screens.attachmenttype.AttachmentTypeBrowse;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@Route("attachment/edit")
@UiController("eademo_PackageAttachment.edit")
@UiDescriptor("package-attachment-edit.xml")
@EditedEntityContainer("packageAttachmentDc")
@LoadDataBeforeShow
public class PackageAttachmentEdit extends StandardEditor<PackageAttachment> {

    /**
     * Ids of form components whose editability follows the process's attributes-editable flag.
     * Each id must exist in the form, because getComponentNN fails on a missing component.
     */
    private static final String[] ATTRIBUTES_FOR_EDIT = {"typeField", "barcodeField", "hasOriginalField", "descriptionField"};

    @Inject
    private Form form;
    @Inject
    private FileUploadField fileField;
    @Inject
    private LookupField<ArchivingStatus> archivingStatusField;

    @Inject
    private LookupField<AttachmentStatus> statusField;
    @Inject
    private DocPackageProcessService docPackageProcessService;
    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    private CollectionLoader<AttachmentType> typesLc;
    @Inject
    private LookupPickerField<AttachmentType> typeField;
    @Inject
    private DataManager dataManager;
    @Inject
    private FileStorageService fileStorageService;
    @Inject
    private TextArea<String> checkSumField;

    @Inject
    protected Notifications notifications;
    @Inject
    protected Messages messages;
    @Inject
    private Dialogs dialogs;
    @Inject
    private Button replaceFileBtn;
    @Inject
    private Screens screens;
    @Inject
    private FileUploadingAPI fileUploadingAPI;
    @Inject
    private Button directLinkBtn;
    @Inject
    private UrlRouting urlRouting;
    @Inject
    private DocPackageService docPackageService;
    @Inject
    private TextField<String> barcodeField;

    @Inject
    private EaDemoConfig config;
    @Inject
    private Button diadocLinkBtn;

    @Inject
    private InstanceContainer<PaperDocument> paperDocumentDc;

    /**
     * Ids of the attachment types the package type permits, with the default types first and then
     * the other allowed types, each listed once. The list is built on item change and passed to
     * the type lookup dialog, so it stays null until the attachment is set.
     */
    private List<UUID> allowedAttachments;

    /**
     * Splits the stored link at semicolons and passes the parts as format arguments to the
     * configured template, so "a;b" fills the first two placeholders with a and b. The result
     * opens in a new browser tab; a null or empty link does nothing.
     */
    public void openDiadocLinkInNewTab() {
        String url = getEditedEntity().getDiadocLink();
        if (StringUtils.isEmpty(url)) {
            return;
        }
        String[] splitResult = url.split(";");
        url = String.format(config.getDiadocDocUrlTpl(), splitResult);
        Window window = getWindow();

        window.showWebPage(url, ParamsMap.of("target", "_blank"));
    }

    @Subscribe
    public void onInit(InitEvent event) {
        // A null value passes. Any other value must have at least 12 characters and must also pass
        // the service check, so an 11-character barcode fails without the service being asked.
        barcodeField.addValidator(value -> {
            int validMinBarcodeLength = 12;
            if (value == null)
                return;
            if (value.length() < validMinBarcodeLength || !docPackageService.checkPackageAttachmentBarcode(value)) {
                throw new ValidationException(messages.getMessage(getClass(), "barcodeInvalid"));
            }
        });
    }

    @Subscribe(id = "packageAttachmentDc", target = Target.DATA_CONTAINER)
    private void onPackageAttachmentDcItemChange(InstanceContainer.ItemChangeEvent<PackageAttachment> event) {
        // Runs each time an attachment is set into the edited container, so all editability and
        // type limits come from the attachment's current package.
        DocPackageModel docPackageModel = getEditedEntity().getDocPackageModel();
        DocEditableInfo editableInfo = docPackageProcessService.getEditableInfo(docPackageModel);

        for (String fieldId : ATTRIBUTES_FOR_EDIT) {
            Field field = (Field) form.getComponentNN(fieldId);
            field.setEditable(editableInfo.isAttributesEditable());
        }
        fileField.setEditable(editableInfo.isAttributesEditable());
        replaceFileBtn.setVisible(editableInfo.isAttributesEditable());

        statusField.setEditable(editableInfo.isAttachmentStatusEditable());
        archivingStatusField.setEditable(editableInfo.isAttachmentArchiveStatusEditable());

        // A new list is made each time, so ids from an earlier package type do not carry over.
        allowedAttachments = new ArrayList<>();
        // Reloads the package type with the "edit" view so that both of its attachment type lists
        // can be read.
        PackageType packageType = dataManager.reload(docPackageModel.getPkgType(), "edit");
        List<AttachmentType> defaultAttachmentTypes = packageType.getDefaultAttachmentTypes();
        defaultAttachmentTypes.forEach(attachmentType ->
                allowedAttachments.add(attachmentType.getId()));
        List<AttachmentType> allowedAttachmentTypes = packageType.getAllowedAttachmentTypes();
        allowedAttachmentTypes.forEach(type -> {
            UUID attachmentTypeId = type.getId();
            // The contains check keeps a type that appears in both lists only once: defaults [A,
            // B] and allowed [B, C] give [A, B, C].
            if (!allowedAttachments.contains(attachmentTypeId))
                allowedAttachments.add(attachmentTypeId);
        });
        // Limits the type loader's query to the ids collected above.
        typesLc.setParameter("includedIds", allowedAttachments);

        // Runs after the editability settings above and overrides them. An existing file can only
        // be changed through the replace button, which asks for confirmation first; with no file,
        // the replace button is hidden and the upload field is the only way in.
        if (getEditedEntity().getFile() != null) {
            fileField.setEditable(false);
        } else {
            replaceFileBtn.setVisible(false);
        }
        // An upload through the field also recomputes the checksum and resets the status, just
        // like the replace path.
        fileField.addFileUploadSucceedListener(uploadEvent -> {
            afterUploadFile();
        });

        diadocLinkBtn.setVisible(StringUtils.isNotEmpty(getEditedEntity().getDiadocLink()));

        // The paper document container stays empty when no paper record references this
        // attachment.
        loadPaper().ifPresent(paperDocumentDc::setItem);
    }

    private Optional<PaperDocument> loadPaper() {
        return dataManager
                .load(PaperDocument.class)
                .query("select e from eademo_PaperDocument e where e.packageAttachment.id = :packageAttachmentId")
                .parameter("packageAttachmentId", getEditedEntity().getId())
                .optional();
    }

    /**
     * Only shows the confirmation notification. The link text itself is placed on the clipboard
     * bound to the direct-link button in onBeforeShow.
     */
    public void copyDeepLink(Component component) {
        notifications.create()
                .withPosition(Notifications.Position.BOTTOM_RIGHT)
                .withCaption(messages.getMessage(getClass(), "linkCopied"))
                .show();
    }

    @Subscribe("typeField.lookup")
    public void onTypeFieldLookup(Action.ActionPerformedEvent event) {
        // The lookup is tied to typeField, so the chosen type goes into that field. The dialog
        // receives the allowed ids so that it offers only permitted types.
        AttachmentTypeBrowse browser = screenBuilders.lookup(typeField)
                .withScreenClass(AttachmentTypeBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .build();
        browser.setAllowedAttachments(allowedAttachments);
        browser.show();
    }

    @Subscribe("barcodeField")
    public void onBarcodeFieldTextChange(TextInputField.TextChangeEvent event) {
        // This only warns and never blocks saving. It checks the package's other attachments in
        // memory, excluding this one by id, and it checks the service lookup by barcode. A match
        // on this same attachment is ignored, and empty text returns early.
        String barcode = event.getText();
        if (barcode.isEmpty()) {
            return;
        }
        PackageAttachment loadedAttachment = docPackageService.loadPackageAttachmentByBarcode(event.getText());
        List<PackageAttachment> attachments = getEditedEntity().getDocPackageModel().getAttachments();
        Optional<PackageAttachment> currentPackageAttachment =
                CommonUtils.collectionAsStream(attachments)
                        .filter(a -> !a.getId().equals(getEditedEntity().getId()) && barcode.equals(a.getBarcode()))
                        .findAny();
        // && binds tighter than ||, so the warning shows when another attachment in the package
        // has the barcode, or when the service found an attachment with a different id.
        if (currentPackageAttachment.isPresent() || loadedAttachment != null && !loadedAttachment.getId().equals(getEditedEntity().getId())) {
            notifications.create()
                    .withType(Notifications.NotificationType.WARNING)
                    .withDescription(messages.getMessage(getClass(), "barcodeAlreadyExists"))
                    .show();
        }
    }

    /**
     * Only the YES action starts the upload dialog; NO just closes the confirmation.
     */
    public void replaceFile() {
        dialogs.createOptionDialog(Dialogs.MessageType.WARNING)
                .withCaption(messages.getMessage(getClass(), "fileReplaceCaption"))
                .withMessage(messages.getMessage(getClass(), "fileReplaceMessage"))
                .withActions(
                        new DialogAction(DialogAction.Type.YES)
                                .withHandler(e -> {
                                    uploadFile();
                                }),
                        new DialogAction(DialogAction.Type.NO)
                )
                .show();
    }

    private void uploadFile() {
        FileUploadDialog dialog = (FileUploadDialog) screens.create("fileUploadDialog",
                OpenMode.DIALOG);
        dialog.addAfterCloseListener(event -> {
            UUID fileId = dialog.getFileId();
            // A null file id means the dialog closed without an upload, so the attachment keeps
            // its current file.
            if (fileId == null) {
                return;
            }
            String fileName = dialog.getFileName();
            FileDescriptor fd = fileUploadingAPI.getFileDescriptor(fileId, fileName);

            try {
                // Moves the temporary upload into file storage. A storage failure is rethrown
                // unchecked because the close listener cannot throw a checked exception.
                fileUploadingAPI.putFileIntoStorage(fileId, fd);
            } catch (FileStorageException e) {
                throw new RuntimeException("FileStorage error", e);
            }

            // Keeps the instance returned by commit, so the attachment references the persisted
            // descriptor rather than the uncommitted one.
            fd = (FileDescriptor) dataManager.commit((Entity) fd);
            getEditedEntity().setFile(fd);
            afterUploadFile();
        });
        screens.show(dialog);
    }

    private void afterUploadFile() {
        try {

            // Reads the file back from storage and hashes its bytes. The checksum goes into the
            // field first and is then copied from the field to the entity, so both hold the same
            // value.
            byte[] file = fileStorageService.loadFile(getEditedEntity().getFile());
            checkSumField.setValue(FileUtils.getFileCheckSumBySHA1(file));
            getEditedEntity().setCheckSum(checkSumField.getValue());
            statusField.setValue(AttachmentStatus.DRAFT); // при вложении файла статус меняется на Черновик
        } catch (FileStorageException e) {
            throw new RuntimeException("File storage error", e);
        }
    }

    /**
     * Recomputes the SHA-1 of the stored file and compares it with the saved checksum, showing a
     * neutral notice on a match and a warning otherwise. With no file it does nothing, and a null
     * saved checksum always reports invalid because equals(null) is false.
     */
    public void checkCheckSum() {
        try {
            if (getEditedEntity().getFile() == null)
                return;

            byte[] file = fileStorageService.loadFile(getEditedEntity().getFile());
            String sha1Real = FileUtils.getFileCheckSumBySHA1(file);
            if (sha1Real.equals(getEditedEntity().getCheckSum())) {
                notifications.create()
                        .withType(Notifications.NotificationType.HUMANIZED)
                        .withPosition(Notifications.Position.MIDDLE_CENTER)
                        .withCaption(messages.getMessage(getClass(), "checkSumValid"))
                        .show();
            } else {
                notifications.create()
                        .withType(Notifications.NotificationType.WARNING)
                        .withPosition(Notifications.Position.MIDDLE_CENTER)
                        .withCaption(messages.getMessage(getClass(), "checkSumInvalid"))
                        .show();
            }
        } catch (FileStorageException e) {
            throw new RuntimeException("File storage error", e);
        }
    }

    @Subscribe
    private void onBeforeShow(BeforeShowEvent event) {
        // The clipboard extension is attached to the underlying Vaadin button, so clicking that
        // button copies this attachment's editor route. The route is generated here, after the
        // edited entity has been set.
        JSClipboard clipboard = new JSClipboard();
        urlRouting.getRouteGenerator().getEditorRoute(getEditedEntity());
        clipboard.setText(urlRouting.getRouteGenerator().getEditorRoute(getEditedEntity()));
        clipboard.apply(directLinkBtn.unwrap(com.vaadin.ui.Button.class));
    }

    @Subscribe
    protected void initOnEntityInit(InitEntityEvent<PackageAttachment> event) {
        // Fires for a newly created attachment, and the direct-link button is hidden for it.
        directLinkBtn.setVisible(false);
    }

    public void onFillFromPackageClick(Button.ClickEvent event) {
        // Copies the owning package's date and number onto the attachment. The fields bound to the
        // edited container then show the new values.
        PackageAttachment packageAttachment = getEditedEntity();
        DocPackageModel docPackageModel = packageAttachment.getDocPackageModel();
        packageAttachment.setDate(docPackageModel.getPkgDate());
        packageAttachment.setNumber(docPackageModel.getPkgNum());
    }
}
