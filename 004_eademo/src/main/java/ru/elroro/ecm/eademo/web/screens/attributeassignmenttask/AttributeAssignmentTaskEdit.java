/*
 * Edits an attribute assignment task built from a set of document packages, whose package type and
 * department are derived from those packages and then drive which fields can be searched, seen and
 * edited. Init sets up searches that need no entity data, InitEntityEvent fills a new task from
 * the assignment service, and BeforeShow shows the stored result text and may seed the package
 * list from forPackages. Each change to packagesDc fills a missing type or department, reapplies
 * field options and, once both are known, sets up the searches that depend on them. Validation
 * requires packages and checks signers, and committing a draft moves it to WAIT.
 */
package ru.elroro.ecm.eademo.web.screens.attributeassignmenttask;

import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.EntityStates;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.TimeSource;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.CheckBox;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.components.LookupField;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.components.VBoxLayout;
import com.telsaria.cuba.gui.components.ValidationErrors;
import com.telsaria.cuba.gui.model.CollectionContainer;
import com.telsaria.cuba.gui.model.CollectionPropertyContainer;
import com.telsaria.cuba.gui.model.DataContext;
import com.telsaria.cuba.gui.model.InstanceLoader;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.AttributeAssignmentData;
import ru.elroro.ecm.eademo.entity.AttributeAssignmentSignerForm;
import ru.elroro.ecm.eademo.entity.AttributeAssignmentTask;
import ru.elroro.ecm.eademo.entity.AttributeAssignmentsState;
import ru.elroro.ecm.eademo.entity.Contractor;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.OperationType;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.beans.AttributeOption;
import ru.elroro.ecm.eademo.service.DocPackageService;
import ru.elroro.ecm.eademo.service.OrgStructureService;
import ru.elroro.ecm.eademo.service.SecurityWarrantService;
import ru.elroro.ecm.eademo.service.assignment.AttributeAssignmentService;
import ru.elroro.ecm.eademo.web.screens.docpackagemodel.DocPackageModelAttrAssignmentBrowse;
import ru.elroro.ecm.eademo.web.screens.employee.EmployeeByDepartmentBrowse;
import ru.elroro.ecm.eademo.web.screens.operationtype.OperationTypeBrowse;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_AttributeAssignmentTask.edit")
@UiDescriptor("attribute-assignment-task-edit.xml")
@EditedEntityContainer("attributeAssignmentTaskDc")
@LoadDataBeforeShow
public class AttributeAssignmentTaskEdit extends StandardEditor<AttributeAssignmentTask> {

    @Inject
    private SuggestionPickerField<OperationType> operationTypeField;
    @Inject
    private SuggestionPickerField<Employee> initiatorField;
    @Inject
    private SuggestionPickerField<Department> departmentField;
    @Inject
    private SuggestionPickerField<PackageType> pkgTypeField;
    @Inject
    private SuggestionPickerField<Contractor> supplierField;
    @Inject
    private SuggestionPickerField<Contractor> recipientField;
    @Inject
    private SuggestionPickerField<Contractor> customField;
    @Inject
    private SuggestionPickerField<Contractor> contractorField;
    @Inject
    private InstanceLoader<AttributeAssignmentTask> attributeAssignmentTaskDl;
    @Inject
    private VBoxLayout errorsBox;
    @Inject
    private TimeSource timeSource;
    @Inject
    private CollectionPropertyContainer<AttributeAssignmentSignerForm> signerFormsDc;
    @Inject
    private LookupField<AttributeAssignmentsState> statusField;
    @Inject
    private Label<String> errorsLabel;
    @Inject
    private Table<DocPackageModel> packagesTable;
    @Inject
    private AttributeAssignmentService assignmentService;
    @Inject
    private CollectionPropertyContainer<DocPackageModel> packagesDc;
    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    private DataManager dataManager;
    @Inject
    DocPackageService docPackageService;
    @Inject
    private Messages messages;
    @Inject
    private Table<AttributeAssignmentSignerForm> signerFormsTable;
    @Inject
    private CheckBox needAddField;
    @Inject
    private CheckBox needProcessAfter;
    @Inject
    private Button recallBtn;
    @Inject
    private Button bySampleBtn;
    @Inject
    private CheckBox needReplaceField;
    @Inject
    private OrgStructureService orgStructureService;
    @Inject
    private Metadata metadata;
    @Inject
    private SecurityWarrantService securityWarrantService;

