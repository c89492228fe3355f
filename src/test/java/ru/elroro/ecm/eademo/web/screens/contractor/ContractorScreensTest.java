/*
 * Drives the contractor screens. The editor is filled by typed commands, and the saved row is then
 * read back from the database and looked for in the browse output. The browse screen is also
 * opened with message options, to check that each option keeps only the contractors that have the
 * matching code. For that check, three contractors are stored, each with exactly one of the
 * customer, supplier or recipient codes and a shared random mark in its name. Only those three ids
 * are compared, so other contractors in the database do not change the outcome.
 */
package ru.elroro.ecm.eademo.web.screens.contractor;

import com.telsaria.cuba.core.sys.Start;
import com.telsaria.cuba.gui.ScreenBuilders;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Contractor;

import static org.junit.jupiter.api.Assertions.*;

/** The contractor list with its message filter and the contractor editor, driven as the typed commands drive them. */
class ContractorScreensTest {

    /**
     * Each code is stored as given, so a contractor carries only the codes passed non-null.
     */
    private static UUID stored(String name, String customerCode, String supplierCode, String recipientCode) {
        return Program.inTransaction(em -> {
            Contractor contractor = new Contractor();
            contractor.setName(name);
            contractor.setCustomerCode(customerCode);
            contractor.setSupplierCode(supplierCode);
            contractor.setRecipientCode(recipientCode);
            em.persist(contractor);
            return contractor.getId();
        });
    }

    @Test
    void contractorTypedInIsStoredAndListed() {
        Start start = Program.get();
        String name = "Contractor " + UUID.randomUUID();

        start.execute("open eademo_Contractor.edit");
        start.execute("set nameField " + name);
        start.execute("set innField 7701234567");
        start.execute("click windowCommitAndClose");

        List<Contractor> stored = Program.inTransaction(em -> em.createQuery(
                "select c from eademo_Contractor c where c.name = :name", Contractor.class)
                .setParameter("name", name).getResultList());
        assertEquals(1, stored.size());
        assertEquals("7701234567", stored.get(0).getInn());
        // After commit and close, the editor must no longer be the active screen.
        assertFalse(start.getConsole().active() instanceof ContractorEdit);

        // The printed browse output must hold the new name, which shows the contractor is listed;
        // cancelling then closes the lookup.
        String printed = start.execute("open eademo_Contractor.browse");
        assertTrue(printed.contains(name), printed);
        start.execute("click lookupCancelAction");
    }

    @Test
    void messageOptionsKeepOnlyContractorsWithThatCode() {
        Start start = Program.get();
        String mark = UUID.randomUUID().toString();
        UUID customer = stored("Customer " + mark, "C1", null, null);
        UUID supplier = stored("Supplier " + mark, null, "S1", null);
        UUID recipient = stored("Recipient " + mark, null, null, "R1");
        // Each option key maps to the one contractor expected to remain: "custom" to the one with
        // the customer code, "supplier" to the supplier and "recipient" to the recipient.
        Map<String, UUID> kept = Map.of("custom", customer, "supplier", supplier, "recipient", recipient);

        for (Map.Entry<String, UUID> entry : kept.entrySet()) {
            ContractorBrowse browse = Program.bean(ScreenBuilders.class)
                    .lookup(Contractor.class, start.getConsole().active())
                    .withScreenClass(ContractorBrowse.class)
                    .withOptions(new MessageOptions(entry.getKey()))
                    .show();
            Set<UUID> listed = browse.getLookupComponent().getItems().stream()
                    .map(Contractor::getId).collect(Collectors.toSet());
            // Filtering to the three stored ids checks that exactly the expected one remains; for
            // "supplier" the result must be the supplier's id alone. The key is the assertion
            // message, so a failure names its option.
            assertEquals(Set.of(entry.getValue()), listed.stream().filter(kept::containsValue).collect(Collectors.toSet()),
                    entry.getKey());
            start.execute("click lookupCancelAction");
        }

        // Another message keeps the descriptor's query: every contractor is listed.
        ContractorBrowse browse = Program.bean(ScreenBuilders.class)
                .lookup(Contractor.class, start.getConsole().active())
                .withScreenClass(ContractorBrowse.class)
                .withOptions(new MessageOptions("currency"))
                .show();
        // containsAll is used rather than equals, because this unfiltered list holds every
        // contractor in the database, not just the three.
        assertTrue(browse.getLookupComponent().getItems().stream().map(Contractor::getId).collect(Collectors.toSet())
                .containsAll(kept.values()));
        start.execute("click lookupCancelAction");
    }
}
