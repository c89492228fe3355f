/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.model.impl;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A list that tells its owner of each change made through it. */
class ObservableList<T> extends AbstractList<T> {
    private final List<T> delegate;
    private final Observer<T> observer;

    ObservableList(List<T> delegate, Observer<T> observer) {
        this.delegate = delegate;
        this.observer = observer;
    }

    @Override
    public T get(int index) {
        return delegate.get(index);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public T set(int index, T element) {
        T prev = delegate.set(index, element);
        observer.replaced(prev, element);
        return prev;
    }

    @Override
    public void add(int index, T element) {
        delegate.add(index, element);
        observer.added(java.util.Collections.singletonList(element));
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        List<T> added = new ArrayList<>(items);
        boolean changed = delegate.addAll(added);
        if (changed) {
            observer.added(added);
        }
        return changed;
    }

    @Override
    public T remove(int index) {
        T removed = delegate.remove(index);
        observer.removed(java.util.Collections.singletonList(removed));
        return removed;
    }

    @Override
    public boolean remove(Object item) {
        int index = delegate.indexOf(item);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public boolean removeAll(Collection<?> items) {
        List<T> removed = new ArrayList<>();
        for (T element : new ArrayList<>(delegate)) {
            if (items.contains(element)) {
                delegate.remove(element);
                removed.add(element);
            }
        }
        if (!removed.isEmpty()) {
            observer.removed(removed);
        }
        return !removed.isEmpty();
    }

    @Override
    public void clear() {
        List<T> removed = new ArrayList<>(delegate);
        delegate.clear();
        if (!removed.isEmpty()) {
            observer.removed(removed);
        }
    }

    /** The owner of an observable list. */
    interface Observer<T> {
        void added(Collection<T> items);

        void removed(Collection<T> items);

        void replaced(T prev, T item);
    }
}
