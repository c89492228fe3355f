/*
 * Drives the package screens through the console's typed commands and checks what each action
 * persists. people() creates the department, package type and employees once into static fields
 * that every test reads, so it must run before any test. Each test stores its own package with
 * stored(), opens a list or card inside as(...) for one employee, and works it with execute()
 * strings. It then reloads the package with load() and asserts on its status, signatories,
 * attachments or history. Where a command names a table row, the row number is taken from the item
 * order of the table read back from the console.
 */
package ru.elroro.ecm.eademo.web.screens.docpackagemodel;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.sys.Start;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.ComponentContainer;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.security.entity.EntityLogItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.entity.SignerStatus;
import ru.elroro.ecm.eademo.entity.SignerType;
import ru.elroro.ecm.eademo.entity.TaxControlStatus;
import ru.elroro.ecm.eademo.entity.beans.AttributeOption;
import ru.elroro.ecm.eademo.service.DocPackageService;

import static org.junit.jupiter.api.Assertions.*;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.*;

/** The sign list's bulk sign and the package card's transition buttons, driven as the typed commands drive them. */
class DocPackageModelScreensTest {

    /**
     * Fixture records created once in people() and shared by all tests; the tests read them and
     * never reassign them.
     */
    private static Department department;
    private static PackageType type;
    private static AttachmentType attachmentType;
    private static SignerType signerType;
    private static Employee initiator;
    private static Employee accountant;
    private static Employee signer;
    /**
     * A second employee built like signer, so that a package can carry a signatory who is not the
     * one acting.
     */
    private static Employee otherSigner;

    @BeforeAll
    static void people() {
        // Obtains the running program before the first transaction is opened; its return value is
        // not needed here.
        Program.get();
        Program.inTransaction(em -> {
            department = department(em);
            type = packageType(em);
            // As the package-type editor stores it: with the attribute options the card lays out, the
            // operation type optional so that the card saves without one.
            List<AttributeOption> options = new ArrayList<>(Program.bean(DocPackageService.class).getDefaultAttributeOptions());
            options.stream().filter(o -> o.getName().equals("operationType")).forEach(o -> o.setRequired(false));
            type.setAttributeOptions(options);
            attachmentType = attachmentType(em);
            signerType = signerType(em);
            initiator = person(em, department, "Initiator");
            accountant = person(em, department, "Accountant");
            signer = person(em, department, "Signer");
            otherSigner = person(em, department, "Signer");
            // inTransaction expects a result, and null is returned because the block only fills
            // the static fields.
            return null;
        });
    }

    /** A stored package with one verified file and an unsigned latest signatory for each employee given. */
    private static UUID stored(DocPackageState state, Employee... signers) {
        return Program.inTransaction(em -> {
            DocPackageModel pkg = new DocPackageModel();
            pkg.setPkgType(type);
            pkg.setDepartment(department);
            pkg.setInitiator(initiator);
            pkg.setStatus(state);
            em.persist(pkg);
            PackageAttachment attachment = new PackageAttachment();
            attachment.setDocPackageModel(pkg);
            attachment.setType(attachmentType);
            // The unique() suffix makes the file bytes differ between calls, so no two stored
            // packages share identical content.
            attachment.setFile(file(em, "scan.pdf", ("scan " + unique()).getBytes(StandardCharsets.UTF_8)));
            attachment.setStatus(AttachmentStatus.VERIFIED);
            em.persist(attachment);
            // Both sides of the link are set: the attachment points at the package, and the
            // package's list holds the attachment.
            pkg.getAttachments().add(attachment);
            // A fresh signatory list is set; when no employees are passed, as in the draft, review
            // and verified tests, it stays empty.
            pkg.setSignatories(new ArrayList<>());
            for (Employee employee : signers) {
                pkg.getSignatories().add(signatory(em, pkg, employee));
            }
            // Only the id leaves the transaction; tests call load() whenever they need the
            // package's current state.
            return pkg.getId();
        });
    }

    /**
     * Persists one signatory of the shared signerType for the employee, marked latest and
     * UNSIGNED, which is the state that bulk signing is expected to turn into SIGNED.
     */
    private static Signatory signatory(EntityManager em, DocPackageModel pkg, Employee employee) {
        Signatory signatory = new Signatory();
        signatory.setDocPackageModel(pkg);
        signatory.setSignerType(signerType);
        signatory.setLatest(true);
        signatory.setEmployee(employee);
        signatory.setStatus(SignerStatus.UNSIGNED);
        em.persist(signatory);
        return signatory;
    }

