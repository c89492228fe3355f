/*
 * Moves a package to INCOMPLETE_TAX with no precondition; the check always returns an empty list.
 */
package ru.elroro.ecm.eademo.service.process.transitions;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.TaxControlStatus;
import ru.elroro.ecm.eademo.service.process.TransitionHandler;

@Component
public class ToIncompleteTaxTransitionHandler implements TransitionHandler<DocPackageModel> {


    @Override
    public List<String> checkCondition(DocPackageModel entity) {
        return new ArrayList<>();
    }

    @Override
    public boolean doTransition(DocPackageModel entity) {
        entity.setStatus(DocPackageState.INCOMPLETE_TAX);
        // The tax control status is reset to NO in the same call as the state change, so both
        // fields are always set together.
        entity.setTaxControlStatus(TaxControlStatus.NO);
        return true;
    }
}
