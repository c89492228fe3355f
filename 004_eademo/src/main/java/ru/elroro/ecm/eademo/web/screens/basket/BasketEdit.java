/*
 * Edits a Basket. A new basket starts as a draft owned by the current user's initiator employee,
 * and its pickers search by name, code or role. Each time the basket container gets its item, the
 * process service's editable info decides which fields and table actions are enabled, and whether
 * status and export buttons are built. Attachments come from a lookup of verified package
 * attachments or from a pasted link. Both sources pass the same checks before a BasketAttachment
 * is merged into the screen's data context. The working group is compared with a snapshot after
 * each commit, and each employee who joined or left triggers a service notification.
 */
package ru.elroro.ecm.eademo.web.screens.basket;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.entity.contracts.Id;
import com.telsaria.cuba.core.global.AccessDeniedException;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.gui.Dialogs;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.Route;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.app.core.inputdialog.DialogActions;
import com.telsaria.cuba.gui.app.core.inputdialog.InputDialog;
import com.telsaria.cuba.gui.app.core.inputdialog.InputParameter;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.DialogAction;
import com.telsaria.cuba.gui.components.Field;
import com.telsaria.cuba.gui.components.Form;
import com.telsaria.cuba.gui.components.HBoxLayout;
import com.telsaria.cuba.gui.components.LinkButton;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.components.TabSheet;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.export.ByteArrayDataProvider;
import com.telsaria.cuba.gui.export.ExportDisplay;
import com.telsaria.cuba.gui.model.CollectionPropertyContainer;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.entity.PermissionType;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.cuba.security.entity.UserRole;
import com.telsaria.reports.gui.actions.EditorPrintFormAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.Basket;
import ru.elroro.ecm.eademo.entity.BasketAttachment;
import ru.elroro.ecm.eademo.entity.BasketState;
import ru.elroro.ecm.eademo.entity.Contractor;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.Tax;
import ru.elroro.ecm.eademo.service.process.BasketEditableInfo;
import ru.elroro.ecm.eademo.service.process.BasketProcessService;
import ru.elroro.ecm.eademo.web.screens.docpackagemodel.DocPackageModelEdit;
import ru.elroro.ecm.eademo.web.screens.employee.EmployeeBrowse;
import ru.elroro.ecm.eademo.web.screens.packageattachment.PackageAttachmentFTSBrowse;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;
import ru.elroro.ecm.eademo.web.utils.LinksHelper;

@UiController("eademo_Basket.edit")
@UiDescriptor("basket-edit.xml")
@EditedEntityContainer("basketDc")
@LoadDataBeforeShow
@Route("basket/edit")
public class BasketEdit extends StandardEditor<Basket> {

    /**
     * Passed to CommonUtils.initShortcutListener together with this screen during init.
     */
    @Inject
    private TabSheet tab;
    @Inject
    private SuggestionPickerField<Tax> taxTypeField;
    @Inject
    private SuggestionPickerField<Contractor> contractorField;
    @Inject
    private SuggestionPickerField<Employee> initiatorField;
    @Inject
    private SuggestionPickerField<Employee> dispatcherField;
    @Inject
    private Metadata metadata;
    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    private DataManager dataManager;
    @Inject
    private BasketProcessService basketProcessService;

    @Inject
    private Form form;

    @Inject
    private Table<BasketAttachment> attachmentsTable;

    @Inject
    private Table<Employee> workingGroupTable;

    @Inject
    private HBoxLayout editActions;

    @Inject
    private UiComponents uiComponents;

    @Inject
    private Dialogs dialogs;

    @Inject
    private Messages messages;

    @Inject
    private CollectionPropertyContainer<BasketAttachment> attachmentsDc;

    @Inject
    private Button openPackageBtn;

    @Inject
    private UserSessionSource userSessionSource;

    @Inject
    private HBoxLayout linkBox;

    @Inject
    private Notifications notifications;

    @Inject
    private ExportDisplay exportDisplay;

    @Inject
    private LinkButton downloadReport;

    /**
     * Set by initEditableInfo on each item change of basketDc. initAllowedActions and
     * initProcessButton read its flags, so it must be set before either of them runs.
     */
    private BasketEditableInfo basketEditableInfo;

