/*
 * Exercises how the app reacts to push messages and VIEW links under Robolectric, through its real
 * activities and the app's server-backed account from AppRunner.signUp. A push is sent as an
 * ordered broadcast, the status that the receivers leave in the result extras is read, and the
 * posted notification's content intent is fired and followed through to
 * NotificationPressedActivity. The section helper opens MainActivity from a resulting intent and
 * reports which fragment fills its container, so each expected screen is checked by fragment
 * class. Links are resolved through the package manager the way Android would route them.
 */
package com.syrira.askmd.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.pushio.manager.PushIOManager;
import com.syrira.askmd.AppRunner;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.consultation.ConsultationListActivity;
import com.syrira.askmd.activities.consultation.ConsultationsSectionFragment;
import com.syrira.askmd.activities.healthcheck.HealthCheckSectionFragment;
import com.syrira.askmd.activities.healthcheck.HealthTipsActivity;
import com.syrira.askmd.activities.home.HomeSectionFragment;
import com.syrira.askmd.activities.medications.MedicationsSectionFragment;
import com.syrira.askmd.activities.onboarding.LoginActivity;
import com.syrira.askmd.activities.physicians.DoctorsSectionFragment;
import com.syrira.askmd.activities.profile.PrimaryProfileSectionFragment;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.models.HealthTip;
import com.syrira.askmd.models.questionnaire.Questionnaire;
import com.syrira.askmd.services.pkc.SetTopicResult;
import com.syrira.askmd.utilities.NotificationBroadcastReceiver;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** A pressed push opens a screen, and VIEW links open their screens. */
@RunWith(RobolectricTestRunner.class)
public class PushAndLinkJobsTest
{
	/** MainActivity's health check heartbeat restarts itself; a running choreographer would never let an idle end. */
	@Before
	public void pauseFrames()
	{
		ShadowChoreographer.setPaused(true);
		// Location permissions are granted before each test, so any permission check in the
		// screens opened here finds them granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@Test
	public void pressedPushOpensTheScreenItsActionNames()
	{
		// Each push test needs a signed-in profile; a fresh account keeps earlier tests' state
		// from leaking in.
		AppRunner.signUp();
		assertEquals(HomeSectionFragment.class, section(press("homepage", null)));
		assertEquals(PrimaryProfileSectionFragment.class, section(press("YOUR_PROFILE", null)));
		assertEquals(ConsultationsSectionFragment.class, section(press("consults", null)));
		assertEquals(MedicationsSectionFragment.class, section(press("medications", null)));
		assertEquals(HealthCheckSectionFragment.class, section(press("health_check", null)));
		assertEquals(HealthCheckSectionFragment.class, section(press("conditions", null)));
		// An action with no known mapping still lands on the home section.
		assertEquals(HomeSectionFragment.class, section(press("no-such-action", null)));

		// With navigation id "101", the consultations action opens the list screen rather than a
		// MainActivity section.
		Activity list = launch(press("consults", "101"));
		assertTrue(list instanceof ConsultationListActivity);
		// The list starts its next screen only after its request answers, so this waits up to 10 s
		// of app time; the started intent carries a SetTopicResult whose topic id must echo the
		// push's "101".
		assertTrue(AppRunner.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 10000));
		SetTopicResult topic = AppRunner.nextStarted(list).getParcelableExtra("TopicResult");
		assertEquals("101", topic.topic.topicId);

		assertTrue(AppRunner.texts(tips(press("health_tips", "tip-01"))).contains("Know Your Numbers"));
		Intent evergreen = press("health_tips", "evergreen");
		// The "evergreen" navigation id is turned into the id of HealthTip.EVERGREENTIP before
		// HealthTipsActivity is started.
		assertEquals(HealthTip.EVERGREENTIP.getId(), evergreen.getStringExtra("healthtip_id"));
		tips(evergreen);
		// without an id, the tips are fetched: two are listed above "Load More", not the one tip held before
		ListView listed = (ListView) tips(press("health_tips", null)).findViewById(R.id.list_health_tips);
		// The wait's result is ignored on purpose: the assert below reports the count if the fetch
		// never reaches two.
		AppRunner.idleUntil(() -> listed.getAdapter().getCount() == 2, 10000);
		assertEquals(2, listed.getAdapter().getCount());
	}

