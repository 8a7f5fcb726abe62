/*
 * Tests the app's ad handling under Robolectric by calling the AppEventListener set on each
 * PublisherAdView directly and then inspecting which intents were started. The tests cover link
 * routing from the splash banner and the ad page, collecting missing profile data before opening a
 * URL, askmd: links that share a consultation before placing a call, placeholder filling, and the
 * collapse handling of the ad in the results list. Helpers build a finished consultation through
 * the questionnaire, find ad views in the view tree or the results list, and read the saved
 * profile and shares from the server's account map by reflection. Setup clears the static pending
 * URL because it persists between tests.
 */
package com.syrira.askmd.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.syrira.askmd.AppRunner;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.common.DisplayAdActivity;
import com.syrira.askmd.activities.consultation.AdditionalInformationActivity;
import com.syrira.askmd.activities.consultation.ConsultationDetailsActivity;
import com.syrira.askmd.activities.questionnaire.QuestionnaireActivity;
import com.syrira.askmd.activities.splash.SplashActivity;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.managers.Action;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.questionnaire.Topic;
import com.syrira.askmd.services.pkc.SetTopicResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Ads: the app events an ad sends are played to the listener the app set on its ad
 * view, as the ad network would.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest
{
	@Before
	public void setUp()
	{
		AppRunner.startServer();
		// PENDING_AD_URL is static, and while it is set other ad URLs are not opened, so a URL
		// left over from one test would block the next.
		AdditionalInformationActivity.PENDING_AD_URL = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** The splash banner opens a tel: link in the dialer and any other link in DisplayAdActivity, whose outside links go to the browser. */
	@Test
	public void adOpensUrl()
	{
		SplashActivity splash = AppRunner.launch(SplashActivity.class);
		PublisherAdView ad = adView(splash.findViewById(R.id.adContainer));
		// A tel: link goes straight to the dialer instead of the ad page.
		ad.getAppEventListener().onAppEvent("url", "tel:5551234");
		Intent dial = AppRunner.nextStarted(splash);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5551234", dial.getDataString());

		ad.getAppEventListener().onAppEvent("url", "https://ads.example.com/offer");
		// Any other link opens DisplayAdActivity, which loads it in its WebView.
		DisplayAdActivity page = (DisplayAdActivity) AppRunner.follow(splash);
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals("https://ads.example.com/offer", shadowOf(web).getLastLoadedUrl());
		// A link marked urloutsideapp leaves the ad page for the browser.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example.com/?urloutsideapp");
		Intent browser = AppRunner.nextStarted(page);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://shop.example.com/?urloutsideapp", browser.getDataString());
	}

	/** An ad URL asking for a date of birth and sex the profile lacks asks for them, saves them, then opens with them. */
	@Test
	public void adNeedsProfileData() throws Exception
	{
		AppRunner.signUp();
		consult();
		ActivityController<ConsultationDetailsActivity> results = Robolectric.buildActivity(ConsultationDetailsActivity.class).setup();
		// Gives the results screen time to build its list, whose first header holds the ad.
		AppRunner.idle(500);
		// The profile lacks a sex and a birth date, so instead of the URL the app opens the form
		// that asks for them; the URL arrives with &amp; entities.
		resultsAd(results.get()).getAppEventListener().onAppEvent("url", "https://ads.example.com/q?urloutsideapp&amp;zip=[zip]&amp;dob=[dob]&amp;sex=[gender]");

		AdditionalInformationActivity ask = (AdditionalInformationActivity) AppRunner.follow(results.get());
		// The results screen is paused while the form is shown and resumed afterwards, and the
		// waiting URL is expected to open on resume.
		results.pause();
		ask.findViewById(R.id.genderSection).performClick();
		// Picks the first sex in the list, which the saved profile then records as FEMALE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ask.findViewById(R.id.dateOfBirthSection).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1980, Calendar.JANUARY, 5);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle(100);
		ask.findViewById(R.id.continueButton).performClick();
		// Continue saves the data and finishes the form; the test waits up to 10 s for it to
		// finish.
		assertTrue(AppRunner.idleUntil(ask::isFinishing, 10000));

		String saved = server(ProfileManager.getInstance().getAccountId(), "profile").toString();
		assertTrue(saved, saved.contains("\"gender\":\"FEMALE\"") && saved.contains("\"dateOfBirth\":\"1980-01-05"));
		results.resume();
		Intent browser = AppRunner.nextStarted(results.get());
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The entities become plain & and every placeholder is filled: zip from the profile, dob
		// as yyyy-MM-dd, and sex in lower case.
		assertEquals("https://ads.example.com/q?urloutsideapp&zip=94103&dob=1980-01-05&sex=female", browser.getDataString());
	}

	/** An askmd: link shares the consultation with the call centre, then places the call. */
	@Test
	public void askmdLinkSharesAndCalls() throws Exception
	{
		AppRunner.signUp();
		Consultation consultation = consult();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// High-accuracy location mode and a fresh GPS fix give the app a current location to read.
		Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.77);
		here.setLongitude(-122.42);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Intent open = new Intent(RuntimeEnvironment.getApplication(), DisplayAdActivity.class).putExtra(DisplayAdActivity.URL, "https://ads.example.com/care");
		DisplayAdActivity page = AppRunner.launch(open);
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The askmd:call link shows a confirmation dialog; confirming shares the consultation with
		// the org_id and then starts a call to the tel value.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "askmd:call&tel=5550100&org_id=org-7");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null, 10000));

		List<?> shares = (List<?>) server(ProfileManager.getInstance().getAccountId(), "shares");
		// Exactly one share is saved, naming org-7 as its target and holding the consultation's
		// document id.
		assertEquals(1, shares.size());
		assertTrue(shares.get(0).toString(), shares.get(0).toString().contains("\"targetId\":\"org-7\""));
		assertTrue(shares.get(0).toString().contains(consultation.consultSummary.userDocID));
		Intent call = AppRunner.nextStarted(page);
		// With CALL_PHONE granted above, the app places the call with ACTION_CALL rather than only
		// opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());
	}

	/** The URL placeholders: each is filled from the profile (or, for the service's own host, token and consultation); missing data asks for exactly that. */
	@Test
	public void urlPlaceholders() throws Exception
	{
		AppRunner.signUp();
		Consultation consultation = consult();
		ProfileManager manager = ProfileManager.getInstance();
		Calendar born = Calendar.getInstance();
		born.set(1975, Calendar.MARCH, 9);
		manager.profile.dateOfBirth = born.getTime();
		manager.profile.gender = "MALE";
		ConsultationDetailsActivity results = AppRunner.launch(ConsultationDetailsActivity.class);
		AppRunner.idle(500);
		PublisherAdView ad = resultsAd(results);

		// On the service's own host every placeholder is filled, including the access token and
		// the consultation's document id, the page opens in DisplayAdActivity, and nothing is left
		// pending.
		ad.getAppEventListener().onAppEvent("url", "https://api.syrira-host.example/p?z=[zip]&amp;d=[dob]&amp;g=[gender]&amp;t=[token]&amp;u=[userdocID]");
		Intent page = AppRunner.nextStarted(results);
		assertEquals(DisplayAdActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://api.syrira-host.example/p?z=94103&d=1975-03-09&g=male&t=" + manager.getToken().accessToken
				+ "&u=" + consultation.consultSummary.userDocID, page.getStringExtra(DisplayAdActivity.URL));
		assertNull(AdditionalInformationActivity.PENDING_AD_URL);
		// another host is given neither the token nor the document id
		ad.getAppEventListener().onAppEvent("url", "https://ads.example.com/p?z=[zip]&amp;t=[token]&amp;u=[userdocID]");
		// The zip is filled, but [token] and [userdocID] stay exactly as written.
		assertEquals("https://ads.example.com/p?z=94103&t=[token]&u=[userdocID]",
				AppRunner.nextStarted(results).getStringExtra(DisplayAdActivity.URL));

		// With the postal code empty and the sex unset, the form is requested with the flags 1 | 4
		// = 5, and the raw URL, &amp; entities included, is kept pending.
		manager.profile.postalCode = "";
		manager.profile.gender = null;
		ad.getAppEventListener().onAppEvent("url", "https://ads.example.com/p?z=[zip]&amp;d=[dob]&amp;g=[gender]");
		Intent ask = AppRunner.nextStarted(results);
		assertEquals(AdditionalInformationActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(1L | 4L, ask.getLongExtra(AdditionalInformationActivity.REQUIREMENTS, 0));
		assertEquals("https://ads.example.com/p?z=[zip]&amp;d=[dob]&amp;g=[gender]", AdditionalInformationActivity.PENDING_AD_URL);

		// while one URL waits for data, another is not opened, from the ad among the results too
		ad.getAppEventListener().onAppEvent("url", "https://ads.example.com/other");
		PublisherAdView listAd = listAd(results);
		listAd.getAppEventListener().onAppEvent("url", "https://ads.example.com/other");
		// Neither ad starts anything while PENDING_AD_URL is set.
		assertNull(AppRunner.nextStarted(results));
		// Clearing the static pending URL by hand is what lets the next ad URL through.
		AdditionalInformationActivity.PENDING_AD_URL = null;
		// the ad among the results asks for missing data as well
		listAd.getAppEventListener().onAppEvent("url", "https://ads.example.com/p?z=[zip]");
		assertEquals(AdditionalInformationActivity.class.getName(), AppRunner.nextStarted(results).getComponent().getClassName());
		AdditionalInformationActivity.PENDING_AD_URL = null;

		// an ad among the results that tells it loaded opens nothing; one that collapses hides only itself
		listAd.getAppEventListener().onAppEvent("loaded", "https://ads.example.com/creative");
		assertNull(AppRunner.nextStarted(results));
		listAd.getAppEventListener().onAppEvent("loaded", "http://COLLAPSE");
		listAd.loadAd(new PublisherAdRequest.Builder().build());
		AppRunner.idle(100);
		assertEquals(View.GONE, listAd.getVisibility());
		listAd.getAppEventListener().onAppEvent("loaded", "https://ads.example.com/creative");
		listAd.loadAd(new PublisherAdRequest.Builder().build());
		AppRunner.idle(100);
		assertEquals(View.VISIBLE, listAd.getVisibility());
	}

	/** A consultation of the primary profile, finished through the questionnaire and saved by the app. */
	private static Consultation consult()
	{
		// The nested callbacks fetch the diagnostic topics and then a session for the first one;
		// the array carries the session out of the callbacks.
		final Object[] session = new Object[1];
		ConsultationManager.consultManagerInstance.getAllTopics(TopicType.DIAGNOSTIC, new Action<List<Topic>>()
		{
			@Override
			public void callback(List<Topic> topics)
			{
				ConsultationManager.consultManagerInstance.getSessionForTopic(topics.get(0), new Action<SetTopicResult>()
				{
					@Override
					public void callback(SetTopicResult result)
					{
						session[0] = result;
					}
				});
			}
		});
		assertTrue(AppRunner.idleUntil(() -> session[0] != null, 10000));
		// Quits any questionnaire left from earlier so the activity starts a fresh one for this
		// session.
		QuestionnaireManager.instance.quitQuestionnaire();
		Activity questionnaire = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class)
				.putExtra("TopicResult", (SetTopicResult) session[0]));
		assertTrue(AppRunner.idleUntil(() -> QuestionnaireManager.instance.questionnaire != null, 10000));
		final Consultation[] done = new Consultation[1];
		// Finishing saves the consultation; the wait lasts until it has a non-empty userDocID,
		// which the share and [userdocID] checks rely on.
		QuestionnaireManager.instance.finishQuestionnaire(new Action<Consultation>()
		{
			@Override
			public void callback(Consultation consultation)
			{
				done[0] = consultation;
			}
		}, questionnaire);
		assertTrue(AppRunner.idleUntil(() -> done[0] != null && done[0].consultSummary.userDocID != null
				&& !done[0].consultSummary.userDocID.isEmpty(), 10000));
		return done[0];
	}

	/** The main ad of the results screen: the first header of the results list. */
	private static PublisherAdView resultsAd(Activity results)
	{
		ListView list = (ListView) results.findViewById(R.id.causesAndRecommendationsList);
		// Position 0 of the adapter is the header, built here without a convertView.
		return adView(list.getAdapter().getView(0, null, list));
	}

	/** The native ad among the rows of the results list. */
	private static PublisherAdView listAd(Activity results)
	{
		ListView list = (ListView) results.findViewById(R.id.causesAndRecommendationsList);
		// Scans the rows after the header for one whose view is itself a PublisherAdView, and
		// fails if none is found.
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getView(i, null, list) instanceof PublisherAdView)
				return (PublisherAdView) list.getAdapter().getView(i, null, list);
		throw new AssertionError("no ad among the results");
	}

	private static PublisherAdView adView(View view)
	{
		// Depth-first search of the view tree that returns the first ad view found, or null.
		if (view instanceof PublisherAdView)
			return (PublisherAdView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			PublisherAdView found = adView(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** A field of the stand-in server's account (it keeps the saved profile and the shares). */
	private static Object server(String accountId, String field) throws Exception
	{
		// Reads a static map of accounts from the server class by reflection, then the named
		// private field of the account with this id.
		Field accounts = Class.forName("standin.SyriraService").getDeclaredField("ACCOUNTS");
		accounts.setAccessible(true);
		Object account = ((Map<?, ?>) accounts.get(null)).get(accountId);
		Field value = account.getClass().getDeclaredField(field);
		value.setAccessible(true);
		return value.get(account);
	}
}
