/*
 * Integration tests against the started program. Each test calls Program.get(), writes its setup
 * rows in committed transactions through Program.inTransaction, and then runs something in the
 * server: a user save, a deployer MBean command or a session creation. It then reads the outcome
 * back in a fresh transaction. Random logins and department codes keep one run's rows apart from
 * earlier ones, since nothing here removes them from the shared database. The helpers persist
 * departments, users and main-department links in the caller's transaction and leave the commit to
 * it.
 */
package ru.elroro.ecm.eademo.core;

import com.telsaria.cuba.core.entity.AppFolder;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.cuba.security.global.UserSession;
import com.telsaria.cuba.security.sys.UserSessionManager;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocRuleRecord;

import static org.junit.jupiter.api.Assertions.*;

/** The server part as the program starts it: listeners, the deployer's init, the session attributes. */
class ServerStartTest {

    /**
     * The random UUID suffix gives every call a new department code, so repeated runs never match
     * an existing department by code.
     */
    private static Department department(com.telsaria.cuba.core.EntityManager em) {
        Department department = new Department();
        department.setName("Accounting");
        department.setCode("D-" + UUID.randomUUID());
        em.persist(department);
        return department;
    }

    /** Links the employee to the department as its main one, as the employee card does. */
    private static void mainDepartment(com.telsaria.cuba.core.EntityManager em, Employee employee, Department department) {
        EmployeeDepartment link = new EmployeeDepartment();
        link.setEmployee(employee);
        link.setDepartment(department);
        link.setMain(true);
        em.persist(link);
        // Also fills the employee's own list, as a mutable ArrayList, so the in-memory employee
        // already holds its main link within this transaction, before anything reloads it.
        employee.setDepartments(new ArrayList<>(List.of(link)));
    }

    private static User user(com.telsaria.cuba.core.EntityManager em, String login) {
        User user = new User();
        user.setLogin(login);
        user.setName("Ivanov");
        em.persist(user);
        return user;
    }

    @Test
    void savingUserCopiesNameToEmployee() {
        Program.get();
        String login = "u" + UUID.randomUUID();
        // The setup commits on its own, so the rename below is a separate save of an already
        // stored user.
        UUID userId = Program.inTransaction(em -> {
            User user = user(em, login);
            Employee employee = new Employee();
            employee.setUser(user);
            employee.setLogin(login);
            employee.setName("Ivanov");
            mainDepartment(em, employee, department(em));
            em.persist(employee);
            return user.getId();
        });
        Program.inTransaction(em -> {
            // Only the user's name changes here and the employee is left untouched, so "Petrov"
            // can reach the employee only through the server's handling of the user save.
            em.find(User.class, userId).setName("Petrov");
            return null;
        });
        // Read in a third transaction, so the name comes from the database and not from an
        // instance changed above.
        String name = Program.inTransaction(em -> em.createQuery(
                "select e from eademo_Employee e where e.user.id = :id", Employee.class)
                .setParameter("id", userId).getSingleResult().getName());
        assertEquals("Petrov", name);
    }

    @Test
    void initMakesRolesFoldersAndRules() {
        Program.get();
        Program.inTransaction(em -> {
            // The admin employee is made only when none exists, so running the test again on the
            // same database does not add a second one.
            Employee admin = em.createQuery("select e from eademo_Employee e where e.login = 'admin'", Employee.class)
                    .getFirstResult();
            if (admin == null) {
                admin = new Employee();
                admin.setLogin("admin");
                admin.setUser(em.createQuery("select u from sec$User u where u.login = 'admin'", User.class).getSingleResult());
                mainDepartment(em, admin, department(em));
                em.persist(admin);
            }
            return null;
        });

        // The expected reply text for a completed init.
        assertEquals("Init completed", Program.get().execute("call eademo_ExtDeployerMBean init"));

        List<String> roles = Program.inTransaction(em -> em.createQuery(
                "select r.name from eademo_SystemUserRole r", String.class).getResultList());
        // containsAll rather than equality, so roles that already exist in the table do not fail
        // the check.
        assertTrue(roles.containsAll(List.of("Initiator", "Signer", "Accountant", "Archivist", "TaxSpecialist",
                "BusinessAdmin", "ProcessAdmin", "SecurityAdmin", "BasketReader", "BasketInitiator", "BasketDispatcher",
                "BasketWorkGroup")));
        assertFalse(Program.inTransaction(em -> em.createQuery("select f from sys$AppFolder f", AppFolder.class)
                .getResultList()).isEmpty());
        assertFalse(Program.inTransaction(em -> em.createQuery("select r from eademo_DiadocRuleRecord r", DiadocRuleRecord.class)
                .getResultList()).isEmpty());
    }

    @Test
    void setupDefaultAppFoldersMakesTheFolderTreeAnew() {
        // Running updateAppFolders first makes sure folders exist, so their ids can be collected
        // and the reset can be shown to remove every one of them.
        assertEquals("Done", Program.get().execute("call eademo_ExtDeployerMBean updateAppFolders"));
        List<UUID> before = Program.inTransaction(em -> em.createQuery("select f.id from sys$AppFolder f", UUID.class)
                .getResultList());

        assertEquals("Done", Program.get().execute("call eademo_ExtDeployerMBean setupDefaultAppFolders"));

        List<AppFolder> after = Program.inTransaction(em -> em.createQuery("select f from sys$AppFolder f", AppFolder.class)
                .getResultList());
        // After the reset there are exactly five folders, and four of them sit under the folder
        // with the name given below.
        assertEquals(5, after.size());
        // Compares ids, so a folder that the reset kept instead of making anew fails the test even
        // if its name matches.
        assertTrue(after.stream().noneMatch(f -> before.contains(f.getId())), "every old folder is removed");
        assertEquals(4, after.stream().filter(f -> f.getParent() != null && "Пакеты документов".equals(f.getParent().getName())).count());
    }

    @Test
    void sessionHoldsTheUsersDepartments() {
        Program.get();
        String login = "u" + UUID.randomUUID();
        UUID departmentId = Program.inTransaction(em -> {
            Department department = department(em);
            Employee employee = new Employee();
            employee.setUser(user(em, login));
            employee.setLogin(login);
            mainDepartment(em, employee, department);
            em.persist(employee);
            return department.getId();
        });
        // Creating the session for the new login is where the departmentIds attribute is expected
        // to be filled.
        UserSession session = Program.bean(UserSessionManager.class).createSession(login);
        List<UUID> departmentIds = session.getAttribute("departmentIds");
        // Equality with List.of also demands exactly one id, since the user has only the one main
        // link.
        assertEquals(List.of(departmentId), departmentIds);
    }
}
