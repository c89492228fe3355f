/*
 * Tests for the package workflow: a package is stored directly with a chosen state, attachments
 * and latest signatories, then DocPackageProcessService is called inside `as` with an employee to
 * list buttons, check a transition or find the next state, and the package is committed with
 * processTransition set. Afterwards a fresh transaction rereads the package status and its status
 * record. The reference entities and employees live in static fields filled once by people().
 * stored() reads those fields, so people() must run first. Each test keeps only the id of its own
 * package and reloads it with `load` whenever it needs current data.
 */
package ru.elroro.ecm.eademo.service.process;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.Messages;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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
import ru.elroro.ecm.eademo.entity.TaxControlStatus;

import static org.junit.jupiter.api.Assertions.*;
import static ru.elroro.ecm.eademo.entity.DocPackageState.*;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.*;

/**
 * The package workflow as the package card and the sign list drive it: the buttons a user gets, the check
 * of a transition, and the transition itself, carried out by saving the package with its processTransition.
 */
class DocPackageProcessServiceTest {

    /**
     * Message pack that failedCheckRefusesTheTransition resolves refusal keys against, so the
     * expected text matches what checkTransition returns.
     */
    private static final String TRANSITIONS_PACK = "ru.elroro.ecm.eademo.service.process.transitions";

    /** What a package's attachments hold. */
    enum Att {
        /** a file, checked by the accountant */
        FILE,
        /** only a barcode: the paper is still to be scanned */
        BARCODE,
        /** a file not checked yet */
        UNVERIFIED,
        /** neither a file nor a barcode */
        EMPTY
    }

    /** Who the package's latest signatories are and what they did. */
    enum Sig {
        /**
         * These three put the department signer on the signatory with the matching SignerStatus
         * (see signatory).
         */
        UNSIGNED, SIGNED, REJECTED,
        /** a signer type with no employee chosen */
        NO_EMPLOYEE,
        /** a signer from another department */
        OUTSIDER,
        /** an employee of the department without the Signer role */
        NON_SIGNER
    }

    /**
     * Set once in people() and shared by every test; each stored package gets this department,
     * type and initiator.
     */
    private static Department department;
    private static PackageType type;
    private static AttachmentType attachmentType;
    private static SignerType signerType;
    private static Employee initiator;
    private static Employee accountant;
    private static Employee taxSpecialist;
    private static Employee signer;
    private static Employee outsider;
    private static Employee nonSigner;
    private static Employee businessAdmin;

    @BeforeAll
    static void people() {
        Program.get();
        // All reference data is created in one transaction; the lambda has to return a value,
        // hence the null at the end.
        Program.inTransaction(em -> {
            department = department(em);
            type = packageType(em);
            attachmentType = attachmentType(em);
            signerType = signerType(em);
            initiator = person(em, department, "Initiator");
            accountant = person(em, department, "Accountant");
            taxSpecialist = person(em, department, "TaxSpecialist");
            signer = person(em, department, "Signer");
            // A second department(em) call gives the outsider a department other than the
            // packages' one, although the role is Signer, which is what Sig.OUTSIDER relies on.
            outsider = person(em, department(em), "Signer");
            // The Accountant role, not Signer, in the packages' own department is what
            // Sig.NON_SIGNER stands for.
            nonSigner = person(em, department, "Accountant");
            businessAdmin = person(em, department, "BusinessAdmin");
            return null;
        });
    }

    /** A stored package of the state given, with its attachments and latest signatories. */
    private static UUID stored(DocPackageState state, List<Att> attachments, List<Sig> signatories) {
        // Everything is persisted in one transaction and only the id leaves it, so tests reload
        // the package in their own context.
        return Program.inTransaction(em -> {
            DocPackageModel pkg = new DocPackageModel();
            pkg.setPkgType(type);
            pkg.setDepartment(department);
            pkg.setInitiator(initiator);
            pkg.setStatus(state);
            em.persist(pkg);
            for (Att att : attachments) {
                PackageAttachment attachment = new PackageAttachment();
                attachment.setDocPackageModel(pkg);
                attachment.setType(attachmentType);
                // FILE and UNVERIFIED both carry a file and differ only in the status set below;
                // BARCODE gets a barcode and no file; EMPTY gets neither.
                if (att == Att.FILE || att == Att.UNVERIFIED) {
                    // Each file gets its own content through unique(), while the name is the same
                    // for all of them.
                    attachment.setFile(file(em, "scan.pdf", ("scan " + unique()).getBytes(StandardCharsets.UTF_8)));
                }
                if (att == Att.BARCODE) {
                    attachment.setBarcode("h" + unique());
                }
                // Only FILE is VERIFIED; BARCODE, UNVERIFIED and EMPTY stay DRAFT. For example,
                // List.of(FILE, UNVERIFIED) yields one verified and one draft attachment, the case
                // the noVerifiedFiles refusal uses.
                attachment.setStatus(att == Att.FILE ? AttachmentStatus.VERIFIED : AttachmentStatus.DRAFT);
                em.persist(attachment);
                pkg.getAttachments().add(attachment);
            }
            // Signatories are appended in the order given, so index 0 is the first Sig in the
            // list, which signListMovesThePackageOnOnceEverySignerSigned relies on.
            pkg.setSignatories(new ArrayList<>());
            for (Sig sig : signatories) {
                pkg.getSignatories().add(signatory(em, pkg, sig));
            }
            return pkg.getId();
        });
    }

