/*
 * Checks what committing a package through DataManager does. A package without a number gets
 * department code, type code, month and a four-digit counter, plus today's date, while a package
 * with a number and date keeps them. A save that names a process transition moves the status and
 * writes a history record of the user, the substituted user if any, and the comment; a save
 * without one writes nothing. Starting signing again from a rejected package keeps the old
 * signatory rows, marked not latest, and adds one fresh unsigned row for each signer who was
 * latest. The fixtures are created once and shared by all tests.
 */
package ru.elroro.ecm.eademo.listener;

import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.security.global.UserSession;
import com.telsaria.cuba.security.sys.UserSessionManager;
import com.telsaria.cuba.security.sys.UserSessionSourceImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.AttachmentType;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.DocPackageStatusRecord;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.entity.SignerStatus;
import ru.elroro.ecm.eademo.entity.SignerType;
import ru.elroro.ecm.eademo.service.process.DocPackageProcessService;
import ru.elroro.ecm.eademo.service.process.TransitionInfo;

import static org.junit.jupiter.api.Assertions.*;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.*;

/** The package listener as saving a package calls it: its number and date, the status history, new signing. */
class DocPackageModelEntityListenerTest {

    /**
     * Set once in people() and shared by every test, so packages from all tests use the same
     * department and type.
     */
    private static Department department;
    private static PackageType type;
    private static AttachmentType attachmentType;
    private static SignerType signerType;
    private static Employee initiator;
    private static Employee assistant;
    private static Employee firstSigner;
    private static Employee secondSigner;

    @BeforeAll
    static void people() {
        Program.get();
        Program.inTransaction(em -> {
            department = department(em);
            type = packageType(em);
            attachmentType = attachmentType(em);
            signerType = signerType(em);
            initiator = person(em, department, "Initiator");
            assistant = person(em, department);
            firstSigner = person(em, department, "Signer");
            secondSigner = person(em, department, "Signer");
            return null;
        });
    }

    /**
     * Leaves number and date empty, so saving has to fill them.
     */
    private static DocPackageModel draft() {
        DocPackageModel pkg = new DocPackageModel();
        pkg.setPkgType(type);
        pkg.setDepartment(department);
        pkg.setInitiator(initiator);
        pkg.setStatus(DocPackageState.DRAFT);
        return pkg;
    }

    private static List<DocPackageStatusRecord> history(UUID id) {
        return Program.inTransaction(em -> em.createQuery(
                "select r from eademo_DocPackageStatusRecord r where r.docPackageModel.id = :id", DocPackageStatusRecord.class)
                .setParameter("id", id).getResultList().stream()
                .sorted(Comparator.comparing(DocPackageStatusRecord::getEventTs))
                .peek(r -> {
                    r.getUser().getLogin();
                    if (r.getSubstitutedUser() != null) {
                        r.getSubstitutedUser().getLogin();
                    }
                })
                .collect(Collectors.toList()));
    }

    @Test
    void newPackagesAreNumberedByDepartmentTypeAndMonth() {
        DataManager dataManager = Program.bean(DataManager.class);
        DocPackageModel first = dataManager.commit(draft());
        DocPackageModel second = dataManager.commit(draft());
        DocPackageModel numbered = draft();
        // A number and date set before the first commit are kept as given.
        numbered.setPkgNum("MANUAL-1");
        numbered.setPkgDate(LocalDate.of(2020, 1, 31));
        numbered = dataManager.commit(numbered);

        // With department code D and type code T this is "DT-<yyyyMM>-", so the first two numbered
        // packages end in 0001 and 0002.
        String prefix = department.getCode() + type.getCode() + "-" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM")) + "-";
        assertEquals(prefix + "0001", load(first.getId()).getPkgNum());
        assertEquals(prefix + "0002", load(second.getId()).getPkgNum());
        assertEquals(LocalDate.now(), load(first.getId()).getPkgDate());
        assertEquals("MANUAL-1", load(numbered.getId()).getPkgNum());
        assertEquals(LocalDate.of(2020, 1, 31), load(numbered.getId()).getPkgDate());
        // A plain save writes no history.
        assertEquals(List.of(), history(first.getId()));
    }

