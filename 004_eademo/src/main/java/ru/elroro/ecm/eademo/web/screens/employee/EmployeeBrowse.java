/*
 * Filters the employee lookup by role: setRoleName stores a role name, and the before-show handler
 * reads it to swap the loader's query for one joined through the employee's user roles, ordered by
 * name. The role must be set before the screen is shown; with none set, the loader keeps its own
 * query.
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

import ru.elroro.ecm.eademo.entity.Employee;

/**
 * Lookup screen for employees. When a role name is given before show, only employees whose user holds
 * that role are listed.
 */
@UiController("eademo_Employee.browse")
@UiDescriptor("employee-browse.xml")
@LookupComponent("employeesTable")
@LoadDataBeforeShow
public class EmployeeBrowse extends StandardLookup<Employee> {

    @Inject
    private CollectionLoader<Employee> employeesDl;

    private String roleName;

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    @Subscribe
    private void onBeforeShow(BeforeShowEvent event) {
        if (roleName != null) {
            employeesDl.setQuery("select e from eademo_Employee e join e.user.userRoles ur " +
                    "where ur.role.name = :roleName order by e.name");
            // The role name goes in as a bound parameter, not as part of the query text.
            employeesDl.setParameter("roleName", roleName);
        }
    }
}
