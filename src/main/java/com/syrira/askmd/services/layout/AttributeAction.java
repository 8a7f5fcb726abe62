/*
 * Base for actions that act on one view class. For each matching view it resolves the layout's
 * attributes against the styleIds array through the theme, keeps the attributeIds that carry a
 * value, and passes them to the subclass's execute. The attributeIds are positions within
 * styleIds, because the TypedArray is indexed by that array, and they become the keys of the
 * SparseArray.
 */
package com.syrira.askmd.services.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

public abstract class AttributeAction<T extends View> implements LayoutAction {

    //----------------------------------
    // member variables
    //----------------------------------

    private final Class<T> _viewClass;
    private final int[] _styleIds;
    private final int[] _attributeIds;


    //----------------------------------
    // constructor
    //----------------------------------

    protected AttributeAction(Class<T> viewClass, int[] styleIds, int... attributeIds) {
        this._viewClass = viewClass;
        this._styleIds = styleIds;
        this._attributeIds = attributeIds;
    }


    //----------------------------------
    // action execution method
    //----------------------------------

    @Override
    public void execute(View parent, View view, String name, Context context, AttributeSet attrs) {
        // isAssignableFrom also accepts subclasses of the configured view class; other views are
        // left untouched.
        if (this._viewClass.isAssignableFrom(view.getClass())) {
            TypedArray attributes = context.getTheme()
                    .obtainStyledAttributes(attrs, this._styleIds, 0, 0);

            SparseArray<TypedValue> attributeValues = null;
            TypedValue attributeValue = new TypedValue();

            try {
                for (int attrId : _attributeIds) {
                    if (attributes.hasValue(attrId)) {
                        if (attributes.getValue(attrId, attributeValue)) {
                            if (attributeValues == null) {
                                attributeValues = new SparseArray<TypedValue>();
                            }

                            attributeValues.put(attrId, attributeValue);
                            // getValue fills the TypedValue it is given, so a fresh one is needed
                            // after each stored entry, or every key would share one object.
                            attributeValue = new TypedValue();
                        }
                    }
                }

                // The subclass runs only when at least one attribute had a value; the cast holds
                // because of the class check above.
                if (attributeValues != null) {
                    execute((T) view, attributeValues);
                }
            } finally {
                // Recycling in finally returns the TypedArray to the system even if the subclass
                // throws.
                attributes.recycle();
            }
        }
    }


    //----------------------------------
    // abstract methods
    //----------------------------------

    protected abstract void execute(T view, SparseArray<TypedValue> attributeValues);
}
