// Stand-in for com.nascentdigital.util.observing.ObservableListListener (outside library), written from the app's callers.
package com.nascentdigital.util.observing;

import java.util.List;

/**
 * Told after an ObservableArrayList changed, with the list itself, the kind of change, and the
 * index and number of the items concerned.
 */
public interface ObservableListListener<T> {

    void onObservableCollectionChanged(List<T> list, CollectionChange change, int startIndex, int count);
}