    /**
     * Snapshot of the working group, taken after show and after each commit. It starts empty, so
     * if the group is null at show, every member present at the first commit is reported as added.
     */
    private List<Employee> previousWorkingGroup = new ArrayList<>();

    @Subscribe
    public void onInit(InitEvent event) {
        // The search queries and shortcuts don't depend on which basket is edited, so they are set
        // up once here.
        initUtils();
    }

    @Subscribe
    public void onInitEntity(InitEntityEvent<Basket> event) {
        // Fires for a newly created basket only.
        Basket b = event.getEntity();
        Employee initiator = basketProcessService.getInitiator();
        // With no initiator employee for the current user, the editor refuses to open by raising
        // an access-denied error for this screen.
        if (initiator == null) {
            throw new AccessDeniedException(PermissionType.SCREEN, BasketEdit.class.getName());
        }
        b.setStatus(BasketState.DRAFT);
        b.setInitiator(initiator);
        // The initiator also becomes dispatcher only if they hold the BasketDispatcher role;
        // otherwise the dispatcher stays empty.
        setupDispatcher(b, initiator);
    }

    @Subscribe(id = "basketDc", target = Target.DATA_CONTAINER)
    public void onBasketDcItemChange(InstanceContainer.ItemChangeEvent<Basket> event) {
        // Re-fetches the editable flags and reapplies enabled states whenever the container
        // receives a basket, for example after loading.
        initEditableInfo();
    }

    @Subscribe
    public void onAfterShow(AfterShowEvent event) {
        List<Employee> workingGroup = getEditedEntity().getWorkingGroup();
        if (workingGroup != null) {
            // Copies the list, so later edits to the entity's working group don't change the
            // snapshot.
            previousWorkingGroup = new ArrayList<>(workingGroup);
        }
    }

    @Subscribe
    public void onAfterCommitChanges(AfterCommitChangesEvent event) {
        List<Employee> currentWorkingGroup = getEditedEntity().getWorkingGroup();
        // Both diffs use List.contains, so they rely on Employee equality. Example: previous [A,
        // B] and current [B, C] notify A as removed and C as added, while B gets nothing.
        List<Employee> addedEmployees = currentWorkingGroup.stream()
                .filter(employee -> !previousWorkingGroup.contains(employee))
                .collect(Collectors.toList());
        List<Employee> removedEmployees = previousWorkingGroup.stream()
                .filter(employee -> !currentWorkingGroup.contains(employee))
                .collect(Collectors.toList());

        addedEmployees.forEach(employee -> notifyAddedEmployees(getEditedEntity(), employee));
        removedEmployees.forEach(employee -> notifyRemovedEmployees(getEditedEntity(), employee));
        // The saved group is what the next save of the open card compares with, so each member is told once.
        previousWorkingGroup = new ArrayList<>(currentWorkingGroup);
    }