    @Test
    @SuppressWarnings("unchecked")
    void bulkSignSignsTheSelectedAndMovesOnThoseAllSigned() {
        // alone has the acting signer as its only signatory, while shared also waits for
        // otherSigner, so signing shared alone must not complete it.
        UUID alone = stored(DocPackageState.SIGNING, signer);
        UUID shared = stored(DocPackageState.SIGNING, signer, otherSigner);
        Start start = Program.get();
        as(signer, () -> {
            start.execute("open eademo_DocPackageModel.sign");
            Table<DocPackageModel> table = (Table<DocPackageModel>) start.getConsole().component("docPackageModelsTable");
            List<UUID> listed = table.getItems().stream().map(DocPackageModel::getId).collect(Collectors.toList());
            // With exactly two rows listed, selecting rows 1 and 2 below covers both packages
            // whatever order they appear in.
            assertEquals(2, listed.size(), "only the packages waiting for this signer");
            assertTrue(listed.containsAll(List.of(alone, shared)));
            start.execute("select docPackageModelsTable 1,2");
            String printed = start.execute("click signButton");
            // The printed output is passed as the assertion message, so a failing run shows what
            // the console reported.
            assertFalse(printed.contains("error:"), printed);
            start.execute("click ok");
            start.execute("click windowClose");
            return null;
        });

        // With its only signatory now signed, alone has moved from SIGNING to REVIEW, and the
        // signature carries a date.
        DocPackageModel first = load(alone);
        assertEquals(DocPackageState.REVIEW, first.getStatus());
        assertEquals(SignerStatus.SIGNED, first.getSignatories().get(0).getStatus());
        assertNotNull(first.getSignatories().get(0).getDate());

        // shared still has otherSigner unsigned, so it stays in SIGNING; each signatory is matched
        // by employee id and must be signed only if it belongs to the acting signer.
        DocPackageModel second = load(shared);
        assertEquals(DocPackageState.SIGNING, second.getStatus());
        for (Signatory s : second.getSignatories()) {
            boolean mine = s.getEmployee().getId().equals(signer.getId());
            assertEquals(mine ? SignerStatus.SIGNED : SignerStatus.UNSIGNED, s.getStatus());
        }
    }

    /**
     * Collects, in container order, the ids of the visible components in editActions that start
     * with transition_; the null check skips components that have no id.
     */
    private static List<String> transitionButtons(Start start) {
        return ((ComponentContainer) start.getConsole().component("editActions")).getComponents().stream()
                .filter(c -> c.getId() != null && c.getId().startsWith("transition_") && c.isVisible())
                .map(Component::getId).collect(Collectors.toList());
    }

    @Test
    void cardShowsTheDraftTransitionsOnlyToAnInitiator() {
        // A draft with no signatories, opened below once by its initiator and once by the
        // accountant.
        UUID id = stored(DocPackageState.DRAFT);
        Start start = Program.get();
        as(initiator, () -> {
            // The editor is built through ScreenBuilders with the console's active screen as its
            // origin and a freshly loaded package.
            Program.bean(ScreenBuilders.class).editor(DocPackageModel.class, start.getConsole().active())
                    .editEntity(load(id)).show();
            // The initiator must see exactly these two buttons, in this order, while the
            // accountant below must see none.
            assertEquals(List.of("transition_finishDraft", "transition_annulation"), transitionButtons(start));
            start.execute("click windowClose");
            return null;
        });
        as(accountant, () -> {
            Program.bean(ScreenBuilders.class).editor(DocPackageModel.class, start.getConsole().active())
                    .editEntity(load(id)).show();
            assertEquals(List.of(), transitionButtons(start));
            start.execute("click windowClose");
            return null;
        });
    }

