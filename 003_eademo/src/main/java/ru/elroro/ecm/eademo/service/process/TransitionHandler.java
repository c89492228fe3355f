/*
 * Transition logic: checkCondition reports messages, empty when the transition may run;
 * doTransition carries it out.
 */
package ru.elroro.ecm.eademo.service.process;

import com.telsaria.cuba.core.entity.Entity;

import java.util.List;

public interface TransitionHandler<T extends Entity> {

    List<String> checkCondition(T docPackage);

    boolean doTransition(T docPackage);

}
