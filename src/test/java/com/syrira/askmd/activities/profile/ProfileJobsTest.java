/*
 * Robolectric tests for the profile jobs: editing one's own profile, adding, editing and deleting
 * other people, the age shown for a baby, managing insurance, checks on names, and the limits of
 * the pickers. Most tests reach the main screen through start(), which signs up and follows the
 * splash screen, and then move around with drawer, tap and done. Each change is checked through
 * fetch(), which reloads the profile and what belongs to it from the server and asserts that a new
 * Profile object replaced the old one. Objects held from before a fetch are therefore stale, and
 * tests look them up again in the returned profile.
 */
package com.syrira.askmd.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.syrira.askmd.AppRunner;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.common.DatePickerDialog;
import com.syrira.askmd.activities.consultation.ConsultationsSectionActivity;
import com.syrira.askmd.activities.insurance.InsuranceSectionActivity;
import com.syrira.askmd.activities.medications.MedicationsSectionActivity;
import com.syrira.askmd.activities.physicians.DoctorsSectionActivity;
import com.syrira.askmd.activities.splash.SplashActivity;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.InsurancePlanAndCarrier;
import com.syrira.askmd.models.InsuranceProfile;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.SecondaryProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The profile jobs and insurance, each from the app's start, checked after a fresh fetch. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest
{
	@Test
	public void editOwnProfile()
	{
		MainActivity main = start();
		// the home screen's health check: a new account's height and weight are not entered yet
		assertEquals(Arrays.asList("--", "--"), Arrays.asList(((TextView) main.findViewById(R.id.height)).getText().toString(),
				((TextView) main.findViewById(R.id.weight)).getText().toString()));
		// Drawer row 2 shows the own profile, whose stats layout opens the editor.
		drawer(main, 2);
		tap(main, R.id.statsLayout);
		Activity edit = AppRunner.follow(main);
		tap(edit, R.id.name);
		AlertDialog names = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) names.findViewById(R.id.firstName)).setText(" bea ");
		((EditText) names.findViewById(R.id.lastName)).setText("smith");
		done(names);
		tap(edit, R.id.gender);
		AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the gender list is stored as FEMALE; item 1 is MALE, as the secondary-person
		// test shows.
		shadowOf(gender).clickOnItem(0);
		done(gender);
		tap(edit, R.id.dateOfBirth);
		((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateDate(1980, Calendar.MARCH, 7);
		done(ShadowAlertDialog.getLatestAlertDialog());
		tap(edit, R.id.height);
		AlertDialog height = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) height.findViewById(R.id.footPicker)).setValue(5);
		((NumberPicker) height.findViewById(R.id.inchPicker)).setValue(10);
		done(height);
		tap(edit, R.id.weight);
		AlertDialog weight = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) weight.findViewById(R.id.value)).setValue(150);
		done(weight);
		// The message lists all texts on the screen, so a failure shows what was displayed
		// instead.
		assertTrue(AppRunner.texts(edit).toString(), AppRunner.texts(edit).containsAll(Arrays.asList("Bea Smith", "FEMALE", "5ft 10in", "150lbs")));

		Profile profile = fetch();
		assertEquals("Bea", profile.firstName);
		assertEquals("Smith", profile.lastName);
		assertEquals("FEMALE", profile.gender);
		// Reads the stored birth date back in the default time zone and compares its fields, not
		// the exact instant.
		Calendar dob = Calendar.getInstance();
		dob.setTime(profile.dateOfBirth);
		assertEquals(1980, dob.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, dob.get(Calendar.MONTH));
		assertEquals(7, dob.get(Calendar.DAY_OF_MONTH));
		// The stored height of 5 ft 10 in reads back as feet and inches.
		assertEquals(5, profile.heightInFt());
		assertEquals(10, profile.heightInIn());
		assertEquals(150, profile.weightInLbs());
	}

	@Test
	public void addPerson()
	{
		MainActivity main = start();
		// A string matches a drawer row by equals against the row's item, here the add-profile
		// entry.
		drawer(main, main.getString(R.string.addProfile));
		Intent request = AppRunner.nextStarted(main);
		// The edit screen is launched from the intent that main started. A new profile opens its
		// name dialog straight away.
		Activity edit = AppRunner.launch(request);
		AlertDialog names = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) names.findViewById(R.id.firstName)).setText("kid");
		done(names);
		// Hands the edit screen's result back to main by hand, because the test drives each screen
		// on its own.
		shadowOf(main).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		AppRunner.idle(2000);
		// Typing "kid" shows the person as "Kid".
		assertTrue(AppRunner.texts(main).toString(), AppRunner.texts(main).contains("Kid"));

		// whoever watches the people's state reads them once it is told they are fetched
		ProfileManager manager = ProfileManager.getInstance();
		List<Integer> told = new ArrayList<>();
		manager.addObservableListener((sender, field, name, old, now) -> {
			// Records how many people are present each time their state turns FETCHED; the last
			// record must be the one person added.
			if (now == ProfileManager.SecondaryProfilesState.FETCHED)
				told.add(manager.profile.secondaryProfiles.size());
		}, 5);
		Profile profile = fetch();
		assertEquals(Integer.valueOf(1), told.get(told.size() - 1));
		assertEquals(1, profile.secondaryProfiles.size());
		assertEquals("Kid", profile.secondaryProfiles.get(0).firstName);
	}

	@Test
	public void viewEditAndDeleteSecondaryPerson()
	{
		MainActivity main = start();
		SecondaryProfile max = new SecondaryProfile("Max", 0, 0, null, null);
		ProfileManager.getInstance().addSecondaryProfile(max, null);
		// The identifier is only filled in once the add has completed, and the drawer and lookups
		// below need it.
		assertTrue(AppRunner.idleUntil(() -> max.identifier != null, 20000));
		drawer(main, max);
		tap(main, R.id.statsLayout);
		Activity edit = AppRunner.follow(main);
		tap(edit, R.id.gender);
		AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(gender).clickOnItem(1);
		done(gender);
		assertEquals("MALE", fetch().secondaryProfileWithId(max.identifier).gender);

		// After fetch the old object is stale, so the person is looked up again by identifier.
		drawer(main, ProfileManager.getInstance().profile.secondaryProfileWithId(max.identifier));
		assertTrue(AppRunner.texts(main).toString(), AppRunner.texts(main).containsAll(Arrays.asList("Max", "Male")));
		int[] links = {R.id.consultationsTextView, R.id.doctorsTextView, R.id.insuranceTextView, R.id.medicationsTextView};
		Class<?>[] screens = {ConsultationsSectionActivity.class, DoctorsSectionActivity.class,
				InsuranceSectionActivity.class, MedicationsSectionActivity.class};
		// Each link starts its section screen with the person's identifier in "profileId", and
		// launching that intent has to succeed.
		for (int i = 0; i < links.length; i++)
		{
			main.findViewById(links[i]).performClick();
			Intent intent = AppRunner.nextStarted(main);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(max.identifier, intent.getStringExtra("profileId"));
			assertNotNull(AppRunner.launch(intent));
			AppRunner.idle(1000);
		}

		shadowOf(main).clickMenuItem(R.id.action_delete);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(2000);
		// After the deletion the main screen is started again.
		Intent home = AppRunner.nextStarted(main);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(fetch().secondaryProfiles.isEmpty());
	}

	@Test
	public void aChildBornLessThanAYearAgoInTheLastCalendarYearIsShownInMonths()
	{
		MainActivity main = start();
		Calendar born = Calendar.getInstance();
		// One year back, then seven days forward: under a year old but born in the previous
		// calendar year, so a whole-year count would show no age.
		born.add(Calendar.YEAR, -1);
		born.add(Calendar.DATE, 7);
		SecondaryProfile baby = new SecondaryProfile("Baby", 0, 0, null, born.getTime());
		ProfileManager.getInstance().addSecondaryProfile(baby, null);
		assertTrue(AppRunner.idleUntil(() -> baby.identifier != null, 20000));
		drawer(main, baby);
		String age = ((TextView) main.findViewById(R.id.age)).getText().toString();
		assertTrue(age, age.endsWith(" mos"));
	}

	@Test
	public void manageInsurance()
	{
		MainActivity main = start();
		// Drawer row 5 shows the insurance list.
		drawer(main, 5);
		main.findViewById(R.id.addInsurance).performClick();
		Activity form = AppRunner.follow(main);
		form.findViewById(R.id.selectInsurance).performClick();
		Intent request = AppRunner.nextStarted(form);
		Activity select = AppRunner.launch(request);
		AppRunner.idle(2000);
		// Two picks are made in the same selection screen, first row each time, before its result
		// carries a plan and its carrier.
		pickFirst(select);
		pickFirst(select);
		InsurancePlanAndCarrier chosen = shadowOf(select).getResultIntent().getParcelableExtra("insurance");
		// Returns the selection screen's result to the form by hand, as main gets the edit
		// screen's result above.
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		((EditText) form.findViewById(R.id.identificationEditText)).setText("ID-1");
		((EditText) form.findViewById(R.id.groupEditText)).setText("G-7");
		shadowOf(form).clickMenuItem(R.id.action_save);
		AppRunner.idle(2000);
		assertTrue(form.isFinishing());

		// Kept so that the same object can be put back later for the failed removal.
		InsuranceProfile insurance = fetch().insuranceProfile;
		assertEquals(chosen.getCarrierName(), insurance.getInsurancePlanAndCarrier().getCarrierName());
		assertEquals(chosen.getPlanName(), insurance.getInsurancePlanAndCarrier().getPlanName());
		assertEquals("ID-1", insurance.getIdentification());
		assertEquals("G-7", insurance.getGroup());

		drawer(main, 5);
		assertTrue(AppRunner.texts(main).toString(), AppRunner.texts(main).contains(chosen.getCarrierName()));
		((ListView) main.findViewById(R.id.insuranceList)).getChildAt(0).performClick();
		form = AppRunner.follow(main);
		EditText group = (EditText) form.findViewById(R.id.groupEditText);
		assertEquals("G-7", group.getText().toString());
		group.setText("G-8");
		shadowOf(form).clickMenuItem(R.id.action_save);
		AppRunner.idle(2000);
		assertEquals("G-8", fetch().insuranceProfile.getGroup());

		drawer(main, 5);
		((CheckBox) main.findViewById(R.id.checkbox)).setChecked(true);
		main.findViewById(R.id.remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(2000);
		assertNull(fetch().insuranceProfile);

		// a removal that fails after its screen was left still puts the insurance back
		ProfileManager manager = ProfileManager.getInstance();
		// Restores the insurance locally so there is something to remove again.
		manager.profile.insuranceProfile = insurance;
		drawer(main, 5);
		((CheckBox) main.findViewById(R.id.checkbox)).setChecked(true);
		main.findViewById(R.id.remove).performClick();
		String token = manager.getToken().accessToken;
		// Swaps in an unusable access token so the removal request fails.
		manager.getToken().accessToken = "expired";
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((ListView) main.findViewById(R.id.navList)).performItemClick(null, 1, 1);
		// Runs the fragment switch now, before idling lets the failing request finish.
		main.getSupportFragmentManager().executePendingTransactions();
		AppRunner.idle(2000);
		// Puts the real token back so the remaining calls work.
		manager.getToken().accessToken = token;
		// assertSame shows that the very object removed was put back, not a refetched copy.
		assertSame(insurance, manager.profile.insuranceProfile);
	}

	/** A person's name: both names for the account's own profile, a new first name for another person. */
	@Test
	public void nameChecks()
	{
		AppRunner.signUp();
		Activity own = AppRunner.launch(EditProfileActivity.class);
		tap(own, R.id.name);
		AlertDialog names = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) names.findViewById(R.id.lastName)).setText(" ");
		done(names);
		assertEquals("First and last name are required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("Lee", ProfileManager.getInstance().profile.lastName);

		SecondaryProfile max = new SecondaryProfile("Max", 0, 0, null, null);
		ProfileManager.getInstance().addSecondaryProfile(max, null);
		assertTrue(AppRunner.idleUntil(() -> max.identifier != null, 20000));
		// A new person needs only a first name. The loop enters an empty name, then " max ", which
		// matches the existing "Max" once trimmed, ignoring case, then "zoe".
		AppRunner.launch(new Intent(own, EditProfileActivity.class).putExtra("isNewProfile", true));
		String[] entered = {"", " max ", "zoe"};
		String[] warnings = {"First name is required", "Sorry, a profile with the name 'max' already exists. Please select a different name."};
		for (int i = 0; i < entered.length; i++)
		{
			names = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) names.findViewById(R.id.firstName)).setText(entered[i]);
			done(names);
			// Only the first two entries have warnings; "zoe" at index 2 is accepted and gets
			// none.
			if (i < warnings.length)
			{
				AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(warnings[i], shadowOf(warning).getMessage());
				done(warning);
			}
		}
		// The second name is read from the same refreshed profile that fetch just returned.
		assertEquals(Arrays.asList("Max", "Zoe"), Arrays.asList(fetch().secondaryProfiles.get(0).firstName,
				ProfileManager.getInstance().profile.secondaryProfiles.get(1).firstName));
	}

	/** The profile's pickers: weight starts at 140 lbs or the stored weight, height stops at 8 ft, birth dates end next year. */
	@Test
	public void heightWeightAndBirthDatePickers()
	{
		AppRunner.signUp();
		Activity edit = AppRunner.launch(EditProfileActivity.class);
		// The first dialog opens at 140 because no weight is stored; after 151 is saved the second
		// dialog opens at 151. The range is 10 to 999 both times.
		for (int weight : new int[] {140, 151})
		{
			tap(edit, R.id.weight);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.value);
			assertEquals(Arrays.asList(10, 999, weight), Arrays.asList(picker.getMinValue(), picker.getMaxValue(), picker.getValue()));
			picker.setValue(151);
			done(dialog);
		}
		// 151 lbs is stored in kilograms: 151 × 0.45359237 ≈ 68.49.
		assertEquals(151 * 0.45359237, ProfileManager.getInstance().profile.weightInKg, 0.001);

		tap(edit, R.id.height);
		AlertDialog height = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) height.findViewById(R.id.footPicker)).setValue(8);
		((NumberPicker) height.findViewById(R.id.inchPicker)).setValue(5);
		done(height);
		// 8 ft 5 in is over the limit: a warning is shown, and the height is stored as 8 ft, 96 in
		// × 0.0254 = 2.4384 m.
		assertEquals(edit.getString(R.string.too_tall_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(8 * 12 * 0.0254, ProfileManager.getInstance().profile.heightInMeters, 0.001);

		tap(edit, R.id.dateOfBirth);
		Calendar last = Calendar.getInstance();
		// The latest allowed birth date is midnight local time on 31 December of next year, with
		// milliseconds cleared so the times compare exactly.
		last.set(last.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31, 0, 0, 0);
		last.set(Calendar.MILLISECOND, 0);
		assertEquals(last.getTimeInMillis(), ((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).getDatePicker().getMaxDate());
	}

	/**
	 * Waits for the list to fill, then clicks row 0 and lets the selection settle.
	 */
	private static void pickFirst(Activity select)
	{
		ListView list = (ListView) select.findViewById(R.id.list);
		assertTrue(AppRunner.idleUntil(() -> list.getCount() > 0, 20000));
		list.performItemClick(null, 0, 0);
		AppRunner.idle(2000);
	}

	/** Signs up and starts the app; returns the main screen it reaches. */
	public static MainActivity start()
	{
		AppRunner.signUp();
		Activity splash = AppRunner.launch(SplashActivity.class);
		// Gives the splash screen time to start main before following it.
		AppRunner.idle(5000);
		MainActivity main = (MainActivity) AppRunner.follow(splash);
		AppRunner.idle(2000);
		return main;
	}

	/** Clicks the drawer row at the given position, or the row that shows the given item. */
	public static void drawer(MainActivity main, Object item)
	{
		ListView list = (ListView) main.findViewById(R.id.navList);
		// An Integer is used as the row position. Any other item is searched for by equals, and
		// the loop stops at the first match because position is then no longer negative.
		int position = item instanceof Integer ? (Integer) item : -1;
		for (int i = 0; i < list.getCount() && position < 0; i++)
			if (item.equals(list.getItemAtPosition(i)))
				position = i;
		list.performItemClick(null, position, position);
		AppRunner.idle(2000);
	}

	/** Clicks the row that holds the given view. */
	static void tap(Activity activity, int id)
	{
		View view = activity.findViewById(id);
		// Climbs from the given view to the nearest ancestor with a click listener, so passing the
		// id of an inner label still reaches the row's handler.
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
		AppRunner.idle(500);
	}

	public static void done(AlertDialog dialog)
	{
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(1500);
	}

	/** Fetches the profile and what belongs to it anew from the server (after a fetch under way). */
	public static Profile fetch()
	{
		ProfileManager manager = ProfileManager.getInstance();
		// Lets a consultations fetch already under way finish first, so that its completion is not
		// mistaken for the one requested here.
		AppRunner.idleUntil(() -> manager.consultationsState != ProfileManager.ConsultationsState.FETCHING, 20000);
		Profile before = manager.profile;
		boolean[] done = new boolean[1];
		// Passing true asks for a fresh load; the callback only marks that loading finished.
		manager.getProfileAndRelatedWithCompletion(true, (status, code, result) -> done[0] = true);
		assertTrue(AppRunner.idleUntil(() -> done[0], 10000));
		AppRunner.idle(2000);
		assertNotNull(manager.profile);
		// A new Profile object shows that the data really was reloaded and not just handed back
		// from memory.
		assertTrue(manager.profile != before);
		return manager.profile;
	}
}
