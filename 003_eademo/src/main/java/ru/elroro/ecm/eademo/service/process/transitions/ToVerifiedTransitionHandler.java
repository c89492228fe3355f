/*
 * Marks a document package VERIFIED once every attachment has status VERIFIED.
 */
package ru.elroro.ecm.eademo.service.process.transitions;

import com.telsaria.cuba.core.global.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.AttachmentStatus;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.service.process.TransitionHandler;

@Component
public class ToVerifiedTransitionHandler implements TransitionHandler<DocPackageModel> {

    @Inject
    private Messages messages;

    @Override
    public List<String> checkCondition(DocPackageModel entity) {
        List<String> result = new ArrayList<>();
        List<PackageAttachment> attachments = entity.getAttachments();
        // Any attachment in another status, null included, adds a single message; a null or empty
        // attachment list passes, so a package with no attachments can be verified.
        if (attachments != null && attachments.size() > 0 && attachments.stream().anyMatch(a -> a.getStatus() != AttachmentStatus.VERIFIED)) {
            result.add(messages.getMessage(getClass(), "noVerifiedFiles"));
        }

        return result;
    }

    @Override
    public boolean doTransition(DocPackageModel entity) {
        // Only the status changes; the pending process transition is left as it is, unlike the
        // scan-problem and retry transitions.
        entity.setStatus(DocPackageState.VERIFIED);
        return true;
    }
}
