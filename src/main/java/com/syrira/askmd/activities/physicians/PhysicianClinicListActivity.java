/*
 * Shows the nearby physicians passed in through the intent, under a toolbar titled "Doctors
 * Nearby", with one row per physician built by PhysicianClinicListAdapter.
 */
package com.syrira.askmd.activities.physicians;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.models.consultation.Physician;

import java.util.List;

public class PhysicianClinicListActivity extends BaseActivity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consultation_physician_clinic_list_activity);

        setToolBar(true);
        setActionBarTitle("Doctors Nearby");

        List< Physician > physicians;

        Intent intent = getIntent();
        // Reads the "PHYSICIANS" parcelable array list; if it is missing the result is null and
        // the adapter then shows an empty list.
        physicians = intent.getParcelableArrayListExtra("PHYSICIANS");

        PhysicianClinicListAdapter physicianAdapter = new PhysicianClinicListAdapter(this, physicians);
        ListView physicianList = (ListView)this.findViewById(R.id.physicianClinicList);
        physicianList.setAdapter(physicianAdapter);
    }
}
