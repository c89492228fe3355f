/*
 * Checks that adding an employee to a basket's working group sends one mail, even when the open
 * card is saved twice. Mail is written to a temporary directory named by a system property, and
 * the test counts the files there afterwards. Two employees are stored first. The initiator drives
 * the screens, and the member, given a unique email, is the one added.
 */
package ru.elroro.ecm.eademo.web.screens.basket;

import com.telsaria.cuba.core.sys.Start;
import com.telsaria.cuba.gui.components.Table;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.Employee;

import static org.junit.jupiter.api.Assertions.*;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.*;

/** The basket card tells a member added to the working group once, however often the open card is saved. */
class BasketEditTest {

    /**
     * JUnit gives each test a fresh empty directory, so only mail from this test is counted.
     */
    @TempDir
    Path outbox;

    @Test
    @SuppressWarnings("unchecked")
    void aMemberAddedIsToldOnceAcrossSaves() throws Exception {
        Start start = Program.get();
        Employee[] people = Program.inTransaction(em -> {
            Department department = department(em);
            Employee member = person(em, department, "BasketWorkGroup");
            member.getUser().setEmail("m" + unique() + "@example.org");
            // Index 0 is the initiator who drives the screens; index 1 is the working-group member
            // whose address is checked.
            return new Employee[]{person(em, department, "BasketInitiator", "BasketDispatcher"), member};
        });
        System.setProperty("cuba.email.outboxDir", outbox.toString());
        try {
            as(people[0], () -> {
                start.execute("open eademo_Basket.browse");
                start.execute("click basketsTable.create");
                start.execute("click workingGroupTable.add");
                Table<Employee> lookup = (Table<Employee>) start.getConsole().component("employeesTable");
                // The select command numbers rows from one, so a member at list index 2 is
                // selected as row 3.
                int row = new ArrayList<>(lookup.getItems()).indexOf(people[1]) + 1;
                start.execute("select employeesTable " + row);
                start.execute("click lookupSelectAction");
                // These two commits in a row are the repeated saves whose single notification is
                // asserted below.
                start.execute("click windowCommit");
                start.execute("click windowCommit");
                start.execute("click windowClose");
                return null;
            });
            try (Stream<Path> mails = Files.list(outbox)) {
                List<Path> sent = mails.toList();
                assertEquals(1, sent.size());
                assertTrue(Files.readString(sent.get(0)).contains("To: " + people[1].getUser().getEmail()));
            }
        } finally {
            // Clearing the property in finally keeps later tests from sending mail into this
            // test's temporary directory.
            System.clearProperty("cuba.email.outboxDir");
        }
    }
}