    @Subscribe("initiatorField.lookup")
    public void onInitiatorFieldLookup(Action.ActionPerformedEvent event) {
        // Opens the employee browser as a dialog limited to one role name. The chosen employee is
        // written into the picker, and onBasketDcItemPropertyChange then reacts to the new
        // initiator.
        EmployeeBrowse browser = screenBuilders.lookup(initiatorField)
                .withScreenClass(EmployeeBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .build();
        browser.setRoleName("BasketInitiator");
        browser.show();
    }

    @Subscribe("dispatcherField.lookup")
    public void onDispatcherFieldLookup(Action.ActionPerformedEvent event) {
        // Same lookup, limited to the BasketDispatcher role. The chosen employee goes into the
        // dispatcher picker.
        EmployeeBrowse browser = screenBuilders.lookup(dispatcherField)
                .withScreenClass(EmployeeBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .build();
        browser.setRoleName("BasketDispatcher");
        browser.show();
    }

    @Subscribe("workingGroupTable.add")
    public void onWorkingGroupTableAdd(Action.ActionPerformedEvent event) {
        // Employees picked here are added to the working group table, limited to the
        // BasketWorkGroup role.
        EmployeeBrowse browser = screenBuilders.lookup(workingGroupTable)
                .withScreenClass(EmployeeBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .build();
        browser.setRoleName("BasketWorkGroup");
        browser.show();
    }

    @Subscribe("attachmentsTable.add")
    public void onAttachmentsTableAdd(Action.ActionPerformedEvent event) {
        // The select handler does not add rows directly. Each chosen attachment goes through
        // checkAttachmentInBasket, and the browser offers only VERIFIED attachments.
        PackageAttachmentFTSBrowse browser = screenBuilders.lookup(PackageAttachment.class, this)
                .withScreenClass(PackageAttachmentFTSBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .withSelectHandler(selectedAttachments ->
                        selectedAttachments.forEach(this::checkAttachmentInBasket))
                .build();
        browser.setAllowedStatus(AttachmentStatus.VERIFIED);
        browser.show();
    }

    @Subscribe("attachmentsTable.exclude")
    public void onAttachmentsTableExclude(Action.ActionPerformedEvent event) {
        BasketAttachment selected = attachmentsTable.getSingleSelected();
        String creator = selected.getAddedBy();
        List<BasketAttachment> attachments = attachmentsDc.getMutableItems();
        int index = 0;
        // Finds the selected row's position in the container list by comparing ids. If several
        // rows match, the last one wins.
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).getId() == selected.getId())
                index = i;
        }
        // An attachment with no recorded creator is only dropped from the list here, not removed
        // through DataManager.
        if (creator == null) {
            attachments.remove(index);
        } else {
            User u = userSessionSource.getUserSession().getCurrentOrSubstitutedUser();
            // A basket with no dispatcher goes straight to the creator check.
            Employee dispatcher = getEditedEntity().getDispatcher();
            // Deletion from the store is allowed to the basket's dispatcher or to the login that
            // added the attachment, comparing the current or substituted user. Anyone else gets a
            // warning, and the row stays.
            if ((dispatcher != null && u.equals(dispatcher.getUser()))
                    || u.getLogin().equals(creator)) {
                dataManager.remove(selected);
                attachments.remove(index);
            } else {
                notifications.create()
                        .withType(Notifications.NotificationType.WARNING)
                        .withCaption(messages.getMessage(getClass(), "cantDeleteAttachmentCreatedByOthers"))
                        .show();
            }
        }
    }

    @Subscribe(id = "basketDc", target = Target.DATA_CONTAINER)
    public void onBasketDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<Basket> event) {
        // Null values are ignored, so clearing the initiator leaves the dispatcher unchanged.
        if (event.getValue() == null){
            return;
        }
        String changedProperty = event.getProperty();
        if ("initiator".equals(changedProperty)) {
            // A new initiator who holds the dispatcher role replaces the dispatcher. Otherwise the
            // earlier dispatcher is kept.
            setupDispatcher(getEditedEntity(), (Employee) event.getValue());
        }
    }

    @Subscribe("attachmentsTable")
    public void onAttachmentsTableSelection(Table.SelectionEvent<PackageAttachment> event) {
        // The button is enabled while at least one row is selected. initAllowedActions starts the
        // openPackage action disabled.
        openPackageBtn.setEnabled(event.getSelected().size() > 0);
    }

    @Subscribe("attachmentsTable.addByLink")
    public void onAttachmentsTableAddByLink(Action.ActionPerformedEvent event) {
        // Asks for a required url string. Only the OK action passes it to addAttachmentByLink;
        // cancel does nothing.
        dialogs.createInputDialog(this)
                .withCaption(messages.getMessage(getClass(), "inputDirectAttachmentLink"))
                .withParameters(InputParameter.stringParameter("url").withCaption(messages.getMessage(getClass(), "directAttachmentLink"))
                        .withRequired(true))
                .withActions(DialogActions.OK_CANCEL)
                .withCloseListener(closeEvent -> {
                    if (closeEvent.getCloseAction().equals(InputDialog.INPUT_DIALOG_OK_ACTION)) {
                        addAttachmentByLink((String) closeEvent.getValue("url"));
                    }
                })
                .show();
    }

    @Subscribe("attachmentsTable.openPackage")
    public void onAttachmentsTableOpenPackage(Action.ActionPerformedEvent event) {
        PackageAttachment selectedAttachment = attachmentsTable.getSingleSelected().getAttachment();
        // Reloads the selected row's package model with the "edit" view before handing it to its
        // editor, which opens from this screen.
        DocPackageModel docPackageModel = dataManager.reload(selectedAttachment.getDocPackageModel(), "edit");
        DocPackageModelEdit editor = screenBuilders.editor(DocPackageModel.class, this)
                .editEntity(docPackageModel)
                .build();
        editor.show();
    }

