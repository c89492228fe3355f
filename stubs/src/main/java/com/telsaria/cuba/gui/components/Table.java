/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.core.entity.Entity;

import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * A table of entities: columns of properties and generated columns, a style provider, a selection that tells
 * its listeners, and an action for the click on an item.
 */
public interface Table<E extends Entity> extends ListComponent<E>, Component.Editable {
    String NAME = "table";

    /** Adds a column that shows the property (a path like {@code a.b} is allowed). */
    Column<E> addColumn(String property);

    /** Adds a column whose cells the generator makes, or lets it make the cells of a column of that id. */
    void addGeneratedColumn(String columnId, ColumnGenerator<? super E> generator);

    /** The column of this id, or null when there is none. */
    Column<E> getColumn(String columnId);

    List<Column<E>> getColumns();

    /** What the cell of the item shows: the generated component, or the property value. */
    Object getCellValue(E item, String columnId);

    void setStyleProvider(StyleProvider<? super E> styleProvider);

    Subscription addSelectionListener(Consumer<SelectionEvent<E>> listener);

    /** The action performed when the user clicks (double-clicks) an item. */
    void setItemClickAction(Action action);

    Action getItemClickAction();

    /** Clicks the item as the user would: it is selected and the item click action is performed. */
    void clickItem(E item);

    void setCellClickListener(String columnId, CellClickListener<? super E> listener);

    /** Clicks a cell as the user would, telling the column's cell click listener. */
    void clickCell(E item, String columnId);

    boolean isFocusable();

    void setFocusable(boolean focusable);

    boolean isTextSelectionEnabled();

    void setTextSelectionEnabled(boolean textSelectionEnabled);

    /** A column of a table. */
    interface Column<E extends Entity> {
        String getId();

        String getCaption();

        void setCaption(String caption);

        boolean isGenerated();

        boolean isEditable();

        void setEditable(boolean editable);
    }

    /** Makes the component a cell of a generated column shows for an item. */
    @FunctionalInterface
    interface ColumnGenerator<E extends Entity> {
        Component generateCell(E entity);
    }

    /** The style name of a row (property null) or of a cell of an item. */
    @FunctionalInterface
    interface StyleProvider<E extends Entity> {
        String getStyleName(E entity, String property);
    }

    /** Told when a cell of a column is clicked. */
    @FunctionalInterface
    interface CellClickListener<E extends Entity> {
        void onClick(CellClickEvent<E> event);
    }

    /** A click on a cell. */
    class CellClickEvent<E extends Entity> extends EventObject {
        private static final long serialVersionUID = 1L;

        private final E item;
        private final String columnId;

        public CellClickEvent(Table<E> source, E item, String columnId) {
            super(source);
            this.item = item;
            this.columnId = columnId;
        }

        public E getItem() {
            return item;
        }

        public String getColumnId() {
            return columnId;
        }
    }

    /** A change of the selection of a table. */
    class SelectionEvent<E extends Entity> extends EventObject {
        private static final long serialVersionUID = 1L;

        private final Set<E> selected;
        private final boolean userOriginated;

        public SelectionEvent(Table<E> source, Set<E> selected, boolean userOriginated) {
            super(source);
            this.selected = selected;
            this.userOriginated = userOriginated;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Table<E> getSource() {
            return (Table<E>) super.getSource();
        }

        public Set<E> getSelected() {
            return selected;
        }

        public boolean isUserOriginated() {
            return userOriginated;
        }
    }
}