    @Test
    void accountantVerifiesTheAttachmentInItsStatusCellAndTakesThePackageOn() {
        // stored() always creates the attachment VERIFIED, so a bulk update resets it to DRAFT by
        // writing the enum's id straight into the status column.
        UUID id = stored(DocPackageState.REVIEW);
        Program.inTransaction(em -> em.createQuery("update eademo_PackageAttachment a set a.status = :status where a.docPackageModel.id = :id")
                .setParameter("status", AttachmentStatus.DRAFT.getId()).setParameter("id", id).executeUpdate());
        Start start = Program.get();
        ScreenBuilders screenBuilders = Program.bean(ScreenBuilders.class);
        as(initiator, () -> {
            screenBuilders.editor(DocPackageModel.class, start.getConsole().active()).editEntity(load(id)).show();
            // For the initiator the status cell must print read-only, so only the accountant's
            // edit below can change the attachment.
            assertTrue(start.execute("set attachmentsTable.1.status VERIFIED").contains("read-only"));
            start.execute("click windowClose");
            return null;
        });
        as(accountant, () -> {
            screenBuilders.editor(DocPackageModel.class, start.getConsole().active()).editEntity(load(id)).show();
            // Row 1 is the package's single attachment.
            String printed = start.execute("set attachmentsTable.1.status VERIFIED");
            assertFalse(printed.contains("error:"), printed);
            // The transition is clicked only after the attachment is marked verified, and it must
            // also print no error.
            printed = start.execute("click transition_toVerified");
            assertFalse(printed.contains("error:"), printed);
            // The test leaves by opening the main screen instead of closing the card.
            start.execute("open main");
            return null;
        });
        DocPackageModel pkg = load(id);
        // Both the package's move to VERIFIED and the attachment's verified status are read back
        // from storage.
        assertEquals(DocPackageState.VERIFIED, pkg.getStatus());
        assertEquals(AttachmentStatus.VERIFIED, pkg.getAttachments().get(0).getStatus());
    }

    @Test
    @SuppressWarnings("unchecked")
    void attachmentSearchOpensThePackageOfTheClickedRow() {
        UUID id = stored(DocPackageState.DRAFT);
        Start start = Program.get();
        start.execute("open eademo_PackageAttachmentFTS.browse");
        Table<PackageAttachment> table = (Table<PackageAttachment>) start.getConsole().component("packageAttachmentsTable");
        // The row is the package's index among the listed attachments plus one, because console
        // rows count from 1; if it is third in the list, the click targets row 3.
        int row = table.getItems().stream().map(a -> a.getDocPackageModel().getId()).collect(Collectors.toList()).indexOf(id) + 1;
        // Clicking the pkgNum cell of the row's linked package is the action expected to open the
        // card.
        String printed = start.execute("click packageAttachmentsTable." + row + ".docPackageModel.pkgNum");
        assertFalse(printed.contains("error:"), printed);
        // The active screen must now be the package editor, editing exactly the stored package.
        assertEquals(id, ((DocPackageModelEdit) start.getConsole().active()).getEditedEntity().getId());
        start.execute("open main");
    }

    @Test
    @SuppressWarnings("unchecked")
    void cardShowsTheChangeHistoryOfAnEdit() {
        UUID id = stored(DocPackageState.DRAFT);
        Start start = Program.get();
        as(initiator, () -> {
            Program.bean(ScreenBuilders.class).editor(DocPackageModel.class, start.getConsole().active())
                    .editEntity(load(id)).show();
            // unique() keeps the PO value distinct, and the commit writes it so that a
            // modification is logged.
            start.execute("set poField PO-" + unique());
            start.execute("click windowCommitAndClose");
            // The card is reopened after the commit so that its history table is read again.
            Program.bean(ScreenBuilders.class).editor(DocPackageModel.class, start.getConsole().active())
                    .editEntity(load(id)).show();
            Table<EntityLogItem> history = (Table<EntityLogItem>) start.getConsole().component("entityLogItemsTable");
            List<String> types = history.getItems().stream().map(EntityLogItem::getType).collect(Collectors.toList());
            assertEquals(List.of("M", "C"), types, "the edit above the creation, newest first");
            // The first item, which is the newest one, must record the po change and name the
            // initiator's user as author.
            assertTrue(history.getItems().iterator().next().getChanges().contains("po=PO-"));
            assertEquals(initiator.getUser().getId(), history.getItems().iterator().next().getUser().getId());
            start.execute("click windowClose");
            return null;
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void taxControlStatusTypedInTheListIsSavedAtOnce() {
        UUID id = stored(DocPackageState.VERIFIED);
        Start start = Program.get();
        start.execute("open eademo_DocPackageModelTaxControl.browse");
        Table<DocPackageModel> table = (Table<DocPackageModel>) start.getConsole().component("docPackageModelsTable");
        // The row number is derived the same way: the index of the id in the listed items, plus
        // one.
        int row = table.getItems().stream().map(DocPackageModel::getId).collect(Collectors.toList()).indexOf(id) + 1;
        String printed = start.execute("set docPackageModelsTable." + row + ".taxControlStatus YES");
        assertFalse(printed.contains("error:"), printed);
        // The value is reloaded without any commit click, which proves that the list's cell edit
        // is stored at once.
        assertEquals(TaxControlStatus.YES, load(id).getTaxControlStatus());
        start.execute("open main");
    }
}
