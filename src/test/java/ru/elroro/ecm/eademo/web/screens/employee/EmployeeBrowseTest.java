/*
 * Checks that the employee lookup, when given a role name before it is shown, lists only employees
 * whose user has that role. Two employees are created in one transaction, one with a random role
 * and one without, and both get random names so that no other data can match.
 */
package ru.elroro.ecm.eademo.web.screens.employee;

import com.telsaria.cuba.core.sys.Start;
import com.telsaria.cuba.gui.ScreenBuilders;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Employee;

import static org.junit.jupiter.api.Assertions.*;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.*;

/** The employee lookup, opened for a role as the basket and signer screens open it. */
class EmployeeBrowseTest {

    /** An employee and its user of the name given, with the platform roles named. */
    private static void employee(com.telsaria.cuba.core.EntityManager em, String name, String... roles) {
        Employee employee = person(em, department(em), roles);
        // The employee and its user both take the given name, so the lookup's listed names can be
        // compared directly with it.
        employee.setName(name);
        employee.getUser().setName(name);
    }

    @Test
    void roleNameListsOnlyEmployeesWithTheRole() {
        Start start = Program.get();
        String roleName = "Role-" + UUID.randomUUID();
        String withRole = "With " + UUID.randomUUID();
        Program.inTransaction(em -> {
            employee(em, withRole, roleName);
            employee(em, "Without " + UUID.randomUUID());
            return null;
        });

        EmployeeBrowse browse = Program.bean(ScreenBuilders.class).lookup(Employee.class, start.getConsole().active())
                .withScreenClass(EmployeeBrowse.class)
                .build();
        // The role name is set after build() and before show().
        browse.setRoleName(roleName);
        browse.show();

        List<String> names = browse.getLookupComponent().getItems().stream().map(Employee::getName).collect(Collectors.toList());
        // Exactly one name is expected: the role is random, so only the employee created with it
        // can match.
        assertEquals(List.of(withRole), names);
        start.execute("click lookupCancelAction");
    }
}
