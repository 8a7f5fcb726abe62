// Stand-in for com.nascentdigital.util.observing.ObservableArrayList (outside library), written from the app's callers.
package com.nascentdigital.util.observing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ArrayList that tells its ObservableListListeners after each add, addAll, remove and clear.
 */
public class ObservableArrayList<T> extends ArrayList<T> {

    private transient CopyOnWriteArrayList<ObservableListListener<T>> listeners;

    public ObservableArrayList() {
        super();
    }

    public ObservableArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public synchronized void addObservableCollectionListener(ObservableListListener<T> listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        listeners.addIfAbsent(listener);
    }

    public synchronized void removeObservableCollectionListener(ObservableListListener<T> listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean add(T item) {
        super.add(item);
        notifyChanged(CollectionChange.INSERT, size() - 1, 1);
        return true;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        notifyChanged(CollectionChange.INSERT, index, 1);
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        final int start = size();
        final boolean changed = super.addAll(items);
        if (changed) {
            notifyChanged(CollectionChange.INSERT, start, items.size());
        }
        return changed;
    }

    @Override
    public T remove(int index) {
        final T item = super.remove(index);
        notifyChanged(CollectionChange.REMOVE, index, 1);
        return item;
    }

    @Override
    public boolean remove(Object item) {
        final int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public void clear() {
        final int count = size();
        super.clear();
        notifyChanged(CollectionChange.REMOVE, 0, count);
    }

    private void notifyChanged(CollectionChange change, int startIndex, int count) {
        final CopyOnWriteArrayList<ObservableListListener<T>> current = listeners;
        if (current == null) {
            return;
        }
        for (ObservableListListener<T> listener : current) {
            listener.onObservableCollectionChanged(this, change, startIndex, count);
        }
    }
}
