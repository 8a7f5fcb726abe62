/*
 * Hooks a Factory2 into an Activity's LayoutInflater so that every inflated view passes through a
 * list of LayoutAction objects. For each tag, the inner LayoutFactory first asks a proxy that
 * forwards to the activity's own onCreateView; the proxy exists only when the activity is a
 * support-library FragmentActivity. It then tries to build the class under the android.widget. and
 * android.webkit. prefixes. Whatever view results goes to onViewCreated, which runs each action in
 * order. The constructor must run before the inflater has any factory, which in practice means
 * before super.onCreate().
 */
package com.syrira.askmd.services.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class LayoutService {

    //----------------------------------
    // constants
    //----------------------------------

    private static final String[] INFLATER_PREFIXES = {
            "android.widget.",
            "android.webkit."
    };


    //----------------------------------
    // member variables
    //----------------------------------

    private final LayoutAction[] _layoutActions;


    //----------------------------------
    // constructors
    //----------------------------------

    public LayoutService(final Activity activity, LayoutAction... layoutActions) {

        // define layout view filters
        this._layoutActions = layoutActions;

        // bind layout view filter to layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        // An inflater accepts only one factory, so binding is refused once any factory is present.
        if (inflater.getFactory2() == null && inflater.getFactory() == null) {
            // check for fragments
            LayoutInflater.Factory2 factory = null;

            try {
                // When the support library is absent, forName throws, the catch below swallows the
                // exception and the proxy stays null.
                Class<?> fragmentActivity =
                        Class.forName("android.support.v4.app.FragmentActivity");

                if (fragmentActivity != null && fragmentActivity.isInstance(activity)) {
                    // create factory to proxy activity create view method
                    factory = new LayoutInflater.Factory2() {
                        @Override
                        public View onCreateView(View parent,
                                                 String name,
                                                 Context context,
                                                 AttributeSet attrs) {

                            // Forwarding to the activity keeps the tags it resolves itself working
                            // under this factory, such as fragment tags in a support
                            // FragmentActivity.
                            return activity.onCreateView(parent, name, context, attrs);
                        }

                        @Override
                        public View onCreateView(String name, Context context, AttributeSet attrs) {
                            return activity.onCreateView(name, context, attrs);
                        }
                    };
                }
            } catch (Exception error) {
                // do nothing
            }

            // bind layout factory
            inflater.setFactory2(new LayoutFactory(inflater, factory));
        } else {
            throw new IllegalStateException("LayoutService must be bound to Activity before " +
                    "super.onCreate() is invoked.");
        }
    }


    //----------------------------------
    // onViewCreated method
    //----------------------------------

    @SuppressWarnings("UnusedParameters")
    protected View onViewCreated(View parent, View view, String name, Context context, AttributeSet attrs) {
        // execute actions
        if (view != null) {
            // Actions run in the order passed to the constructor, and each one sees the same view.
            for (LayoutAction layoutAction : this._layoutActions) {
                layoutAction.execute(parent, view, name, context, attrs);
            }
        }

        // A null view goes back to the inflater, which then builds the view itself without these
        // actions running on it.
        return view;
    }


    //----------------------------------
    // layout factory
    //----------------------------------

    private class LayoutFactory implements LayoutInflater.Factory2 {

        //----------------------------------
        // member variables
        //----------------------------------

        private final LayoutInflater _inflater;
        private final LayoutInflater.Factory2 _proxy;


        //----------------------------------
        // constructor
        //----------------------------------

        public LayoutFactory(LayoutInflater inflater, LayoutInflater.Factory2 proxy) {
            this._inflater = inflater;
            this._proxy = proxy;
        }


        //----------------------------------
        // onCreateView methods
        //----------------------------------

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            // The parentless form passes a null parent, so both entry points share one path.
            return onCreateView(null, name, context, attrs);
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = null;

            if (this._proxy != null) {
                view = this._proxy.onCreateView(parent, name, context, attrs);
            }

            if (view == null) {
                // For example, TextView resolves as android.widget.TextView on the first pass.
                // WebView fails there, the exception is swallowed, and android.webkit.WebView
                // succeeds. Fully qualified custom names fail under both prefixes and leave view
                // null.
                for (String prefix : INFLATER_PREFIXES) {
                    try {
                        if ((view = this._inflater.createView(name, prefix, attrs)) != null) {
                            break;
                        }
                    } catch (Exception ex) {
                        // ignore exceptions thrown creating view
                    }
                }
            }

            return onViewCreated(parent, view, name, context, attrs);
        }
    }
}
