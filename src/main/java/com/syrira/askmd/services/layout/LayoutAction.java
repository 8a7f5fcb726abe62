/*
 * Callback run for each view a LayoutService inflates, given the parent, tag name, context and raw
 * XML attributes.
 */
package com.syrira.askmd.services.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface LayoutAction {

    //----------------------------------
    // action execution methods
    //----------------------------------

    void execute(View parent, View view, String name, Context context, AttributeSet attrs);
}