    @Subscribe("downloadLink")
    public void onDownloadLinkClick(Button.ClickEvent event) {
        // The bytes come from the service without any basket argument and are offered to the user
        // as exportedAttachments.zip.
        byte[] bytes = basketProcessService.getAttachmentBytes();
        ByteArrayDataProvider dataProvider = new ByteArrayDataProvider(bytes);
        exportDisplay.show(dataProvider, "exportedAttachments.zip");
    }

    private void initUtils() {
        CommonUtils.initShortcutListener(tab, this);
        // The tax picker matches on name or code, and the contractor picker on name or inn. Each
        // parameter set lists the named parameters its query binds.
        String taxQuery = "select e from eademo_Tax e where e.name like :name or e.code like :code";
        Set<String> taxParams = new HashSet<>();
        taxParams.add("name");
        taxParams.add("code");
        CommonUtils.getSearch(taxTypeField, 500, metadata.getClassNN(Tax.class), taxQuery, taxParams);
        String contractorQuery = "select e from eademo_Contractor e where e.name like :name or e.inn like :inn";
        Set<String> contractorParams = new HashSet<>();
        contractorParams.add("name");
        contractorParams.add("inn");
        CommonUtils.getSearch(contractorField, 500, metadata.getClassNN(Contractor.class), contractorQuery, contractorParams);

        // The %s is filled by String.format with a fixed role name, so each employee picker offers
        // only holders of that role. The name is still a bound parameter, and the extra spaces
        // from concatenation are harmless in JPQL.
        String emplPlaceholder = "select e from eademo_Employee e " +
                "                 join e.user.userRoles ur " +
                "                   where ur.role.name='%s' " +
                "                       and e.name like :name";

        String initiatorQuery = String.format(emplPlaceholder, "BasketInitiator");
        String dispatcherQuery = String.format(emplPlaceholder, "BasketDispatcher");

        // One set serves both employee pickers, since both queries bind only :name.
        Set<String> params = new HashSet<>();
        params.add("name");

        CommonUtils.getSearch(initiatorField, 500, metadata.getClassNN(Employee.class), initiatorQuery, params);
        CommonUtils.getSearch(dispatcherField, 500, metadata.getClassNN(Employee.class), dispatcherQuery, params);
    }

    private void initEditableInfo() {
        // Order matters: the info must be loaded before the two calls that read its flags.
        basketEditableInfo = basketProcessService.getEditableInfo(getEditedEntity());
        initAllowedActions();
        initProcessButton();
    }

    private void initAllowedActions() {
        Collection<Component> components = form.getComponents();

        components.forEach(component -> {
            // Every form component is fetched as a Field and made editable or read-only.
            Field field = (Field) form.getComponentNN(component.getId());
            // responseDateField
            if (component.getId().equals("responseDateField") && basketEditableInfo.isExportFilesEnable()) {
                // responseDateField stays editable when export is allowed, even if other
                // attributes are locked. Example: export true and form attributes false leave only
                // this field editable.
                field.setEditable(true);
            } else {
                field.setEditable(basketEditableInfo.isFormAttributesEnable());
            }
        });

        // Working-group add and exclude follow the form-attributes flag, and the three attachment
        // actions follow the attachments flag.
        workingGroupTable.getAction("add").setEnabled(basketEditableInfo.isFormAttributesEnable());
        workingGroupTable.getAction("exclude").setEnabled(basketEditableInfo.isFormAttributesEnable());
        attachmentsTable.getAction("add").setEnabled(basketEditableInfo.isAttachmentsEnable());
        attachmentsTable.getAction("exclude").setEnabled(basketEditableInfo.isAttachmentsEnable());
        attachmentsTable.getAction("addByLink").setEnabled(basketEditableInfo.isAttachmentsEnable());
        attachmentsTable.getAction("openPackage").setEnabled(false);
    }

