/*
 * Declares the document package workflow: listing allowed transitions as TransitionInfo, checking
 * a target state into a list of strings, performing a named transition, and reporting editability
 * through DocEditableInfo.
 */
package ru.elroro.ecm.eademo.service.process;

import java.util.List;

import ru.elroro.ecm.eademo.entity.DocPackageModel;

/**
 * Сервис для работы c процессом пакета документов
 */
public interface DocPackageProcessService {

    String NAME = "eademo_DocPackageProcessService";

    List<TransitionInfo> getAllowedStates(DocPackageModel docPackage);

    List<String> checkTransition(String state, DocPackageModel docPackage);

    boolean doTransition(String transitionName, DocPackageModel docPackage);

    DocEditableInfo getEditableInfo(DocPackageModel docPackage);

    String getNextStateIfPossible(DocPackageModel docPackage);
}
