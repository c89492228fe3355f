package ru.elroro.ecm.eademo.web.screens.employee;

import com.telsaria.cuba.core.sys.Start;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.security.entity.Role;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.cuba.security.entity.UserRole;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;

import static org.junit.jupiter.api.Assertions.*;

/** The employee lookup, opened for a role as the basket and signer screens open it. */
class EmployeeBrowseTest {

    private static Employee employee(com.telsaria.cuba.core.EntityManager em, String name, Role role) {
        User user = new User();
        user.setLogin("u" + UUID.randomUUID());
        user.setName(name);
        em.persist(user);
        if (role != null) {
            UserRole userRole = new UserRole();
            userRole.setUser(user);
            userRole.setRole(role);
            em.persist(userRole);
        }
        Department department = new Department();
        department.setName("Accounting");
        department.setCode("D-" + UUID.randomUUID());
        em.persist(department);
        Employee employee = new Employee();
        employee.setUser(user);
        employee.setLogin(user.getLogin());
        employee.setName(name);
        EmployeeDepartment link = new EmployeeDepartment();
        link.setEmployee(employee);
        link.setDepartment(department);
        link.setMain(true);
        em.persist(link);
        employee.setDepartments(new ArrayList<>(List.of(link)));
        em.persist(employee);
        return employee;
    }

    @Test
    void roleNameListsOnlyEmployeesWithTheRole() {
        Start start = Program.get();
        String roleName = "Role-" + UUID.randomUUID();
        String withRole = "With " + UUID.randomUUID();
        Program.inTransaction(em -> {
            Role role = new Role();
            role.setName(roleName);
            em.persist(role);
            employee(em, withRole, role);
            employee(em, "Without " + UUID.randomUUID(), null);
            return null;
        });

        EmployeeBrowse browse = Program.bean(ScreenBuilders.class).lookup(Employee.class, start.getConsole().active())
                .withScreenClass(EmployeeBrowse.class)
                .build();
        browse.setRoleName(roleName);
        browse.show();

        List<String> names = browse.getLookupComponent().getItems().stream().map(Employee::getName).collect(Collectors.toList());
        assertEquals(List.of(withRole), names);
        start.execute("click lookupCancelAction");
    }
}
