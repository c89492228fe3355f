/*
 * Defines the document-package workflow as a fixed table of statuses, each with role-to-action
 * permissions and named transitions backed by handler classes, and answers per-user questions
 * about that table. The table is built once in the constructor into processStateMap, keyed by
 * DocPackageState name, and every public method starts by looking up the entry for the package's
 * current status. The session user is resolved to an Employee and then to a set of roles on the
 * given package; those roles decide which transitions are offered and which edit flags are set.
 * Checking or performing a transition goes through getTransitionHandler, which finds the
 * transition by name in the current status and hands the work to its TransitionHandler.
 * getNextStateIfPossible combines both paths to pick a single automatic transition whose checks
 * pass.
 */
package ru.elroro.ecm.eademo.service.process;

import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.security.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.service.OrgStructureWorker;
import ru.elroro.ecm.eademo.service.SecurityWarrantWorker;
import ru.elroro.ecm.eademo.service.process.transitions.AnnulationTransitionHandler;
import ru.elroro.ecm.eademo.service.process.transitions.FinishDraftTransitionHandler;
import ru.elroro.ecm.eademo.service.process.transitions.FinishScanTransitionHandler;
import ru.elroro.ecm.eademo.service.process.transitions.FinishSigningTransitionHandler;
import ru.elroro.ecm.eademo.service.process.transitions.IncorrectPackageTryAgainTransitionHandler;
import ru.elroro.ecm.eademo.service.process.transitions.ToCorrectTaxTransitionHandler;
import ru.elroro.ecm.eademo.service.process.transitions.ToDraftTransitionHandler;
import ru.elroro.ecm.eademo.service.process.transitions.ToIncompleteTaxTransitionHandler;
import ru.elroro.ecm.eademo.service.process.transitions.ToIncompleteTransitionHandler;
import ru.elroro.ecm.eademo.service.process.transitions.ToRejectTransitionHandler;
import ru.elroro.ecm.eademo.service.process.transitions.ToReviewTransitionHandler;
import ru.elroro.ecm.eademo.service.process.transitions.ToScanFromScanProblemTransitionHandler;
import ru.elroro.ecm.eademo.service.process.transitions.ToVerifiedTransitionHandler;
import ru.elroro.ecm.eademo.service.process.transitions.Transition;
import ru.elroro.ecm.eademo.utils.UserUtils;

@Service("eademo_DocPackageProcessService")
public class DocPackageProcessServiceBean implements DocPackageProcessService {

    private static final Logger log = LoggerFactory.getLogger(DocPackageProcessServiceBean.class);

    /**
     * Supplies the session whose current or substituted user drives every role lookup below.
     */
    @Inject
    private UserSessionSource userSessionSource;

    /**
     * Source of the localized transition labels, read under keys of the form transition.<name> for
     * this class.
     */
    @Inject
    private Messages messages;

    /**
     * Gives the roles an employee holds on one specific package; these roles, not the user's
     * global ones, gate transitions and actions, except for the BusinessAdmin check in
     * getAllowedStates.
     */
    @Inject
    private SecurityWarrantWorker securityWarrantWorker;

    /**
     * Maps the session user to the Employee record that securityWarrantWorker needs.
     */
    @Inject
    private OrgStructureWorker orgStructureWorker;

    /**
     * Workflow table keyed by DocPackageState.name() and filled only in the constructor; a status
     * with no entry yields no transitions and no edit flags, while getTransitionHandler throws for
     * it.
     */
    private Map<String, ProcessState<DocPackageModel>> processStateMap = new HashMap<>();

