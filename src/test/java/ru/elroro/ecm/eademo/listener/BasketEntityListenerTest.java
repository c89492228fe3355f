/*
 * Checks what saving a basket through DataManager does. A new basket gets a number of the form
 * basket-<yyyyMM>-<four digits> that rises by one per basket, and access rows are kept for its
 * initiator, dispatcher and working group members. Helpers create a department with fresh
 * employees, each tied to its own user, and read the access rows back as "login role" strings in a
 * separate transaction. Later saves of the detached basket are expected to replace the rows to
 * match the new people, and removing the basket is expected to drop them all.
 */
package ru.elroro.ecm.eademo.listener;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.security.entity.User;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Acl;
import ru.elroro.ecm.eademo.entity.Basket;
import ru.elroro.ecm.eademo.entity.BasketState;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.EmployeeDepartment;

import static org.junit.jupiter.api.Assertions.*;

/** The basket listener as the basket card's saves reach it: the number, and the access rows of its people. */
class BasketEntityListenerTest {

    /**
     * Creates a user and an employee with the same random login, then a main link to the
     * department. The link list is set after persisting, so the returned employee carries it. The
     * login is what the access rows are later matched by.
     */
    private static Employee employee(EntityManager em, Department department) {
        String login = "b" + UUID.randomUUID();
        User user = new User();
        user.setLogin(login);
        user.setName(login);
        em.persist(user);
        Employee employee = new Employee();
        employee.setLogin(login);
        employee.setName(login);
        employee.setUser(user);
        employee.setMainDepartment(department);
        em.persist(employee);
        EmployeeDepartment link = new EmployeeDepartment();
        link.setEmployee(employee);
        link.setDepartment(department);
        link.setMain(true);
        em.persist(link);
        employee.setDepartments(new ArrayList<>(List.of(link)));
        return employee;
    }

    /**
     * All employees share one department created in the same transaction.
     */
    private static List<Employee> employees(int count) {
        Program.get();
        return Program.inTransaction(em -> {
            Department department = new Department();
            department.setCode("D-" + UUID.randomUUID());
            department.setName("Baskets");
            em.persist(department);
            List<Employee> result = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                result.add(employee(em, department));
            }
            return result;
        });
    }

    /** The access rows of the basket as "login role". */
    private static Set<String> acl(UUID basketId) {
        return Program.inTransaction(em -> {
            // A set, so the comparison ignores order; one person holding two roles still gives two
            // entries because the role differs.
            Set<String> rows = new HashSet<>();
            em.createQuery("select a from eademo_Acl a where a.entityId = :id", Acl.class)
                    .setParameter("id", basketId).getResultList()
                    .forEach(a -> rows.add(a.getUser().getLogin() + " " + a.getRoleId()));
            return rows;
        });
    }

    /**
     * The working group is empty when no extra employees are passed; the committed basket returned
     * by DataManager carries the number and id the tests check.
     */
    private static Basket basket(Employee initiator, Employee dispatcher, Employee... workingGroup) {
        Basket basket = new Basket();
        basket.setStatus(BasketState.DRAFT);
        basket.setInitiator(initiator);
        basket.setDispatcher(dispatcher);
        basket.setWorkingGroup(new ArrayList<>(List.of(workingGroup)));
        return Program.bean(DataManager.class).commit(basket);
    }

    @Test
    void newBasketIsNumberedAndItsPeopleGetAccess() {
        List<Employee> people = employees(3);
        Employee initiator = people.get(0), dispatcher = people.get(1), member = people.get(2);

        Basket first = basket(initiator, dispatcher, member);
        // No dispatcher and no group, so only the initiator should get a row.
        Basket second = basket(initiator, null);

        String month = new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date());
        assertTrue(first.getNumber().matches("basket-" + month + "-\\d{4}"), first.getNumber());
        // Takes the digits after the last dash, so "basket-<month>-0007" gives 7 and the second
        // basket must then end in 0008.
        int firstNumber = Integer.parseInt(first.getNumber().substring(first.getNumber().lastIndexOf('-') + 1));
        assertEquals(String.format("basket-%s-%04d", month, firstNumber + 1), second.getNumber());
        // The number is read back from the store, not just from the returned object.
        assertEquals(first.getNumber(), Program.inTransaction(em -> em.find(Basket.class, first.getId()).getNumber()));

        assertEquals(Set.of(initiator.getLogin() + " BasketInitiator", dispatcher.getLogin() + " BasketDispatcher",
                member.getLogin() + " BasketWorkGroup"), acl(first.getId()));
        assertEquals(Set.of(initiator.getLogin() + " BasketInitiator"), acl(second.getId()));
    }

    /** The card saves the detached basket: the rows follow the new dispatcher and group; removal drops them. */
    @Test
    void accessRowsFollowChangesAndGoWithTheBasket() {
        List<Employee> people = employees(5);
        Employee initiator = people.get(0), dispatcher = people.get(1), stays = people.get(2), leaves = people.get(3),
                newcomer = people.get(4);
        Basket basket = basket(initiator, dispatcher, stays, leaves);

        // stays is now both dispatcher and group member, so it is expected to hold two rows;
        // dispatcher and leaves lose theirs.
        basket.setDispatcher(stays);
        basket.setWorkingGroup(new ArrayList<>(List.of(stays, newcomer)));
        Basket saved = Program.bean(DataManager.class).commit(basket);

        assertEquals(Set.of(initiator.getLogin() + " BasketInitiator", stays.getLogin() + " BasketDispatcher",
                stays.getLogin() + " BasketWorkGroup", newcomer.getLogin() + " BasketWorkGroup"), acl(basket.getId()));

        Program.bean(DataManager.class).remove(saved);
        assertEquals(Set.of(), acl(basket.getId()));
    }

    /** Clearing the dispatcher on the card saves the basket and drops the dispatcher's row. */
    @Test
    void clearingTheDispatcherDropsItsRow() {
        List<Employee> people = employees(2);
        Employee initiator = people.get(0), dispatcher = people.get(1);
        Basket basket = basket(initiator, dispatcher);

        // Committing the detached basket with a null dispatcher must remove the old dispatcher's
        // row.
        basket.setDispatcher(null);
        Program.bean(DataManager.class).commit(basket);

        assertEquals(Set.of(initiator.getLogin() + " BasketInitiator"), acl(basket.getId()));
    }
}
