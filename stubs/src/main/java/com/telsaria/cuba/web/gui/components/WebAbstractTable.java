/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Table;
import com.telsaria.cuba.gui.model.CollectionChangeType;
import com.telsaria.cuba.gui.model.CollectionContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/** A table of the items of a collection container; the current item set on the container is selected. */
public abstract class WebAbstractTable<E extends Entity> extends WebAbstractList<E> implements Table<E> {
    private boolean focusable = true;
    private boolean textSelectionEnabled;
    private final Map<String, ColumnImpl> columns = new LinkedHashMap<>();
    private final Map<String, ColumnGenerator<? super E>> generators = new LinkedHashMap<>();
    /** The generated cells of the shown items, made when an item comes into the list, as a table renders it. */
    private final Map<String, Map<E, Object>> cells = new LinkedHashMap<>();
    private final Map<String, CellClickListener<? super E>> cellClickListeners = new LinkedHashMap<>();
    private StyleProvider<? super E> styleProvider;
    private Action itemClickAction;
    private final List<Consumer<SelectionEvent<E>>> selectionListeners = new ArrayList<>();

    @Override
    public void setItemsContainer(CollectionContainer<E> container) {
        super.setItemsContainer(container);
        // A changed item's row is drawn again.
        container.addItemPropertyChangeListener(event -> cells.values().forEach(made -> made.remove(event.getItem())));
        container.addItemChangeListener(event -> {
            if (syncingContainer) {
                return;
            }
            E item = event.getItem();
            Set<E> wanted = item == null ? Collections.emptySet() : Collections.singleton(item);
            if (!wanted.equals(getSelected()) && (item != null || getSelected().size() <= 1)) {
                select(wanted, false);
            }
        });
    }

    /** The rows replaced, removed or all of them (on a refresh) are drawn again, the new ones drawn. */
    @Override
    protected void itemsChanged(CollectionContainer.CollectionChangeEvent<E> event) {
        for (Map.Entry<String, Map<E, Object>> column : cells.entrySet()) {
            if (event.getChangeType() == CollectionChangeType.REFRESH) {
                column.getValue().clear();
            } else {
                column.getValue().keySet().removeAll(event.getChanges());
            }
            getItems().forEach(item -> getCellValue(item, column.getKey()));
        }
    }

    /** Selects the items as the user would: each must be shown, and more than one only in a multiselect table. */
    public void selectByUser(Collection<E> items) {
        if (!isMultiSelect() && items.size() > 1) {
            throw new IllegalArgumentException(this + " selects one item at a time");
        }
        for (E item : items) {
            if (!getItems().contains(item)) {
                throw new IllegalArgumentException(item + " is not shown in " + this);
            }
        }
        select(items, true);
    }

    @Override
    protected void fireSelection(boolean userOriginated) {
        SelectionEvent<E> event = new SelectionEvent<>(this, getSelected(), userOriginated);
        for (Consumer<SelectionEvent<E>> listener : new ArrayList<>(selectionListeners)) {
            listener.accept(event);
        }
    }

    @Override
    public Subscription addSelectionListener(Consumer<SelectionEvent<E>> listener) {
        selectionListeners.add(listener);
        return () -> selectionListeners.remove(listener);
    }

    @Override
    public Column<E> addColumn(String property) {
        return columns.computeIfAbsent(property, ColumnImpl::new);
    }

    @Override
    public void addGeneratedColumn(String columnId, ColumnGenerator<? super E> generator) {
        addColumn(columnId);
        generators.put(columnId, generator);
        cells.put(columnId, new HashMap<>());
    }

    @Override
    public Column<E> getColumn(String columnId) {
        return columns.get(columnId);
    }

    @Override
    public List<Column<E>> getColumns() {
        return new ArrayList<>(columns.values());
    }

    @Override
    public Object getCellValue(E item, String columnId) {
        ColumnGenerator<? super E> generator = generators.get(columnId);
        return generator != null ? cells.get(columnId).computeIfAbsent(item, generator::generateCell) : item.getValueEx(columnId);
    }

    /** The style name the style provider gives the row (property null) or a cell; null without one. */
    public String getStyleName(E item, String property) {
        return styleProvider == null ? null : styleProvider.getStyleName(item, property);
    }

    @Override
    public void setStyleProvider(StyleProvider<? super E> styleProvider) {
        this.styleProvider = styleProvider;
    }

    @Override
    public void setItemClickAction(Action action) {
        this.itemClickAction = action;
    }

    @Override
    public Action getItemClickAction() {
        return itemClickAction;
    }

    @Override
    public void clickItem(E item) {
        selectByUser(Collections.singleton(item));
        if (itemClickAction != null) {
            itemClickAction.actionPerform(this);
        }
    }

    @Override
    public void setCellClickListener(String columnId, CellClickListener<? super E> listener) {
        cellClickListeners.put(columnId, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void clickCell(E item, String columnId) {
        CellClickListener<? super E> listener = cellClickListeners.get(columnId);
        if (listener == null) {
            throw new IllegalArgumentException("No click on the column " + columnId + " of " + this);
        }
        ((CellClickListener<E>) listener).onClick(new CellClickEvent<>(this, item, columnId));
    }

    @Override
    public boolean isFocusable() {
        return focusable;
    }

    @Override
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    @Override
    public boolean isTextSelectionEnabled() {
        return textSelectionEnabled;
    }

    @Override
    public void setTextSelectionEnabled(boolean textSelectionEnabled) {
        this.textSelectionEnabled = textSelectionEnabled;
    }

    /** A column of the table. */
    private class ColumnImpl implements Column<E> {
        private final String id;
        private String caption;
        private boolean editable;

        ColumnImpl(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getCaption() {
            return caption != null ? caption : id;
        }

        @Override
        public void setCaption(String caption) {
            this.caption = caption;
        }

        @Override
        public boolean isGenerated() {
            return generators.containsKey(id);
        }

        @Override
        public boolean isEditable() {
            return editable;
        }

        @Override
        public void setEditable(boolean editable) {
            this.editable = editable;
        }
    }
}
