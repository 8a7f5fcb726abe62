/*
 * Robolectric tests of the doctor jobs in the signed-in app: each test signs up, opens the doctors
 * section or a doctors screen directly, fills the find-a-doctor form or the filter screen through
 * pickers, and checks the results list, map markers, details, calls and saved doctors against the
 * server's answers. The helpers chain: form switches the section's pager to the form,
 * startedForResult and returnResult carry a picker's answer back by hand through Robolectric's
 * shadow activity, and results and details lay out the next screen with laidOut. The static
 * request field ties each startedForResult to the returnResult after it. Server data is read back
 * through SyriraClient callbacks that write into one-element arrays, which AppRunner.idleUntil
 * polls.
 */
package com.syrira.askmd.activities.physicians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.AppRunner;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.consultation.ConsultationJobsTest;
import com.syrira.askmd.activities.consultation.FindPhysiciansMapFragment;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.City;
import com.syrira.askmd.models.InsuranceCarrier;
import com.syrira.askmd.models.InsurancePlan;
import com.syrira.askmd.models.PhysicianFilter;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.models.Specialty;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.Physician;
import com.syrira.askmd.models.questionnaire.Topic;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.SyriraService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/** The doctor jobs, each from the signed-in app's doctors section. */
@RunWith(RobolectricTestRunner.class)
public class DoctorJobsTest
{
	/** Rows of the find-a-doctor form: location, name, insurance and specialties, each under its heading. */
	static final int LOCATION_ROW = 1, NAME_ROW = 3, INSURANCE_ROW = 5, SPECIALTIES_ROW = 7;

	/**
	 * Searches depth first: each fragment of the manager is tested against the class, and an added
	 * fragment that isn't a match has its children searched before the next sibling. The first
	 * match wins and null means none; null entries in the list are skipped, and the children of
	 * fragments that are not added are never searched.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type)
	{
		for (Fragment fragment : manager.getFragments())
		{
			if (fragment == null)
				continue;
			if (type.isInstance(fragment))
				return (T) fragment;
			T child = fragment.isAdded() ? fragment(fragment.getChildFragmentManager(), type) : null;
			if (child != null)
				return child;
		}
		return null;
	}

	static <T extends Fragment> T fragment(Activity activity, Class<T> type)
	{
		// The cast requires a FragmentActivity; the search starts at its support fragment manager,
		// so fragments held by the framework manager are not found.
		return fragment(((FragmentActivity) activity).getSupportFragmentManager(), type);
	}

	/** Clicks the row at the given position of a list whose rows carry their own click listeners. */
	static void clickRow(ListView list, int position)
	{
		// Builds a fresh row view from the adapter and clicks it, instead of a row on screen, so
		// it reaches rows scrolled out of view but works only where getView sets the row's click
		// listener itself.
		list.getAdapter().getView(position, null, list).performClick();
	}

