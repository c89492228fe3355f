/*
 * Describes one named transition of a process over entities of type T, built fluently: each setter
 * sets one flag or adds a role and returns this for chaining. The handler class given to
 * setTransitionHandler is turned into a bean only when getTransitionHandler is first called.
 */
package ru.elroro.ecm.eademo.service.process.transitions;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.AppBeans;

import java.util.ArrayList;
import java.util.List;

import ru.elroro.ecm.eademo.service.process.TransitionHandler;

public class Transition<T extends Entity> {
    private final String name;
    private boolean isAuto;
    private boolean needComment;
    private boolean isSuccess;
    private boolean isNotSuccess;
    /**
     * Buttons are shown unless noButton is called, and no method turns them back on.
     */
    private boolean showButton = true;
    /**
     * getAllowedRoles returns this same list, so callers can change it; adding a role twice keeps
     * both entries.
     */
    private List<String> allowedRoles = new ArrayList<>();
    private TransitionHandler<T> transitionHandler;
    private Class<TransitionHandler<T>> transitionHandlerClass;

    public Transition(String name) {
        this.name = name;
    }

    public TransitionHandler<T> getTransitionHandler() {
        // the handler bean is looked up lazily on first use
        if (transitionHandler == null) {
            // The bean is cached after the first lookup, so setting another handler class
            // afterwards does not replace it.
            transitionHandler = AppBeans.get(transitionHandlerClass);
        }
        return transitionHandler;
    }

    public Transition<T> setAuto() {
        isAuto = true;
        return this;
    }

    public Transition<T> setSuccess() {
        isSuccess = true;
        return this;
    }

    public Transition<T> setNotSuccess() {
        isNotSuccess = true;
        return this;
    }

    public Transition<T> setNeedComment() {
        needComment = true;
        return this;
    }

    public Transition<T> noButton() {
        showButton = false;
        return this;
    }

    public Transition<T> addRole(String role) {
        allowedRoles.add(role);
        return this;
    }

    /**
     * The parameter is a raw Class, so the compiler does not check that it names a
     * TransitionHandler for T.
     */
    public Transition<T> setTransitionHandler(Class transitionHandlerClass) {
        this.transitionHandlerClass = transitionHandlerClass;
        return this;
    }

    public String getName() {
        return name;
    }

    public boolean isAuto() {
        return isAuto;
    }

    public boolean isNeedComment() {
        return needComment;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public boolean isNotSuccess() {
        return isNotSuccess;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public List<String> getAllowedRoles() {
        return allowedRoles;
    }

    public Class<TransitionHandler<T>> getTransitionHandlerClass() {
        return transitionHandlerClass;
    }
}