    /**
     * Every signatory is latest and shares the one signer type. NO_EMPLOYEE leaves both employee
     * and status unset, OUTSIDER and NON_SIGNER set only the employee, and the default branch
     * covers UNSIGNED, SIGNED and REJECTED with the department signer.
     */
    private static Signatory signatory(EntityManager em, DocPackageModel pkg, Sig sig) {
        Signatory signatory = new Signatory();
        signatory.setDocPackageModel(pkg);
        signatory.setSignerType(signerType);
        signatory.setLatest(true);
        switch (sig) {
            case NO_EMPLOYEE:
                break;
            case OUTSIDER:
                signatory.setEmployee(outsider);
                break;
            case NON_SIGNER:
                signatory.setEmployee(nonSigner);
                break;
            default:
                signatory.setEmployee(signer);
                signatory.setStatus(sig == Sig.SIGNED ? SignerStatus.SIGNED
                        : sig == Sig.REJECTED ? SignerStatus.REJECTED : SignerStatus.UNSIGNED);
        }
        em.persist(signatory);
        return signatory;
    }

    private static DocPackageProcessService service() {
        return Program.bean(DocPackageProcessService.class);
    }

    /**
     * Keeps the service's order, so tests can assert the order of the buttons as well as which
     * ones appear.
     */
    private static List<String> names(List<TransitionInfo> transitions) {
        return transitions.stream().map(TransitionInfo::getName).collect(Collectors.toList());
    }

    /**
     * Any role other than the four named, "BusinessAdmin" included, maps to businessAdmin.
     */
    private static Employee actor(String role) {
        switch (role) {
            case "Initiator":
                return initiator;
            case "Accountant":
                return accountant;
            case "TaxSpecialist":
                return taxSpecialist;
            case "Signer":
                return signer;
            default:
                return businessAdmin;
        }
    }

    /**
     * Each route of the workflow table from its state, by a user of the role that has the button. Routes that
     * other tests take are left out: DRAFT to SIGNING (attribute assignment), REJECTED to SIGNING (the package
     * listener), SCAN to REVIEW (scanning), SIGNING to REVIEW (the sign list below), toUpload and toScan.
     */
    static Stream<Arguments> routes() {
        // Columns: from state, transition, role of the user, attachments, signatories, expected
        // state. For example, DRAFT finishDraft with a BARCODE attachment expects SCAN, whereas
        // REJECTED or INCOMPLETE finishDraft expects REVIEW; SIGNING finishSigning with one SIGNED
        // and one REJECTED signatory expects REJECTED.
        return Stream.of(
                Arguments.of(DRAFT, "finishDraft", "Initiator", List.of(Att.BARCODE, Att.FILE), List.of(Sig.UNSIGNED), SCAN),
                Arguments.of(REJECTED, "finishDraft", "Initiator", List.of(Att.FILE), List.of(), REVIEW),
                Arguments.of(INCOMPLETE, "finishDraft", "Initiator", List.of(), List.of(), REVIEW),
                Arguments.of(DRAFT, "annulation", "Initiator", List.of(Att.EMPTY), List.of(), ANNULLED),
                Arguments.of(REJECTED, "annulation", "Initiator", List.of(), List.of(), ANNULLED),
                Arguments.of(SCAN, "finishScan", "Initiator", List.of(Att.FILE), List.of(Sig.UNSIGNED), SIGNING),
                Arguments.of(SIGNING, "finishSigning", "Signer", List.of(Att.FILE), List.of(Sig.SIGNED, Sig.REJECTED), REJECTED),
                Arguments.of(SIGNING, "toDraft", "Initiator", List.of(), List.of(Sig.UNSIGNED), DRAFT),
                Arguments.of(REVIEW, "toDraft", "Initiator", List.of(), List.of(), DRAFT),
                Arguments.of(ANNULLED, "toDraft", "BusinessAdmin", List.of(), List.of(), DRAFT),
                Arguments.of(REJECTED, "toReview", "Initiator", List.of(Att.FILE), List.of(Sig.REJECTED), REVIEW),
                Arguments.of(INCOMPLETE, "toReview", "Initiator", List.of(Att.FILE), List.of(), REVIEW),
                Arguments.of(REVIEW, "toVerified", "Accountant", List.of(Att.FILE), List.of(), VERIFIED),
                Arguments.of(INCOMPLETE, "toVerified", "Accountant", List.of(Att.FILE), List.of(), VERIFIED),
                Arguments.of(REVIEW, "toIncomplete", "Accountant", List.of(Att.UNVERIFIED), List.of(), INCOMPLETE),
                Arguments.of(REVIEW, "toReject", "Accountant", List.of(Att.UNVERIFIED), List.of(), REJECTED),
                Arguments.of(VERIFIED, "toIncompleteTax", "TaxSpecialist", List.of(Att.FILE), List.of(), INCOMPLETE_TAX),
                Arguments.of(INCOMPLETE_TAX, "toReview", "Accountant", List.of(Att.FILE), List.of(), CORRECTED_TAX),
                Arguments.of(CORRECTED_TAX, "toVerified", "TaxSpecialist", List.of(Att.FILE), List.of(), VERIFIED));
    }

