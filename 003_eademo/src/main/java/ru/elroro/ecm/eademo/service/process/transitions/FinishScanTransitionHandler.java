/*
 * Closes the scanning step: the check blocks while any attachment still has no file, and the
 * transition sends the package to SIGNING when some signatory is marked latest, otherwise to
 * REVIEW.
 */
package ru.elroro.ecm.eademo.service.process.transitions;

import com.telsaria.cuba.core.global.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.service.process.TransitionHandler;

@Component
public class FinishScanTransitionHandler implements TransitionHandler<DocPackageModel> {

    @Inject
    private Messages messages;

    @Override
    public List<String> checkCondition(DocPackageModel entity) {
        List<PackageAttachment> attachments = entity.getAttachments();
        // One missing file is enough to return a single message; a null or empty attachment list
        // passes the check.
        if (attachments != null && attachments.size() > 0 && attachments.stream().anyMatch(a -> a.getFile() == null)) {
            return Collections.singletonList(messages.getMessage(getClass(), "needMoreFiles"));
        }
        return new ArrayList<>();
    }

    @Override
    public boolean doTransition(DocPackageModel entity) {
        List<Signatory> signatories = entity.getSignatories();
        // Signatories not marked latest are ignored, so a list holding only earlier signers goes
        // to REVIEW.
        if (signatories != null && signatories.size() > 0 && signatories.stream().anyMatch(Signatory::getLatest)) {
            entity.setStatus(DocPackageState.SIGNING);
            return true;
        }
        entity.setStatus(DocPackageState.REVIEW);
        return true;
    }
}
