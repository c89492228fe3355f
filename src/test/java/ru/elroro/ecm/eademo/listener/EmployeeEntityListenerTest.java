/*
 * Saves employees whose user, name and department links are built in one transaction, then reads
 * them back to check what the employee listener derives on save. saveEmployee is the single entry
 * point: it creates a fresh user, one fresh department per flag and one link per department. Each
 * test either inspects the stored employee or expects the save to fail with a specific
 * IllegalStateException and leave no employee behind. Logins are random, so runs never see each
 * other's rows.
 */
package ru.elroro.ecm.eademo.listener;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.security.entity.User;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;

import static org.junit.jupiter.api.Assertions.*;

/** The employee listener as the employee card's save reaches it: user's login and name, the one main department. */
class EmployeeEntityListenerTest {

    private static Department department(EntityManager em) {
        Department department = new Department();
        department.setName("Sales");
        // The code gets a random suffix so each department made here differs from every other,
        // whatever the table already holds.
        department.setCode("E-" + UUID.randomUUID());
        em.persist(department);
        return department;
    }

    /** Saves an employee of a new user with a link to a new department for each flag; answers the employee's id. */
    private static UUID saveEmployee(String login, boolean... mainFlags) {
        return Program.inTransaction(em -> {
            User user = new User();
            user.setLogin(login);
            user.setName("Sidorov");
            em.persist(user);
            Employee employee = new Employee();
            employee.setUser(user);
            // The name is set to something other than the user's name; the first test expects
            // "Sidorov" afterwards, so the stored name is taken from the user, not from this
            // value.
            employee.setName("typed by hand");
            List<EmployeeDepartment> links = new ArrayList<>();
            for (boolean main : mainFlags) {
                EmployeeDepartment link = new EmployeeDepartment();
                link.setEmployee(employee);
                // Each link gets its own new department, so the main one can be told apart by id.
                link.setDepartment(department(em));
                link.setMain(main);
                em.persist(link);
                links.add(link);
            }
            employee.setDepartments(links);
            em.persist(employee);
            return employee.getId();
        });
    }

    private static List<Employee> employeesOf(String login) {
        return Program.inTransaction(em -> em.createQuery(
                "select e from eademo_Employee e where e.user.login = :login", Employee.class)
                .setParameter("login", login).getResultList());
    }

    @Test
    void employeeGetsUserAndMainDepartment() {
        Program.get();
        String login = "e" + UUID.randomUUID();
        // Flags false, true give two links with the second one main; that link's department is
        // expected as the employee's main department.
        UUID id = saveEmployee(login, false, true);

        Program.inTransaction(em -> {
            Employee employee = em.find(Employee.class, id);
            assertEquals(login, employee.getLogin());
            assertEquals("Sidorov", employee.getName());
            EmployeeDepartment main = employee.getDepartments().stream()
                    .filter(d -> Boolean.TRUE.equals(d.getMain())).findFirst().orElseThrow();
            assertEquals(main.getDepartment().getId(), employee.getMainDepartment().getId());
            return null;
        });
    }

    @Test
    void employeeWithoutOrWithTwoMainDepartmentsIsRefused() {
        Program.get();
        String none = "e" + UUID.randomUUID();
        assertEquals("No main department specified!",
                assertThrows(IllegalStateException.class, () -> saveEmployee(none, false)).getMessage());
        // The refused save is expected to leave no employee stored for that login.
        assertTrue(employeesOf(none).isEmpty());

        String two = "e" + UUID.randomUUID();
        assertEquals("Employee must have only one main department",
                assertThrows(IllegalStateException.class, () -> saveEmployee(two, true, true)).getMessage());
        assertTrue(employeesOf(two).isEmpty());
    }
}
