package com.syrira.askmd.activities.medications;

import static com.syrira.askmd.activities.profile.ProfileJobsTest.drawer;
import static com.syrira.askmd.activities.profile.ProfileJobsTest.fetch;
import static com.syrira.askmd.activities.profile.ProfileJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.syrira.askmd.AppRunner;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.models.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The medications job (I2) from the app's start: search and add a medication, then delete it. */
@RunWith(RobolectricTestRunner.class)
public class MedicationJobsTest
{
	@Test
	public void searchAddAndDeleteMedication()
	{
		MainActivity main = start();
		drawer(main, 6);
		main.findViewById(R.id.searchBox).performClick();
		Activity search = AppRunner.follow(main);
		((EditText) search.findViewById(R.id.searchBox)).setText("lis");
		ListView results = (ListView) search.findViewById(R.id.list);
		assertTrue(AppRunner.idleUntil(() -> results.getCount() == 1, 20000));
		results.performItemClick(null, 0, 0);
		AppRunner.idle(2000);
		assertTrue(search.isFinishing());
		assertTrue(AppRunner.texts(main).toString(), AppRunner.texts(main).contains("Lisinopril"));
		assertEquals("Lisinopril", refetch(main).medications.get(0).name);

		((CheckBox) main.findViewById(R.id.checkbox)).setChecked(true);
		main.findViewById(R.id.remove).performClick();
		AppRunner.idle(2000);
		assertTrue(refetch(main).medications.isEmpty());
	}

	/** A fresh fetch of the profile, whose medications the medications screen then loads. */
	private static Profile refetch(MainActivity main)
	{
		Profile profile = fetch();
		drawer(main, 6);
		return profile;
	}
}
