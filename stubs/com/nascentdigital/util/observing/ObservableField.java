// Stand-in for com.nascentdigital.util.observing.ObservableField (outside library), written from the app's callers.
package com.nascentdigital.util.observing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an Observable whose writes notify the object's listeners. The value is the
 * field's id, which listeners register for.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ObservableField {

    int value();
}
