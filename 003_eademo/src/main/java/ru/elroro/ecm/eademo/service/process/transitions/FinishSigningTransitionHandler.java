/*
 * Closes the signing step of a document package: the check reports while any latest signatory is
 * still UNSIGNED, and the transition sets REJECTED if any latest signatory rejected, otherwise
 * REVIEW.
 */
package ru.elroro.ecm.eademo.service.process.transitions;

import com.telsaria.cuba.core.global.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.entity.SignerStatus;
import ru.elroro.ecm.eademo.service.process.TransitionHandler;

@Component
public class FinishSigningTransitionHandler implements TransitionHandler<DocPackageModel> {

    @Inject
    private Messages messages;

    @Override
    public List<String> checkCondition(DocPackageModel entity) {
        List<String> result = new ArrayList<>();
        List<Signatory> signatories = entity.getSignatories();
        // Signatories not marked latest are ignored, so older unsigned rows do not block the step;
        // one message is added however many are unsigned.
        if (signatories != null && signatories.size() > 0
                && signatories.stream().anyMatch(a -> a.getStatus() == SignerStatus.UNSIGNED && a.getLatest())) {
            result.add(messages.getMessage(getClass(), "existUnsignedStatus"));
        }
        return result;
    }

    @Override
    public boolean doTransition(DocPackageModel entity) {
        List<Signatory> signatories = entity.getSignatories();
        // One latest rejection outweighs any number of signed entries, e.g. two signed and one
        // rejected gives REJECTED; a null or empty list falls through to REVIEW.
        if (signatories != null && signatories.size() > 0
                && signatories.stream().anyMatch(a -> a.getStatus() == SignerStatus.REJECTED && a.getLatest())) {
            entity.setStatus(DocPackageState.REJECTED);
            return true;
        }
        entity.setStatus(DocPackageState.REVIEW);
        return true;
    }
}
