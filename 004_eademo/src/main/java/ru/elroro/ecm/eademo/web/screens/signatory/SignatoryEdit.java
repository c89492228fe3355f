/*
 * Editor for a Signatory within a document package. During setup it asks the package process
 * service whether the three attribute fields may be edited, and it keeps the status field
 * read-only. Employee choices are limited to the ids that the security warrant service returns for
 * the package and the chosen signer type. Both the suggestion search and the lookup dialog use
 * those ids, and the suggestion search is rebuilt whenever signerType changes. The package model
 * is cached in a field during setup and is read later by both the search and the lookup handler.
 */
package ru.elroro.ecm.eademo.web.screens.signatory;

import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.QueryUtils;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Field;
import com.telsaria.cuba.gui.components.Form;
import com.telsaria.cuba.gui.components.LookupField;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.entity.SignerStatus;
import ru.elroro.ecm.eademo.entity.SignerType;
import ru.elroro.ecm.eademo.service.SecurityWarrantService;
import ru.elroro.ecm.eademo.service.process.DocEditableInfo;
import ru.elroro.ecm.eademo.service.process.DocPackageProcessService;
import ru.elroro.ecm.eademo.web.screens.employee.EmployeeForSignerBrowse;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_Signatory.edit")
@UiDescriptor("signatory-edit.xml")
@EditedEntityContainer("signatoryDc")
@LoadDataBeforeShow
public class SignatoryEdit extends StandardEditor<Signatory> {

    /**
     * Form component ids whose editability follows the package's attribute-edit flag; each id must
     * exist in the form, or getComponentNN fails.
     */
    private static final String[] ATTRIBUTES_FOR_EDIT = {"signerTypeField", "employeeField", "commentField"};

    @Inject
    private Form form;
    @Inject
    private LookupField<SignerStatus> statusField;
    @Inject
    private DocPackageProcessService docPackageProcessService;
    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    private SuggestionPickerField<Employee> employeeField;
    @Inject
    private SuggestionPickerField<SignerType> signerTypeField;
    @Inject
    private Metadata metadata;
    @Inject
    private SecurityWarrantService securityWarrantService;
    @Inject
    protected Notifications notifications;
    @Inject
    protected Messages messages;
    @Inject
    protected DataManager dataManager;

    /**
     * Cached from the edited entity in setupEntityToEdit; updateSearchEmployees and
     * onEmployeeSelect both pass it to the security warrant service.
     */
    protected DocPackageModel docPackageModel;

    @Override
    protected void setupEntityToEdit() {
        super.setupEntityToEdit();
        // The package model must be cached before updateSearchEmployees runs at the end of this
        // method, because that method reads the field.
        docPackageModel = getEditedEntity().getDocPackageModel();
        DocEditableInfo editableInfo = docPackageProcessService.getEditableInfo(docPackageModel);
        for (String fieldId : ATTRIBUTES_FOR_EDIT) {
            Field field = (Field) form.getComponentNN(fieldId);
            field.setEditable(editableInfo.isAttributesEditable());
        }
        // The status is read-only whatever the package state is, unlike the three fields above.
        statusField.setEditable(false);
        CommonUtils.getSearch(signerTypeField, 500,
                metadata.getClassNN(SignerType.class));
        CommonUtils.initShortcutListener(form, this);
        updateSearchEmployees();
    }


    @Subscribe(id = "signatoryDc", target = Target.DATA_CONTAINER)
    private void onSignatoryDcItemPropertyChange(InstanceContainer.ItemPropertyChangeEvent<Signatory> event) {
        // Only a change of signer type rebuilds the employee search, because the allowed employee
        // ids depend on that type.
        if ("signerType".equals(event.getProperty())) {
            updateSearchEmployees();
        }
    }

    private void updateSearchEmployees() {
        // With no signer type there is no id list to search within, so the suggestion limit is set
        // to zero and no search executor is built here.
        if (getEditedEntity().getSignerType() == null) {
            employeeField.setSuggestionsLimit(0);
            return;
        }
        // The ids are fetched once per call and captured by the executor below, so they stay fixed
        // until the signer type changes again.
        List<UUID> includedEmpIds = new ArrayList<>(
                securityWarrantService.getEmployeesForSignForPackage(
                        docPackageModel, getEditedEntity().getSignerType()));
        // The name filter is appended to the query from EmployeeForSignerBrowse, so it relies on
        // that query using the alias e.
        String query = EmployeeForSignerBrowse.getQuery(includedEmpIds) +
                " and e.name like :name";
        employeeField.setSuggestionsLimit(10);
        employeeField.setAsyncSearchDelayMs(500);
        employeeField.setSearchExecutor((searchString, searchParams)  -> {
            // escapeForLike makes percent signs and underscores in the typed text match literally;
            // typing "ann" gives the parameter "(?i)%ann%", a case-insensitive match anywhere in
            // the name.
            String pattern = QueryUtils.escapeForLike(searchString);
            LoadContext.Query lcQuery = LoadContext.createQuery(query);
            lcQuery.setParameter("name", "(?i)%" + pattern + "%");
            // includedIds is bound only when the list has entries; an empty list binds nothing.
            if(includedEmpIds.size() > 0) {
                lcQuery.setParameter("includedIds", includedEmpIds);
            }
            // Matching employees are loaded with the "edit" view and returned as the suggestions.
            return dataManager.loadList(LoadContext.create(Employee.class)
                    .setQuery(lcQuery).setView("edit"));
        });
    }


    @Subscribe("employeeField.lookup")
    private void onEmployeeSelect(Action.ActionPerformedEvent event) {
        // Without a signer type the allowed employees cannot be determined, so the user is told to
        // choose a type first and no dialog opens.
        if (getEditedEntity().getSignerType() == null) {
            notifications.create().withType(Notifications.NotificationType.HUMANIZED)
                    .withCaption(messages.getMessage(this.getClass(), "NoTypeCaption"))
                    .withDescription(messages.getMessage(this.getClass(), "NoTypeDesc")).show();
            return;
        }
        // Because the lookup is built for employeeField, the employee picked in the dialog is
        // written into that field.
        EmployeeForSignerBrowse browser = screenBuilders
                .lookup(employeeField)
                .withScreenClass(EmployeeForSignerBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .build();
        // The allowed ids are fetched again here rather than reused from the suggestion search, so
        // the dialog reflects the current signer type.
        browser.addIncluded(securityWarrantService.getEmployeesForSignForPackage(
                docPackageModel, getEditedEntity().getSignerType()));
        browser.show();
    }

}
