/*
 * Robolectric tests for the physician search: a city is required on the form, specialty picks are
 * shared between the two picker tabs, results are grouped and ordered, and physicians at one
 * office share a map marker. The results helper puts a PhysicianFilter into the intent extra that
 * FindPhysiciansActivity reads, lays the screen out, and waits until its list has rows. The rows
 * helper flattens that list into the specialty headings and physician names that the assertions
 * compare. Each test first sets up its account or server through AppRunner.
 */
package com.syrira.askmd.activities.physicians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.syrira.askmd.AppRunner;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.consultation.FindPhysiciansMapFragment;
import com.syrira.askmd.models.City;
import com.syrira.askmd.models.InsurancePlanAndCarrier;
import com.syrira.askmd.models.PhysicianFilter;
import com.syrira.askmd.models.Specialty;
import com.syrira.askmd.models.consultation.Physician;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the doctor jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PhysicianRulesTest
{
	static final City SAN_FRANCISCO = new City("San Francisco", "CA", "California", 37.77493, -122.41942);
	static final City OAKLAND = new City("Oakland", "CA", "California", 37.80437, -122.2708);

	/**
	 * Builds the results screen for one filter and returns it once the list has at least one row,
	 * so a test never reads an empty list.
	 */
	static FindPhysiciansActivity results(PhysicianFilter filter)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPhysiciansActivity.class);
		intent.putExtra(FindPhysiciansActivity.PHYSICIAN_FILTER_EXTRA_KEY, filter);
		FindPhysiciansActivity results = DoctorJobsTest.laidOut(intent);
		// The wait fails the test unless rows appear before idleUntil gives up.
		assertTrue(AppRunner.idleUntil(() -> !DoctorJobsTest.rows(DoctorJobsTest.resultsList(results).getAdapter()).isEmpty(), 10000));
		return results;
	}

	static List<Object> rows(PhysicianFilter filter)
	{
		return DoctorJobsTest.rows(DoctorJobsTest.resultsList(results(filter)).getAdapter());
	}

	/** Without a city the form neither searches nor opens the name search, and shows the location error. */
	@Test
	public void formNeedsACity()
	{
		AppRunner.signUp();
		MainActivity main = DoctorJobsTest.doctorsSection();
		FindADoctorFormFragment form = DoctorJobsTest.form(main);
		ListView list = DoctorJobsTest.formList(form);
		list.getAdapter().getView(DoctorJobsTest.NAME_ROW, null, list).findViewById(R.id.filter_by_name_edit_text).performClick();
		form.getView().findViewById(R.id.submit_fad_button).performClick();
		// Skips started intents that name no component, so only an intent for a screen in the app
		// counts against the assertion that follows.
		while (shadowOf(main).peekNextStartedActivity() != null && shadowOf(main).peekNextStartedActivity().getComponent() == null)
			shadowOf(main).getNextStartedActivity();
		assertNull(shadowOf(main).getNextStartedActivity());
		// The form's location row reports the missing city.
		assertEquals(View.VISIBLE, list.getAdapter().getView(DoctorJobsTest.LOCATION_ROW, null, list).findViewById(R.id.errorLabel).getVisibility());
	}

	/** Popular shows only popular specialties; a pick in one tab shows in the other, and unpicking there drops it. */
	@Test
	public void specialtySelectionIsSharedBetweenTabs()
	{
		AppRunner.startServer();
		SelectSpecialtiesActivity activity = DoctorJobsTest.laidOut(new Intent(RuntimeEnvironment.getApplication(), SelectSpecialtiesActivity.class));
		ListView popular = (ListView) DoctorJobsTest.fragment(activity, PopularSpecialtiesFragment.class).getView().findViewById(R.id.list);
		ListView all = (ListView) DoctorJobsTest.fragment(activity, AllSpecialtiesFragment.class).getView().findViewById(R.id.list);
		assertTrue(AppRunner.idleUntil(() -> popular.getAdapter().getCount() > 0, 10000));
		for (int i = 0; i < popular.getAdapter().getCount(); i++)
			assertTrue(((Specialty) popular.getAdapter().getItem(i)).isPopular());
		// Strictly fewer, so the popular tab really filters and does not just repeat the full
		// list.
		assertTrue(popular.getAdapter().getCount() < all.getAdapter().getCount());

		DoctorJobsTest.clickItem(popular, "Cardiology");
		DoctorJobsTest.clickItem(popular, "Dermatology");
		assertTrue(all.isItemChecked(DoctorJobsTest.position(all.getAdapter(), "Cardiology")));
		// Cardiology was picked in the popular tab, so this click in the other tab unpicks it; the
		// popular tab must then show it unchecked.
		DoctorJobsTest.clickItem(all, "Cardiology");
		assertFalse(popular.isItemChecked(DoctorJobsTest.position(popular.getAdapter(), "Cardiology")));
		DoctorJobsTest.clickItem(all, "Neurology");
		shadowOf(activity).clickMenuItem(R.id.action_save);
		List<Specialty> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(SelectSpecialtiesActivity.SPECIALTIES_EXTRA_KEY);
		List<String> names = new ArrayList<>();
		for (Specialty specialty : picked)
			names.add(specialty.getName());
		// Sorts by natural order so the check ignores the order in which the result list holds the
		// picks.
		names.sort(null);
		assertEquals(Arrays.asList("Dermatology", "Neurology"), names);
	}

	/**
	 * Results within 50 miles of the city, under their specialties in alphabetical order, nearest first
	 * within one; a plan keeps only the physicians who take it.
	 */
	@Test
	public void resultsGroupBySpecialtyNearestFirst()
	{
		AppRunner.startServer();
		// Each heading is followed by its physicians, and the headings run in alphabetical order.
		assertEquals(Arrays.asList("Cardiology", "Okafor", "Dermatology", "Whitcombe", "Family Medicine", "Hartwell", "Brandt",
				"Gastroenterology", "Nakamura", "Internal Medicine", "Raman", "Neurology", "Lindqvist", "Pediatrics", "Delgado"),
				rows(new PhysicianFilter(SAN_FRANCISCO, null, null, null)));
		Specialty familyMedicine = new Specialty("family-medicine", "Family Medicine", true, null);
		// From Oakland the two family physicians come in the opposite order to the San Francisco
		// search, which shows they are sorted by distance from the chosen city.
		assertEquals(Arrays.asList("Family Medicine", "Brandt", "Hartwell"), rows(new PhysicianFilter(OAKLAND, null, null, Arrays.asList(familyMedicine))));
		InsurancePlanAndCarrier plan = new InsurancePlanAndCarrier("plan-301", "Cedar Care Open Access", "car-300", "Cedar Care");
		// With a plan, specialties whose physicians all refuse the plan lose their heading as
		// well.
		assertEquals(Arrays.asList("Family Medicine", "Brandt", "Internal Medicine", "Raman", "Pediatrics", "Delgado"),
				rows(new PhysicianFilter(OAKLAND, null, plan, null)));
	}

	/** Physicians at one office share a marker that opens their clinic list; a physician alone opens the details. */
	@Test
	public void mapGroupsPhysiciansAtOneOffice()
	{
		AppRunner.startServer();
		FindPhysiciansActivity results = results(new PhysicianFilter(SAN_FRANCISCO, null, null, Arrays.asList(new Specialty("cardiology", "Cardiology", true, null))));
		FindPhysiciansMapFragment fragment = DoctorJobsTest.fragment(results, FindPhysiciansMapFragment.class);
		// Item 0 of the wrapped adapter is the Cardiology heading, so item 1 is the first
		// cardiologist.
		Physician okafor = (Physician) ((android.widget.HeaderViewListAdapter) DoctorJobsTest.resultsList(results).getAdapter()).getWrappedAdapter().getItem(1);
		Physician partner = DoctorJobsTest.physician("Hartwell");
		Physician alone = DoctorJobsTest.physician("Raman");
		// Gives a second physician the same office as the first, so both should fall under one
		// marker.
		partner.officeLocation = okafor.officeLocation;
		fragment.populateMap(Arrays.asList(okafor, alone, partner));
		GoogleMap map = DoctorJobsTest.map(fragment);
		// Three physicians give two markers: one for the shared office and one for the physician
		// on their own.
		assertEquals(2, map.getMarkers().size());
		for (Marker marker : map.getMarkers())
		{
			map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
			Intent opened = shadowOf(results).getNextStartedActivity();
			// The shared marker is recognised by its latitude, which matches the shared office.
			if (marker.getPosition().latitude == okafor.officeLocation.latitude)
			{
				assertEquals(PhysicianClinicListActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals(Arrays.asList("Okafor", "Hartwell"), DoctorJobsTest.lastNames(opened.<Physician>getParcelableArrayListExtra("PHYSICIANS")));
			}
			else
			{
				assertEquals(PhysicianInfoActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals("Raman", opened.<Physician>getParcelableExtra("PHYSICIAN").lastName);
			}
		}
	}
}
