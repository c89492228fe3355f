/*
 * Edits one DiadocMessage and turns its documents into document packages. A package is built
 * either by hand from selected documents or in bulk by the package service's rules. Both paths
 * keep only top-level documents that have a status, and stop while any of them lacks enhanced
 * content at least as new as its last sync. New packages go into packagesDc and into each matching
 * document's packages list, all within this screen's data context. Loading the message also sets
 * which controls the current user may see or change.
 */
package ru.elroro.ecm.eademo.web.screens.diadocmessage;

import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.gui.Dialogs;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.DialogAction;
import com.telsaria.cuba.gui.components.Form;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.model.CollectionPropertyContainer;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.global.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.util.StringUtils;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocEntity;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessage;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocStatus;
import ru.elroro.ecm.eademo.service.DocPackageService;
import ru.elroro.ecm.eademo.service.diadoc.DiadocPackageAutoCreationResult;
import ru.elroro.ecm.eademo.utils.UserUtils;
import ru.elroro.ecm.eademo.web.screens.docpackagemodel.DocPackageModelEdit;

@UiController("eademo_DiadocMessage.edit")
@UiDescriptor("diadoc-message-edit.xml")
@EditedEntityContainer("diadocMessageDc")
@LoadDataBeforeShow
public class DiadocMessageEdit extends StandardEditor<DiadocMessage> {
    /**
     * Ids of the form components that are disabled for users with the SimpleUser role; the
     * item-change handler looks each one up by id, so each must name a component of the form.
     */
    private static final String[] FIELDS = {"messageIdField", "boxIdField", "statusField", "fromTitleField",
            "toTitleField", "lastSyncDateField"};

    @Inject
    private DocPackageService docPackageService;
    @Inject
    private Table<DiadocEntity> entitiesTable;
    @Inject
    private Table<DocPackageModel> packagesTable;
    @Inject
    protected Notifications notifications;
    @Inject
    private Dialogs dialogs;
    @Inject
    protected Messages messages;
    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    protected CollectionPropertyContainer<DocPackageModel> packagesDc;
    @Inject
    private Button finishManualBtn;
    @Inject
    private Button autoPackagesCreationBtn;
    @Inject
    protected UserSession userSession;
    @Inject
    protected Form form;


    /**
     * Runs when the edited message is placed in its container. The manual-finish button shows only
     * for status MANUAL. For a current or substituted user with the SimpleUser role, the listed
     * fields are disabled and automatic package creation is hidden. No code here turns them back
     * on.
     */
    @Subscribe(id = "diadocMessageDc", target = Target.DATA_CONTAINER)
    private void onDiadocMessageDcItemChange(InstanceContainer.ItemChangeEvent<DiadocMessage> event) {
        finishManualBtn.setVisible(getEditedEntity().getStatus() == DiadocStatus.MANUAL);
        if (UserUtils.hasRoles(userSession.getCurrentOrSubstitutedUser(),"SimpleUser")){
            for (String fieldId : FIELDS) {
                form.getComponentNN(fieldId).setEnabled(false);
            }
            autoPackagesCreationBtn.setVisible(false);

        }
    }

    /**
     * Opens the package editor on the selected package and does nothing when no package is
     * selected. The parent data context makes the editor's changes land in this screen's context
     * rather than being saved on their own.
     */
    @Subscribe("packagesTable.edit")
    public void onPackagesTableEdit(Action.ActionPerformedEvent event) {
        DocPackageModel packageModel = packagesTable.getSingleSelected();
        if (packageModel == null) {
            return;
        }
        DocPackageModelEdit editor = screenBuilders.editor(DocPackageModel.class, this)
                .withScreenClass(DocPackageModelEdit.class)
                .editEntity(packageModel)
                .withParentDataContext(getScreenData().getDataContext())
                .build();
        editor.show();
    }