	@Test
	public void pushWhenSignedOutOpensLoginThenItsScreen()
	{
		String email = AppRunner.signUp();
		// Lets sign-up's fetch chain answer before logout, so no late answer lands in the
		// signed-out manager.
		AppRunner.idle(3000);
		ProfileManager.getInstance().logout();
		// Discards one queued start from the application, so that press reads the start caused by
		// the notification.
		AppRunner.nextStarted(null);
		Intent intent = press("medications", null);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// LoginActivity carries the intended MainActivity class name, so it can go on there after
		// sign-in.
		assertEquals(MainActivity.class.getName(), intent.getStringExtra("intent_name"));

		Activity login = launch(intent);
		((EditText) login.findViewById(R.id.emailField)).setText(email);
		((EditText) login.findViewById(R.id.passwordField)).setText("Secret123");
		login.findViewById(R.id.loginButton).performClick();
		// Both the start of the next screen and the fetched profile must arrive; the profile check
		// guards against reading the section before log-in finishes.
		assertTrue(AppRunner.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
		assertTrue(AppRunner.idleUntil(() -> ProfileManager.getInstance().profile != null, 10000));
		assertEquals(MedicationsSectionFragment.class, section(AppRunner.nextStarted(login)));
	}

	@Test
	public void pushWhileMainIsOpenIsHandledInApp()
	{
		AppRunner.signUp();
		AppRunner.launch(MainActivity.class);
		AppRunner.idle(1000);
		Intent intent = pushIntent("homepage", null);
		// No final receiver here: with MainActivity open, its own registered receiver is expected
		// to claim the push.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
		AppRunner.idle(100);
		int inApp = 0;
		// Exactly one receiver other than the manifest's NotificationBroadcastReceiver must have
		// aborted the broadcast and marked it PUSH_HANDLED_IN_APP.
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent))
		{
			if (receiver instanceof NotificationBroadcastReceiver)
				continue;
			// Robolectric hands an ordered broadcast to manifest receivers first (Android to the activity's) and
			// skips the final receiver after an abort, so the activity's receiver is read itself.
			assertTrue(shadowOf(receiver).isBroadcastAborted());
			assertEquals(PushIOManager.PUSH_HANDLED_IN_APP, receiver.getResultExtras(true).getInt(PushIOManager.PUSH_STATUS));
			inApp++;
		}
		assertEquals(1, inApp);
	}

	@Test
	public void viewLinksOpenTheirScreens()
	{
		AppRunner.signUp();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent savedDoctors = link("askmd://app/saved-doctors");
		assertEquals(MainActivity.class.getName(), savedDoctors.getComponent().getClassName());
		// newIntent delivers the link to the already running MainActivity, which must switch its
		// section in place.
		main.newIntent(savedDoctors);
		AppRunner.idle(500);
		assertEquals(DoctorsSectionFragment.class, main.get().getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		main.newIntent(link("askmd://app/main"));
		AppRunner.idle(500);
		assertEquals(HomeSectionFragment.class, main.get().getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		// a link that starts MainActivity opens its section too
		assertEquals(DoctorsSectionFragment.class, section(link("askmd://app/saved-doctors")));

		Activity symptoms = launch(link("askmd://app/symptoms"));
		Activity management = launch(link("askmd://app/management"));
		AppRunner.idle(3000);
		// The symptoms and management links open the same kind of list filtered differently, so
		// each must show its own topic and not the other's.
		List<String> symptomTopics = AppRunner.texts(symptoms), managementTopics = AppRunner.texts(management);
		assertTrue(symptomTopics.contains("Headache") && !symptomTopics.contains("High blood pressure"));
		assertTrue(managementTopics.contains("High blood pressure") && !managementTopics.contains("Headache"));

		// The questionnaire is compared by reference, so the wait ends only when the link's fetch
		// replaces the object.
		Questionnaire before = QuestionnaireManager.instance.questionnaire;
		launch(link("askmd://app/questionnaire?topic=201"));
		assertTrue(AppRunner.idleUntil(() -> QuestionnaireManager.instance.questionnaire != before, 10000));
		assertEquals("201", QuestionnaireManager.instance.questionnaire.topic.topicId);
	}

	private static Intent pushIntent(String action, String navigationId)
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app.getPackageName() + ".PUSHIOPUSH").setPackage(app.getPackageName());
		return intent.putExtra("alert", "News").putExtra("launch_action", action).putExtra("navigation_id", navigationId);
	}

	/** Delivers a push as the push library does; returns the status its receivers give. */
	private static int push(String action, String navigationId)
	{
		// A one-element array lets the anonymous receiver hand its value back; it stays 0 if no
		// receiver sets a status.
		final int[] status = new int[1];
		// The receiver passed here runs last, after all others, so it sees the result extras they
		// left; the broadcast starts with RESULT_OK and no data or extras.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(pushIntent(action, navigationId), null, new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent result)
			{
				status[0] = getResultExtras(true).getInt(PushIOManager.PUSH_STATUS);
			}
		}, null, Activity.RESULT_OK, null, null);
		AppRunner.idle(100);
		return status[0];
	}

	/** Pushes, presses the posted notification and follows it; returns the intent that NotificationPressedActivity starts. */
	private static Intent press(String action, String navigationId)
	{
		// A push that is not handled in the app must be shown as a notification; the one posted
		// under id 0 is read back.
		assertEquals(PushIOManager.PUSH_HANDLED_NOTIFICATION, push(action, navigationId));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		try
		{
			notification.contentIntent.send();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		// Firing the content intent queues a start on the application; launching that activity and
		// following its own start must reach NotificationPressedActivity, whose next start is the
		// intent under test.
		Activity launcher = launch(AppRunner.nextStarted(null));
		Activity pressed = launch(AppRunner.nextStarted(launcher));
		assertTrue(pressed instanceof NotificationPressedActivity);
		return AppRunner.nextStarted(pressed);
	}

	/** A VIEW link, with the activity the manifest gives it. */
	private static Intent link(String uri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// resolveActivity gives the activity that the manifest's filters pick for the link, or
		// null when none matches.
		return intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
	}

	/** Launches an intent, finding its activity from the manifest when it names none. */
	private static Activity launch(Intent intent)
	{
		// Intents from the app may name no class; resolving them here mirrors how Android would
		// route them.
		if (intent.getComponent() == null)
			intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
		assertNotNull(intent.getComponent());
		return AppRunner.launch(intent);
	}

	/** Opens MainActivity from the intent; returns the section it shows, then leaves the app. */
	private static Class<?> section(Intent intent)
	{
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// The section fragment is committed on the main looper, so a short idle is needed before
		// it can be read.
		AppRunner.idle(300);
		Fragment fragment = main.get().getSupportFragmentManager().findFragmentById(R.id.container);
		// Tearing MainActivity down keeps its receivers and animations from affecting the next
		// press in the same test.
		main.pause().stop().destroy();
		return fragment.getClass();
	}

	private static Activity tips(Intent intent)
	{
		Activity tips = launch(intent);
		assertTrue(tips instanceof HealthTipsActivity);
		// Gives the tips screen time to fetch and show its tips before the caller reads its texts.
		AppRunner.idle(3000);
		return tips;
	}
}