    private void initProcessButton() {
        BasketState status = getEditedEntity().getStatus();
        // Both buttons are created only when export is allowed, and each call adds them to
        // editActions.
        if (basketEditableInfo.isExportFilesEnable()) {
            Button processButton = uiComponents.create(Button.class);
            // DRAFT gets the "friendly" style and FINAL gets "danger"; other states get no style.
            // The caption is the message keyed by the state id.
            if (status.getId().equals("DRAFT")) {
                processButton.setStyleName("friendly");
            } else if (status.getId().equals("FINAL")) {
                processButton.setStyleName("danger");
            }
            processButton.setCaption(messages.getMessage(getClass(), status.getId()));
            processButton.addClickListener(clickEvent -> {
                // The handler uses the status captured when the button was built. Leaving FINAL
                // asks for confirmation first, while other states switch at once.
                if (status.getId().equals("FINAL")) {
                    dialogs.createOptionDialog()
                            .withCaption(messages.getMainMessage("Dialog.attention"))
                            .withMessage(messages.getMessage(getClass(), "confirmToDraft"))
                            .withActions(
                                    new DialogAction(DialogAction.Type.YES, Action.Status.PRIMARY)
                                            .withHandler(e -> {
                                                setNewStatus(status);
                                            }),
                                    new DialogAction(DialogAction.Type.NO)
                            )
                            .show();
                } else {
                    setNewStatus(status);
                }
            });

            Button exportButton = uiComponents.create(Button.class);
            exportButton.setCaption(messages.getMessage(getClass(), "export"));
            exportButton.setIcon("DOWNLOAD");
            exportButton.addClickListener(clickEvent -> exportAttachments());

            editActions.add(processButton);
            editActions.add(exportButton);
        }
    }

    private void setNewStatus(BasketState previousState) {
        Basket b = getEditedEntity();
        // DRAFT becomes FINAL, and any other state, FINAL included, becomes DRAFT.
        BasketState nextState = previousState.getId().equals("DRAFT") ? BasketState.FINAL : BasketState.DRAFT;
        b.setStatus(nextState);
        // Commits the new status with the rest of the edits and closes the editor.
        closeWithCommit();
    }

    private void exportAttachments() {
        List<PackageAttachment> packageAttachments = new ArrayList<>();
        // Collects the package attachment behind each basket row as the input for the archive.
        for (BasketAttachment item : attachmentsDc.getMutableItems()) {
            packageAttachments.add(item.getAttachment());
        }
        boolean archivePrepared = basketProcessService.prepareAttachmentsZip(getEditedEntity(), packageAttachments);
        // The link box is shown only when the service reports that the archive is ready, and
        // hidden otherwise.
        linkBox.setVisible(archivePrepared);
        // Binds the report link to an editor print-form action for this screen, created with the
        // argument "report".
        downloadReport.setAction(new EditorPrintFormAction(this, "report"));
    }

    private void addAttachmentByLink(String link) {
        UUID entityIdFromLink = LinksHelper.getEntityIdFromLink(link);
        // Two failures give the same warning: a link from which LinksHelper extracts no id, and an
        // id with no stored PackageAttachment.
        if (entityIdFromLink == null) {
            notifications.create()
                    .withType(Notifications.NotificationType.WARNING)
                    .withPosition(Notifications.Position.BOTTOM_RIGHT)
                    .withCaption(messages.getMessage(getClass(), "noAttachmentFound"))
                    .show();
        } else {
            Optional<PackageAttachment> model =
                    dataManager.load(Id.of(entityIdFromLink, PackageAttachment.class)).optional();
            if (model.isPresent()) {
                // A found attachment is reloaded with the "edit" view before the shared checks in
                // checkAttachmentInBasket.
                final PackageAttachment pa = dataManager.reload(model.get(), "edit");
                checkAttachmentInBasket(pa);
            } else {
                notifications.create()
                        .withType(Notifications.NotificationType.WARNING)
                        .withPosition(Notifications.Position.BOTTOM_RIGHT)
                        .withCaption(messages.getMessage(getClass(), "noAttachmentFound"))
                        .show();
            }
        }
    }

