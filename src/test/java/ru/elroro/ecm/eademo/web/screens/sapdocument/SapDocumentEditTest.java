/*
 * Tests the SAP document editor's status reset against one draft package. people() runs once and
 * stores a department, two employees and that package, with the first employee as its initiator.
 * Each test then stores a fresh document in the package with stored() and opens its editor inside
 * as(...) for one of the two employees. It reads the reset button and the number field from the
 * console's active screen, and after the block it reads the status back in a separate transaction.
 * stored() finds the package by draftPackage, so people() must run before any test.
 */
package ru.elroro.ecm.eademo.web.screens.sapdocument;

import com.telsaria.cuba.core.sys.Start;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.UUID;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.SapDocStatus;
import ru.elroro.ecm.eademo.entity.SapDocument;

import static org.junit.jupiter.api.Assertions.*;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.as;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.department;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.packageType;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.person;

/** The SAP document editor and its status reset, driven as the typed commands drive them. */
class SapDocumentEditTest {

    /**
     * Shared by both tests and set once in people(); as the initiator's package is the one every
     * document lands in, the two employees differ only in their role towards it.
     */
    private static Employee initiator;
    private static Employee accountant;
    /**
     * Only the package's id is kept; stored() loads the package again with em.find inside its own
     * transaction.
     */
    private static UUID draftPackage;

    @BeforeAll
    static void people() {
        Program.get();
        Program.inTransaction(em -> {
            Department department = department(em);
            initiator = person(em, department, "Initiator");
            accountant = person(em, department, "Accountant");
            DocPackageModel pkg = new DocPackageModel();
            pkg.setPkgType(packageType(em));
            pkg.setDepartment(department);
            pkg.setInitiator(initiator);
            // The package stays DRAFT; the first test expects the initiator to see the reset
            // button on a NOT_FOUND document in it.
            pkg.setStatus(DocPackageState.DRAFT);
            em.persist(pkg);
            draftPackage = pkg.getId();
            return null;
        });
    }

    private static SapDocument stored(SapDocStatus status) {
        return Program.inTransaction(em -> {
            SapDocument document = new SapDocument();
            // The random suffix gives every stored document a number of its own, across tests and
            // across runs on the same store.
            document.setSapDocNumber("SAP-" + UUID.randomUUID());
            document.setStatus(status);
            document.setDocPackageModel(em.find(DocPackageModel.class, draftPackage));
            em.persist(document);
            // The persisted entity is returned so that callers can open it in the editor and later
            // pass its id to statusOf.
            return document;
        });
    }

    private static void open(Start start, SapDocument document) {
        // The console's current screen is passed as the parent, and the assertion below expects
        // show() to make the editor the active screen.
        Program.bean(ScreenBuilders.class).editor(SapDocument.class, start.getConsole().active())
                .editEntity(document).show();
        assertTrue(start.getConsole().active() instanceof SapDocumentEdit);
    }

    private static boolean resetShown(Start start) {
        // Looked up by id in whatever screen is active, so open() must have run first.
        return start.getConsole().component("dropStatusBtn").isVisible();
    }

    private static boolean numberEditable(Start start) {
        // The cast throws ClassCastException if the component found is not an editable one.
        return ((Component.Editable) start.getConsole().component("sapDocNumberField")).isEditable();
    }

    private static SapDocStatus statusOf(UUID id) {
        // A new transaction reads what the commit wrote, not the in-memory document that the test
        // still holds.
        return Program.inTransaction(em -> em.find(SapDocument.class, id).getStatus());
    }

    @Test
    void notFoundStatusIsResetToNewAndStoredOnCommit() {
        Start start = Program.get();
        SapDocument document = stored(SapDocStatus.NOT_FOUND);
        as(initiator, () -> {
            open(start, document);
            assertTrue(resetShown(start));
            // Clicking reset hides the button. The commit must print no "error:" line, and
            // afterwards the stored status is NEW: NOT_FOUND, then reset, then commit, gives NEW.
            start.execute("click dropStatusBtn");
            assertFalse(resetShown(start));
            String printed = start.execute("click windowCommitAndClose");
            assertFalse(printed.contains("error:"), printed);
            return null;
        });
        assertEquals(SapDocStatus.NEW, statusOf(document.getId()));
    }

    @Test
    void resetIsHiddenOutsideAnEditablePackageAndSentDocumentsAreLocked() {
        Start start = Program.get();
        SapDocument notFound = stored(SapDocStatus.NOT_FOUND);
        // The accountant is not the package's initiator, so even a NOT_FOUND document offers no
        // reset and keeps its number read-only.
        as(accountant, () -> {
            open(start, notFound);
            assertFalse(resetShown(start));
            assertFalse(numberEditable(start));
            // windowClose leaves without committing, which is why both statuses are checked
            // unchanged at the end.
            start.execute("click windowClose");
            return null;
        });

        // A SENT document is locked even for the initiator of the draft package.
        SapDocument sent = stored(SapDocStatus.SENT);
        as(initiator, () -> {
            open(start, sent);
            assertFalse(resetShown(start));
            assertFalse(numberEditable(start));
            start.execute("click windowClose");
            return null;
        });
        assertEquals(SapDocStatus.NOT_FOUND, statusOf(notFound.getId()));
        assertEquals(SapDocStatus.SENT, statusOf(sent.getId()));
    }
}
