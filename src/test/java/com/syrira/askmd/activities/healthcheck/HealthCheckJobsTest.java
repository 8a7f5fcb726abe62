/*
 * Drives the health check screens under Robolectric from a started main screen. Each test changes
 * the profile through ProfileManager or through the edit screen's picker dialogs, then reads it
 * back through the shared fetch helper or the screen's texts. The helpers chain: editScreen calls
 * healthCheck, which waits for the tips manager to leave its fetching state, opens drawer entry 7
 * and waits for the tip title, before the menu's edit item is clicked. The main and edit fields
 * hold whatever a test opened so the @After method can destroy them, and close skips either one a
 * test left null.
 */
package com.syrira.askmd.activities.healthcheck;

import static com.syrira.askmd.activities.profile.ProfileJobsTest.done;
import static com.syrira.askmd.activities.profile.ProfileJobsTest.drawer;
import static com.syrira.askmd.activities.profile.ProfileJobsTest.fetch;
import static com.syrira.askmd.activities.profile.ProfileJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.VideoView;

import com.syrira.askmd.AppRunner;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.common.DatePickerDialog;
import com.syrira.askmd.managers.HealthTipsManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.Cholesterol;
import com.syrira.askmd.models.HealthTip;
import com.syrira.askmd.models.MedicalCondition;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.VitalStats;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The health check jobs from the app's start: view, edit, add a condition, health tips and their videos. */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckJobsTest
{
	/**
	 * Left null by cholesterolRangesAndBirthDateLimit, which launches the edit screen without a
	 * main screen.
	 */
	private MainActivity main;
	/**
	 * Set only by tests that open the edit screen; addAndRemoveCondition closes its first edit
	 * screen and reassigns this, so only the second one is left for closeScreens.
	 */
	private Activity edit;

	/**
	 * The health check screens listen to ProfileManager until they are destroyed (the section then
	 * restarts its heartbeat on each profile change, also in later tests): they are closed here.
	 */
	@After
	public void closeScreens()
	{
		close(edit);
		close(main);
	}

	private static void close(Activity activity)
	{
		// The null check lets every test share this teardown whichever screens it opened.
		if (activity != null)
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
	}

	@Test
	public void viewHealthCheck()
	{
		// The profile is changed through ProfileManager rather than the UI, so only the health
		// check's display is tested here.
		main = start();
		Profile edited = ProfileManager.getInstance().profile.clone();
		edited.vitalStats.bloodPressure.systolic = 150;
		edited.vitalStats.bloodPressure.diastolic = 100;
		edited.vitalStats.cholesterol = new Cholesterol(240, 40, 200);
		edited.vitalStats.triglycerides = 180;
		edited.vitalStats.addCondition(new MedicalCondition("Asthma", null, "Asthma"));
		boolean[] saved = new boolean[1];
		// The callback ignores status, code and result, so the wait ends on the first reply of any
		// kind.
		ProfileManager.getInstance().editAndUpdateMedicalInfoOnly(edited, (status, code, result) -> saved[0] = true);
		assertTrue(AppRunner.idleUntil(() -> saved[0], 20000));

		TextView tip = healthCheck(main);
		List<String> texts = AppRunner.texts(main);
		// The collected texts are the failure message, so a missing value shows everything that
		// was on screen.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("150", "100", "240", "40", "200", "180", "Asthma")));
		assertEquals(View.VISIBLE, main.findViewById(R.id.cholesterolView).getVisibility());
		// The tip card is expected to show the name of the first tip the manager holds.
		assertEquals(HealthTipsManager._healthTipsManagerInstance.healthTips.get(0).getBrightcoveName(), tip.getText().toString());
		main.findViewById(R.id.healthtip_container).performClick();
		// Only the started intent is checked; the tips screen is not launched in this test.
		assertEquals(HealthTipsActivity.class.getName(), AppRunner.nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void editHealthCheck()
	{
		// main is assigned inside the call, so closeScreens still destroys it if editScreen fails.
		edit = editScreen(main = start());
		click(edit, R.id.genderButton);
		// The first item of the gender list; the fetch below expects it to be FEMALE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		done(ShadowAlertDialog.getLatestAlertDialog());
		click(edit, R.id.dateOfBirthButton);
		((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateDate(1975, Calendar.JUNE, 1);
		done(ShadowAlertDialog.getLatestAlertDialog());
		click(edit, R.id.heightButton);
		// Foot 6 and inch 1 make 73 inches, checked below as metres.
		AlertDialog height = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) height.findViewById(R.id.footPicker)).setValue(6);
		((NumberPicker) height.findViewById(R.id.inchPicker)).setValue(1);
		done(height);
		// Parallel arrays: values[i] is set on the picker that buttons[i] opens, in the same order
		// the vitals are compared at the end.
		int[] buttons = {R.id.weightButton, R.id.systolicButton, R.id.diastolicButton, R.id.totalButton,
				R.id.hdlButton, R.id.ldlButton, R.id.triglyceridesButton};
		int[] values = {200, 130, 85, 210, 55, 120, 150};
		for (int i = 0; i < buttons.length; i++)
		{
			click(edit, buttons[i]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((NumberPicker) dialog.findViewById(R.id.value)).setValue(values[i]);
			done(dialog);
		}

		Profile profile = fetch();
		assertEquals("FEMALE", profile.gender);
		Calendar dob = Calendar.getInstance();
		dob.setTime(profile.dateOfBirth);
		assertEquals(Arrays.asList(1975, Calendar.JUNE, 1),
				Arrays.asList(dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH)));
		assertEquals(6, profile.heightInFt());
		assertEquals(1, profile.heightInIn());
		// 73 × 0.0254 = 1.8542 m, compared within 0.001.
		assertEquals(73 * 0.0254, profile.heightInMeters, 0.001);
		assertEquals(200, profile.weightInLbs());
		// 200 × 0.45359237 = 90.718474 kg, compared within 0.001.
		assertEquals(200 * 0.45359237, profile.weightInKg, 0.001);
		VitalStats vitals = profile.vitalStats;
		assertEquals(Arrays.asList(130, 85, 210, 55, 120, 150), Arrays.asList(vitals.bloodPressure.systolic,
				vitals.bloodPressure.diastolic, vitals.cholesterol.total, vitals.cholesterol.hdl, vitals.cholesterol.ldl,
				vitals.triglycerides));
	}

	@Test
	public void addAndRemoveCondition()
	{
		edit = editScreen(main = start());
		// Positions 0 and 2 of the add-condition list, so two different conditions are added.
		MedicalCondition first = addCondition(edit, 0);
		MedicalCondition second = addCondition(edit, 2);
		assertTrue(AppRunner.texts(edit).toString(), AppRunner.texts(edit).containsAll(Arrays.asList(first.title, second.title)));
		// removing one in the same visit keeps the other
		ViewGroup rows = (ViewGroup) edit.findViewById(R.id.known_conditions_container);
		// Row 0 holds the first condition, since added rows come before the last row, which
		// addCondition clicks to add.
		rows.getChildAt(0).findViewById(R.id.removeButton).performClick();
		AppRunner.idle(2000);
		List<MedicalCondition> kept = fetch().vitalStats.medicalConditions;
		assertEquals(1, kept.size());
		assertEquals(second.fulltitle, kept.get(0).fulltitle);

		// A fresh edit screen checks that the removal holds on a new visit, where the remaining
		// condition is now row 0.
		close(edit);
		edit = editScreen(main);
		rows = (ViewGroup) edit.findViewById(R.id.known_conditions_container);
		rows.getChildAt(0).findViewById(R.id.removeButton).performClick();
		AppRunner.idle(2000);
		assertTrue(fetch().vitalStats.medicalConditions.isEmpty());
	}

	/** Adds the condition at the given position of the add-condition list from the edit screen's last row. */
	private static MedicalCondition addCondition(Activity edit, int position)
	{
		ViewGroup rows = (ViewGroup) edit.findViewById(R.id.known_conditions_container);
		// The last child is the row that starts the add-condition screen.
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		Intent request = AppRunner.nextStarted(edit);
		// Robolectric records a started intent without starting it, so the add screen is launched
		// by hand.
		Activity add = AppRunner.launch(request);
		ListView list = (ListView) add.findViewById(R.id.list);
		// Waits until the list has a row at the position before reading its item.
		assertTrue(AppRunner.idleUntil(() -> list.getCount() > position, 20000));
		MedicalCondition condition = (MedicalCondition) list.getItemAtPosition(position);
		list.performItemClick(null, position, position);
		AppRunner.idle(2000);
		// The add screen is expected to finish itself once an item is picked.
		assertTrue(add.isFinishing());
		// Robolectric delivers no result by itself: the add screen's result code and intent are
		// handed to the edit screen with the same request intent.
		shadowOf(edit).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		AppRunner.idle(1000);
		return condition;
	}

	@Test
	public void healthTipsAndVideos()
	{
		main = start();
		healthCheck(main);
		main.findViewById(R.id.healthtip_container).performClick();
		Activity tips = AppRunner.follow(main);
		ListView list = (ListView) tips.findViewById(R.id.list_health_tips);
		List<HealthTip> all = HealthTipsManager._healthTipsManagerInstance.healthTips;
		assertTrue(AppRunner.idleUntil(() -> all.size() == 5 && list.getCount() == 2, 60000)); // the server's four and the evergreen tip
		// Load more grows the list from the 2 rows shown first to all 5 tips.
		tips.findViewById(R.id.button_load_more_health_tips).performClick();
		assertTrue(AppRunner.idleUntil(() -> list.getCount() == 5, 60000));
		// Row 3 is the fourth tip, whose FLV url is expected as the intent's url extra.
		list.performItemClick(null, 3, 3);
		Intent video = AppRunner.nextStarted(tips);
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(HealthTipsManager._healthTipsManagerInstance.healthTips.get(3).getBrightcoveFLVURL(), video.getStringExtra("url"));
		Activity player = AppRunner.launch(video);
		// The player's video view must be given the same url it received.
		assertEquals(video.getStringExtra("url"), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
	}

	/** The chart's cholesterol bands (by the number of its drifting cells), the cholesterol pickers and the birth date limit. */
	@Test
	public void cholesterolRangesAndBirthDateLimit()
	{
		// Each triple is HDL, LDL and the expected count of cells with positive width; for {80,
		// 125, 8}, HDL 80 and LDL 125 leave 8 cells. Total is 0 throughout, so only HDL and LDL
		// vary.
		int[][] hdlLdlCells = {{0, 0, 4}, {60, 70, 4}, {40, 100, 4}, {80, 125, 8}, {40, 130, 8}, {100, 150, 17},
				{40, 160, 17}, {40, 190, 36}};
		for (int[] band : hdlLdlCells)
		{
			// A new view for each band, so every count starts from an unset view.
			CholesterolView view = new CholesterolView(RuntimeEnvironment.getApplication(), null);
			view.setCholesterol(new Cholesterol(0, band[0], band[1]));
			int cells = 0;
			for (CholesterolView.cell cell : view._cells)
				cells += cell.width > 0 ? 1 : 0;
			assertEquals(Arrays.toString(band), band[2], cells);
		}

		// The edit screen is launched straight after a sign-up, with no main screen, and each
		// picker is expected to start at 0.
		AppRunner.signUp();
		edit = AppRunner.launch(EditHealthCheckActivity.class);
		int[] buttons = {R.id.totalButton, R.id.hdlButton, R.id.ldlButton, R.id.triglyceridesButton};
		// Upper bounds of the total, HDL, LDL and triglycerides pickers, in the order of buttons.
		int[] maxima = {1000, 300, 1000, 4000};
		for (int i = 0; i < buttons.length; i++)
		{
			click(edit, buttons[i]);
			NumberPicker picker = (NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.value);
			assertEquals(Arrays.asList(0, maxima[i], 0), Arrays.asList(picker.getMinValue(), picker.getMaxValue(), picker.getValue()));
		}
		click(edit, R.id.dateOfBirthButton);
		Calendar today = Calendar.getInstance();
		// Today at midnight is the latest birth date allowed; at 15:42 this gives 00:00:00 of the
		// same day, and the next line clears the milliseconds too.
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		today.set(Calendar.MILLISECOND, 0);
		assertEquals(today.getTimeInMillis(), ((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).getDatePicker().getMaxDate());
	}

	/**
	 * Opens the health check section and waits for its tip card: the tips manager refuses every fetch
	 * while one is under way, and would keep refusing in later tests were one cut off at a test's end.
	 */
	private static TextView healthCheck(MainActivity main)
	{
		// The home screen's own health check fetches the tips first; the section's fetch would be
		// refused while that one runs.
		assertTrue(AppRunner.idleUntil(() -> !"FETCHING".equals(tipsState()), 60000));
		// Drawer entry 7 opens the health check section.
		drawer(main, 7);
		TextView tip = (TextView) main.findViewById(R.id.healthtip_title);
		assertTrue(AppRunner.idleUntil(() -> tip.getText().length() > 0, 60000));
		return tip;
	}

	private static String tipsState()
	{
		try
		{
			// getField finds only public fields; the value is turned into a string, so the
			// comparison with FETCHING holds whatever type state has.
			return String.valueOf(HealthTipsManager.class.getField("state").get(HealthTipsManager._healthTipsManagerInstance));
		}
		catch (ReflectiveOperationException e)
		{
			// A missing or unreadable field fails the test at once instead of idling until the
			// timeout.
			throw new IllegalStateException(e);
		}
	}

	/** Opens the health check's edit screen from the main screen's menu. */
	private static Activity editScreen(MainActivity main)
	{
		healthCheck(main);
		// The menu's edit item starts the edit screen, which follow then returns.
		shadowOf(main).clickMenuItem(R.id.action_edit);
		return AppRunner.follow(main);
	}

	private static void click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		// The idle after each click lets the dialog it opens become the latest one before the
		// caller reads it.
		AppRunner.idle(300);
	}
}
