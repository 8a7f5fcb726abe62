// Stand-in for com.nascentdigital.util.observing.Observable (outside library), written from the app's callers.
package com.nascentdigital.util.observing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of objects whose @ObservableField fields notify listeners. ObservablePropertiesAspect
 * calls notifyObservableChanged after each write: first the object's own onObservableChanged,
 * then, on the writing thread, each listener registered for the field's id.
 */
public abstract class Observable {

    private final Map<Integer, Set<ObservableListener>> listeners = new LinkedHashMap<>();

    protected Observable() {
    }

    /**
     * Registers the listener for the fields with the given ids.
     */
    public void addObservableListener(ObservableListener listener, int... fieldIds) {
        synchronized (listeners) {
            for (int fieldId : fieldIds) {
                Set<ObservableListener> fieldListeners = listeners.get(fieldId);
                if (fieldListeners == null) {
                    fieldListeners = new LinkedHashSet<>();
                    listeners.put(fieldId, fieldListeners);
                }
                fieldListeners.add(listener);
            }
        }
    }

    /**
     * Unregisters the listener from the fields with the given ids, or from all fields when no id
     * is given.
     */
    public void removeObservableListener(ObservableListener listener, int... fieldIds) {
        synchronized (listeners) {
            if (fieldIds.length == 0) {
                for (Iterator<Set<ObservableListener>> i = listeners.values().iterator(); i.hasNext(); ) {
                    final Set<ObservableListener> fieldListeners = i.next();
                    fieldListeners.remove(listener);
                    if (fieldListeners.isEmpty()) {
                        i.remove();
                    }
                }
            }
            for (int fieldId : fieldIds) {
                final Set<ObservableListener> fieldListeners = listeners.get(fieldId);
                if (fieldListeners != null) {
                    fieldListeners.remove(listener);
                    if (fieldListeners.isEmpty()) {
                        listeners.remove(fieldId);
                    }
                }
            }
        }
    }

    /**
     * Starts the object's work; subclasses override it. The base does nothing.
     */
    public void unfreeze() {
    }

    /**
     * Called on the object itself after one of its @ObservableField fields was written, before
     * the listeners. The base does nothing.
     */
    protected void onObservableChanged(ObservableField field, String fieldName, Object oldValue, Object newValue) {
    }

    final void notifyObservableChanged(ObservableField field, String fieldName, Object oldValue, Object newValue) {
        onObservableChanged(field, fieldName, oldValue, newValue);
        final List<ObservableListener> snapshot;
        synchronized (listeners) {
            final Set<ObservableListener> fieldListeners = listeners.get(field.value());
            if (fieldListeners == null) {
                return;
            }
            snapshot = new ArrayList<>(fieldListeners);
        }
        for (ObservableListener listener : snapshot) {
            listener.onObservableChanged(this, field, fieldName, oldValue, newValue);
        }
    }
}
