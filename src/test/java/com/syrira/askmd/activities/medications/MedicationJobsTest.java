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
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.SecondaryProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The medications job from the app's start: search and add a medication, then delete it; another person's too. */
@RunWith(RobolectricTestRunner.class)
public class MedicationJobsTest
{
	@Test
	public void searchAddAndDeleteMedication()
	{
		MainActivity main = start();
		drawer(main, 6);
		add(main);
		assertEquals("Lisinopril", refetch(main).medications.get(0).name);

		((CheckBox) main.findViewById(R.id.checkbox)).setChecked(true);
		main.findViewById(R.id.remove).performClick();
		AppRunner.idle(2000);
		assertTrue(refetch(main).medications.isEmpty());

		// another person's, from that person's medications screen, are kept with that person
		SecondaryProfile max = new SecondaryProfile("Max", 0, 0, null, null);
		ProfileManager.getInstance().addSecondaryProfile(max, null);
		assertTrue(AppRunner.idleUntil(() -> max.identifier != null, 20000));
		drawer(main, max);
		main.findViewById(R.id.medicationsTextView).performClick();
		add(AppRunner.follow(main));
		assertEquals("Lisinopril", fetch().secondaryProfileWithId(max.identifier).medications.get(0).name);
	}

	/** Adds Lisinopril from the search that the screen's search box opens. */
	private static void add(Activity screen)
	{
		screen.findViewById(R.id.searchBox).performClick();
		Activity search = AppRunner.follow(screen);
		((EditText) search.findViewById(R.id.searchBox)).setText("lis");
		ListView results = (ListView) search.findViewById(R.id.list);
		assertTrue(AppRunner.idleUntil(() -> results.getCount() == 1, 20000));
		results.performItemClick(null, 0, 0);
		AppRunner.idle(2000);
		assertTrue(search.isFinishing());
		assertTrue(AppRunner.texts(screen).toString(), AppRunner.texts(screen).contains("Lisinopril"));
	}

	/** A fresh fetch of the profile, whose medications the medications screen then loads. */
	private static Profile refetch(MainActivity main)
	{
		Profile profile = fetch();
		drawer(main, 6);
		return profile;
	}
}
