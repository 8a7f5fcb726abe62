/*
 * Robolectric tests that drive the onboarding screens as a user would, from the launcher's splash
 * screen or from the signed-in main screen's menu. Most tests start at welcome(), which signs out
 * and follows the splash screen to WelcomeActivity; click and type then act on views by id, and
 * AppRunner.follow turns each started intent into the next live activity. Server answers arrive
 * asynchronously, so outcomes are polled with AppRunner.idleUntil and read from the error label,
 * the next started activity or the shared ProfileManager. StartChainTest.signedIn supplies an
 * existing account's e-mail for the tests that need one. StagingBuild swaps the application class
 * so that a non-production build can be tested.
 */
package com.syrira.askmd.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrira.askmd.AppRunner;
import com.syrira.askmd.AskMDApplication;
import com.syrira.askmd.R;
import com.syrira.askmd.StartChainTest;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.about.AboutActivity;
import com.syrira.askmd.activities.splash.SplashActivity;
import com.syrira.askmd.controls.URLSpanNoUnderline;
import com.syrira.askmd.managers.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTypeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding jobs from the launcher and the main screen's menu, and the fonts that the layouts
 * ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest
{
	/**
	 * Brings the app to its welcome screen as a user with no session would see it: it starts the
	 * server, signs the shared ProfileManager out, launches SplashActivity and follows the
	 * activity the splash screen starts, failing unless that is a WelcomeActivity.
	 */
	private static Activity welcome()
	{
		AppRunner.startServer();
		ProfileManager.getInstance().logout();
		// Empties the queue of started activities first, looping until AppRunner.nextStarted
		// returns null, so that the follow below reads the splash screen's own start and not one
		// left by an earlier step.
		while (AppRunner.nextStarted(null) != null)
			;
		Activity splash = AppRunner.launch(SplashActivity.class);
		// Idles for the longest stretch in this file so the splash screen has started its
		// successor before follow looks for it.
		AppRunner.idle(5000);
		Activity welcome = AppRunner.follow(splash);
		assertTrue(welcome instanceof WelcomeActivity);
		AppRunner.idle(100);
		return welcome;
	}

	/**
	 * Clicks the view with the given id and returns the activity that AppRunner.follow builds from
	 * the start the click caused, so it suits only views that open a screen; the clicked activity
	 * stays open, which lets one welcome screen serve several clicks.
	 */
	private static Activity click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		return AppRunner.follow(activity);
	}

	private static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the text of the screen's errorLabel view; the form screens here show both their own
	 * checks and the server's refusals in it, and the tests compare it with literal messages.
	 */
	private static String error(Activity activity)
	{
		return ((TextView) activity.findViewById(R.id.errorLabel)).getText().toString();
	}

	/**
	 * Lists the URL of every URLSpanNoUnderline over the view's whole text; the cast fails unless
	 * the text is Spanned, and links made with other span classes are not counted.
	 */
	private static List<String> links(Activity activity, int id)
	{
		List<String> urls = new ArrayList<>();
		Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
		for (URLSpanNoUnderline span : text.getSpans(0, text.length(), URLSpanNoUnderline.class))
			urls.add(span.getURL());
		return urls;
	}

	@Test
	public void welcomeTourLeadsToLogInAndSignUp_helpIsInfoOnly()
	{
		Activity welcome = welcome();
		assertTrue(AppRunner.texts(welcome).contains(welcome.getString(R.string.welcome_title)));
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.slidePager);
		assertEquals(6, pager.getAdapter().getCount());
		// The indicator's radio buttons are checked by slide position, so moving to slide 3 of the
		// 6 checks the button whose id is 3.
		pager.setCurrentItem(3);
		assertEquals(3, ((RadioGroup) welcome.findViewById(R.id.slideIndicator)).getCheckedRadioButtonId());
		// Both buttons are clicked on the same welcome activity, since click only follows the
		// started activity and leaves the welcome screen open.
		assertTrue(click(welcome, R.id.loginButton) instanceof LoginActivity);
		assertTrue(click(welcome, R.id.signUpButton) instanceof SignUpActivity);

		// Help is reached from a signed-in main screen's menu and reopens WelcomeActivity as
		// information only: its log-in button is GONE and its action bar carries the help title.
		StartChainTest.signedIn();
		Activity main = AppRunner.launch(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.action_help);
		Activity help = AppRunner.follow(main);
		assertTrue(help instanceof WelcomeActivity);
		assertEquals(View.GONE, help.findViewById(R.id.loginButton).getVisibility());
		assertEquals(main.getString(R.string.action_help), ((WelcomeActivity) help).getSupportActionBar().getTitle().toString());
		StartChainTest.settle();
	}

	@Test
	public void signUpOpensMainWithTheNewProfile()
	{
		Activity welcome = welcome();
		Activity signUp = click(welcome, R.id.signUpButton);
		// A new e-mail keeps the server from refusing the sign-up as an existing account, which
		// the next test shows it does for a taken address.
		String email = AppRunner.newEmail();
		// The first name is typed with a space on each side; the profile's firstName asserted
		// below has none.
		type(signUp, R.id.firstNameField, " Maria ");
		type(signUp, R.id.lastNameField, "Okafor");
		type(signUp, R.id.emailField, email);
		type(signUp, R.id.postalCodeField, "10001");
		type(signUp, R.id.choosePasswordField, "Secret123");
		type(signUp, R.id.confirmPasswordField, "Secret123");
		signUp.findViewById(R.id.signUpButton).performClick();
		ProfileManager profiles = ProfileManager.getInstance();
		// The sign-up completes asynchronously, so the test polls the profile state, up to 20000,
		// until the new profile is fetched.
		assertTrue(AppRunner.idleUntil(() -> profiles.state == ProfileManager.ProfileState.FETCHED, 20000));
		StartChainTest.settle();
		assertEquals(MainActivity.class.getName(), AppRunner.nextStarted(signUp).getComponent().getClassName());
		// Once main starts, both onboarding screens are finishing, the welcome screen as well as
		// the sign-up screen.
		assertTrue(welcome.isFinishing() && signUp.isFinishing());
		assertEquals(email, profiles.profile.email);
		assertEquals("Maria", profiles.profile.firstName);
		assertEquals("10001", profiles.profile.postalCode);
	}

	@Test
	public void signUpChecksItsFieldsAndShowsTheServersRefusal()
	{
		// The signed-in account's e-mail is the one the server should report as taken.
		String taken = StartChainTest.signedIn();
		Activity signUp = click(welcome(), R.id.signUpButton);
		// The checks run in a fixed order, each message appearing only once the earlier checks
		// pass: empty fields, then the missing ZIP code alone, then a 6-character password against
		// the 8-character minimum, then mismatching passwords, and only then the server.
		signUp.findViewById(R.id.signUpButton).performClick();
		assertEquals("Please answer all fields.", error(signUp));
		type(signUp, R.id.firstNameField, "Ann");
		type(signUp, R.id.lastNameField, "Lee");
		type(signUp, R.id.emailField, taken);
		type(signUp, R.id.choosePasswordField, "Secret123");
		type(signUp, R.id.confirmPasswordField, "Secret123");
		signUp.findViewById(R.id.signUpButton).performClick();
		assertEquals("Please enter your ZIP code.", error(signUp));
		type(signUp, R.id.postalCodeField, "94103");
		type(signUp, R.id.choosePasswordField, "Short1");
		type(signUp, R.id.confirmPasswordField, "Short1");
		signUp.findViewById(R.id.signUpButton).performClick();
		assertEquals("Your password must be at least 8 characters.", error(signUp));
		// A too-short password also empties the confirm field.
		assertEquals("", ((EditText) signUp.findViewById(R.id.confirmPasswordField)).getText().toString());
		type(signUp, R.id.choosePasswordField, "Secret123");
		type(signUp, R.id.confirmPasswordField, "Secret124");
		signUp.findViewById(R.id.signUpButton).performClick();
		assertEquals("Your passwords did not match.", error(signUp));
		type(signUp, R.id.choosePasswordField, "Secret123");
		type(signUp, R.id.confirmPasswordField, "Secret123");
		signUp.findViewById(R.id.signUpButton).performClick();
		assertTrue(AppRunner.idleUntil(() -> error(signUp).equals("An account already exists for this e-mail address."), 20000));
		assertNull(shadowOf(signUp).getNextStartedActivity());
	}

	@Test
	public void logInShowsTheServersRefusalThenOpensMain()
	{
		String email = StartChainTest.signedIn();
		Activity login = click(welcome(), R.id.loginButton);
		// a production build's environment picker doesn't open
		shadowOf(login).clickMenuItem(R.id.serverSelect);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		login.findViewById(R.id.loginButton).performClick();
		// With nothing typed, the first check names the e-mail field.
		assertEquals(login.getString(R.string.please_enter_email), error(login));
		type(login, R.id.emailField, email);
		type(login, R.id.passwordField, "Wrong1234");
		login.findViewById(R.id.loginButton).performClick();
		assertTrue(AppRunner.idleUntil(() -> error(login).equals("Supplied credentials are not valid"), 20000));
		// A refused log-in leaves no profile on the shared ProfileManager.
		assertNull(ProfileManager.getInstance().profile);

		type(login, R.id.passwordField, "Secret123");
		login.findViewById(R.id.loginButton).performClick();
		// Success shows as the log-in screen finishing; the next start is then the main screen and
		// the profile is fetched.
		assertTrue(AppRunner.idleUntil(() -> login.isFinishing(), 20000));
		assertEquals(MainActivity.class.getName(), AppRunner.nextStarted(login).getComponent().getClassName());
		assertEquals(ProfileManager.ProfileState.FETCHED, ProfileManager.getInstance().state);
		assertEquals(email, ProfileManager.getInstance().profile.email);
		StartChainTest.settle();
	}

	@Test
	public void forgotPasswordConfirmsAndReturnsToLogIn()
	{
		String email = StartChainTest.signedIn();
		Activity forgot = click(click(welcome(), R.id.loginButton), R.id.forgotPasswordButton);
		assertTrue(forgot instanceof ForgotPasswordActivity);
		type(forgot, R.id.emailField, "nobody@example.com");
		forgot.findViewById(R.id.submitButton).performClick();
		assertTrue(AppRunner.idleUntil(() -> error(forgot).equals("No account exists for this e-mail address."), 20000));
		type(forgot, R.id.emailField, email);
		forgot.findViewById(R.id.submitButton).performClick();
		// Peeking leaves the started intent queued, so follow can still take it on the next line.
		assertTrue(AppRunner.idleUntil(() -> shadowOf(forgot).peekNextStartedActivity() != null, 20000));
		Activity confirmation = AppRunner.follow(forgot);
		assertTrue(AppRunner.texts(confirmation).contains(forgot.getString(R.string.password_reset_description)));
		assertTrue(click(confirmation, R.id.okayButton) instanceof LoginActivity);
	}

	/** A staging build: its application_target resource says STAGING. */
	public static class StagingBuild extends AskMDApplication
	{
		/**
		 * Wraps the real resources in a new Resources object over the same assets, display metrics
		 * and configuration so that only getString changes; each call builds a fresh wrapper.
		 */
		@Override
		public Resources getResources()
		{
			Resources build = super.getResources();
			return new Resources(build.getAssets(), build.getDisplayMetrics(), build.getConfiguration())
			{
				@Override
				public String getString(int id)
				{
					// Only application_target is overridden, and only through getString(int);
					// every other id falls through to the real resources.
					return id == R.string.application_target ? "STAGING" : super.getString(id);
				}
			};
		}
	}

	@Test
	@Config(application = StagingBuild.class)
	public void serverChoiceInANonProductionBuild()
	{
		String email = StartChainTest.signedIn();
		Activity login = click(welcome(), R.id.loginButton);
		// Inflates the options menu into a RoboMenu by calling onCreateOptionsMenu by hand, to
		// read whether the server item is visible in this build.
		RoboMenu menu = new RoboMenu(login);
		login.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.serverSelect).isVisible());
		shadowOf(login).clickMenuItem(R.id.serverSelect);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The picker lists Staging second; clicking the item at index 2 sets the shared target to
		// QA.
		assertEquals("Staging", dialog.getItems()[1].toString());
		dialog.clickOnItem(2);
		assertEquals(AskMDApplication.ApplicationTargetType.QA, AskMDApplication.target);
		// the QA clients still talk to the stand-in server
		type(login, R.id.emailField, email);
		type(login, R.id.passwordField, "Secret123");
		login.findViewById(R.id.loginButton).performClick();
		assertTrue(AppRunner.idleUntil(() -> login.isFinishing(), 20000));
		StartChainTest.settle();
	}

	@Test
	public void legalLinksOpenTheBrowser_aboutShowsVersionAndLinks()
	{
		Activity login = click(welcome(), R.id.loginButton);
		// The log-in disclaimer holds four links, among them the sign-up screen's terms and voice
		// URLs.
		List<String> urls = links(login, R.id.loginDisclaimer);
		assertEquals(4, urls.size());
		assertTrue(urls.contains(SignUpActivity.TERMS_URL) && urls.contains(SignUpActivity.VOICE_URL));
		// The next line clicks the first link span found in the disclaimer's first 70 characters,
		// which needs a link to start there; the browser intent it starts must carry one of the
		// four collected URLs.
		TextView disclaimer = (TextView) login.findViewById(R.id.loginDisclaimer);
		((Spanned) disclaimer.getText()).getSpans(0, 70, URLSpanNoUnderline.class)[0].onClick(disclaimer);
		Intent browser = AppRunner.nextStarted(login);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(urls.contains(browser.getDataString()));
		// A second welcome screen is opened to reach sign-up, whose disclaimer also holds four
		// links.
		assertEquals(4, links(click(welcome(), R.id.signUpButton), R.id.signUpDisclaimer).size());

		StartChainTest.signedIn();
		Activity main = AppRunner.launch(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.action_about);
		Activity about = AppRunner.follow(main);
		assertTrue(about instanceof AboutActivity);
		// The About screen's version text starts with the word Version, and each of its three
		// legal views holds exactly one link.
		assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().startsWith("Version "));
		for (int id : new int[]{R.id.terms_and_conditions, R.id.privacy_policy, R.id.health_policy})
			assertEquals(1, links(about, id).size());
		StartChainTest.settle();
	}

	@Test
	public void layoutsGetTheFontsTheyAskFor()
	{
		Activity welcome = welcome();
		Typeface typeface = ((TextView) welcome.findViewById(R.id.loginButton)).getTypeface();
		// The layout asks for a custom typeface on the log-in button: it is not Typeface.DEFAULT,
		// and Robolectric's ShadowTypeface reports the bold asset under fonts/ as its family name.
		assertNotEquals(Typeface.DEFAULT, typeface);
		assertEquals("fonts/ProximaNova-Bold.ttf", ((ShadowTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName());
	}
}
