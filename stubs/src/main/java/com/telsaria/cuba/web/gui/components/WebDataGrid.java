/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.bali.events.Subscription;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.components.DataGrid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** A grid of the items of a collection container, with columns of properties and generated columns. */
public class WebDataGrid<E extends Entity> extends WebAbstractList<E> implements DataGrid<E> {
    private final Map<String, ColumnImpl> columns = new LinkedHashMap<>();
    private final List<Consumer<ItemClickEvent<E>>> itemClickListeners = new ArrayList<>();
    private final List<Consumer<SelectionEvent<E>>> selectionListeners = new ArrayList<>();

    @Override
    protected void fireSelection(boolean userOriginated) {
        SelectionEvent<E> event = new SelectionEvent<>(this, getSelected());
        for (Consumer<SelectionEvent<E>> listener : new ArrayList<>(selectionListeners)) {
            listener.accept(event);
        }
    }

    @Override
    public Column<E> addColumn(String id, String property) {
        ColumnImpl column = new ColumnImpl(id, property, null);
        columns.put(id, column);
        return column;
    }

    @Override
    public <T> Column<E> addGeneratedColumn(String columnId, ColumnGenerator<E, T> generator) {
        ColumnImpl column = new ColumnImpl(columnId, null, generator);
        columns.put(columnId, column);
        return column;
    }

    @Override
    public Column<E> getColumn(String id) {
        return columns.get(id);
    }

    @Override
    public Column<E> getColumnNN(String id) {
        ColumnImpl column = columns.get(id);
        if (column == null) {
            throw new IllegalArgumentException("No column " + id + " in " + this);
        }
        return column;
    }

    @Override
    public List<Column<E>> getColumns() {
        return new ArrayList<>(columns.values());
    }

    @Override
    public Object getCellValue(E item, String columnId) {
        ColumnImpl column = (ColumnImpl) getColumnNN(columnId);
        if (column.generator != null) {
            return column.generator.getValue(new ColumnGeneratorEvent<>(this, item, columnId));
        }
        return item.getValueEx(column.propertyPath);
    }

    @Override
    public <T extends Renderer> T createRenderer(Class<T> type) {
        if (type == HtmlRenderer.class) {
            return type.cast(new HtmlRenderer() {
            });
        }
        if (type == Renderer.class) {
            return type.cast(new Renderer() {
            });
        }
        throw new IllegalArgumentException("No renderer of type " + type.getName());
    }

    @Override
    public Subscription addItemClickListener(Consumer<ItemClickEvent<E>> listener) {
        itemClickListeners.add(listener);
        return () -> itemClickListeners.remove(listener);
    }

    @Override
    public Subscription addSelectionListener(Consumer<SelectionEvent<E>> listener) {
        selectionListeners.add(listener);
        return () -> selectionListeners.remove(listener);
    }

    @Override
    public void clickItem(E item, boolean doubleClick) {
        if (!getItems().contains(item)) {
            throw new IllegalArgumentException(item + " is not shown in " + this);
        }
        setSelected(item);
        ItemClickEvent<E> event = new ItemClickEvent<>(this, item, doubleClick);
        for (Consumer<ItemClickEvent<E>> listener : new ArrayList<>(itemClickListeners)) {
            listener.accept(event);
        }
    }

    /** A column of the grid. */
    private class ColumnImpl implements Column<E> {
        private final String id;
        private final String propertyPath;
        private final ColumnGenerator<E, ?> generator;
        private String caption;
        private double maximumWidth = -1;
        private Renderer renderer;

        ColumnImpl(String id, String propertyPath, ColumnGenerator<E, ?> generator) {
            this.id = id;
            this.propertyPath = propertyPath;
            this.generator = generator;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getPropertyPath() {
            return propertyPath;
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
        public double getMaximumWidth() {
            return maximumWidth;
        }

        @Override
        public void setMaximumWidth(double maximumWidth) {
            this.maximumWidth = maximumWidth;
        }

        @Override
        public Renderer getRenderer() {
            return renderer;
        }

        @Override
        public void setRenderer(Renderer renderer) {
            this.renderer = renderer;
        }
    }
}
