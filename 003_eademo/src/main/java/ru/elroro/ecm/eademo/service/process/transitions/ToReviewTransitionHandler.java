/*
 * Sends a document package to REVIEW after checking attachments and signatories. checkCondition
 * gathers localized messages: one when any attachment has no file, and one when a latest signatory
 * has no employee or, failing that, one naming the first signer outside the package's department.
 * The transition itself only sets the status.
 */
package ru.elroro.ecm.eademo.service.process.transitions;

import com.telsaria.cuba.core.global.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.service.OrgStructureWorker;
import ru.elroro.ecm.eademo.service.process.TransitionHandler;

@Component
public class ToReviewTransitionHandler implements TransitionHandler<DocPackageModel> {

    @Inject
    private Messages messages;

    @Inject
    private OrgStructureWorker orgStructureWorker;

    @Override
    public List<String> checkCondition(DocPackageModel entity) {
        List<String> result = new ArrayList<>();
        List<PackageAttachment> attachments = entity.getAttachments();
        // Unlike the draft check, a barcode does not stand in for a missing file here; any
        // attachment without a file adds the message once.
        if (attachments != null && attachments.size() > 0 && attachments.stream().anyMatch(a -> a.getFile() == null)) {
            result.add(messages.getMessage(getClass(), "noFile"));
        }
        List<Signatory> signatories = entity.getSignatories();
        if (signatories != null && signatories.size() > 0) {
            // When a latest signatory lacks an employee, the department check is skipped, so at
            // most one signer-related message is added.
            if (signatories.stream().anyMatch(a -> a.getEmployee() == null && a.getLatest())) {
                result.add(messages.getMessage(getClass(), "noSigner"));
            } else {
                // Here every signer is checked, latest or not, only for department membership and
                // without a warrant check; a non-latest signer lacking an employee is skipped.
                Optional<Signatory> notValidSignerOption = signatories.stream()
                        .filter(s -> s.getEmployee() != null && !orgStructureWorker.getUserDepartmentIds(s.getEmployee().getUser())
                                .contains(entity.getDepartment().getId()))
                        .findFirst();
                // Only the first offending signer is named, by filling the message template with
                // the employee's caption.
                notValidSignerOption.ifPresent(signatory -> result.add(String.format(messages.getMessage(getClass(), "notValidSigner"), signatory.getEmployee().getCaption())));
            }
        }
        return result;
    }

    @Override
    public boolean doTransition(DocPackageModel entity) {
        entity.setStatus(DocPackageState.REVIEW);
        return true;
    }
}
