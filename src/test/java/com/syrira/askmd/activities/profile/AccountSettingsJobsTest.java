/*
 * Robolectric tests for account jobs reached from the profile screen's menu: changing the e-mail,
 * postal code and password, the ways each change can be refused, and logging out. The helpers open
 * MainActivity at the primary profile page and follow the menu to the account settings. confirm
 * submits a change screen, follows it to ConfirmationActivity, and presses OK to get back.
 * fetchProfile and login each wrap a callback API: the callback writes into a one-element array,
 * and idleUntil polls that array. Each test begins with StartChainTest.signedIn and most end with
 * StartChainTest.settle.
 */
package com.syrira.askmd.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.AppRunner;
import com.syrira.askmd.R;
import com.syrira.askmd.StartChainTest;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.onboarding.ConfirmationActivity;
import com.syrira.askmd.activities.onboarding.WelcomeActivity;
import com.syrira.askmd.entities.AppStatus;
import com.syrira.askmd.managers.ApplicationManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.managers.SettingsManager;
import com.syrira.askmd.services.syrira.SyriraClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Account jobs from the profile menu: log out; change e-mail, postal code and
 * password, each seen again after a fresh fetch; and the refusals on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsJobsTest
{
	private static Activity profileSection()
	{
		// Passes the ordinal of PRIMARY_PROFILE as the view index, so MainActivity opens on the
		// profile page and the profile menu is available.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra(MainActivity.VIEW_INDEX_KEY, MainActivity.MainIndex.PRIMARY_PROFILE.ordinal());
		return AppRunner.launch(intent);
	}

	private static Activity accountSettings()
	{
		Activity main = profileSection();
		shadowOf(main).clickMenuItem(R.id.action_account_settings);
		// Returns the screen that the menu item started.
		return AppRunner.follow(main);
	}

	private static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Submits a change screen and follows it to the confirmation, then back to the settings. */
	private static Activity confirm(Activity change, int button)
	{
		change.findViewById(button).performClick();
		// Waits because the change screen only starts the next screen after the server has
		// answered.
		assertTrue(AppRunner.idleUntil(() -> shadowOf(change).peekNextStartedActivity() != null, 20000));
		Activity confirmation = AppRunner.follow(change);
		assertTrue(confirmation instanceof ConfirmationActivity);
		confirmation.findViewById(R.id.okayButton).performClick();
		return AppRunner.follow(confirmation);
	}

	private static void fetchProfile()
	{
		// A lambda can only capture effectively final locals, so the callback records completion
		// in the array slot.
		final boolean[] done = new boolean[1];
		ProfileManager.getInstance().getProfileWithCompletion((status, code, result) -> done[0] = true);
		assertTrue(AppRunner.idleUntil(() -> done[0], 20000));
	}

	private static ServiceResultStatus login(String email, String password)
	{
		final ServiceResultStatus[] status = new ServiceResultStatus[1];
		SyriraClient.getSharedInstance().loginWithEmail(email, password, (s, code, result) -> status[0] = s);
		// Does not assert that the wait succeeded; if no answer arrives the status stays null and
		// the caller's assertEquals fails.
		AppRunner.idleUntil(() -> status[0] != null, 20000);
		return status[0];
	}

	@Test
	public void changeEmailPostalCodeAndPassword()
	{
		StartChainTest.signedIn();
		Activity settings = accountSettings();
		assertTrue(settings instanceof AccountSettingsActivity);
		String email = AppRunner.newEmail();

		settings.findViewById(R.id.changeEmailButton).performClick();
		Activity change = AppRunner.follow(settings);
		type(change, R.id.emailField, email);
		// After the confirmation, the OK button leads back to the settings screen.
		assertTrue(confirm(change, R.id.changeEmailButton) instanceof AccountSettingsActivity);
		// Reads the original settings screen, which has to show the new address when control
		// returns to it.
		assertEquals(email, text(settings, R.id.emailField));

		settings.findViewById(R.id.changePostalCodeButton).performClick();
		change = AppRunner.follow(settings);
		type(change, R.id.postalCodeField, "60601");
		confirm(change, R.id.changePostalCodeButton);
		assertEquals("60601", text(settings, R.id.postalCodeField));

		settings.findViewById(R.id.changePasswordButton).performClick();
		change = AppRunner.follow(settings);
		type(change, R.id.oldPasswordField, "Secret123");
		type(change, R.id.newPasswordField, "Better4567");
		type(change, R.id.confirmPasswordField, "Better4567");
		confirm(change, R.id.changePasswordButton);

		// Fetches again so the checks below compare what the server stored, not what is held
		// locally.
		fetchProfile();
		assertEquals(email, ProfileManager.getInstance().profile.email);
		assertEquals("60601", ProfileManager.getInstance().profile.postalCode);
		assertEquals(ServiceResultStatus.SUCCESS, login(email, "Better4567"));
		// The new password signs in and the old one is refused.
		assertEquals(ServiceResultStatus.FAILED, login(email, "Secret123"));
		StartChainTest.settle();
	}

	@Test
	public void changesRefused_wrongOldPasswordShortOrMismatchedNewOneTakenEmail()
	{
		// The first account's e-mail is kept to be offered later as an address that is already
		// taken; the second sign-in makes a different account the current one.
		String taken = StartChainTest.signedIn();
		StartChainTest.signedIn();
		String email = ProfileManager.getInstance().profile.email;
		Activity settings = accountSettings();

		settings.findViewById(R.id.changePasswordButton).performClick();
		Activity change = AppRunner.follow(settings);
		type(change, R.id.oldPasswordField, "Secret123");
		type(change, R.id.newPasswordField, "Short1");
		type(change, R.id.confirmPasswordField, "Short1");
		change.findViewById(R.id.changePasswordButton).performClick();
		// "Short1" has 6 characters, under the minimum of 8. The error appears at once, with no
		// wait, so this check runs on the device.
		assertEquals("Your password must be at least 8 characters.", text(change, R.id.errorLabel));
		type(change, R.id.newPasswordField, "Better4567");
		type(change, R.id.confirmPasswordField, "Better4568");
		change.findViewById(R.id.changePasswordButton).performClick();
		// The new password is long enough but the confirmation differs by one character.
		assertEquals("Your passwords did not match.", text(change, R.id.errorLabel));
		type(change, R.id.oldPasswordField, "Wrong1234");
		type(change, R.id.newPasswordField, "Better4567");
		type(change, R.id.confirmPasswordField, "Better4567");
		change.findViewById(R.id.changePasswordButton).performClick();
		final Activity password = change;
		// Only the server can tell whether the old password is wrong, so the test waits for the
		// error rather than reading it straight away.
		assertTrue(AppRunner.idleUntil(() -> text(password, R.id.errorLabel).equals("Your old password did not match."), 20000));
		// After that refusal the old-password field is emptied.
		assertEquals("", text(change, R.id.oldPasswordField));
		// The refused changes left the original password in place.
		assertEquals(ServiceResultStatus.SUCCESS, login(email, "Secret123"));

		settings.findViewById(R.id.changeEmailButton).performClick();
		final Activity emailChange = AppRunner.follow(settings);
		type(emailChange, R.id.emailField, taken);
		emailChange.findViewById(R.id.changeEmailButton).performClick();
		// The error is matched by its opening words only.
		assertTrue(AppRunner.idleUntil(() -> text(emailChange, R.id.errorLabel).startsWith("An account already exists"), 20000));
		// The refused change altered neither the stored profile nor the address shown on settings.
		assertEquals(email, ProfileManager.getInstance().profile.email);
		assertEquals(email, text(settings, R.id.emailField));
		StartChainTest.settle();
	}

	@Test
	public void logOutFromTheProfileMenu()
	{
		StartChainTest.signedIn();
		Activity main = profileSection();
		StartChainTest.settle();
		shadowOf(main).clickMenuItem(R.id.action_log_out);
		// Logging out finishes the main screen, clears the token and the profile, marks the app
		// unauthenticated, and starts the welcome screen.
		assertTrue(main.isFinishing());
		assertNull(SettingsManager.instance.syriraToken);
		assertNull(ProfileManager.getInstance().profile);
		assertEquals(AppStatus.UNAUTHENTICATED, ApplicationManager.instance.applicationState);
		assertEquals(WelcomeActivity.class.getName(), AppRunner.nextStarted(main).getComponent().getClassName());
	}
}
