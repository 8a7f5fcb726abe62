// Stand-in for com.nascentdigital.util.observing.CollectionChange (outside library), written from the app's callers.
package com.nascentdigital.util.observing;

/**
 * Kind of change reported by an ObservableArrayList.
 */
public enum CollectionChange {
    INSERT,
    REMOVE
}
