/*
 * Tests the warrant editor's date check by typing commands into the console. It enters a name with
 * a random suffix and a start date one day after the end date. It commits and expects the refusal
 * message, the editor still open and nothing stored under that name. It then sets the end date
 * equal to the start date and commits again, expecting exactly one stored warrant with both dates.
 */
package ru.elroro.ecm.eademo.web.screens.securitywarrant;

import com.telsaria.cuba.core.sys.Start;

import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.SecurityWarrant;

import static org.junit.jupiter.api.Assertions.*;

/** The warrant editor's date check, driven as the typed commands drive it. */
class SecurityWarrantEditTest {

    /**
     * Looks up warrants by the test's unique name in a transaction of its own, so it sees only
     * what the editor committed.
     */
    private static List<SecurityWarrant> warrantsNamed(String name) {
        return Program.inTransaction(em -> em.createQuery(
                "select w from eademo_SecurityWarrant w where w.name = :name", SecurityWarrant.class)
                .setParameter("name", name).getResultList());
    }

    @Test
    void startAfterEndIsRefusedAndGoodDatesAreStored() {
        Start start = Program.get();
        String name = "Warrant " + UUID.randomUUID();

        start.execute("open eademo_SecurityWarrant.edit");
        start.execute("set nameField " + name);
        start.execute("set startDateField 2026-03-02");
        // The end date lies one day before the start date, which must trigger the check.
        start.execute("set endDateField 2026-03-01");
        String printed = start.execute("click windowCommitAndClose");

        assertTrue(printed.contains("Дата окончания действия доверенности раньше даты начала"), printed);
        assertTrue(start.getConsole().active() instanceof SecurityWarrantEdit);
        // The refusal happens before anything reaches the store.
        assertTrue(warrantsNamed(name).isEmpty());

        // With equal dates the commit goes through, so only an end date before the start date is
        // refused.
        start.execute("set endDateField 2026-03-02");
        printed = start.execute("click windowCommitAndClose");

        assertFalse(printed.contains("error:"), printed);
        assertFalse(start.getConsole().active() instanceof SecurityWarrantEdit);
        List<SecurityWarrant> stored = warrantsNamed(name);
        assertEquals(1, stored.size());
        assertEquals(LocalDate.of(2026, 3, 2), stored.get(0).getStartDate());
        assertEquals(LocalDate.of(2026, 3, 2), stored.get(0).getEndDate());
    }
}
