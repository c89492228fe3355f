/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import java.util.Collection;

/** A component that holds actions, found by their ids. */
public interface ActionsHolder extends Component {
    void addAction(Action action);

    void removeAction(Action action);

    /** The action of this id, or null when there is none. */
    Action getAction(String id);

    Collection<Action> getActions();
}