    /**
     * A stored errors text equal to this exact string is styled "success"; any other non-null text
     * is styled "failure".
     */
    private static final String OK_MESSAGE = "Ok";

    /**
     * Supplied by the opener and read only in onBeforeShow, so it must be set before the screen is
     * shown; null means no seeding.
     */
    private Collection<DocPackageModel> forPackages;

    public void setForPackages(Collection<DocPackageModel> forPackages) {
        this.forPackages = forPackages;
    }

    @Subscribe
    public void onInit(Screen.InitEvent event) {
        // Only the fields that need no package type or department are configured here; operation
        // type and initiator searches are set up later in initRelationSearch.
        initSearch();
    }

    @Subscribe
    private void onBeforeShow(Screen.BeforeShowEvent event) {
        // A null errors text hides the whole errors box; the comparison with OK_MESSAGE is
        // case-sensitive, so "ok" would be shown as a failure.
        if (getEditedEntity().getErrors() != null) {
            errorsLabel.setValue(getEditedEntity().getErrors());
            if (getEditedEntity().getErrors().equals(OK_MESSAGE)) {
                errorsLabel.setStyleName("success");
            } else {
                errorsLabel.setStyleName("failure");
            }
        } else {
            errorsBox.setVisible(false);
        }
        // The seed is used only when the container is empty, so packages already loaded with an
        // existing task are not replaced.
        if (packagesDc.getItems().size() == 0 && forPackages != null) {
            packagesDc.setItems(forPackages);
        }
        EntityStates entityStates = getBeanLocator().get("cuba_EntityStates");
        // The sample copy is built from the edited entity, so the button stays disabled until
        // entityStates no longer reports the task as new.
        bySampleBtn.setEnabled(!entityStates.isNew(getEditedEntity()));
    }

    @Override
    protected ValidationErrors validateUiComponents() {
        // Adds two checks to the standard component validation: at least one package, and, when
        // processing afterwards is requested, a valid signer.
        ValidationErrors validationErrors = super.validateUiComponents();
        if (packagesDc.getItems().isEmpty()) {
            validationErrors.add(messages.getMessage(getClass(), "packagesEmpty"));
        }
        if (!packagesDc.getItems().isEmpty() && needProcessAfter.getValue()) {
            // Every signer form is checked only against the first package in the list, and only
            // the first failing form is reported; with three forms where the second fails, the
            // message carries the second form's employee caption.
            Optional<AttributeAssignmentSignerForm> notValidSignerOption = signerFormsDc.getItems().stream()
                    .filter(form -> !checkSignatory(packagesDc.getItems().get(0), form)).findFirst();
            notValidSignerOption.ifPresent(form -> validationErrors.add(String.format(
                    messages.getMessage(getClass(), "notValidSigner"), form.getEmployee().getCaption())));
        }
        return validationErrors;
    }

    /**
     * Requires a non-null package type and department; it is called only from the
     * collection-change handler after both are checked.
     */
    private void initRelationSearch() {
        String operationTypeQuery = "select e from eademo_OperationType e where e.name like :name and e in :list";
        Set<String> operationTypeParams = new HashSet<>();
        HashMap<String, Object> operationTypeQueryParams = new HashMap<>();
        // "name" goes into the parameter-name set, while "list" is bound in the map to the allowed
        // operation types of the package type.
        operationTypeParams.add("name");
        // Reloaded with the "edit" view so that its allowed operation types are available for the
        // :list parameter.
        PackageType packageType = dataManager.reload(getEditedEntity().getPackageType(), "edit");
        operationTypeQueryParams.put("list", packageType.getAllowedOperationTypes());
        CommonUtils.getSearch(operationTypeField, 500, metadata.getClassNN(OperationType.class), operationTypeQuery, operationTypeParams,
                operationTypeQueryParams);
        String initiatorQuery = "select e from eademo_Employee e where e.name like :name and e.departments IN (select ed from eademo_EmployeeDepartment ed where ed.department.id = :departmentId)";
        Set<String> initiatorParams = new HashSet<>();
        HashMap<String, Object> initiatorQueryParams = new HashMap<>();
        initiatorParams.add("name");
        // Restricts initiator suggestions to employees linked to the task's department through
        // eademo_EmployeeDepartment.
        initiatorQueryParams.put("departmentId", getEditedEntity().getDepartment().getId());
        CommonUtils.getSearch(initiatorField, 500, metadata.getClassNN(Employee.class), initiatorQuery, initiatorParams, initiatorQueryParams);
    }


