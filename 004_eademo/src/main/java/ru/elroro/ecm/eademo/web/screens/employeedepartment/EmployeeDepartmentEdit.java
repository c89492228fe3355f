/*
 * Editor for an EmployeeDepartment record that pairs an employee with a department through two
 * suggestion pickers; the framework loads the edited entity before the screen is shown and binds
 * it to the employeeDepartmentDc container.
 */
package ru.elroro.ecm.eademo.web.screens.employeedepartment;

import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.gui.components.Form;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.screen.EditedEntityContainer;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.StandardEditor;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_EmployeeDepartment.edit")
@UiDescriptor("employee-department-edit.xml")
@EditedEntityContainer("employeeDepartmentDc")
@LoadDataBeforeShow
public class EmployeeDepartmentEdit extends StandardEditor<EmployeeDepartment> {
    @Inject
    private SuggestionPickerField<Employee> employeeField;
    @Inject
    private SuggestionPickerField<Department> departmentField;
    @Inject
    private Metadata metadata;
    @Inject
    private Form form;

    @Subscribe
    public void onInit(InitEvent event) {
        // Each picker is handed to CommonUtils.getSearch with the same 500 setting and the
        // non-null metaclass of the entity it picks, so Employee and Department lookups are set up
        // alike.
        CommonUtils.getSearch(employeeField, 500, metadata.getClassNN(Employee.class));
        CommonUtils.getSearch(departmentField, 500, metadata.getClassNN(Department.class));
        // Shortcut handling is attached to the whole form and tied to this editor instance.
        CommonUtils.initShortcutListener(form, this);
    }
}