    /**
     * The display name reads as from, transition and to, for example "DRAFT --finishDraft-->
     * SCAN".
     */
    @ParameterizedTest(name = "{0} --{1}--> {5}")
    @MethodSource("routes")
    void transitionMovesThePackageOnWhenSaved(DocPackageState from, String transition, String role,
                                             List<Att> attachments, List<Sig> signatories, DocPackageState to) {
        UUID id = stored(from, attachments, signatories);
        Employee actor = actor(role);
        as(actor, () -> {
            DocPackageModel pkg = load(id);
            // The transition must appear among the buttons this user gets; otherwise the test
            // fails with a message naming the role, the transition and the state.
            TransitionInfo button = service().getAllowedStates(pkg).stream()
                    .filter(t -> t.getName().equals(transition)).findFirst()
                    .orElseThrow(() -> new AssertionError(role + " has no " + transition + " in " + from));
            // An empty error list means every check of the transition passed.
            assertEquals(List.of(), service().checkTransition(transition, pkg));
            // Transitions flagged as needing a comment, such as annulation, get one before saving.
            if (button.isNeedComment()) {
                pkg.setComment("Because " + transition);
            }
            // The state change is made by committing the package with this name set, not by a
            // separate service call.
            pkg.setProcessTransition(transition);
            return Program.bean(DataManager.class).commit(pkg);
        });

        Program.inTransaction(em -> {
            DocPackageModel pkg = em.find(DocPackageModel.class, id);
            assertEquals(to, pkg.getStatus());
            // getSingleResult throws unless exactly one status record exists for the package, so
            // the test also requires that there be exactly one.
            DocPackageStatusRecord record = em.createQuery(
                    "select r from eademo_DocPackageStatusRecord r where r.docPackageModel.id = :id", DocPackageStatusRecord.class)
                    .setParameter("id", id).getSingleResult();
            assertEquals(to, record.getStatus());
            // The record is compared with the acting employee by login, not by entity identity.
            assertEquals(actor.getLogin(), record.getUser().getLogin());
            // Only toIncompleteTax is expected to set the tax control status, to NO.
            if (transition.equals("toIncompleteTax")) {
                assertEquals(TaxControlStatus.NO, pkg.getTaxControlStatus());
            }
            return null;
        });
    }

