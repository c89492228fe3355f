/*
 * Editor for a signer form that sets up two search-as-you-type pickers, one for an employee and
 * one for a signer type, plus a lookup dialog behind each picker. A caller may pass a list of
 * signer type ids to exclude. The before-show handler builds the signer type suggestion query from
 * that list, and the signer type lookup forwards it to its browse screen. Call setExcludedIds
 * before the screen is shown so the suggestion query sees it.
 */
package ru.elroro.ecm.eademo.web.screens.attributeassignmenttask;

import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.gui.Notifications;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.AttributeAssignmentSignerForm;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.SignerType;
import ru.elroro.ecm.eademo.web.screens.employee.EmployeeForSignerBrowse;
import ru.elroro.ecm.eademo.web.screens.signatory.SignatoryEdit;
import ru.elroro.ecm.eademo.web.screens.signertype.SignerTypeBrowse;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_AttributeAssignmentSignerForm.edit")
@UiDescriptor("attribute-assignment-signer-form-edit.xml")
@EditedEntityContainer("attributeAssignmentSignerFormDc")
@LoadDataBeforeShow
public class AttributeAssignmentSignerFormEdit extends StandardEditor<AttributeAssignmentSignerForm> {
    @Inject
    private Notifications notifications;
    @Inject
    private Messages messages;
    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    private SuggestionPickerField<Employee> employeeField;
    @Inject
    private SuggestionPickerField<SignerType> signerTypeField;
    @Inject
    private Metadata metadata;

    /**
     * Signer type ids to hide, or null when none were passed. The list is read by initSearch at
     * before-show time and again on each signer type lookup click.
     */
    private List<UUID> excludedIds;

    @Subscribe
    public void onBeforeShow(BeforeShowEvent event) {
        initSearch();
    }

    private void initSearch() {
        String signerTypeQuery = "select e from eademo_SignerType e where e.name like :name and e.id not in :excludedIds";
        Set<String> signerTypeParams = new HashSet<>();
        HashMap<String, Object> signerTypeQueryParams = new HashMap<>();
        signerTypeParams.add("name");
        // The excludedIds query parameter is added only when a list was passed in, while name is
        // listed in the separate set of parameter names handed to getSearch.
        if (excludedIds != null) {
            signerTypeQueryParams.put("excludedIds", excludedIds);
        }
        CommonUtils.getSearch(signerTypeField, 500, metadata.getClassNN(SignerType.class), signerTypeQuery, signerTypeParams, signerTypeQueryParams);

        // The appended condition begins with and, so it relies on the base query from
        // EmployeeForSignerBrowse already containing a where clause; an empty list is passed as
        // that query's argument.
        String employeeQuery = EmployeeForSignerBrowse.getQuery(Collections.EMPTY_LIST) + " and e.name like :name";
        Set<String> employeeParams = new HashSet<>();
        employeeParams.add("name");
        CommonUtils.getSearch(employeeField, 500, metadata.getClassNN(Employee.class), employeeQuery, employeeParams);

    }

    @Subscribe("employeeField.lookup")
    private void onEmployeeFieldLookup(Action.ActionPerformedEvent event) {
        // The lookup is built against employeeField and opened as a dialog, and unlike the signer
        // type lookup it receives no exclusion list.
        EmployeeForSignerBrowse browser = screenBuilders.lookup(employeeField)
                .withScreenClass(EmployeeForSignerBrowse.class)
                .withOpenMode(OpenMode.DIALOG)
                .build();
        browser.show();
    }

    private void showEmptyTypeNotification() {
        notifications.create()
                .withType(Notifications.NotificationType.HUMANIZED)
                .withCaption(messages.getMessage(SignatoryEdit.class, "NoTypeCaption"))
                .withDescription(messages.getMessage(SignatoryEdit.class, "NoTypeDesc"))
                .show();
    }


    @Subscribe("signerTypeField.lookup")
    private void onSignerTypeFieldLookup(Action.ActionPerformedEvent event) {
        SignerTypeBrowse screen = screenBuilders.lookup(signerTypeField)
                .withOpenMode(OpenMode.DIALOG)
                .withScreenClass(SignerTypeBrowse.class)
                .build();
        // The current exclusion list is handed over before show(), so it is read at click time
        // rather than at before-show time.
        screen.setExcludedIds(excludedIds);
        screen.show();
    }

    public void setExcludedIds(List<UUID> excludedIds) {
        this.excludedIds = excludedIds;
    }
}