    /**
     * Each status follows the same pattern: grant actions to roles, add transitions, then register
     * under the enum name. Transition order matters because getAllowedStates lists transitions in
     * this order and getTransitionHandler takes the first match by name. The flags set here
     * (success, notSuccess, needComment, auto, noButton) are copied unchanged into TransitionInfo.
     */
    public DocPackageProcessServiceBean() {
        ProcessState<DocPackageModel> state = new ProcessState<>(DocPackageState.DRAFT.name());
        state.withActionForRole("Initiator", "editAttributes");
        // Both basket roles get addAttachmentsToBasket in most statuses, so getEditableInfo turns
        // that flag on for them whatever other roles they hold.
        state.withActionForRole("BasketInitiator", "addAttachmentsToBasket");
        state.withActionForRole("BasketWorkGroup", "addAttachmentsToBasket");
        state.addTransition(new Transition<DocPackageModel>("finishDraft")
                .setTransitionHandler(FinishDraftTransitionHandler.class)
                .setSuccess()
                .addRole("Initiator"));
        state.addTransition(new Transition<DocPackageModel>("annulation")
                .setTransitionHandler(AnnulationTransitionHandler.class)
                .setNotSuccess()
                .setNeedComment()
                .addRole("Initiator"));
        processStateMap.put(state.getName(), state);

        state = new ProcessState<>(DocPackageState.SCAN.name());
        state.withActionForRole("Initiator", "editAttributes");
        state.withActionForRole("BasketInitiator", "addAttachmentsToBasket");
        state.withActionForRole("BasketWorkGroup", "addAttachmentsToBasket");
        // finishScan is the only transition in SCAN and is marked auto, so it is the one
        // getNextStateIfPossible can return for this status.
        state.addTransition(new Transition<DocPackageModel>("finishScan")
                .setTransitionHandler(FinishScanTransitionHandler.class)
                .setAuto()
                .addRole("Auto")
                .addRole("Initiator"));
        processStateMap.put(state.getName(), state);

        state = new ProcessState<>(DocPackageState.SIGNING.name());
        state.withActionForRole("Signer", "signPackage");
        state.withActionForRole("BasketInitiator", "addAttachmentsToBasket");
        state.withActionForRole("BasketWorkGroup", "addAttachmentsToBasket");
        // noButton hides this transition's button for non-admins; as the only auto transition of
        // SIGNING it is the one getNextStateIfPossible can return here.
        state.addTransition(new Transition<DocPackageModel>("finishSigning")
                .setTransitionHandler(FinishSigningTransitionHandler.class)
                .noButton()
                .setAuto()
                .addRole("Signer"));
        state.addTransition(new Transition<DocPackageModel>("toDraft")
                .setTransitionHandler(ToDraftTransitionHandler.class)
                .setNotSuccess()
                .setNeedComment()
                .addRole("Initiator"));
        processStateMap.put(state.getName(), state);

        state = new ProcessState<>(DocPackageState.REJECTED.name());
        state.withActionForRole("Initiator", "editAttributes");
        state.withActionForRole("BasketInitiator", "addAttachmentsToBasket");
        state.withActionForRole("BasketWorkGroup", "addAttachmentsToBasket");
        state.addTransition(new Transition("finishDraft").setTransitionHandler(FinishDraftTransitionHandler.class)
                .setSuccess().addRole("Initiator"));
        state.addTransition(new Transition<DocPackageModel>("annulation")
                .setTransitionHandler(AnnulationTransitionHandler.class)
                .setNotSuccess().setNeedComment().addRole("Initiator"));
        state.addTransition(new Transition<DocPackageModel>("toReview")
                .setTransitionHandler(ToReviewTransitionHandler.class)
                .setNeedComment().addRole("Initiator"));
        processStateMap.put(state.getName(), state);

        state = new ProcessState<>(DocPackageState.INCOMPLETE.name());
        state.withActionForRole("Initiator", "editAttributes");
        state.withActionForRole("Accountant", "verifyAttachments");
        state.withActionForRole("BasketInitiator", "addAttachmentsToBasket");
        state.withActionForRole("BasketWorkGroup", "addAttachmentsToBasket");
        state.addTransition(new Transition<DocPackageModel>("toVerified")
                .setTransitionHandler(ToVerifiedTransitionHandler.class)
                .setSuccess().addRole("Accountant"));
        state.addTransition(new Transition<DocPackageModel>("finishDraft")
                .setTransitionHandler(FinishDraftTransitionHandler.class).setSuccess()
                .addRole("Initiator"));
        state.addTransition(new Transition<DocPackageModel>("toReview")
                .setTransitionHandler(ToReviewTransitionHandler.class)
                .setNeedComment().addRole("Initiator"));
        processStateMap.put(state.getName(), state);

        state = new ProcessState<>(DocPackageState.REVIEW.name());
        state.withActionForRole("Accountant", "editAttributes");
        state.withActionForRole("Accountant", "verifyAttachments");
        state.withActionForRole("BasketInitiator", "addAttachmentsToBasket");
        state.withActionForRole("BasketWorkGroup", "addAttachmentsToBasket");
        state.addTransition(new Transition<DocPackageModel>("toVerified")
                .setTransitionHandler(ToVerifiedTransitionHandler.class)
                .setSuccess().addRole("Accountant"));
        state.addTransition(new Transition<DocPackageModel>("toIncomplete")
                .setTransitionHandler(ToIncompleteTransitionHandler.class)
                .setNotSuccess().setNeedComment().addRole("Accountant"));
        state.addTransition(new Transition<DocPackageModel>("toReject")
                .setTransitionHandler(ToRejectTransitionHandler.class)
                .setNotSuccess().setNeedComment().addRole("Accountant"));
        state.addTransition(new Transition<DocPackageModel>("toDraft")
                .setTransitionHandler(ToDraftTransitionHandler.class)
                .setNotSuccess().setNeedComment().addRole("Initiator"));
        processStateMap.put(state.getName(), state);

        state = new ProcessState<>(DocPackageState.VERIFIED.name());
        state.withActionForRole("TaxSpecialist", "editTaxAttributes");
        state.withActionForRole("Archivist", "archiveAttachments");
        state.withActionForRole("BasketInitiator", "addAttachmentsToBasket");
        state.withActionForRole("BasketWorkGroup", "addAttachmentsToBasket");
        state.addTransition(new Transition<DocPackageModel>("toIncompleteTax")
                .setTransitionHandler(ToIncompleteTaxTransitionHandler.class)
                .setNotSuccess()
                .setNeedComment().addRole("TaxSpecialist"));
        processStateMap.put(state.getName(), state);

        state = new ProcessState<>(DocPackageState.ANNULLED.name());
        // ANNULLED grants no actions, so getEditableInfo sets every flag false here; its single
        // transition lists only BusinessAdmin.
        state.addTransition(new Transition<DocPackageModel>("toDraft")
                .setTransitionHandler(ToDraftTransitionHandler.class)
                .setNotSuccess().setNeedComment().addRole("BusinessAdmin"));
        processStateMap.put(state.getName(), state);

        state = new ProcessState<>(DocPackageState.INCOMPLETE_TAX.name());
        state.withActionForRole("Accountant", "editAttributes");
        state.withActionForRole("Accountant", "verifyAttachments");
        state.withActionForRole("BasketInitiator", "addAttachmentsToBasket");
        state.withActionForRole("BasketWorkGroup", "addAttachmentsToBasket");
        // This transition is named toReview but runs ToCorrectTaxTransitionHandler; lookups go by
        // name, so callers in INCOMPLETE_TAX must pass toReview.
        state.addTransition(new Transition<DocPackageModel>("toReview")
                .setTransitionHandler(ToCorrectTaxTransitionHandler.class)
                .setSuccess().addRole("Accountant"));
        processStateMap.put(state.getName(), state);

        state = new ProcessState<>(DocPackageState.CORRECTED_TAX.name());
        state.withActionForRole("TaxSpecialist", "editTaxAttributes");
        state.withActionForRole("BasketInitiator", "addAttachmentsToBasket");
        state.withActionForRole("BasketWorkGroup", "addAttachmentsToBasket");
        state.addTransition(new Transition<DocPackageModel>("toVerified")
                .setTransitionHandler(ToVerifiedTransitionHandler.class)
                .setSuccess().addRole("TaxSpecialist"));
        processStateMap.put(state.getName(), state);

        state = new ProcessState<>(DocPackageState.IMPORT_FOR_REVIEW.name());
        state.withActionForRole("BusinessAdmin", "editAttributes");
        state.withActionForRole("BasketInitiator", "addAttachmentsToBasket");
        state.withActionForRole("BasketWorkGroup", "addAttachmentsToBasket");
        // Transitions in IMPORT_FOR_REVIEW and SCAN_PROBLEM set none of the success, notSuccess,
        // needComment or auto flags.
        state.addTransition(new Transition<DocPackageModel>("toUpload")
                .setTransitionHandler(IncorrectPackageTryAgainTransitionHandler.class)
                .addRole("BusinessAdmin"));
        processStateMap.put(state.getName(), state);

        state = new ProcessState<>(DocPackageState.SCAN_PROBLEM.name());
        state.withActionForRole("BusinessAdmin", "editAttributes");
        state.addTransition(new Transition<DocPackageModel>("toScan")
                .setTransitionHandler(ToScanFromScanProblemTransitionHandler.class)
                .addRole("BusinessAdmin"));
        processStateMap.put(state.getName(), state);

    }