    @Test
    void historyTellsWhoMovedThePackageAndWhy() {
        DataManager dataManager = Program.bean(DataManager.class);
        // The initiator finishes a new draft straight from the card.
        DocPackageModel created = as(initiator, () -> {
            DocPackageModel pkg = draft();
            // finishDraft on a new draft moves it straight to REVIEW during the commit.
            pkg.setProcessTransition("finishDraft");
            return dataManager.commit(pkg);
        });
        assertEquals(DocPackageState.REVIEW, load(created.getId()).getStatus());

        // A save without a transition writes no record.
        DocPackageModel pkg = load(created.getId());
        // Clears any transition on the loaded package, so this save changes fields only and must
        // add no record.
        pkg.setProcessTransition(null);
        pkg.setAmount(BigDecimal.TEN);
        dataManager.commit(pkg);

        // The assistant, standing in for the initiator, takes the package back with a comment.
        UserSessionSourceImpl sessions = Program.bean(UserSessionSourceImpl.class);
        UserSession session = Program.bean(UserSessionManager.class).createSession(assistant.getLogin());
        // The assistant's session acts for the initiator's user, and both users end up in the
        // history record.
        session.setSubstitutedUser(Program.inTransaction(em -> em.find(Employee.class, initiator.getId()).getUser()));
        sessions.setThreadSession(session);
        try {
            DocPackageModel review = load(created.getId());
            // From REVIEW, this session may only take the package back to draft.
            assertEquals(List.of("toDraft"), Program.bean(DocPackageProcessService.class).getAllowedStates(review)
                    .stream().map(TransitionInfo::getName).collect(Collectors.toList()));
            review.setComment("Wrong amount");
            review.setProcessTransition("toDraft");
            dataManager.commit(review);
        } finally {
            // Clears the thread session even when an assertion fails, so later code does not run
            // as the assistant.
            sessions.setThreadSession(null);
        }

        List<DocPackageStatusRecord> history = history(created.getId());
        // One record for finishDraft and one for toDraft; the plain save between them adds none.
        assertEquals(2, history.size());
        DocPackageStatusRecord finished = history.get(0);
        assertEquals(DocPackageState.REVIEW, finished.getStatus());
        assertEquals(initiator.getLogin(), finished.getUser().getLogin());
        assertNull(finished.getSubstitutedUser());
        // No comment was set on that save, so the description stays null.
        assertNull(finished.getDescription());
        DocPackageStatusRecord returned = history.get(1);
        assertEquals(DocPackageState.DRAFT, returned.getStatus());
        assertEquals(assistant.getLogin(), returned.getUser().getLogin());
        assertEquals(initiator.getLogin(), returned.getSubstitutedUser().getLogin());
        assertEquals("Wrong amount", returned.getDescription());
    }

    @Test
    void signingAgainReplacesTheSignersWhoActed() {
        // A rejected package with one attachment and three signatory rows: an older signed row
        // already marked not latest, and latest rows in which firstSigner rejected and
        // secondSigner signed.
        UUID id = Program.inTransaction(em -> {
            DocPackageModel pkg = draft();
            pkg.setStatus(DocPackageState.REJECTED);
            em.persist(pkg);
            PackageAttachment attachment = new PackageAttachment();
            attachment.setDocPackageModel(pkg);
            attachment.setType(attachmentType);
            attachment.setStatus(AttachmentStatus.DRAFT);
            attachment.setFile(file(em, "act.pdf", "act".getBytes(StandardCharsets.UTF_8)));
            em.persist(attachment);
            pkg.getAttachments().add(attachment);
            pkg.setSignatories(new ArrayList<>());
            Signatory earlier = signatory(pkg, firstSigner, SignerStatus.SIGNED);
            earlier.setLatest(false);
            pkg.getSignatories().add(earlier);
            pkg.getSignatories().add(signatory(pkg, firstSigner, SignerStatus.REJECTED));
            pkg.getSignatories().add(signatory(pkg, secondSigner, SignerStatus.SIGNED));
            pkg.getSignatories().forEach(em::persist);
            return pkg.getId();
        });

        as(initiator, () -> {
            DocPackageModel pkg = load(id);
            // checkTransition is expected to return an empty list here before the transition is
            // saved.
            assertEquals(List.of(), Program.bean(DocPackageProcessService.class).checkTransition("finishDraft", pkg));
            pkg.setProcessTransition("finishDraft");
            return Program.bean(DataManager.class).commit(pkg);
        });

        Program.inTransaction(em -> {
            DocPackageModel pkg = em.find(DocPackageModel.class, id);
            assertEquals(DocPackageState.SIGNING, pkg.getStatus());
            List<Signatory> signatories = em.createQuery(
                    "select s from eademo_Signatory s where s.docPackageModel.id = :id", Signatory.class)
                    .setParameter("id", id).getResultList();
            // Three old rows plus one new row for each of the two signers make five.
            assertEquals(5, signatories.size());
            List<Signatory> latest = signatories.stream().filter(Signatory::getLatest).collect(Collectors.toList());
            assertEquals(Set.of(firstSigner.getId(), secondSigner.getId()),
                    latest.stream().map(s -> s.getEmployee().getId()).collect(Collectors.toSet()));
            latest.forEach(s -> {
                assertEquals(SignerStatus.UNSIGNED, s.getStatus());
                // New rows start unsigned and carry the shared signer type.
                assertEquals(signerType.getId(), s.getSignerType().getId());
            });
            // Every old row stays, now marked not latest; sorted() orders enums by declaration, so
            // the expected list follows that order.
            assertEquals(List.of(SignerStatus.SIGNED, SignerStatus.SIGNED, SignerStatus.REJECTED),
                    signatories.stream().filter(s -> !s.getLatest()).map(Signatory::getStatus).sorted()
                            .collect(Collectors.toList()));
            return null;
        });
    }

    /**
     * Builds a latest signatory row with the shared signer type; callers persist it and may clear
     * latest.
     */
    private static Signatory signatory(DocPackageModel pkg, Employee employee, SignerStatus status) {
        Signatory signatory = new Signatory();
        signatory.setDocPackageModel(pkg);
        signatory.setEmployee(employee);
        signatory.setSignerType(signerType);
        signatory.setLatest(true);
        signatory.setStatus(status);
        return signatory;
    }
}