    private void initSearch() {
        CommonUtils.getSearch(pkgTypeField, 500, metadata.getClassNN(PackageType.class));
        CommonUtils.getSearch(departmentField, 500, metadata.getClassNN(Department.class));
        // All four contractor fields share one query that matches the typed text by either name or
        // inn.
        String contractorQuery = "select e from eademo_Contractor e where e.name like :name or e.inn like :inn";
        Set<String> contractorParams = new HashSet<>();
        contractorParams.add("name");
        contractorParams.add("inn");
        CommonUtils.getSearch(contractorField, 500, metadata.getClassNN(Contractor.class), contractorQuery, contractorParams);
        CommonUtils.getSearch(supplierField, 500, metadata.getClassNN(Contractor.class), contractorQuery, contractorParams);
        CommonUtils.getSearch(recipientField, 500, metadata.getClassNN(Contractor.class), contractorQuery, contractorParams);
        CommonUtils.getSearch(customField, 500, metadata.getClassNN(Contractor.class), contractorQuery, contractorParams);
    }

    // A signer must belong to the package's department and hold a valid warrant for the signer type
    private boolean checkSignatory(DocPackageModel entity, AttributeAssignmentSignerForm form) {
        // The department check runs first, and a false result returns at once without calling the
        // warrant service.
        if (!(orgStructureService.getUserDepartmentIds(form.getEmployee().getUser()).contains(entity.getDepartment().getId()))) {
            return false;
        }
        return securityWarrantService.checkSignatory(entity, form.getEmployee(), form.getSignerType());
    }

    @Subscribe("packagesTable.add")
    private void onPackagesTableAdd(Action.ActionPerformedEvent event) {
        // The lookup is given the task's current department and package type, either of which may
        // still be null before the first package is added.
        DocPackageModelAttrAssignmentBrowse screen = screenBuilders.lookup(packagesTable)
                .withScreenClass(DocPackageModelAttrAssignmentBrowse.class).build();
        screen.setDepartment(getEditedEntity().getDepartment());
        screen.setPkgType(getEditedEntity().getPackageType());
        // Ids already in the list are excluded, so the same package cannot be picked twice.
        screen.setExcludedIds(packagesDc.getItems().stream().map(BaseUuidEntity::getId).collect(Collectors.toList()));
        screen.show();
    }

    @Subscribe(id = "packagesDc", target = Target.DATA_CONTAINER)
    private void onPackagesDcCollectionChange(CollectionContainer.CollectionChangeEvent<DocPackageModel> event) {
        AttributeAssignmentTask editedEntity = getEditedEntity();
        // Type and department are derived only while blank, so the first packages added fix them
        // and later additions do not change them; if the service returns null, the next change
        // tries again.
        if (editedEntity.getPackageType() == null) {
            editedEntity.setPackageType(assignmentService.definePackageType(packagesDc.getItems()));
            // Signer forms are cleared only when the package type is newly derived.
            signerFormsDc.getMutableItems().clear();
        }
        if (editedEntity.getDepartment() == null) {
            editedEntity.setDepartment(assignmentService.defineDepartment(packagesDc.getItems()));
        }
        // Runs on every change because the editability of the package type and department fields
        // depends on whether the package list is empty.
        applyPackageTypeAttributeOptions();
        if (getEditedEntity().getPackageType() != null && getEditedEntity().getDepartment() != null) {
            initRelationSearch();
        }
    }