    /** Each check that fails, with the message the card shows instead of saving the package. */
    static Stream<Arguments> refusals() {
        // Columns: state, transition, attachments, signatories, message key, and the signatory
        // whose employee caption the message names (null when the message has no parameter). For
        // example, DRAFT finishDraft with FILE and EMPTY expects noFileOrBarcode, because EMPTY
        // has neither a file nor a barcode.
        return Stream.of(
                Arguments.of(DRAFT, "finishDraft", List.of(Att.FILE, Att.EMPTY), List.of(), "noFileOrBarcode", null),
                Arguments.of(DRAFT, "finishDraft", List.of(Att.FILE), List.of(Sig.NO_EMPLOYEE), "noSigner", null),
                Arguments.of(REJECTED, "finishDraft", List.of(Att.FILE), List.of(Sig.OUTSIDER), "notValidSigner", Sig.OUTSIDER),
                Arguments.of(INCOMPLETE, "finishDraft", List.of(Att.FILE), List.of(Sig.NON_SIGNER), "notValidSigner", Sig.NON_SIGNER),
                Arguments.of(SCAN, "finishScan", List.of(Att.FILE, Att.BARCODE), List.of(), "needMoreFiles", null),
                Arguments.of(SIGNING, "finishSigning", List.of(Att.FILE), List.of(Sig.SIGNED, Sig.UNSIGNED), "existUnsignedStatus", null),
                Arguments.of(REJECTED, "toReview", List.of(Att.BARCODE), List.of(), "noFile", null),
                Arguments.of(REJECTED, "toReview", List.of(Att.FILE), List.of(Sig.NO_EMPLOYEE), "noSigner", null),
                Arguments.of(INCOMPLETE, "toReview", List.of(Att.FILE), List.of(Sig.OUTSIDER), "notValidSigner", Sig.OUTSIDER),
                Arguments.of(REVIEW, "toVerified", List.of(Att.FILE, Att.UNVERIFIED), List.of(), "noVerifiedFiles", null),
                Arguments.of(INCOMPLETE_TAX, "toReview", List.of(Att.UNVERIFIED), List.of(), "noVerifiedFiles", null));
    }

    /**
     * The display name reads as transition, state and key, for example "finishDraft in DRAFT:
     * noFileOrBarcode".
     */
    @ParameterizedTest(name = "{1} in {0}: {4}")
    @MethodSource("refusals")
    void failedCheckRefusesTheTransition(DocPackageState from, String transition, List<Att> attachments,
                                         List<Sig> signatories, String key, Sig named) {
        UUID id = stored(from, attachments, signatories);
        String message = Program.bean(Messages.class).getMessage(TRANSITIONS_PACK, key);
        // Messages about a signer are format strings; the outsider's or the non-signer's caption
        // fills the %-placeholder.
        String expected = named == null ? message
                : String.format(message, (named == Sig.OUTSIDER ? outsider : nonSigner).getCaption());
        // Requires the pack to resolve the key to text that differs from the key itself.
        assertNotEquals(key, message, "the message pack names " + key);

        // Every row is checked as businessAdmin, whatever role the route normally needs.
        List<String> errors = as(businessAdmin, () -> service().checkTransition(transition, load(id)));
        // Exactly one error is expected, so a second failing check would also fail the row.
        assertEquals(List.of(expected), errors);
    }

    @Test
    void toReviewChecksOnlyTheDepartmentOfTheSigner() {
        // The employee without the Signer role may not sign a finished draft, but the package may go to review.
        UUID id = stored(REJECTED, List.of(Att.FILE), List.of(Sig.NON_SIGNER));
        as(initiator, () -> {
            DocPackageModel pkg = load(id);
            // Only the count is checked here; the refusals table covers the text of
            // notValidSigner.
            assertEquals(1, service().checkTransition("finishDraft", pkg).size());
            assertEquals(List.of(), service().checkTransition("toReview", pkg));
            return null;
        });
    }