    private void checkAttachmentInBasket(PackageAttachment attachment) {
        FileDescriptor fileDescriptor = attachment.getFile();
        // Checks run in order. With no file, a tray message is shown and nothing is added.
        if (fileDescriptor == null){
            notifications.create()
                    .withType(Notifications.NotificationType.TRAY)
                    .withPosition(Notifications.Position.BOTTOM_RIGHT)
                    .withCaption(messages.getMessage(getClass(), "emptyAttachment"))
                    .show();
            return;
        }
        // The same attachment, matched by id, is never added twice. A tray message names its file
        // and package number instead.
        boolean isAlreadyInBasket = CommonUtils.collectionAsStream(getEditedEntity().getAttachments())
                .anyMatch(basketAttachment ->
                        basketAttachment.getAttachment().getId().equals(attachment.getId()));
        if (isAlreadyInBasket) {
            // The file is reloaded with the "_local" view so its name is available for the
            // message.
            FileDescriptor file = dataManager.reload(attachment.getFile(), "_local");
            notifications.create()
                    .withType(Notifications.NotificationType.TRAY)
                    .withPosition(Notifications.Position.BOTTOM_RIGHT)
                    .withCaption(String.format(messages.getMessage(getClass(), "attachmentAlreadyInBasket"),
                            file.getName(),
                            attachment.getDocPackageModel().getPkgNum()))
                    .show();
            return;
        }
        // A different attachment whose file the service reports as equal needs a YES in a
        // confirmation dialog before it is added. NO leaves the basket unchanged.
        boolean isFileAlreadyInBasket = basketProcessService
                .hasEqualFile(attachment, getEditedEntity().getAttachments());
        if (isFileAlreadyInBasket) {
            PackageAttachment reloaded = dataManager.reload(attachment, "fts");
            // Parts are joined with no separator, and missing ones become empty. Example: name
            // "act.pdf", number "12" and a null date give "act.pdf12".
            String fileinfo = reloaded.getFile().getName()
                    + (reloaded.getNumber() != null ? reloaded.getNumber() : "")
                    + (reloaded.getDate() != null ? reloaded.getDate().toString() : "");
            dialogs.createOptionDialog()
                    .withCaption(messages.getMainMessage("Dialog.attention"))
                    .withMessage(String.format(messages.getMessage(getClass(), "fileAlreadyInBasket"), fileinfo))
                    .withActions(
                            new DialogAction(DialogAction.Type.YES, Action.Status.PRIMARY)
                                    .withHandler(e -> addAttachmentToBasket(attachment)),
                            new DialogAction(DialogAction.Type.NO)
                    ).show();
        } else {
            addAttachmentToBasket(attachment);
        }
    }

    private void addAttachmentToBasket(PackageAttachment attachment) {
        // Reloads with the "fts" view and records the basket and the current or substituted user's
        // login. The attachment exclude action later checks against that login.
        PackageAttachment reloaded = dataManager.reload(attachment, "fts");
        BasketAttachment ba = metadata.create(BasketAttachment.class);
        ba.setAttachment(reloaded);
        ba.setBasket(getEditedEntity());
        ba.setAddedBy(userSessionSource.getUserSession().getCurrentOrSubstitutedUser().getLogin());
        attachmentsDc.getMutableItems().add(ba);
        // Merging into the data context makes the new row part of what the editor commits with the
        // basket.
        getScreenData().getDataContext().merge(ba);
    }

    private void notifyAddedEmployees(Basket basket, Employee employee) {
        final boolean addedToWorkGroup = true;
        // The true flag tells the service that the employee joined the working group.
        basketProcessService.sendNotification(basket, employee, addedToWorkGroup);
    }

    private void notifyRemovedEmployees(Basket basket, Employee employee) {
        final boolean addedToWorkGroup = false;
        // The false flag tells the service that the employee left the working group.
        basketProcessService.sendNotification(basket, employee, addedToWorkGroup);
    }

    private void setupDispatcher(Basket b, Employee e) {
        // Reloads with the "edit-with-roles" view so the employee's user roles can be read.
        Employee employee = dataManager.reload(e, "edit-with-roles");
        User user = employee.getUser();
        List<UserRole> userRoles = user.getUserRoles();
        boolean initiatorHasDispatcherRole = userRoles.stream()
                .anyMatch(userRole ->
                        userRole.getRole().getName().equals("BasketDispatcher")
                );
        // Any role named BasketDispatcher makes this employee the dispatcher. Otherwise the
        // basket's current dispatcher is left untouched.
        if (initiatorHasDispatcherRole) {
            b.setDispatcher(employee);
        }
    }
}
