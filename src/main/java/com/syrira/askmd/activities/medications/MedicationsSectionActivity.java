/*
 * Shows the medications section in its own layout, with a toolbar titled with the medications
 * string. Pressing the toolbar's Up button returns to the parent activity through NavUtils, and
 * every other menu item is passed to EditActivity.
 */
package com.syrira.askmd.activities.medications;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.EditActivity;

public class MedicationsSectionActivity extends EditActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medications_section_activity);
        this.setToolBar(true);
        this.setActionBarTitle(this.getString(R.string.medications));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