    @Subscribe("packagesTable.showPackage")
    private void onPackagesTableShowPackage(Action.ActionPerformedEvent event) {
        // Uses the first selected row; when several rows are selected, only one package is opened.
        DocPackageModel selected = ((Table<DocPackageModel>) event.getComponent())
                .getSelected().iterator().next();
        screenBuilders.editor(DocPackageModel.class, this)
                .editEntity(selected)
                .withLaunchMode(OpenMode.DIALOG).build()
                .show();
    }

    @Subscribe
    private void onInitEntity(StandardEditor.InitEntityEvent<AttributeAssignmentTask> event) {
        AttributeAssignmentTask entity = event.getEntity();
        // Only the data and user of the task prepared by the service are carried over to the new
        // entity.
        AttributeAssignmentTask task = assignmentService.prepareTaskEntity(entity);
        DataContext dataContext = getScreenData().getDataContext();
        // Merging registers the data with the screen's DataContext, and the merged instance, not
        // the service's one, is stored on the entity.
        entity.setData(dataContext.merge(task.getData()));
        // The merged data gets a back-reference to the edited entity, not to the task built by
        // the service.
        entity.getData().setTask(entity);
        entity.setUser(task.getUser());
    }

    @Subscribe("signerFormsTable.create")
    private void onSignerFormsTableCreate(Action.ActionPerformedEvent event) {
        AttributeAssignmentSignerFormEdit screen = screenBuilders.editor(signerFormsTable)
                .withScreenClass(AttributeAssignmentSignerFormEdit.class)
                .newEntity()
                .withOpenMode(OpenMode.DIALOG)
                .build();
        // The form editor receives the signer type ids already used by the existing forms of this
        // task.
        screen.setExcludedIds(signerFormsDc.getItems().stream().map(form -> form.getSignerType().getId())
                .collect(Collectors.toList()));
        screen.show();
    }

    @Subscribe("signerFormsTable.edit")
    private void onSignerFormsTableEdit(Action.ActionPerformedEvent event) {
        AttributeAssignmentSignerFormEdit screen = screenBuilders.editor(signerFormsTable)
                .withScreenClass(AttributeAssignmentSignerFormEdit.class)
                .editEntity(signerFormsTable.getSingleSelected())
                .withOpenMode(OpenMode.DIALOG)
                .build();
        // The excluded ids are built the same way as for creation, so they also include the signer
        // type of the form being edited.
        screen.setExcludedIds(signerFormsDc.getItems().stream().map(form -> form.getSignerType().getId())
                .collect(Collectors.toList()));
        screen.show();
    }


