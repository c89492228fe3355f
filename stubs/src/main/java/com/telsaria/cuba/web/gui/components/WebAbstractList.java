/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.ListComponent;
import com.telsaria.cuba.gui.model.CollectionContainer;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What tables and data grids share: the items of a collection container, the selection, the actions and the
 * editable flag. The selection holds only items of the container; a single selected item is the container's
 * current item.
 */
public abstract class WebAbstractList<E extends Entity> extends WebAbstractComponent implements ListComponent<E> {
    private CollectionContainer<E> container;
    private final Set<E> selected = new LinkedHashSet<>();
    private boolean multiSelect;
    private boolean editable;
    private final ActionsSupport actions = new ActionsSupport(this);
    /** Set while the selection makes its item the container's current one. */
    protected boolean syncingContainer;

    @Override
    protected com.vaadin.ui.Component createVaadinComponent() {
        return new com.vaadin.ui.Grid<E>();
    }

    @Override
    public void setItemsContainer(CollectionContainer<E> container) {
        this.container = container;
        container.addCollectionChangeListener(event -> {
            itemsChanged(event);
            Set<E> kept = new LinkedHashSet<>(selected);
            kept.retainAll(container.getItems());
            if (!kept.equals(selected)) {
                select(kept, false);
            }
        });
    }

    /** Told when the container's items change, before the selection keeps only those still shown. */
    protected void itemsChanged(CollectionContainer.CollectionChangeEvent<E> event) {
    }

    @Override
    public CollectionContainer<E> getItemsContainer() {
        return container;
    }

    @Override
    public Collection<E> getItems() {
        return container == null ? Collections.emptyList() : container.getItems();
    }

    @Override
    public boolean isMultiSelect() {
        return multiSelect;
    }

    @Override
    public void setMultiSelect(boolean multiselect) {
        this.multiSelect = multiselect;
    }

    @Override
    public Set<E> getSelected() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(selected));
    }

    @Override
    public E getSingleSelected() {
        return selected.isEmpty() ? null : selected.iterator().next();
    }

    @Override
    public void setSelected(E item) {
        select(item == null ? Collections.emptySet() : Collections.singleton(item), false);
    }

    @Override
    public void setSelected(Collection<E> items) {
        select(items == null ? Collections.emptySet() : items, false);
    }

    /** Selects the items, makes a single one the container's current item and tells the selection listeners. */
    protected void select(Collection<E> items, boolean userOriginated) {
        selected.clear();
        selected.addAll(items);
        if (container != null) {
            syncingContainer = true;
            try {
                E current = selected.size() == 1 ? selected.iterator().next() : null;
                if (container.getItemOrNull() != current) {
                    container.setItem(current);
                }
            } finally {
                syncingContainer = false;
            }
        }
        fireSelection(userOriginated);
    }

    protected abstract void fireSelection(boolean userOriginated);

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void addAction(Action action) {
        actions.add(action);
    }

    @Override
    public void removeAction(Action action) {
        actions.remove(action);
    }

    @Override
    public Action getAction(String id) {
        return actions.get(id);
    }

    @Override
    public Collection<Action> getActions() {
        return actions.getAll();
    }
}