    /**
     * Lists the transitions the current user may take from the package's current status, in table
     * order, each as a TransitionInfo with a localized label. Throws RuntimeException when the
     * status is null; returns an empty list for an unregistered status or when the user holds no
     * roles on the package, the latter even for a BusinessAdmin.
     */
    public List<TransitionInfo> getAllowedStates(DocPackageModel docPackageModel) {
        if (docPackageModel.getStatus() == null) {
            throw new RuntimeException("No status in docPackageModel");
        }

        String currentState = docPackageModel.getStatus().name();
        ProcessState<DocPackageModel> state = processStateMap.get(currentState);
        List<TransitionInfo> result = new ArrayList<>();
        if (state == null) {
            return result;
        }
        // With a substitution active, the substituted user's roles are the ones used.
        User user = userSessionSource.getUserSession().getCurrentOrSubstitutedUser();
        Employee employee = orgStructureWorker.getEmployeeByUser(user);
        Set<String> userRolesForPackage = securityWarrantWorker.getUserRolesForPackage(docPackageModel, employee);
        if (userRolesForPackage.isEmpty()) {
            return result;
        }

        state.getTransitions().forEach(t -> {
            // BusinessAdmin is checked on the user itself, not on the package roles, and bypasses
            // each transition's role list; it also forces showButton on, so admins see noButton
            // transitions such as finishSigning.
            boolean isAdmin = UserUtils.hasRoles(user, new String[]{"BusinessAdmin"});
            if (UserUtils.hasRoles(userRolesForPackage, t.getAllowedRoles()) || isAdmin) {
                TransitionInfo transitionInfo = new TransitionInfo();
                // For example, finishDraft is labelled from the key transition.finishDraft.
                transitionInfo.setLabel(messages.getMessage(this.getClass(), "transition." + t.getName()));
                transitionInfo.setName(t.getName());
                transitionInfo.setSuccess(t.isSuccess());
                transitionInfo.setNotSuccess(t.isNotSuccess());
                transitionInfo.setNeedComment(t.isNeedComment());
                transitionInfo.setShowButton(t.isShowButton() || isAdmin);
                transitionInfo.setAuto(t.isAuto());
                result.add(transitionInfo);
            }
        });
        return result;
    }