    /**
     * Builds one package by hand from the selected documents. Only top-level documents (empty
     * parent) with a non-null status count, so a selection of only child documents warns
     * noDocsSelected.
     */
    @Subscribe("entitiesTable.createPackage")
    public void onAttachmentsTableCreatePackage(Action.ActionPerformedEvent event) {
        Set<DiadocEntity> selectedEntities = entitiesTable.getSelected();
        List<DiadocEntity> entityList = selectedEntities.stream().filter(e -> StringUtils.isEmpty(e.getParent()) && e.getStatus() != null)
                .collect(Collectors.toList());
        if (entityList.isEmpty()) {
            notifications.create()
                    .withType(Notifications.NotificationType.WARNING)
                    .withPosition(Notifications.Position.MIDDLE_CENTER)
                    .withCaption(messages.getMessage(getClass(), "noDocsSelected"))
                    .show();
            return;
        }

        // Stops when any kept document has no enhanced date, or one strictly before its last sync
        // date: synced 10:00 and enhanced 09:00 fails, while enhanced at exactly 10:00 passes.
        if (entityList.stream().anyMatch(d->d.getLastEnhancedDate()==null||d.getLastEnhancedDate().isBefore(d.getLastSyncDate()))){
            notifications.create()
                    .withType(Notifications.NotificationType.WARNING)
                    .withPosition(Notifications.Position.MIDDLE_CENTER)
                    .withCaption(messages.getMessage(getClass(), "noContentInDocs"))
                    .show();
            return;
        }

        // If any kept document already belongs to a package, the user must confirm with Yes before
        // another is made; No closes the dialog and creates nothing.
        if (entityList.stream().anyMatch(e -> e.getPackages() != null && e.getPackages().size() > 0)) {
            dialogs.createOptionDialog()
                    .withCaption(messages.getMainMessage("Dialog.attention"))
                    .withMessage(messages.getMessage(getClass(), "Dialog.packagesExists"))
                    .withActions(new DialogAction(DialogAction.Type.YES, Action.Status.PRIMARY).withHandler(e -> {
                        createPackage(entityList);
                    }), new DialogAction(DialogAction.Type.NO))
                    .show();
        } else {
            createPackage(entityList);
        }
    }

    /**
     * Leaves manual processing. A message with at least one package goes to ON_CONTROL, and one
     * with a null or empty package list goes to FINISHED; the new status is committed with the
     * screen's other changes as it closes.
     */
    public void finishManual() {
        if (getEditedEntity().getPackages() != null && getEditedEntity().getPackages().size() > 0) {
            getEditedEntity().setStatus(DiadocStatus.ON_CONTROL);
        } else {
            getEditedEntity().setStatus(DiadocStatus.FINISHED);
        }
        closeWithCommit();
    }

