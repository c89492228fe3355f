/*
 * Lookup of employees who have a role named "Signer" and have useWarrant false, plus any employees
 * whose ids the caller has added, whatever their useWarrant value. The caller adds ids before the
 * screen is shown, and BeforeShow builds the query, binds the ids if there are any, and loads.
 */
package ru.elroro.ecm.eademo.web.screens.employee;

import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.LoadDataBeforeShow;
import com.telsaria.cuba.gui.screen.LookupComponent;
import com.telsaria.cuba.gui.screen.StandardLookup;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.Employee;

@UiController("eademo_Employee.browseForSigner")
@UiDescriptor("employee-for-signer-browse.xml")
@LookupComponent("employeesTable")
@LoadDataBeforeShow
public class EmployeeForSignerBrowse extends StandardLookup<Employee> {

    @Inject
    private CollectionLoader<Employee> employeesDl;
    /**
     * Starts empty and is filled only through addIncluded. Repeated calls append to it and keep
     * duplicates.
     */
    private List<UUID> includedIds = new ArrayList<>();

    public void addIncluded(Collection<UUID> included) {
        includedIds.addAll(included);
    }

    @Subscribe
    private void onBeforeShow(BeforeShowEvent event) {
        employeesDl.setQuery(getQuery(includedIds));
        // The parameter is bound only when the list is non-empty, because only then does getQuery
        // put :includedIds into the query.
        if (includedIds.size() != 0) {
            employeesDl.setParameter("includedIds", includedIds);
        }
        employeesDl.load();
    }

    /**
     * Example: with two ids the query ends "where ur.role.name = 'Signer' and (e.useWarrant =
     * false or e.id in :includedIds)"; with none it ends "and e.useWarrant = false".
     */
    public static String getQuery(List<UUID> includedIds) {
        StringBuilder query = new StringBuilder();
        query.append("select e from eademo_Employee e join e.user.userRoles ur ")
                .append(" where ur.role.name = '")
                .append("Signer")
                .append("' and ");
        if (includedIds.size() != 0) {
            query.append("(e.useWarrant = false or e.id in :includedIds)");
        } else {
            query.append("e.useWarrant = false");
        }
        return query.toString();
    }
}