    /**
     * Runs the named transition's precondition check without changing the package; an empty list
     * means it may proceed, which is how getNextStateIfPossible reads it. Throws RuntimeException
     * when the status is null or unregistered, or has no transition of that name.
     */
    public List<String> checkTransition(String state, DocPackageModel docPackageModel) {
        TransitionHandler<DocPackageModel> transitionHandler = getTransitionHandler(state, docPackageModel).getTransitionHandler();
        return transitionHandler.checkCondition(docPackageModel);
    }

    /**
     * Each flag is true when any of the user's package roles is listed for that action in the
     * current status. There is no BusinessAdmin bypass and no early return on empty roles; an
     * empty set leaves every flag false. Example: in REVIEW with roles {Accountant}, the
     * attributes and attachment-status flags are true and the rest false.
     */
    public DocEditableInfo getEditableInfo(DocPackageModel docPackageModel) {
        if (docPackageModel.getStatus() == null) {
            throw new RuntimeException("No status in docPackageModel");
        }

        String currentState = docPackageModel.getStatus().name();
        ProcessState<DocPackageModel> state = processStateMap.get(currentState);
        DocEditableInfo docEditableInfo = new DocEditableInfo();
        // Unregistered status: the new DocEditableInfo is returned with no flag set.
        if (state == null) {
            return docEditableInfo;
        }

        User user = userSessionSource.getUserSession().getCurrentOrSubstitutedUser();
        Employee employee = orgStructureWorker.getEmployeeByUser(user);
        Set<String> userRolesForPackage = securityWarrantWorker.getUserRolesForPackage(docPackageModel, employee);

        docEditableInfo.setAttributesEditable(state.hasAction("editAttributes", userRolesForPackage));
        docEditableInfo.setSignerStatusEditable(state.hasAction("signPackage", userRolesForPackage));
        docEditableInfo.setAttachmentStatusEditable(state.hasAction("verifyAttachments", userRolesForPackage));
        docEditableInfo.setAttachmentArchiveStatusEditable(state.hasAction("archiveAttachments", userRolesForPackage));
        docEditableInfo.setTaxAttributesEditable(state.hasAction("editTaxAttributes", userRolesForPackage));
        docEditableInfo.setAddAttachmentsToBasketEditable(state.hasAction("addAttachmentsToBasket", userRolesForPackage));

        return docEditableInfo;
    }

