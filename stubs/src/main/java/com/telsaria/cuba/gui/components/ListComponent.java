/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.model.CollectionContainer;

import java.util.Collection;
import java.util.Set;

/**
 * A list of entities shown from a collection container: its items, the selection and the actions. The
 * container's current item follows a single selection.
 */
public interface ListComponent<E extends Entity> extends ActionsHolder, Component.HasCaption {
    void setItemsContainer(CollectionContainer<E> container);

    CollectionContainer<E> getItemsContainer();

    /** The items shown now: those of the container. */
    Collection<E> getItems();

    boolean isMultiSelect();

    void setMultiSelect(boolean multiselect);

    Set<E> getSelected();

    /** The first selected item, or null when nothing is selected. */
    E getSingleSelected();

    /** Selects the item alone; null clears the selection. */
    void setSelected(E item);

    void setSelected(Collection<E> items);
}