	/**
	 * Returns the first position whose item, passed through nameOf and String.valueOf, equals the
	 * text, skipping null items; no match fails the test. With specialty rows Cardiology then
	 * Family Medicine, the text Family Medicine gives position 1.
	 */
	static int position(ListAdapter adapter, String text)
	{
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) != null && String.valueOf(nameOf(adapter.getItem(i))).equals(text))
				return i;
		throw new AssertionError("no row " + text);
	}

	/**
	 * Reduces a row item to the value the tests compare: the name of a specialty, carrier, plan or
	 * city, the last name of a physician, and any other item unchanged, null included.
	 */
	private static Object nameOf(Object item)
	{
		if (item instanceof Specialty)
			return ((Specialty) item).getName();
		if (item instanceof Physician)
			return ((Physician) item).lastName;
		if (item instanceof InsuranceCarrier)
			return ((InsuranceCarrier) item).name;
		if (item instanceof InsurancePlan)
			return ((InsurancePlan) item).name;
		return item instanceof City ? ((City) item).getName() : item;
	}

	static void clickItem(ListView list, String text)
	{
		int position = position(list.getAdapter(), text);
		// Unlike clickRow this goes through the list's OnItemClickListener, passing the position
		// again as the item id together with a fresh row view from the adapter.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * The request that startedForResult took last and that returnResult answers; one field serves
	 * both, so each startedForResult must be followed by its returnResult before the next one.
	 */
	private static ShadowActivity.IntentForResult request;

	/** Opens the picker the host started for a result; returnResult hands its result back. */
	static Activity startedForResult(Activity host)
	{
		// Takes queued result requests until one names a component, so implicit intents started
		// for a result are passed over; the loop needs an explicit one to be queued.
		do
			request = shadowOf(host).getNextStartedActivityForResult();
		while (request.intent.getComponent() == null);
		return laidOut(request.intent);
	}

	/**
	 * Fails unless the picker has finished itself, then delivers its result code and intent to the
	 * host as the answer to the saved request, and idles so the host can apply it.
	 */
	static void returnResult(Activity host, Activity picker)
	{
		assertTrue(picker.isFinishing());
		shadowOf(host).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		AppRunner.idle(200);
	}

	/**
	 * Launches an activity whose views are laid out before it resumes and before the stand-in server
	 * answers it, as on a device, where a new window is laid out before an answer from the network.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T laidOut(Intent intent)
	{
		ActivityController<T> controller;
		try
		{
			// The activity class is loaded from the intent's component name, so the intent must be
			// explicit; an unknown class name becomes an IllegalStateException.
			controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		// The whole lifecycle, from create to resume, runs while this thread holds the monitor of
		// the server's static ACCOUNTS object, read by reflection; server code that synchronizes
		// on that object waits until the block ends.
		synchronized (ReflectionHelpers.getStaticField(SyriraService.class, "ACCOUNTS"))
		{
			controller.create().start().postCreate(null).visible().resume();
		}
		// Idling only after the lock is released lets the server's answers reach the laid-out
		// views.
		AppRunner.idle(300);
		return controller.get();
	}

	static GoogleMap map(SupportMapFragment fragment)
	{
		final GoogleMap[] map = new GoogleMap[1];
		// getMapAsync reports through a callback, so the map is caught in a one-element array and
		// returned after idling; if the callback has not run by then, null is returned.
		fragment.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				map[0] = googleMap;
			}
		});
		AppRunner.idle(100);
		return map[0];
	}

	static MainActivity doctorsSection()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// The doctors tab is chosen by passing the ordinal of MainIndex.DOCTORS under
		// VIEW_INDEX_KEY.
		intent.putExtra(MainActivity.VIEW_INDEX_KEY, MainActivity.MainIndex.DOCTORS.ordinal());
		MainActivity main = AppRunner.launch(intent);
		AppRunner.idle(500);
		return main;
	}

	static void deviceAt(double latitude, double longitude)
	{
		// The permission is granted first so the app may read the fix; the GPS provider's last
		// known location is then set, timestamped now. In these tests 37.79, -122.40 is the place
		// the form names San Francisco.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	static List<String> lastNames(List<Physician> physicians)
	{
		List<String> names = new ArrayList<>();
		for (Physician physician : physicians)
			names.add(physician.lastName);
		return names;
	}

	static FindADoctorFormFragment form(FragmentActivity host)
	{
		// The form is on page 1 of the section's pager, so the pager is switched there and idled
		// before the form fragment is searched for.
		DoctorsSectionFragment section = fragment(host, DoctorsSectionFragment.class);
		((ViewPager) section.getView().findViewById(R.id.pager)).setCurrentItem(1);
		AppRunner.idle(200);
		return fragment(host, FindADoctorFormFragment.class);
	}

	static ListView formList(FindADoctorFormFragment form)
	{
		return (ListView) form.getView().findViewById(R.id.fad_list_view);
	}

	static ExpertSearchFilterListAdapter formAdapter(FindADoctorFormFragment form)
	{
		// The cast needs the form list's adapter to be set directly, not wrapped for header views.
		return (ExpertSearchFilterListAdapter) formList(form).getAdapter();
	}

	/** The results screen a submitted form opened, once its list shows physicians. */
	static FindPhysiciansActivity results(Activity host)
	{
		// The next intent the host started is laid out as the results screen, whose list is then
		// polled, up to 10000, until it has rows.
		FindPhysiciansActivity results = laidOut(AppRunner.nextStarted(host));
		assertTrue(AppRunner.idleUntil(() -> !rows(resultsList(results).getAdapter()).isEmpty(), 10000));
		return results;
	}

	/** Submits the host's find-a-doctor form once the device's place has filled in its city; returns the results. */
	static FindPhysiciansActivity nearby(FragmentActivity host)
	{
		FindADoctorFormFragment form = form(host);
		// The form's city is filled in from the device's place asynchronously, and the form is
		// submitted only once it is set.
		assertTrue(AppRunner.idleUntil(() -> formAdapter(form).getCity() != null, 10000));
		form.getView().findViewById(R.id.submit_fad_button).performClick();
		return results(host);
	}

	static ListView resultsList(FindPhysiciansActivity results)
	{
		return (ListView) results.findViewById(R.id.physiciansList);
	}

	static List<Object> rows(ListAdapter adapter)
	{
		// Unwrapping a HeaderViewListAdapter leaves header and footer views out, so the items are
		// those of the list's own data; each is mapped through nameOf, and a null item stays null.
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(nameOf(adapter.getItem(i)));
		return rows;
	}

	/** Opens the details of a physician in the results list, as a tap on its row does. */
	static PhysicianInfoActivity details(FindPhysiciansActivity results, String lastName)
	{
		ListView list = resultsList(results);
		// The results list is always taken as wrapped, so it must carry a header or footer; the
		// row is found and built in the wrapped adapter, and clicking it relies on the row's own
		// listener.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		adapter.getView(position(adapter, lastName), null, list).performClick();
		PhysicianInfoActivity info = (PhysicianInfoActivity) AppRunner.follow(results);
		AppRunner.idle(300);
		return info;
	}

	/** The saved doctors of the signed-in account (person null) or of a person, fetched anew from the server. */
	@SuppressWarnings("unchecked")
	static List<String> savedDoctors(SecondaryProfile person)
	{
		// Java can't create a generic array, so a raw one-element array holds the list the
		// callback delivers; the callback reads the physician parameter of the result whatever the
		// status.
		final List<Physician>[] saved = new List[1];
		ServiceClientCompletion<ResponseResult> completion = (status, code, result) -> saved[0] = (List<Physician>) result.parameters.get("physician");
		String accountId = ProfileManager.getInstance().getAccountId();
		// A null person asks for the account's own saved doctors; any other person asks for that
		// secondary profile's list.
		if (person == null)
			SyriraClient.getSharedInstance().getSavedDoctorsWithCompletion(accountId, completion);
		else
			SyriraClient.getSharedInstance().getSavedDoctorsForSecondaryProfileWithCompletion(accountId, person, completion);
		assertTrue(AppRunner.idleUntil(() -> saved[0] != null, 10000));
		return lastNames(saved[0]);
	}

	static SecondaryProfile addPerson()
	{
		SecondaryProfile person = new SecondaryProfile("Max", "Lee", null, 1.2, 30, "male", new Date(1262304000000L));
		// The profile is added with a null completion and the test waits, up to 10000, until its
		// identifier is set; DoctorsSectionActivity is later opened with that identifier as
		// profileId.
		ProfileManager.getInstance().addSecondaryProfile(person, null);
		assertTrue(AppRunner.idleUntil(() -> person.identifier != null, 10000));
		return person;
	}

	/** Device location, popular and all specialties, carrier and plan; the results as list and map. */
	@Test
	public void findADoctorWithTheForm()
	{
		AppRunner.signUp();
		deviceAt(37.79, -122.40);
		MainActivity main = doctorsSection();
		FindADoctorFormFragment form = form(main);
		ExpertSearchFilterListAdapter formAdapter = formAdapter(form);
		// The form fills in the city from the device's place, set by deviceAt to 37.79, -122.40,
		// which comes back as San Francisco.
		assertTrue(AppRunner.idleUntil(() -> formAdapter.getCity() != null, 10000));
		assertEquals("San Francisco", formAdapter.getCity().getName());

		clickRow(formList(form), SPECIALTIES_ROW);
		// Tapping the specialties row starts a picker for a result; it is laid out here and
		// answered later through returnResult.
		Activity specialties = startedForResult(main);
		ListView popular = (ListView) fragment(specialties, PopularSpecialtiesFragment.class).getView().findViewById(R.id.list);
		assertTrue(AppRunner.idleUntil(() -> popular.getAdapter().getCount() > 0, 10000));
		// One specialty is picked from the popular page and one from the all page before saving,
		// so the form ends up holding two.
		clickItem(popular, "Cardiology");
		clickItem((ListView) fragment(specialties, AllSpecialtiesFragment.class).getView().findViewById(R.id.list), "Family Medicine");
		shadowOf(specialties).clickMenuItem(R.id.action_save);
		returnResult(main, specialties);
		assertEquals(2, formAdapter.getSpecialties().size());

		clickRow(formList(form), INSURANCE_ROW);
		Activity insurance = startedForResult(main);
		ListView carriers = (ListView) insurance.findViewById(R.id.list);
		assertTrue(AppRunner.idleUntil(() -> carriers.getAdapter().getCount() > 0, 10000));
		// Picking a carrier opens the plan page in the same picker; the plan chosen there closes
		// it, and the form keeps that plan's id.
		clickItem(carriers, "Bluebird Health");
		AppRunner.idle(300);
		ListView plans = (ListView) fragment(insurance, SelectInsurancePlanFragment.class).getView().findViewById(R.id.list);
		assertTrue(AppRunner.idleUntil(() -> plans.getAdapter().getCount() > 0, 10000));
		clickItem(plans, "Bluebird Select PPO");
		returnResult(main, insurance);
		assertEquals("plan-102", formAdapter.getInsurancePlanAndCarrier().getPlanId());

		form.getView().findViewById(R.id.submit_fad_button).performClick();
		FindPhysiciansActivity results = results(main);
		// Of the doctors near San Francisco, the cardiologist and the family doctor who take the plan,
		// under their specialties.
		assertEquals(Arrays.asList("Cardiology", "Okafor", "Family Medicine", "Hartwell"), rows(resultsList(results).getAdapter()));
		GoogleMap map = map(fragment(results, FindPhysiciansMapFragment.class));
		// The map has one marker per doctor and none for the headings: four rows, two markers.
		assertEquals(2, map.getMarkers().size());
	}

	/** A typed city and a doctor's name, which searches at once. */
	@Test
	public void findADoctorByTypedCityAndName()
	{
		AppRunner.signUp();
		MainActivity main = doctorsSection();
		FindADoctorFormFragment form = form(main);
		clickRow(formList(form), LOCATION_ROW);
		Activity cities = startedForResult(main);
		((EditText) cities.findViewById(R.id.searchBox)).setText("Oakl");
		ListView cityList = (ListView) cities.findViewById(R.id.list);
		assertTrue(AppRunner.idleUntil(() -> cityList.getAdapter().getCount() > 0, 10000));
		clickItem(cityList, "Oakland");
		returnResult(main, cities);
		assertEquals("Oakland", formAdapter(form).getCity().getName());

		ListView formList = formList(form);
		// The name row opens its picker from the edit text inside it, so that view is clicked on a
		// freshly built row.
		formList.getAdapter().getView(NAME_ROW, null, formList).findViewById(R.id.filter_by_name_edit_text).performClick();
		Activity names = startedForResult(main);
		EditText name = (EditText) names.findViewById(R.id.searchBox);
		name.setText("Brandt");
		ListView nameList = (ListView) names.findViewById(R.id.list);
		assertTrue(AppRunner.idleUntil(() -> nameList.getAdapter().getCount() > 0, 10000));
		// The picker lists matching physicians while the name is typed; its first match is checked
		// by first name.
		assertEquals("Oliver", ((Physician) nameList.getAdapter().getItem(0)).firstName);
		// The GO action returns the typed name and, with no submit tap, the host starts the
		// results screen that results reads next.
		name.onEditorAction(EditorInfo.IME_ACTION_GO);
		returnResult(main, names);
		FindPhysiciansActivity results = results(main);
		assertEquals(Arrays.asList("Family Medicine", "Brandt"), rows(resultsList(results).getAdapter()));
	}

	/** A physician's details, directions from the device's place, and a call after confirming. */
	@Test
	public void physicianDetailsDirectionsAndCall()
	{
		AppRunner.signUp();
		deviceAt(37.79, -122.40);
		PhysicianInfoActivity info = details(nearby(doctorsSection()), "Okafor");
		assertTrue(AppRunner.texts(info).contains("Daniel Okafor, MD"));

		info.findViewById(R.id.directionsButton).performClick();
		Intent directions = AppRunner.nextStarted(info);
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The source is the device's place, where -122.40 prints as -122.4, and the destination is
		// the doctor's office at 37.7609,-122.3887.
		assertTrue(directions.getDataString(), directions.getDataString().matches("http://maps.google.com/maps\\?saddr=37.79,-122.4&daddr=37.7609,-122.3887"));

		// the first call asks for the permission and its dialog follows the grant; the next one asks no more
		ConsultationJobsTest.withoutCallPermission();
		// Both taps must end in the same ACTION_CALL to the doctor's number after the dialog's
		// positive button is clicked; only the first tap is followed by a permission grant.
		for (int tap = 0; tap < 2; tap++)
		{
			info.findViewById(R.id.callButton).performClick();
			if (tap == 0)
				ConsultationJobsTest.grantCallPermission(info);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppRunner.idle(100);
			Intent call = AppRunner.nextStarted(info);
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:4155550102", call.getDataString());
		}
	}

	/** A doctor whose office is unknown shows the details without a map. */
	@Test
	public void physicianDetailsWithoutAnOffice()
	{
		AppRunner.signUp();
		// The physician is fetched from the server, its office cleared, and passed whole under the
		// PHYSICIAN extra.
		Physician okafor = physician("Okafor");
		okafor.officeLocation = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhysicianInfoActivity.class);
		intent.putExtra("PHYSICIAN", okafor);
		PhysicianInfoActivity info = AppRunner.launch(intent);
		AppRunner.idle(300);
		assertTrue(AppRunner.texts(info).contains("Daniel Okafor, MD"));
		// The map fragment is looked up in the framework FragmentManager, not the support one, and
		// must be hidden.
		assertTrue(info.getFragmentManager().findFragmentById(R.id.map).isHidden());
	}

	/** Saving and unsaving a doctor for the account's own profile (from the map) and for another person. */
	@Test
	public void saveAndUnsaveADoctor()
	{
		AppRunner.signUp();
		deviceAt(37.79, -122.40);
		FindPhysiciansActivity results = nearby(doctorsSection());
		GoogleMap map = map(fragment(results, FindPhysiciansMapFragment.class));
		Marker okafor = null;
		// The nearby doctor's marker is picked by its latitude, 37.7609, the office latitude seen
		// in the directions test; tapping its info window then opens the details screen.
		for (Marker marker : map.getMarkers())
			if (marker.getPosition().latitude == 37.7609)
				okafor = marker;
		map.getOnInfoWindowClickListener().onInfoWindowClick(okafor);
		PhysicianInfoActivity info = (PhysicianInfoActivity) AppRunner.follow(results);
		AppRunner.idle(300);
		// whoever watches the doctors' state reads the saved doctors once it is told
		List<List<String>> told = new ArrayList<>();
		ProfileManager.getInstance().addObservableListener((sender, field, name, old, now) -> told.add(lastNames(ProfileManager.getInstance().doctors)), 8);
		info.findViewById(R.id.saveDoctorButton).performClick();
		// Saving shows first as the remove button becoming visible, then in the last notification
		// and in a fresh fetch from the server.
		assertTrue(AppRunner.idleUntil(() -> info.findViewById(R.id.removeDoctorButton).getVisibility() == View.VISIBLE, 10000));
		// Only the last notification is checked, as the listener may be told more than once.
		assertEquals(Arrays.asList("Okafor"), told.get(told.size() - 1));
		assertEquals(Arrays.asList("Okafor"), savedDoctors(null));
		info.findViewById(R.id.removeDoctorButton).performClick();
		assertTrue(AppRunner.idleUntil(() -> info.findViewById(R.id.saveDoctorButton).getVisibility() == View.VISIBLE, 10000));
		assertEquals(Arrays.asList(), savedDoctors(null));

		// A person's saved doctors are kept apart from the account's: after a doctor is saved for
		// the person, the account's own list is still empty.
		SecondaryProfile person = addPerson();
		Intent personal = new Intent(RuntimeEnvironment.getApplication(), DoctorsSectionActivity.class);
		personal.putExtra("profileId", person.identifier);
		DoctorsSectionActivity section = AppRunner.launch(personal);
		PhysicianInfoActivity personalInfo = details(nearby(section), "Hartwell");
		personalInfo.findViewById(R.id.saveDoctorButton).performClick();
		assertTrue(AppRunner.idleUntil(() -> personalInfo.findViewById(R.id.removeDoctorButton).getVisibility() == View.VISIBLE, 10000));
		assertEquals(Arrays.asList("Hartwell"), savedDoctors(person));
		assertEquals(Arrays.asList(), savedDoctors(null));
		personalInfo.findViewById(R.id.removeDoctorButton).performClick();
		assertTrue(AppRunner.idleUntil(() -> personalInfo.findViewById(R.id.saveDoctorButton).getVisibility() == View.VISIBLE, 10000));
		assertEquals(Arrays.asList(), savedDoctors(person));
	}
	/** Physicians near San Francisco from the server, by last name. */
	@SuppressWarnings("unchecked")
	static Physician physician(String lastName)
	{
		final List<Physician>[] found = new List[1];
		// Returns the first match of the query; an empty answer fails with an
		// IndexOutOfBoundsException.
		SyriraClient.getSharedInstance().getPhysiciansWithLatitudeAndLongitudeAndQuery(-122.42, 37.77, lastName,
				(status, code, result) -> found[0] = (List<Physician>) result.parameters.get("physician"));
		assertTrue(AppRunner.idleUntil(() -> found[0] != null, 10000));
		return found[0].get(0);
	}

	/**
	 * Passes the request a completion that records its status, waits up to 10000 for it and fails
	 * unless it is SUCCESS; the request must call that completion.
	 */
	static void await(Consumer<ServiceClientCompletion<ResponseResult>> request)
	{
		final ServiceResultStatus[] done = new ServiceResultStatus[1];
		request.accept((status, code, result) -> done[0] = status);
		assertTrue(AppRunner.idleUntil(() -> done[0] != null, 10000));
		assertEquals(ServiceResultStatus.SUCCESS, done[0]);
	}

	/** The saved doctors by last name; deleting in edit mode; a person's own list. */
	@Test
	public void savedDoctorsListAndDelete()
	{
		AppRunner.signUp();
		Physician okafor = physician("Okafor");
		// The doctors are added in one order, and the list asserted below shows them sorted by
		// last name, followed by a null item.
		await(c -> ProfileManager.getInstance().addDoctor(okafor, c));
		await(c -> ProfileManager.getInstance().addDoctor(physician("Hartwell"), c));
		MainActivity main = doctorsSection();
		ListView list = (ListView) fragment(main, SavedDoctorsFragment.class).getView().findViewById(R.id.savedDoctorsList);
		assertEquals(Arrays.asList("Hartwell", "Okafor", null), rows(list.getAdapter()));

		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox)).setChecked(true);
		AppRunner.idle(100);
		// Checking a row's box on a freshly built row starts the screen's edit action mode, read
		// here from MainActivity's private _editMode field; its remove item is then performed and
		// its confirmation dialog accepted.
		ActionMode editMode = ReflectionHelpers.getField(main, "_editMode");
		((MenuBuilder) editMode.getMenu()).performItemAction(editMode.getMenu().findItem(R.id.remove), 0);
		AppRunner.idle(100);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Two items remain: the one doctor left and the trailing null item.
		assertTrue(AppRunner.idleUntil(() -> list.getAdapter().getCount() == 2, 10000));
		assertEquals(Arrays.asList("Hartwell", null), rows(list.getAdapter()));
		assertEquals(Arrays.asList("Hartwell"), savedDoctors(null));

		SecondaryProfile person = addPerson();
		// The other doctor is saved for the person directly through SyriraClient, and the person's
		// own list shows only that doctor.
		await(c -> SyriraClient.getSharedInstance().addDoctorForSecondaryProfileWithCompletion(ProfileManager.getInstance().getAccountId(), okafor, person, c));
		Intent personal = new Intent(RuntimeEnvironment.getApplication(), DoctorsSectionActivity.class);
		personal.putExtra("profileId", person.identifier);
		// laidOut lays the screen out before the server answers, so the list is polled until it
		// fills.
		DoctorsSectionActivity section = laidOut(personal);
		ListView personalList = (ListView) fragment(section, SavedDoctorsFragment.class).getView().findViewById(R.id.savedDoctorsList);
		assertTrue(AppRunner.idleUntil(() -> personalList.getAdapter().getCount() == 2, 10000));
		assertEquals(Arrays.asList("Okafor", null), rows(personalList.getAdapter()));
	}

	/** The filter screen changes the location, the insurance and the consultation's specialties. */
	@Test
	public void filterResults()
	{
		AppRunner.signUp();
		// The shared consultation's specialties fill the filter's specialties page; the finally
		// block clears it again so later tests don't see it.
		Consultation consultation = new Consultation(null, new Date());
		consultation.topic = new Topic();
		consultation.topic.topicId = "t-headache";
		consultation.specialties = Arrays.asList(new Specialty("neurology", "Neurology", false, null), new Specialty("family-medicine", "Family Medicine", true, null));
		ConsultationManager.consultManagerInstance.consultation = consultation;
		try
		{
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhysicianFilterActivity.class);
			intent.putExtra("PHYSICIAN_FILTER", new PhysicianFilter(new City("San Francisco", "CA", "California", 37.77, -122.42), null, null, null));
			PhysicianFilterActivity activity = laidOut(intent);
			ListView rows = (ListView) activity.findViewById(R.id.list);

			// The filter screen's rows 1, 3 and 5 are location, insurance and specialties; the
			// list is looked up again before each tap.
			clickRow(rows, 1);
			AppRunner.idle(200);
			((EditText) fragment(activity, PhysicianFilterLocationFragment.class).getView().findViewById(R.id.searchBox)).setText("Oakl");
			ListView cities = (ListView) fragment(activity, PhysicianFilterLocationFragment.class).getView().findViewById(R.id.list);
			assertTrue(AppRunner.idleUntil(() -> cities.getAdapter().getCount() > 0, 10000));
			clickItem(cities, "Oakland");
			AppRunner.idle(200);

			clickRow((ListView) activity.findViewById(R.id.list), 3);
			AppRunner.idle(200);
			ListView carriers = (ListView) fragment(activity, PhysicianFilterInsuranceCarrierFragment.class).getView().findViewById(R.id.list);
			assertTrue(AppRunner.idleUntil(() -> carriers.getAdapter().getCount() > 0, 10000));
			// Picking a carrier moves on to its plans, and the chosen plan's id, plan-202, ends up
			// in the filter.
			clickItem(carriers, "Harbor Mutual");
			AppRunner.idle(200);
			ListView plans = (ListView) fragment(activity, PhysicianFilterInsurancePlanFragment.class).getView().findViewById(R.id.list);
			assertTrue(AppRunner.idleUntil(() -> plans.getAdapter().getCount() > 0, 10000));
			clickItem(plans, "Harbor Mutual Gold");
			AppRunner.idle(200);

			clickRow((ListView) activity.findViewById(R.id.list), 5);
			AppRunner.idle(200);
			ListView specialties = (ListView) fragment(activity, PhysicianFilterSpecialtiesFragment.class).getView().findViewById(R.id.specialties);
			assertEquals(Arrays.asList("Neurology", "Family Medicine"), rows(specialties.getAdapter()));
			// Of the consultation's two specialties only Neurology is picked, so the filter holds
			// one specialty.
			clickItem(specialties, "Neurology");
			shadowOf(activity).clickMenuItem(R.id.action_apply);
			AppRunner.idle(200);
			// Apply is clicked twice with an idle between; the result is read only after the
			// second.
			shadowOf(activity).clickMenuItem(R.id.action_apply);

			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			PhysicianFilter filter = shadowOf(activity).getResultIntent().getParcelableExtra("PHYSICIAN_FILTER");
			assertEquals("Oakland", filter.getCity().getName());
			assertEquals("plan-202", filter.getInsurancePlanAndCarrier().getPlanId());
			assertEquals("Neurology", filter.getSpecialties().get(0).getName());
			assertEquals(1, filter.getSpecialties().size());
		}
		finally
		{
			// Clears the shared consultation even when an assertion failed.
			ConsultationManager.consultManagerInstance.consultation = null;
		}
	}

	/** Turning the device on the insurance plan screen keeps that screen, and the plan picked after it. */
	@Test
	public void filterKeepsThePlanScreenOnRotation()
	{
		AppRunner.signUp();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhysicianFilterActivity.class);
		intent.putExtra("PHYSICIAN_FILTER", new PhysicianFilter(new City("San Francisco", "CA", "California", 37.77, -122.42), null, null, null));
		// setup runs the full lifecycle to resume before the insurance row, at position 3, is
		// tapped.
		ActivityController<PhysicianFilterActivity> controller = Robolectric.buildActivity(PhysicianFilterActivity.class, intent).setup();
		AppRunner.idle(300);
		clickRow((ListView) controller.get().findViewById(R.id.list), 3);
		AppRunner.idle(200);
		ListView carriers = (ListView) fragment(controller.get(), PhysicianFilterInsuranceCarrierFragment.class).getView().findViewById(R.id.list);
		assertTrue(AppRunner.idleUntil(() -> carriers.getAdapter().getCount() > 0, 10000));
		clickItem(carriers, "Harbor Mutual");
		AppRunner.idle(300);

		Bundle state = new Bundle();
		// A rotation is simulated by saving the state into a bundle, destroying the activity and
		// building a new one from the same intent and that bundle.
		controller.pause().saveInstanceState(state).stop().destroy();
		PhysicianFilterActivity activity = Robolectric.buildActivity(PhysicianFilterActivity.class, intent)
				.create(state).start().restoreInstanceState(state).postCreate(state).resume().visible().get();
		AppRunner.idle(300);
		// The plan page is found in the new activity, so the restored screen is the plan list for
		// the carrier picked before.
		ListView plans = (ListView) fragment(activity, PhysicianFilterInsurancePlanFragment.class).getView().findViewById(R.id.list);
		assertTrue(AppRunner.idleUntil(() -> plans.getAdapter().getCount() > 0, 10000));
		clickItem(plans, "Harbor Mutual Gold");
		AppRunner.idle(200);
		shadowOf(activity).clickMenuItem(R.id.action_apply);
		PhysicianFilter filter = shadowOf(activity).getResultIntent().getParcelableExtra("PHYSICIAN_FILTER");
		assertEquals("plan-202", filter.getInsurancePlanAndCarrier().getPlanId());
		// The city is still the one from the intent, since only the plan changed.
		assertEquals("San Francisco", filter.getCity().getName());
	}
}
