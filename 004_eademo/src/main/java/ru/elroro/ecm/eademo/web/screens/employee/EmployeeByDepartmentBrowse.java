/*
 * Employee lookup that can be limited to one department. The caller passes the department through
 * setDepartment before the screen is shown, and BeforeShow binds its id as the loader's
 * departmentId parameter.
 */
package ru.elroro.ecm.eademo.web.screens.employee;

import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.Employee;

@UiController("eademo_EmployeeByDepartment.browse")
@UiDescriptor("employee-by-department-browse.xml")
@LookupComponent("employeesTable")
@LoadDataBeforeShow
public class EmployeeByDepartmentBrowse extends StandardLookup<Employee> {

    /**
     * Stays null unless setDepartment is called; in that case no departmentId parameter is bound.
     */
    private Department department;
    @Inject
    private CollectionLoader<Employee> employeesDl;

    public void setDepartment(Department department) {
        this.department = department;
    }

    @Subscribe
    private void onBeforeShow(BeforeShowEvent event) {
        // The parameter is set here so that it is in place for the load that @LoadDataBeforeShow
        // performs.
        if (department != null) {
            employeesDl.setParameter("departmentId", department.getId());
        }
    }
}
