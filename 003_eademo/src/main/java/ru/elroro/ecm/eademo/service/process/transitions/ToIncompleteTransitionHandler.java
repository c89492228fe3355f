/*
 * Moves a document package to INCOMPLETE unconditionally: checkCondition always returns an empty
 * list, and doTransition only sets the status and always returns true.
 */
package ru.elroro.ecm.eademo.service.process.transitions;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.service.process.TransitionHandler;

@Component
public class ToIncompleteTransitionHandler implements TransitionHandler<DocPackageModel> {

  @Override
  public List<String> checkCondition(DocPackageModel entity) {
    return new ArrayList<>();
  }

  @Override
  public boolean doTransition(DocPackageModel entity) {
    entity.setStatus(DocPackageState.INCOMPLETE);
    return true;
  }
}