    /**
     * Asks the package service to build packages for the whole message by its rules. Documents are
     * filtered and checked for fresh content as in the manual path, but an empty filtered list is
     * not rejected, so the service is still called then.
     */
    public void autoPackagesCreation() {
        if (getEditedEntity().getEntities() == null) {
            return;
        }
        List<DiadocEntity> documents = getEditedEntity().getEntities().stream().filter(e -> StringUtils.isEmpty(e.getParent()) && e.getStatus() != null)
                .collect(Collectors.toList());

        if (documents.stream().anyMatch(d->d.getLastEnhancedDate()==null||d.getLastEnhancedDate().isBefore(d.getLastSyncDate()))){
            notifications.create()
                    .withType(Notifications.NotificationType.WARNING)
                    .withPosition(Notifications.Position.MIDDLE_CENTER)
                    .withCaption(messages.getMessage(getClass(), "noContentInDocs"))
                    .show();
            return;
        }

        // The result is read in a fixed order: a manual-processing verdict wins over an error
        // message, and only a result with neither is checked for created packages.
        DiadocPackageAutoCreationResult creationResult = docPackageService.createDiadocPackagesFromDiadoc(getEditedEntity());
        if (creationResult.isToManualProcess()) {
            notifications.create()
                    .withType(Notifications.NotificationType.WARNING)
                    .withPosition(Notifications.Position.MIDDLE_CENTER)
                    .withCaption(creationResult.getRuleName() + "\n" + messages.getMessage(getClass(), "toManualCreation"))
                    .show();
            return;
        } else {
            if (creationResult.getErrorMessage() != null) {
                notifications.create()
                        .withType(Notifications.NotificationType.WARNING)
                        .withPosition(Notifications.Position.MIDDLE_CENTER)
                        .withCaption(creationResult.getRuleName() + "\n" + creationResult.getErrorMessage())
                        .show();
                return;
            } else {
                if (creationResult.getCreatedPackages() != null && creationResult.getCreatedPackages().size() > 0) {
                    // New packages are shown in packagesDc and then linked by file name. Every
                    // document of the message that has files, not only the filtered ones, gains
                    // each created package holding an attachment whose file name equals one of its
                    // own.
                    packagesDc.getMutableItems().addAll(creationResult.getCreatedPackages());

                    //add packages to entities
                    getEditedEntity().getEntities().forEach(entity -> {
                        if(entity.getFiles()!=null) {
                            entity.getFiles().forEach(fileDescriptor -> {
                                creationResult.getCreatedPackages().forEach(docPackageModel -> {
                                    docPackageModel.getAttachments().forEach(packageAttachment -> {
                                        // Attachments without a file are skipped. A document with
                                        // a.pdf and b.pdf that are both in package P gets P only
                                        // once, because the contains check stops the second add.
                                        if (packageAttachment.getFile() != null && packageAttachment.getFile().getName().equals(fileDescriptor.getName())) {
                                            if (entity.getPackages() == null) {
                                                entity.setPackages(new ArrayList<>());
                                            }
                                            if (!entity.getPackages().contains(docPackageModel)) {
                                                entity.getPackages().add(docPackageModel);
                                            }
                                        }
                                    });
                                });
                            });
                        }
                    });

                    notifications.create()
                            .withType(Notifications.NotificationType.HUMANIZED)
                            .withPosition(Notifications.Position.MIDDLE_CENTER)
                            .withCaption(creationResult.getRuleName() + "\n" + messages.getMessage(getClass(), "packagesPrepared"))
                            .show();
                    return;
                } else {
                    // Reached when the service neither chose manual processing nor reported an
                    // error but created no packages, including when the package list is null.
                    notifications.create()
                            .withType(Notifications.NotificationType.WARNING)
                            .withPosition(Notifications.Position.MIDDLE_CENTER)
                            .withCaption(messages.getMessage(getClass(), "noAutoCreationPossible"))
                            .show();
                    return;
                }
            }
        }

    }

    /**
     * Has the service prepare a package from the chosen documents, then opens it in the package
     * editor, which shares this screen's data context.
     */
    private void createPackage(List<DiadocEntity> entityList) {
        DocPackageModel docPackageModel = docPackageService.prepareDocPackageFromDiadoc(entityList);

        DocPackageModelEdit editor = screenBuilders.editor(DocPackageModel.class, this)
                .withScreenClass(DocPackageModelEdit.class)
                .editEntity(docPackageModel)
                .withParentDataContext(getScreenData().getDataContext())
                .build();
        // Only a close by commit links the result: the edited package is added to packagesDc and
        // appended to each chosen document's package list, which is created first if null. Any
        // other close adds nothing.
        editor.addAfterCloseListener(packageEditorEvent -> {
            if (packageEditorEvent.getCloseAction().equals(WINDOW_COMMIT_AND_CLOSE_ACTION)) {
                DocPackageModel packageModel = editor.getEditedEntity();
                packagesDc.getMutableItems().add(packageModel);
                entityList.forEach(entity -> {
                    if (entity.getPackages() == null) {
                        entity.setPackages(new ArrayList<>());
                    }
                    entity.getPackages().add(packageModel);
                });
            }
        });
        editor.show();
    }
}
