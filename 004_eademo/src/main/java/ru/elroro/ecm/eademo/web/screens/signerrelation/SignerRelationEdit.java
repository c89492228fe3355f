/*
 * Editor screen for a SignerRelation, whose data is loaded before the screen is shown. During init
 * it sets up suggestion search on the signer-type and employee pickers and registers keyboard
 * shortcuts for the form through CommonUtils. Employee suggestions are limited by a query to
 * employees whose user holds the "Signer" role. A checkbox switches employee entry off: ticking it
 * disables the employee picker and clears the employee. The picker's lookup action opens the
 * employee browser as a dialog with the same role name.
 */
package ru.elroro.ecm.eademo.web.screens.signerrelation;

import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Form;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.OpenMode;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.SignerRelation;
import ru.elroro.ecm.eademo.entity.SignerType;
import ru.elroro.ecm.eademo.web.screens.employee.EmployeeBrowse;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_SignerRelation.edit")
@UiDescriptor("signer-relation-edit.xml")
@EditedEntityContainer("signerRelationDc")
@LoadDataBeforeShow
public class SignerRelationEdit extends StandardEditor<SignerRelation> {
    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    private SuggestionPickerField<Employee> employeeField;
    @Inject
    private SuggestionPickerField<SignerType> signerTypeField;
    @Inject
    private Metadata metadata;
    @Inject
    private Form form;

    @Subscribe
    public void onInit(InitEvent event) {
        CommonUtils.getSearch(signerTypeField, 500,
                metadata.getClassNN(SignerType.class)
        );

        // The role name is written into the JPQL text by String.format, while the employee name
        // stays a bound parameter, so the query ends with "where ur.role.name='Signer' and e.name
        // like :name".
        String query = String.format("select e from eademo_Employee e  " +
                "join e.user.userRoles ur " +
                "   where ur.role.name='%s'" +
                "       and e.name like :name", "Signer");
        // The parameter names passed to getSearch must match the placeholders left in the query,
        // here the single ":name".
        Set<String> params = new HashSet<>();
        params.add("name");
        CommonUtils.getSearch(employeeField, 500,
                metadata.getClassNN(Employee.class), query, params
        );
        // Shortcut registration needs both the form and this screen, so it runs after the injected
        // fields are set, in init.
        CommonUtils.initShortcutListener(form, this);
    }

    @Subscribe("fillEmployeeFromPackageCheckBox")
    public void onFillEmployeeFromPackageCheckBoxValueChange(HasValue.ValueChangeEvent<Boolean> event) {
        // The picker is enabled exactly when the box is unticked.
        employeeField.setEnabled(!event.getValue());
        // Clearing the employee on tick keeps a previously chosen employee from being saved with
        // the relation. Unticking only re-enables the picker and restores no earlier value.
        if (event.getValue()) {
            getEditedEntity().setEmployee(null);
        }
    }

    @Subscribe("employeeField.lookup")
    public void onEmployeeFieldLookup(Action.ActionPerformedEvent event) {
        // The lookup is bound to employeeField so the selected employee lands in it. build()
        // returns a generic screen, which is cast so the role can be set before show().
        EmployeeBrowse browser = (EmployeeBrowse) screenBuilders.lookup(employeeField)
                .withScreenClass(EmployeeBrowse.class)
                .withOpenMode(OpenMode.DIALOG).build();
        // This uses the same role name as the suggestion query, so typed and browsed choices come
        // from the same group of employees.
        browser.setRoleName("Signer");
        browser.show();
    }
}
