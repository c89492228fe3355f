/*
 * Tests the tax list and the tax editor through typed console commands. In the first test, a
 * stored tax must appear in the list's output as "name | code", and selecting its row and clicking
 * select must hand it to the select handler and close the list. In the second, a tax typed into
 * the editor must be stored with its code on commit. In the third, a tax with no name must raise a
 * validation warning, keep the editor open and store nothing.
 */
package ru.elroro.ecm.eademo.web.screens.tax;

import com.telsaria.cuba.core.sys.Start;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Tax;

import static org.junit.jupiter.api.Assertions.*;

/** The tax list and the tax editor, driven as the typed commands drive them. */
class TaxScreensTest {

    /**
     * Queries by the test's unique name in a transaction of its own, after the editor has
     * committed.
     */
    private static List<Tax> taxesNamed(String name) {
        return Program.inTransaction(em -> em.createQuery("select t from eademo_Tax t where t.name = :name", Tax.class)
                .setParameter("name", name).getResultList());
    }

    @Test
    void storedTaxIsListedAndPicked() {
        Start start = Program.get();
        String name = "Tax " + UUID.randomUUID();
        UUID id = Program.inTransaction(em -> {
            Tax tax = new Tax();
            tax.setName(name);
            tax.setCode("01");
            em.persist(tax);
            return tax.getId();
        });

        String printed = start.execute("open eademo_Tax.browse");
        assertTrue(printed.contains(name + " | 01"), printed);

        TaxBrowse browse = (TaxBrowse) start.getConsole().active();
        List<Tax> picked = new ArrayList<>();
        // The handler collects the picked taxes into the list, so the test can see what the lookup
        // hands back.
        browse.setSelectHandler(picked::addAll);
        List<Tax> rows = new ArrayList<>(browse.getLookupComponent().getItems());
        // The row number is counted from 1. If the tax sits at index 0 of the items, the command
        // becomes "select taxesTable 1". orElseThrow fails the test if the stored tax is not among
        // the rows.
        int row = 1 + rows.indexOf(rows.stream().filter(tax -> tax.getId().equals(id)).findFirst().orElseThrow());
        start.execute("select taxesTable " + row);
        start.execute("click lookupSelectAction");

        assertEquals(1, picked.size());
        assertEquals(id, picked.get(0).getId());
        // Selecting closes the list, so another screen is active afterwards.
        assertNotSame(browse, start.getConsole().active());
    }

    @Test
    void taxTypedInIsStoredOnCommit() {
        Start start = Program.get();
        String name = "Tax " + UUID.randomUUID();

        start.execute("open eademo_Tax.edit");
        start.execute("set nameField " + name);
        start.execute("set codeField 77");
        start.execute("click windowCommitAndClose");

        List<Tax> stored = taxesNamed(name);
        assertEquals(1, stored.size());
        assertEquals("77", stored.get(0).getCode());
        assertFalse(start.getConsole().active() instanceof TaxEdit);
    }

    @Test
    void taxWithoutNameStaysInTheEditor() {
        Start start = Program.get();
        // The code is unique per run, and since this tax has no name, the code is the only way to
        // look for it afterwards.
        String code = "C-" + UUID.randomUUID();

        start.execute("open eademo_Tax.edit");
        start.execute("set codeField " + code);
        String printed = start.execute("click windowCommitAndClose");

        assertTrue(printed.contains("notification [WARNING] Validation failed"), printed);
        assertTrue(start.getConsole().active() instanceof TaxEdit);
        // Closes without committing; the check that follows confirms that nothing with this code
        // was stored.
        start.execute("click windowClose");
        assertTrue(Program.inTransaction(em -> em.createQuery("select t from eademo_Tax t where t.code = :code", Tax.class)
                .setParameter("code", code).getResultList()).isEmpty());
    }
}
