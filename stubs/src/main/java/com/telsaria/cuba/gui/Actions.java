/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui;

import com.telsaria.cuba.gui.components.Action;

/**
 * Makes actions by their type: the standard list actions ({@code create}, {@code edit}, {@code view},
 * {@code remove}, {@code refresh}, {@code add}, {@code exclude}, {@code excel}), the picker actions
 * ({@code picker_lookup}, {@code picker_clear}) and the application's {@code @ActionType} classes.
 */
public interface Actions {
    String NAME = "cuba_Actions";

    /** A new action of the type with the id; its injected fields are filled. */
    <T extends Action> T create(String actionTypeId, String id);

    /** A new action of the class with the id; its injected fields are filled. */
    <T extends Action> T create(Class<T> actionClass, String id);
}
