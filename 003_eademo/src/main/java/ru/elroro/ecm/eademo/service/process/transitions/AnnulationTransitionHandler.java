/*
 * Annuls a document package with no precondition: the check always returns an empty list, and the
 * transition only sets the status to ANNULLED and reports success.
 */
package ru.elroro.ecm.eademo.service.process.transitions;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.service.process.TransitionHandler;

@Component
public class AnnulationTransitionHandler implements TransitionHandler<DocPackageModel> {

    @Override
    public List<String> checkCondition(DocPackageModel entity) {
        return new ArrayList<>();
    }

    @Override
    public boolean doTransition(DocPackageModel entity) {
        entity.setStatus(DocPackageState.ANNULLED);
        return true;
    }
}
