/*
 * Validates a drafted document package and then routes it to its next state. checkCondition
 * collects localized messages about attachments and latest signatories, and asks the org structure
 * and warrant services about each latest signer; an empty list lets the transition proceed.
 * doTransition then picks SCAN when any attachment still lacks a file, else SIGNING when any
 * signatory is marked latest, else REVIEW.
 */
package ru.elroro.ecm.eademo.service.process.transitions;

import com.telsaria.cuba.core.global.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.service.OrgStructureWorker;
import ru.elroro.ecm.eademo.service.SecurityWarrantWorker;
import ru.elroro.ecm.eademo.service.process.TransitionHandler;

@Component
public class FinishDraftTransitionHandler implements TransitionHandler<DocPackageModel> {

    @Inject
    private Messages messages;

    @Inject
    private OrgStructureWorker orgStructureWorker;

    @Inject
    private SecurityWarrantWorker securityWarrantWorker;

    @Override
    public List<String> checkCondition(DocPackageModel entity) {
        List<String> result = new ArrayList<>();
        List<PackageAttachment> attachments = entity.getAttachments();
        // An attachment passes if it has a file or a barcode; only one with neither adds the
        // message, and it is added once however many such attachments exist.
        if (attachments != null && attachments.size() > 0 && attachments.stream().anyMatch(a -> a.getFile() == null && StringUtils.isEmpty(a.getBarcode()))) {
            result.add(messages.getMessage(getClass(), "noFileOrBarcode"));
        }
        List<Signatory> signatories = entity.getSignatories();
        if (signatories != null && signatories.size() > 0) {
            // A latest signatory without an employee is reported in place of the validity check,
            // since checkSignatory reads the employee's user and caption.
            if (signatories.stream().anyMatch(a -> a.getEmployee() == null && a.getLatest())) {
                result.add(messages.getMessage(getClass(), "noSigner"));
            } else {
                Optional<Signatory> notValidSignerOption = signatories.stream()
                        .filter(s -> s.getLatest() && !checkSignatory(entity, s))
                        .findFirst();
                notValidSignerOption.ifPresent(signatory -> result.add(String.format(messages.getMessage(getClass(), "notValidSigner"), signatory.getEmployee().getCaption())));
            }
        }
        return result;
    }

    /**
     * A signer is valid only if the employee's user belongs to the package's department; the
     * warrant service is asked only when that holds.
     */
    private boolean checkSignatory(DocPackageModel entity, Signatory signatory) {
        if(!orgStructureWorker.getUserDepartmentIds(signatory.getEmployee().getUser())
                .contains(entity.getDepartment().getId())) {
            return false;
        } else {
            return securityWarrantWorker.checkSignatory(entity, signatory);
        }
    }

    @Override
    public boolean doTransition(DocPackageModel entity) {
        List<PackageAttachment> attachments = entity.getAttachments();
        // Here a barcode does not count: one barcoded attachment with no file gives SCAN even when
        // latest signatories exist.
        if (attachments != null && attachments.size() > 0 && attachments.stream().anyMatch(a -> a.getFile() == null)) {
            entity.setStatus(DocPackageState.SCAN);
            return true;
        }
        List<Signatory> signatories = entity.getSignatories();
        if (signatories != null && signatories.size() > 0 && signatories.stream().anyMatch(Signatory::getLatest)) {
            entity.setStatus(DocPackageState.SIGNING);
            return true;
        }
        entity.setStatus(DocPackageState.REVIEW);
        return true;
    }
}
