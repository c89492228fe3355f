/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.core.entity.Entity;

import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/** A grid of entities: columns of properties and generated columns with renderers, item clicks, selection. */
public interface DataGrid<E extends Entity> extends ListComponent<E>, Component.Editable {
    String NAME = "dataGrid";

    Column<E> addColumn(String id, String property);

    /** Adds a column whose values the generator computes. */
    <T> Column<E> addGeneratedColumn(String columnId, ColumnGenerator<E, T> generator);

    /** The column of this id, or null when there is none. */
    Column<E> getColumn(String id);

    /** The column of this id; fails when there is none. */
    Column<E> getColumnNN(String id);

    List<Column<E>> getColumns();

    /** What the cell of the item shows. */
    Object getCellValue(E item, String columnId);

    <T extends Renderer> T createRenderer(Class<T> type);

    Subscription addItemClickListener(Consumer<ItemClickEvent<E>> listener);

    Subscription addSelectionListener(Consumer<SelectionEvent<E>> listener);

    /** Clicks (or double-clicks) the item as the user would. */
    void clickItem(E item, boolean doubleClick);

    /** A column of a grid. */
    interface Column<E extends Entity> {
        String getId();

        String getPropertyPath();

        String getCaption();

        void setCaption(String caption);

        double getMaximumWidth();

        void setMaximumWidth(double maximumWidth);

        Renderer getRenderer();

        void setRenderer(Renderer renderer);
    }

    /** Shows the values of a column. */
    interface Renderer {
    }

    /** Shows the values of a column as HTML. */
    interface HtmlRenderer extends Renderer {
    }

    /** Computes the values of a generated column. */
    interface ColumnGenerator<E extends Entity, T> {
        T getValue(ColumnGeneratorEvent<E> event);

        Class<T> getType();
    }

    /** The item and column whose value is to be computed. */
    class ColumnGeneratorEvent<E extends Entity> extends EventObject {
        private static final long serialVersionUID = 1L;

        private final E item;
        private final String columnId;

        public ColumnGeneratorEvent(DataGrid<E> source, E item, String columnId) {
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

    /** A click on an item of a grid. */
    class ItemClickEvent<E extends Entity> extends EventObject {
        private static final long serialVersionUID = 1L;

        private final E item;
        private final boolean doubleClick;

        public ItemClickEvent(DataGrid<E> source, E item, boolean doubleClick) {
            super(source);
            this.item = item;
            this.doubleClick = doubleClick;
        }

        public E getItem() {
            return item;
        }

        public boolean isDoubleClick() {
            return doubleClick;
        }
    }

    /** A change of the selection of a grid. */
    class SelectionEvent<E extends Entity> extends EventObject {
        private static final long serialVersionUID = 1L;

        private final Set<E> selected;

        public SelectionEvent(DataGrid<E> source, Set<E> selected) {
            super(source);
            this.selected = selected;
        }

        public Set<E> getSelected() {
            return selected;
        }
    }
}
