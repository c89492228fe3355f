/*
 * Holds one workflow status: its name, an ordered list of transitions, and a map from action name
 * to the roles allowed to perform it.
 */
package ru.elroro.ecm.eademo.service.process;

import com.telsaria.cuba.core.entity.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.elroro.ecm.eademo.service.process.transitions.Transition;

public class ProcessState<T extends Entity> {
    private String name;
    private List<Transition<T>> transitions = new ArrayList<>();
    private Map<String, List<String>> actionRoleMap = new HashMap<>();

    public ProcessState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addTransition(Transition<T> transition) {
        transitions.add(transition);
    }

    public List<Transition<T>> getTransitions() {
        return transitions;
    }

    public ProcessState<T> withActionForRole(String roleName, String actionName) {
        List<String> roleList = actionRoleMap.computeIfAbsent(actionName, k -> new ArrayList<>());
        roleList.add(roleName);
        return this;
    }

    public boolean hasAction(String actionName, Set<String> roleNames) {
        // Works on a copy, so the stored list is untouched; removeAll returns true when any role
        // in roleNames is listed. Example: editAttributes mapped to [Initiator] with roles
        // {Initiator, Signer} gives true. An action never registered gets an empty list stored and
        // yields false.
        List<String> roleList = new ArrayList<>(actionRoleMap.computeIfAbsent(actionName, k -> new ArrayList<>()));
        return roleList.removeAll(roleNames);
    }
}