    @Subscribe("operationTypeField.lookup")
    public void onOperationTypeFieldLookup(Action.ActionPerformedEvent event) {
        OperationTypeBrowse browse = screenBuilders.lookup(operationTypeField)
                .withScreenClass(OperationTypeBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .build();
        // The package type is reloaded on each lookup so the browse screen is limited to the ids
        // of the currently allowed operation types.
        PackageType packageType = dataManager.reload(getEditedEntity().getPackageType(), "edit");
        List<OperationType> operationTypes = packageType.getAllowedOperationTypes();
        List<UUID> allowedOperationTypes = new ArrayList<>();
        operationTypes.forEach(type -> allowedOperationTypes.add(type.getId()));
        browse.setAllowedOperations(allowedOperationTypes);
        browse.show();
    }

    @Subscribe("initiatorField.lookup")
    private void onInitiatorFieldLookup(Action.ActionPerformedEvent event) {
        EmployeeByDepartmentBrowse browse = screenBuilders.lookup(initiatorField)
                .withScreenClass(EmployeeByDepartmentBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .build();
        // The browse screen is limited to the task's department, matching the department filter of
        // the initiator search.
        browse.setDepartment(getEditedEntity().getDepartment());
        browse.show();
    }

    @Subscribe("bySampleBtn")
    private void onBySampleBtnClick(Button.ClickEvent event) {
        // The copy comes from the assignment service and opens in a new tab, leaving this editor
        // and its entity as they are.
        screenBuilders.editor(AttributeAssignmentTask.class, this)
                .editEntity(assignmentService.createCopyFrom(getEditedEntity()))
                .withLaunchMode(OpenMode.NEW_TAB).build().show();
    }

    @Subscribe("recallBtn")
    private void onRecallBtnClick(Button.ClickEvent event) {
        HashSet<AttributeAssignmentTask> set = new HashSet<>();
        set.add(getEditedEntity());
        // The service takes a set, so the single edited task is wrapped in a one-element set.
        assignmentService.recallTasks(set);
        // Reloading replaces the screen's item with the stored state, so the status and the recall
        // button state follow the server result.
        attributeAssignmentTaskDl.load();
    }

    @Subscribe
    private void onBeforeCommitChanges(StandardEditor.BeforeCommitChangesEvent event) {
        // The status is read from the field, so a task still in DRAFT is moved to WAIT with a
        // change time on each commit, while tasks in any other status keep theirs.
        if (AttributeAssignmentsState.DRAFT.equals(statusField.getValue())) {
            getEditedEntity().setStatus(AttributeAssignmentsState.WAIT);
            getEditedEntity().setLastStatusChange(timeSource.now().toLocalDateTime());
        }
    }

    // Shows and enables fields according to the package type options and the task status
    private void applyPackageTypeAttributeOptions() {
        // Options arrive as name and visibility pairs for the current package type; the edit rules
        // below also depend on the task status.
        List<AttributeOption> options = docPackageService.getAttributeOptions(getEditedEntity().getPackageType());
        boolean isDraft = AttributeAssignmentsState.DRAFT.equals(getEditedEntity().getStatus());
        options.forEach(option -> {
            // A hidden field is also made read-only, and a visible one is editable only in DRAFT;
            // for example, a visible option on a WAIT task shows the field as read-only.
            Consumer<Component.Editable> applyOption = component -> {
                component.setEditable(option.isVisible() && isDraft);
                component.setVisible(option.isVisible());
            };
            // Names with no matching field are ignored, and fields that receive no option keep
            // their earlier state.
            switch (option.getName()) {
                case "operationType":
                    applyOption.accept(operationTypeField);
                    break;
                case "initiator":
                    applyOption.accept(initiatorField);
                    break;
                case "contractor":
                    applyOption.accept(contractorField);
                    break;
                case "supplier":
                    applyOption.accept(supplierField);
                    break;
                case "recipient":
                    applyOption.accept(recipientField);
                    break;
                case "custom":
                    applyOption.accept(customField);
                    break;
                default:
                    break;
            }
        });
        boolean isPackagesTableEmpty = packagesDc.getItems().isEmpty();
        boolean isTypeFilled = getEditedEntity().getPackageType() != null;
        boolean isDepartmentFilled = getEditedEntity().getDepartment() != null;
        // Package type and department can only be chosen by hand while no packages are present,
        // since otherwise they are derived from the packages.
        pkgTypeField.setEditable(isDraft && isPackagesTableEmpty);
        departmentField.setEditable(isDraft && isPackagesTableEmpty);
        // These calls run after the option loop and override it, so an operation type field marked
        // visible stays read-only until a package type is known.
        initiatorField.setEditable(isDepartmentFilled && isDraft);
        operationTypeField.setEditable(isTypeFilled && isDraft);
        signerFormsTable.setEditable(isDraft && isTypeFilled);
        signerFormsTable.getActions().forEach(action -> action.setEnabled(isDraft && isTypeFilled));
        packagesTable.setEditable(isDraft);
        // In DRAFT every package action follows the draft flag except showPackage, which is
        // re-enabled right after so that packages can be opened in any status.
        packagesTable.getActions().forEach(action -> {
            if (!action.getId().equals("showPackage")) {
                action.setEnabled(isDraft);
            }
        });
        packagesTable.getAction("showPackage").setEnabled(true);
        // Recall is offered only for tasks in WAIT, the status a draft receives on commit.
        recallBtn.setEnabled(AttributeAssignmentsState.WAIT.equals(getEditedEntity().getStatus()));
        needAddField.setEditable(isDraft);
        needProcessAfter.setEditable(isDraft);
        needReplaceField.setEditable(isDraft);
    }

}
