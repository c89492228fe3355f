/*
 * Tests that the main screen lists only the logged-in user's packages for the chosen date. The
 * test stores two draft packages on a random far-future date. One belongs to the employee tied to
 * the admin login, and the other to a newly made employee. It opens the main screen, sets the date
 * picker to that date and checks three things: the grid's package numbers, the console output and
 * the greeting line. The test expects the console session to be the admin user's, since only the
 * admin's package is to be listed.
 */
package ru.elroro.ecm.eademo.web.screens.startwindow;

import com.telsaria.cuba.core.sys.Start;
import com.telsaria.cuba.gui.components.DataGrid;
import com.telsaria.cuba.security.entity.User;

import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;

import static org.junit.jupiter.api.Assertions.*;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.*;

/** The start screen of the main window, as the program opens it after login. */
class StartWindowFragmentTest {

    /**
     * Builds a draft package but does not persist it; the caller persists it in its own
     * transaction.
     */
    private static DocPackageModel newPackage(Employee initiator, String number, LocalDate date) {
        DocPackageModel model = new DocPackageModel();
        model.setPkgNum(number);
        model.setPkgDate(date);
        model.setInitiator(initiator);
        model.setStatus(DocPackageState.DRAFT);
        return model;
    }

    @Test
    void listsThePackagesOfTheLoggedInUserForTheDate() {
        Start start = Program.get();
        // A date of its own, so that packages other tests store do not show up.
        LocalDate date = LocalDate.of(2100 + ThreadLocalRandom.current().nextInt(800), 1 + ThreadLocalRandom.current().nextInt(12),
                1 + ThreadLocalRandom.current().nextInt(28));
        String mine = "MY-" + UUID.randomUUID();
        String others = "OTHER-" + UUID.randomUUID();
        Program.inTransaction(em -> {
            // The employee tied to the admin login is reused if one exists; otherwise one is made
            // for the admin user, and getSingleResult throws if there is no such user.
            Employee admin = em.createQuery("select e from eademo_Employee e where e.user.login = 'admin'", Employee.class)
                    .getResultList().stream().findFirst().orElse(null);
            if (admin == null) {
                admin = employee(em, department(em), em.createQuery("select u from sec$User u where u.login = 'admin'", User.class)
                        .getSingleResult());
            }
            // The other employee has a package on the same date, so the grid must filter by user
            // and not only by date.
            Employee employee = person(em, department(em));
            em.persist(newPackage(admin, mine, date));
            em.persist(newPackage(employee, others, date));
            return null;
        });

        start.execute("open main");
        // LocalDate.toString prints the date as year-month-day, for example 2345-07-14, which is
        // the text the date picker command is given.
        String printed = start.execute("set datePicker " + date);

        DataGrid<DocPackageModel> myPackages = (DataGrid<DocPackageModel>) start.getConsole().component("myPackagesDg");
        List<String> numbers = myPackages.getItems().stream().map(DocPackageModel::getPkgNum).collect(Collectors.toList());
        // Exactly one number is expected: the admin's packages on other dates and the other
        // employee's package must all be left out.
        assertEquals(List.of(mine), numbers);
        assertTrue(printed.contains(mine), printed);
        assertFalse(printed.contains(others), printed);
        assertTrue(printed.contains("startGreetingLabel [label] = Здравствуйте, Administrator"), printed);
    }
}
