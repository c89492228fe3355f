/*
 * Checks that, under a thread session for a given login, the org-structure service finds that
 * user's employee and returns the ids of all departments linked to the user, main and non-main
 * alike. The test builds the user, the employee and two department links in one transaction, and
 * collects the expected ids from the links in memory. It then binds the session, calls the service
 * and unbinds the session in finally.
 */
package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.cuba.security.sys.UserSessionManager;
import com.telsaria.cuba.security.sys.UserSessionSourceImpl;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;

import static org.junit.jupiter.api.Assertions.*;

/** The org-structure queries as the screens ask them for the user at work. */
class OrgStructureServiceTest {

    /**
     * Makes a new department with a random code and links the employee to it. main marks whether
     * this is the employee's main department. It is called before the employee itself is
     * persisted, and everything commits together in the caller's transaction.
     */
    private static EmployeeDepartment link(EntityManager em, Employee employee, boolean main) {
        Department department = new Department();
        department.setName("Treasury");
        department.setCode("O-" + UUID.randomUUID());
        em.persist(department);
        EmployeeDepartment link = new EmployeeDepartment();
        link.setEmployee(employee);
        link.setDepartment(department);
        link.setMain(main);
        em.persist(link);
        return link;
    }

    @Test
    void currentEmployeeAndAllHisDepartments() {
        Program.get();
        String login = "o" + UUID.randomUUID();
        Employee employee = Program.inTransaction(em -> {
            User user = new User();
            user.setLogin(login);
            user.setName("Belov");
            em.persist(user);
            Employee created = new Employee();
            created.setUser(user);
            // One main and one non-main link. Expecting both ids shows the service does not stop
            // at the main department.
            created.setDepartments(new ArrayList<>(List.of(link(em, created, true), link(em, created, false))));
            em.persist(created);
            return created;
        });
        Set<UUID> departments = new HashSet<>();
        // The expected ids come from the links held in memory. They are compared as sets, so the
        // order the service returns them in does not matter.
        employee.getDepartments().forEach(link -> departments.add(link.getDepartment().getId()));
        OrgStructureService service = Program.get().getContext().getBean(OrgStructureService.NAME, OrgStructureService.class);

        UserSessionSourceImpl sessions = Program.bean(UserSessionSourceImpl.class);
        sessions.setThreadSession(Program.bean(UserSessionManager.class).createSession(login));
        try {
            Employee current = service.getCurrentEmployee();
            assertEquals(employee.getId(), current.getId());
            // getUserDepartmentIds is given the user taken from the returned employee, so this
            // assertion also depends on getCurrentEmployee having found the right one.
            assertEquals(departments, new HashSet<>(service.getUserDepartmentIds(current.getUser())));
        } finally {
            sessions.setThreadSession(null);
        }
    }
}
