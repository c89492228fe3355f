/*
 * Recovers a package from a scanning problem: the check never blocks, and the transition asks the
 * scan manager to scan from the package, then marks it VERIFIED and clears its pending process
 * transition.
 */
package ru.elroro.ecm.eademo.service.process.transitions;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.core.scanmanager.ScanManagerMBean;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.service.process.TransitionHandler;

@Component
public class ToScanFromScanProblemTransitionHandler implements TransitionHandler<DocPackageModel> {

    @Inject
    private ScanManagerMBean scanManager;

    @Override
    public List<String> checkCondition(DocPackageModel entity) {
        return new ArrayList<>();
    }

    @Override
    public boolean doTransition(DocPackageModel entity) {
        // The scan runs before the status change, so if it throws, the package keeps its previous
        // status and transition.
        scanManager.scanFromPackage(entity);
        entity.setStatus(DocPackageState.VERIFIED);
        entity.setProcessTransition(null);
        return true;
    }
}
