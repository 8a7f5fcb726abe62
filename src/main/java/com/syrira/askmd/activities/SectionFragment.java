package com.syrira.askmd.activities;

import android.os.Bundle;

public abstract class SectionFragment extends BaseFragment
{
    /* Fields */
    public String title;

    /* Constructors */
    protected SectionFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Lets this fragment contribute items to the options menu.
        super.onCreate(savedInstanceState);

        // enable menu processing
        this.setHasOptionsMenu(true);
    }
    
    /* Public Methods */
    public void onDrawerShown(boolean showing) 
    {
        /* By default, do nothing. */
    }
}
