// Stand-in for com.nascentdigital.util.observing.ObservableListener (outside library), written from the app's callers.
package com.nascentdigital.util.observing;

/**
 * Told after a write to an @ObservableField of the Observable it is registered with.
 */
public interface ObservableListener {

    void onObservableChanged(Object sender, ObservableField field, String fieldName, Object oldValue, Object newValue);
}
