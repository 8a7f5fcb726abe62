/*
 * Drives the security PIN screens under Robolectric. Each test signs in through StartChainTest,
 * sets or reads the PIN through the ProfileManager singleton, and works SecurityPinActivity by
 * writing into its PIN field; no key or button press follows, so writing the text is the whole
 * step. The helpers open MainActivity on the profile section, type a PIN, read the error label and
 * write BaseActivity's private static fields by reflection. ProfileManager and BaseActivity keep
 * their state between tests, so some tests clear the PIN when they end. The background test also
 * resets the active-activity count and drains earlier started intents before it checks anything.
 */
package com.syrira.askmd.activities.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syrira.askmd.AppRunner;
import com.syrira.askmd.R;
import com.syrira.askmd.StartChainTest;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.onboarding.WelcomeActivity;
import com.syrira.askmd.activities.profile.ManageSecurityPinActivity;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.managers.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * Security PIN jobs: set, change and remove it from the profile menu, the wall
 * after more than two minutes in the background with logout after five wrong PINs, and the rules
 * of the PIN screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityPinJobsTest
{
	/**
	 * Signs in, then opens MainActivity straight on the primary profile section by passing that
	 * enum constant's ordinal as the view index, so the PIN menu items are there to click.
	 */
	private static Activity profileSection()
	{
		StartChainTest.signedIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra(MainActivity.VIEW_INDEX_KEY, MainActivity.MainIndex.PRIMARY_PROFILE.ordinal());
		return AppRunner.launch(intent);
	}

	/**
	 * Only sets the text: the screen reacts to the field's contents, which is why two calls in a
	 * row count as two separate entries.
	 */
	private static void enter(Activity pinWall, String pin)
	{
		((EditText) pinWall.findViewById(R.id.pinCodeField)).setText(pin);
	}

	private static String error(Activity pinWall)
	{
		return ((TextView) pinWall.findViewById(R.id.errorLabel)).getText().toString();
	}

	/**
	 * Writes a static field of BaseActivity by reflection; the null receiver works only because
	 * the field is static, and a wrong name throws NoSuchFieldException and fails the test.
	 */
	private static void setBaseActivity(String name, Object value) throws Exception
	{
		Field field = BaseActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@Test
	public void setPinFromTheProfileMenu()
	{
		Activity main = profileSection();
		// The menu item starts the PIN screen from main; follow launches whatever main started.
		shadowOf(main).clickMenuItem(R.id.action_establish_pin);
		Activity pinWall = AppRunner.follow(main);
		enter(pinWall, "1357");
		// After one entry the screen stays open and switches to the second, confirming stage.
		assertEquals(pinWall.getString(R.string.security_pin_establish_pin_stage2), ((TextView) pinWall.findViewById(R.id.instructionLabel)).getText().toString());
		enter(pinWall, "1357");
		assertTrue(pinWall.isFinishing());
		assertEquals("1357", ProfileManager.getInstance().getSecurityPinCode());
		StartChainTest.settle();
	}

	@Test
	public void changeThenRemovePinFromTheProfileMenu()
	{
		Activity main = profileSection();
		// The PIN is set after launch so the manage item applies; that item first asks for the
		// current PIN on a validation wall.
		ProfileManager.getInstance().setSecurityPinCode("1357");
		shadowOf(main).clickMenuItem(R.id.action_manage_pin);
		// The validation wall is launched by hand and its result code handed back to main, because
		// Robolectric does not pass a finished activity's result to its caller; only then does
		// main start the manage screen.
		Intent validate = AppRunner.nextStarted(main);
		Activity pinWall = AppRunner.launch(validate);
		enter(pinWall, "1357");
		shadowOf(main).receiveResult(validate, shadowOf(pinWall).getResultCode(), null);
		Activity manage = AppRunner.follow(main);
		assertTrue(manage instanceof ManageSecurityPinActivity);

		manage.findViewById(R.id.changePinButton).performClick();
		pinWall = AppRunner.follow(manage);
		enter(pinWall, "8642");
		enter(pinWall, "8642");
		assertTrue(pinWall.isFinishing());
		assertEquals("8642", ProfileManager.getInstance().getSecurityPinCode());

		manage.findViewById(R.id.turnPinOffButton).performClick();
		// Turning the PIN off asks for confirmation; its positive button removes the PIN and
		// closes the manage screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(100);
		assertFalse(ProfileManager.getInstance().hasSecurityPin());
		assertTrue(manage.isFinishing());
		StartChainTest.settle();
	}

	@Test
	public void wallAfterTwoMinutesInTheBackground_fiveWrongPinsLogOut() throws Exception
	{
		StartChainTest.signedIn();
		ProfileManager.getInstance().setSecurityPinCode("1357");
		// setup takes main through create, start and resume.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Main is the process's only active activity (screens of earlier tests are never paused).
		setBaseActivity("_activeActivityCount", 1);
		// Reads started intents until none is left, so the checks below see only what the resumes
		// start.
		while (AppRunner.nextStarted(null) != null)
			;

		// A short time away lets the person back in.
		main.pause().stop().restart().start().resume();
		assertNull(AppRunner.nextStarted(main.get()));

		// More than two minutes away: BaseActivity reads the wall clock, which the test can't move.
		main.pause().stop();
		// 121000 ms is 121 s, one second over two minutes, so the resume below counts as a long
		// absence.
		setBaseActivity("_sentToBackground", System.currentTimeMillis() - 121000);
		main.restart().start().resume();
		Activity pinWall = AppRunner.follow(main.get());
		assertTrue(pinWall instanceof SecurityPinActivity);
		// Wrong entries one after another until the attempts run out; after the last, the token is
		// cleared, the PIN removed and the welcome screen started from the wall.
		for (int i = 0; i < SecurityPinActivity.MAX_ATTEMPTS; i++)
			enter(pinWall, "0000");
		assertTrue(pinWall.isFinishing());
		assertNull(SettingsManager.instance.syriraToken);
		assertFalse(ProfileManager.getInstance().hasSecurityPin());
		assertEquals(WelcomeActivity.class.getName(), AppRunner.nextStarted(pinWall).getComponent().getClassName());
	}

	@Test
	public void pinRules_mismatchOnConfirm_attemptsKeptAcrossWallsAndResetByTheRightPin()
	{
		StartChainTest.signedIn();
		ProfileManager profiles = ProfileManager.getInstance();
		// Opens the set-PIN flow directly through the mode extra instead of the menu.
		Activity pinWall = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SecurityPinActivity.class)
				.putExtra("mode", SecurityPinActivity.Mode.EstablishPin));
		// A second entry that differs is refused with the no-match error and nothing is saved; the
		// next two equal entries start over from the first stage and save.
		enter(pinWall, "1111");
		enter(pinWall, "2222");
		assertEquals(pinWall.getString(R.string.security_pin_error_no_match), error(pinWall));
		assertFalse(profiles.hasSecurityPin());
		enter(pinWall, "2222");
		enter(pinWall, "2222");
		assertEquals("2222", profiles.getSecurityPinCode());

		// forced makes a wall the person cannot back out of, as the onBackPressed check below
		// shows.
		Intent validate = new Intent(RuntimeEnvironment.getApplication(), SecurityPinActivity.class)
				.putExtra("mode", SecurityPinActivity.Mode.ValidatePin).putExtra("forced", true);
		pinWall = AppRunner.launch(validate);
		enter(pinWall, "9999");
		enter(pinWall, "9999");
		// Two wrong entries leave 3 tries of the five the class comment allows, 5 − 2 = 3.
		assertEquals(String.format(pinWall.getString(R.string.security_pin_error_invalid_pin_fmt), 3), error(pinWall));
		pinWall.onBackPressed();
		assertFalse(pinWall.isFinishing());
		((SecurityPinActivity) pinWall).dismiss();

		// A new wall for the same intent shows the remaining count before any entry, so failed
		// attempts are kept in ProfileManager and not in the screen.
		pinWall = AppRunner.launch(validate);
		assertEquals(String.format(pinWall.getString(R.string.security_pin_error_attempts_fmt), 3), error(pinWall));
		enter(pinWall, "2222");
		assertTrue(pinWall.isFinishing());
		// The right PIN sets the stored attempt count back to zero.
		assertEquals(0, profiles.getSecurityPinAttempts());
		// Clears the PIN so the next test starts without one.
		profiles.setSecurityPinCode(null);
	}

	@Test
	public void wallComesBackWhenTheSystemRecreatesIt()
	{
		StartChainTest.signedIn();
		ProfileManager.getInstance().setSecurityPinCode("1357");
		Intent validate = new Intent(RuntimeEnvironment.getApplication(), SecurityPinActivity.class)
				.putExtra("mode", SecurityPinActivity.Mode.ValidatePin).putExtra("forced", true);
		// Takes a wall through destroy, as the system does when it reclaims a screen; a fresh
		// launch of the same intent must still accept the PIN and finish.
		Robolectric.buildActivity(SecurityPinActivity.class, validate).setup().pause().stop().destroy();
		Activity pinWall = AppRunner.launch(validate);
		enter(pinWall, "1357");
		assertTrue(pinWall.isFinishing());
		ProfileManager.getInstance().setSecurityPinCode(null);
	}
}
