/*
 * Drives two editors through typed console commands and checks how they save. An account saved
 * without a mandatory attribute is refused on the screen and leaves no stored row. A signer type
 * whose code clashes with one already stored is refused by the database, then stored once its code
 * is changed. Codes carry random UUIDs, so repeated runs never clash with data from earlier runs.
 */
package ru.elroro.ecm.eademo.web.screens;

import com.telsaria.cuba.core.sys.Start;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Account;
import ru.elroro.ecm.eademo.entity.SignerType;

import static org.junit.jupiter.api.Assertions.*;

/** Editors saving as the platform's do: a mandatory attribute must be filled, and a refused save can be corrected. */
class EditorCommitTest {

    @Test
    void emptyMandatoryAttributeIsRequiredOnTheScreenAndNothingIsStored() {
        Start start = Program.get();
        String code = "A-" + UUID.randomUUID();
        start.execute("open eademo_Account.edit");
        start.execute("set codeField " + code);
        String printed = start.execute("click windowCommitAndClose");
        // The output must name the missing field and hold no "error:", so the refusal came from
        // screen validation rather than a failure.
        assertTrue(printed.contains("Номер счёта: a value is required"), printed);
        assertFalse(printed.contains("error:"), printed);
        start.execute("open main");
        assertTrue(Program.inTransaction(em -> em.createQuery("select a from eademo_Account a where a.code = :code", Account.class)
                .setParameter("code", code).getResultList()).isEmpty());
    }

    @Test
    void saveRefusedByTheDatabaseSucceedsOnceCorrected() {
        Start start = Program.get();
        String code = "S-" + UUID.randomUUID();
        start.execute("open eademo_SignerType.edit");
        start.execute("set nameField First");
        start.execute("set codeField " + code);
        start.execute("click windowCommitAndClose");

        start.execute("open eademo_SignerType.edit");
        start.execute("set nameField Second");
        start.execute("set codeField " + code);
        // The second editor reuses the first code, so its save is rejected with a duplicate key
        // and the editor stays open for the correction below.
        assertTrue(start.execute("click windowCommitAndClose").contains("duplicate key"));
        start.execute("set codeField " + code + "-2");
        String printed = start.execute("click windowCommitAndClose");
        assertFalse(printed.contains("error:"), printed);

        // The pattern code% matches both the original code and the one ending in "-2", and
        // ordering by code puts "First" before "Second".
        List<String> names = Program.inTransaction(em -> em.createQuery(
                "select t.name from eademo_SignerType t where t.code like :code order by t.code", String.class)
                .setParameter("code", code + "%").getResultList());
        assertEquals(List.of("First", "Second"), names);
    }
}