    /**
     * Performs the named transition through its handler and returns the handler's result;
     * checkCondition is not called here, the check is the separate checkTransition call. Throws
     * the same exceptions as checkTransition for an unknown status or name.
     */
    @Override
    public boolean doTransition(String state, DocPackageModel docPackageModel) {
        TransitionHandler<DocPackageModel> transitionHandler = getTransitionHandler(state, docPackageModel).getTransitionHandler();
        return transitionHandler.doTransition(docPackageModel);
    }

    /**
     * Returns the name of the one automatic transition the user may take now, or null. It keeps
     * only the auto entries from getAllowedStates and proceeds only if exactly one remains and its
     * check returns no messages; zero or several auto entries also give null. Example: on a
     * SIGNING package finishSigning is the only auto transition, so that name is returned when it
     * is allowed to the user and its check returns an empty list. The value is a transition name,
     * not a DocPackageState.
     */
    @Override
    public String getNextStateIfPossible(DocPackageModel docPackageModel) {
        List<TransitionInfo> allowedStates = getAllowedStates(docPackageModel);
        allowedStates = allowedStates.stream()
                .filter(TransitionInfo::isAuto)
                .collect(Collectors.toList());
        if (allowedStates.size() == 1) {
            String stateName = allowedStates.get(0).getName();
            List<String> checkResult = checkTransition(stateName, docPackageModel);
            if (checkResult.isEmpty()) {
                return stateName;
            }
        }
        return null;
    }

    /**
     * Returns the Transition itself; callers take its handler with getTransitionHandler(). It
     * picks the first transition of the current status whose name equals state, and throws
     * RuntimeException when the status is null, not in the table, or has no such transition.
     */
    private Transition<DocPackageModel> getTransitionHandler(String state, DocPackageModel docPackageModel) {
        if (docPackageModel.getStatus() == null) {
            throw new RuntimeException("No status in docPackageModel");
        }

        String currentState = docPackageModel.getStatus().name();
        ProcessState<DocPackageModel> stateProcess = processStateMap.get(currentState);
        if (stateProcess == null) {
            throw new RuntimeException("No status in docPackageModel process");
        }

        Optional<Transition<DocPackageModel>> first = stateProcess.getTransitions().stream()
                .filter(t -> t.getName().equals(state)).findFirst();

        if (first.isPresent()) {
            return first.get();
        }
        throw new RuntimeException("No transition in docPackageModel process");
    }

}