    @Test
    void buttonsFollowTheRolesOfTheUser() {
        UUID draft = stored(DRAFT, List.of(Att.FILE), List.of());
        Messages messages = Program.bean(Messages.class);

        as(initiator, () -> {
            DocPackageModel pkg = load(draft);
            List<TransitionInfo> buttons = service().getAllowedStates(pkg);
            // Order matters: finishDraft comes first, then annulation, for the initiator on a
            // draft.
            assertEquals(List.of("finishDraft", "annulation"), names(buttons));
            TransitionInfo finish = buttons.get(0);
            // The label is resolved from the service bean's message pack under the key
            // "transition." plus the transition name.
            assertEquals(messages.getMessage(DocPackageProcessServiceBean.class, "transition.finishDraft"), finish.getLabel());
            assertNotEquals("transition.finishDraft", finish.getLabel());
            assertTrue(finish.isSuccess() && finish.isShowButton() && !finish.isNeedComment());
            TransitionInfo annul = buttons.get(1);
            // Annulation is marked as not successful and needs a comment, which is why the routes
            // test adds a comment before saving.
            assertTrue(annul.isNotSuccess() && annul.isNeedComment());

            // In a draft the initiator can edit attributes but neither attachment status nor
            // signer status.
            DocEditableInfo editable = service().getEditableInfo(pkg);
            assertTrue(editable.isAttributesEditable());
            assertFalse(editable.isAttachmentStatusEditable());
            assertFalse(editable.isSignerStatusEditable());
            return null;
        });

        as(accountant, () -> {
            DocPackageModel pkg = load(draft);
            // A user whose role has no route from DRAFT gets an empty list, not an error.
            assertEquals(List.of(), service().getAllowedStates(pkg));
            DocEditableInfo editable = service().getEditableInfo(pkg);
            assertFalse(editable.isAttributesEditable());
            return null;
        });

        // On review the accountant has the buttons, the initiator only the way back.
        UUID review = stored(REVIEW, List.of(Att.FILE), List.of());
        as(accountant, () -> {
            DocPackageModel pkg = load(review);
            // The accountant gets three review buttons in this order, and attachment status
            // becomes editable for them.
            assertEquals(List.of("toVerified", "toIncomplete", "toReject"), names(service().getAllowedStates(pkg)));
            assertTrue(service().getEditableInfo(pkg).isAttachmentStatusEditable());
            return null;
        });
        as(initiator, () -> {
            assertEquals(List.of("toDraft"), names(service().getAllowedStates(load(review))));
            return null;
        });

        // The business administrator gets every transition, with a button even for the automatic one.
        UUID signing = stored(SIGNING, List.of(Att.FILE), List.of(Sig.UNSIGNED));
        as(businessAdmin, () -> {
            List<TransitionInfo> buttons = service().getAllowedStates(load(signing));
            // Both SIGNING transitions are returned for the administrator, and every one is shown
            // as a button.
            assertEquals(List.of("finishSigning", "toDraft"), names(buttons));
            assertTrue(buttons.stream().allMatch(TransitionInfo::isShowButton));
            return null;
        });
        as(signer, () -> {
            List<TransitionInfo> buttons = service().getAllowedStates(load(signing));
            assertEquals(List.of("finishSigning"), names(buttons));
            // The signer gets finishSigning, but not as a visible button; the sign list applies it
            // through getNextStateIfPossible, as the next test shows.
            assertFalse(buttons.get(0).isShowButton());
            assertTrue(service().getEditableInfo(load(signing)).isSignerStatusEditable());
            return null;
        });
    }

    @Test
    void signListMovesThePackageOnOnceEverySignerSigned() {
        UUID id = stored(SIGNING, List.of(Att.FILE), List.of(Sig.UNSIGNED, Sig.UNSIGNED));
        DataManager dataManager = Program.bean(DataManager.class);
        as(signer, () -> {
            // The first signature leaves the package on signing.
            DocPackageModel pkg = load(id);
            // Index 0 is the first UNSIGNED signatory passed to stored.
            Signatory first = pkg.getSignatories().get(0);
            first.setStatus(SignerStatus.SIGNED);
            // Only the signatory is committed; the package is reloaded afterwards so that
            // getNextStateIfPossible sees the new status.
            dataManager.commit(first);
            pkg = load(id);
            // While one signatory is still UNSIGNED there is no next transition; the package is
            // saved with a null processTransition, and that commit leaves it on SIGNING.
            assertNull(service().getNextStateIfPossible(pkg));
            pkg.setProcessTransition(service().getNextStateIfPossible(pkg));
            dataManager.commit(pkg);

            // The remaining signatory is found by status rather than by index, since the reloaded
            // list's order is not relied on.
            Signatory second = pkg.getSignatories().stream()
                    .filter(s -> s.getStatus() == SignerStatus.UNSIGNED).findFirst().orElseThrow();
            second.setStatus(SignerStatus.SIGNED);
            dataManager.commit(second);
            pkg = load(id);
            // Once both signatories are SIGNED, the next transition is finishSigning, and
            // committing with it moves the package on.
            assertEquals("finishSigning", service().getNextStateIfPossible(pkg));
            pkg.setProcessTransition(service().getNextStateIfPossible(pkg));
            dataManager.commit(pkg);
            return null;
        });
        // Read after `as` returns, so the check runs outside the signer block.
        assertEquals(REVIEW, load(id).getStatus());
    }

    @Test
    void savingWithATransitionTheStateLacksFails() {
        // VERIFIED has no finishDraft route in the routes table, so saving with that name is
        // expected to throw.
        UUID id = stored(VERIFIED, List.of(), List.of());
        DocPackageModel pkg = load(id);
        pkg.setProcessTransition("finishDraft");
        assertThrows(RuntimeException.class, () -> Program.bean(DataManager.class).commit(pkg));
        // Reloading shows the failed commit left the stored status unchanged.
        assertEquals(VERIFIED, load(id).getStatus());
    }
}
