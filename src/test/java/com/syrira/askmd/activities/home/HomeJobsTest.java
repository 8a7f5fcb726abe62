/*
 * Runs the home screen's paths under Robolectric after a sign-up: the greeting and the one-time
 * what's-new dialog, typed and spoken search, the quick guide, and the symptoms and conditions
 * lists. Each test opens MainActivity through openHome, which waits until the home section
 * fragment has a view. It then moves from screen to screen with AppRunner.follow and checks what
 * the next activity received in its intent. searchResults waits for a non-empty results list, and
 * tapRow picks rows by matching adapter items, not by fixed positions.
 */
package com.syrira.askmd.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.syrira.askmd.AppRunner;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.common.VoiceActivity;
import com.syrira.askmd.activities.consultation.ConsultationListActivity;
import com.syrira.askmd.activities.consultation.ConsultationTopicSearchResultsActivity;
import com.syrira.askmd.activities.consultation.QuickGuideActivity;
import com.syrira.askmd.activities.healthcheck.EditHealthCheckActivity;
import com.syrira.askmd.activities.questionnaire.QuestionnaireActivity;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.models.questionnaire.Topic;
import com.syrira.askmd.services.pkc.SetTopicResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest
{
	/**
	 * Returns the first home section fragment among the support fragments, or null while none has
	 * been added; openHome polls this.
	 */
	private static HomeSectionFragment home(MainActivity main)
	{
		for (Fragment fragment : main.getSupportFragmentManager().getFragments())
			if (fragment instanceof HomeSectionFragment)
				return (HomeSectionFragment) fragment;
		return null;
	}

	private static MainActivity openHome()
	{
		MainActivity main = AppRunner.launch(MainActivity.class);
		// Both the fragment and its view must exist before a test looks up views inside it.
		assertTrue(AppRunner.idleUntil(() -> home(main) != null && home(main).getView() != null, 10000));
		return main;
	}

	/** Taps the row of a list whose item satisfies the condition. */
	private static void tapRow(ListView list, java.util.function.Predicate<Object> condition)
	{
		// Items come from the adapter, not from child views, so rows that are not laid out are
		// still found; the adapter's item id is passed on as the click id.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (condition.test(list.getAdapter().getItem(i)))
			{
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				return;
			}
		// Fails when no item matches rather than tapping nothing.
		throw new AssertionError("no such row");
	}

	private static ConsultationTopicSearchResultsActivity searchResults()
	{
		ConsultationTopicSearchResultsActivity results = AppRunner.follow(ConsultationTopicSearchResultsActivity.class);
		ListView list = (ListView) results.findViewById(R.id.list);
		// Waits until the adapter is set and holds at least one row.
		assertTrue(AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
		return results;
	}

	private static boolean isTopic(Object item, String name)
	{
		// Search result rows are maps keyed by name; items of any other type never match.
		return item instanceof Map && name.equals(((Map<?, ?>) item).get("name"));
	}

	@Test
	public void homeGreetsThePersonShowsWhatIsNewOnceAndOpensTheHealthCheck()
	{
		AppRunner.signUp();
		MainActivity main = openHome();
		// The greeting is expected with Ann filled into the home title's format.
		String greeting = String.format(main.getString(R.string.home_title), "Ann");
		assertTrue(AppRunner.texts(main).contains(greeting));
		// The what's-new dialog is a child fragment of the home section, found by its tag.
		WhatIsNewFragment whatIsNew = (WhatIsNewFragment) home(main).getChildFragmentManager().findFragmentByTag("WhatIsNewFragment");
		assertNotNull(whatIsNew);
		((android.support.v7.app.AlertDialog) whatIsNew.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(500);

		// A second launch must not show the dialog again after it was dismissed with its positive
		// button.
		MainActivity again = openHome();
		assertNull(home(again).getChildFragmentManager().findFragmentByTag("WhatIsNewFragment"));
		again.findViewById(R.id.updateHealthCheckButton).performClick();
		// Only the started intent's target is checked; the edit screen is not launched.
		assertEquals(EditHealthCheckActivity.class.getName(), AppRunner.nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void typedSearchSuggestsKeywordsAndItsResultsStartTheQuestionnaire()
	{
		AppRunner.signUp();
		MainActivity main = openHome();
		AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.search);
		search.setText("migr");
		assertTrue(AppRunner.idleUntil(() -> search.getAdapter().getCount() > 0, 10000));
		// The prefix migr is expected to suggest migraine first.
		assertEquals("migraine", search.getAdapter().getItem(0));
		// a phone's capital first letter narrows the same keywords
		search.setText("migrx");
		assertTrue(AppRunner.idleUntil(() -> search.getAdapter().getCount() == 0, 10000));
		search.setText("Migra");
		assertTrue(AppRunner.idleUntil(() -> search.getAdapter().getCount() > 0, 10000));
		// The search action on the keyboard submits the typed text and opens the results screen.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		ConsultationTopicSearchResultsActivity results = searchResults();
		ListView list = (ListView) results.findViewById(R.id.list);
		tapRow(list, item -> isTopic(item, "Headache"));
		QuestionnaireActivity questionnaire = AppRunner.follow(QuestionnaireActivity.class);
		// The questionnaire receives the chosen topic as a SetTopicResult in its TopicResult
		// extra.
		assertEquals("Headache", ((SetTopicResult) questionnaire.getIntent().getParcelableExtra("TopicResult")).topic.topicName);
	}

	@Test
	public void spokenSearchReturnsTheTextAndSearchesForIt()
	{
		AppRunner.signUp();
		MainActivity main = openHome();
		// RECORD_AUDIO is granted before the tap, so the path where recording is allowed is the
		// one under test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		main.findViewById(R.id.voiceSearchButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The voice screen is started for a result with MainActivity's speech request code.
		assertEquals(MainActivity.GET_SPEECH_REQUEST, started.requestCode);
		Intent request = started.intent;
		assertEquals(VoiceActivity.class.getName(), request.getComponent().getClassName());

		VoiceActivity voice = AppRunner.launch(request);
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		Bundle heard = new Bundle();
		// Two candidates; the first, blood pressure, is the one expected as the search term.
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("blood pressure", "blood pleasure")));
		shadowOf(recognizer).triggerOnResults(heard);
		assertTrue(voice.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(voice).getResultCode());
		// The voice screen's result is handed back to main with the same request intent, as
		// Robolectric does not deliver it.
		shadowOf(main).receiveResult(request, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());

		ConsultationTopicSearchResultsActivity results = searchResults();
		// The results screen receives the heard text in its SearchTerm extra.
		assertEquals("blood pressure", results.getIntent().getStringExtra("SearchTerm"));
	}

	@Test
	public void quickGuideFromTheSearchResultsStartsItsScreener()
	{
		AppRunner.signUp();
		MainActivity main = openHome();
		AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.search);
		search.setText("quick guide");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ConsultationTopicSearchResultsActivity results = searchResults();
		tapRow((ListView) results.findViewById(R.id.list), item -> isTopic(item, "High blood pressure quick guide"));

		QuickGuideActivity guide = AppRunner.follow(QuickGuideActivity.class);
		guide.findViewById(R.id.startConsultationButton).performClick();
		QuestionnaireActivity questionnaire = AppRunner.follow(QuestionnaireActivity.class);
		SetTopicResult screener = questionnaire.getIntent().getParcelableExtra("TopicResult");
		// The quick guide's screener is expected to be an info card topic that comes with its
		// first question.
		assertEquals(TopicType.INFO_CARD, screener.topic.type);
		assertNotNull(screener.question);
	}

	@Test
	public void symptomsAndConditionsButtonsListTheirTopics()
	{
		AppRunner.signUp();
		MainActivity main = openHome();
		main.findViewById(R.id.condition_button).performClick();
		ConsultationListActivity conditions = AppRunner.follow(ConsultationListActivity.class);
		ListView list = (ListView) conditions.findViewById(R.id.list);
		assertTrue(AppRunner.idleUntil(() -> list.getAdapter() != null, 10000));
		// Rows of the conditions list are Topic objects, matched by topic name.
		tapRow(list, item -> item instanceof Topic && "High blood pressure".equals(((Topic) item).topicName));
		QuestionnaireActivity questionnaire = AppRunner.follow(QuestionnaireActivity.class);
		// A condition chosen from this list is expected to start a management topic.
		assertEquals(TopicType.MANAGEMENT, ((SetTopicResult) questionnaire.getIntent().getParcelableExtra("TopicResult")).topic.type);

		// The same main screen is used again to open the symptoms list after the conditions path.
		main.findViewById(R.id.symptoms_button).performClick();
		ConsultationListActivity symptoms = AppRunner.follow(ConsultationListActivity.class);
		ListView symptomList = (ListView) symptoms.findViewById(R.id.list);
		// The symptoms list is ready once its adapter is set and Headache shows among its texts.
		assertTrue(AppRunner.idleUntil(() -> symptomList.getAdapter() != null && AppRunner.texts(symptoms).contains("Headache"), 10000));
	}
}
