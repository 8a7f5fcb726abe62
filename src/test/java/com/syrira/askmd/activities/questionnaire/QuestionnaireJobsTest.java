/*
 * Drives the questionnaire screen end to end under Robolectric. Each test signs up, opens a topic
 * from the diagnostic list and answers its screens through small helpers that tap list rows, fill
 * dialogs and press next. It then checks the stored answers, the consultation produced and the
 * saved profile. The helpers share the questionnaire held by QuestionnaireManager.instance: they
 * read its current question to find rows by entNo, and compare the fragment in the question
 * container to see that a step has moved on. Each test hands the honeycomb a surface before
 * answering and calls surfaceDestroyed when done.
 */
package com.syrira.askmd.activities.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.syrira.askmd.AppRunner;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.consultation.ConsultationListActivity;
import com.syrira.askmd.activities.consultation.SymptomsConsultationSummaryActivity;
import com.syrira.askmd.activities.profile.ProfileJobsTest;
import com.syrira.askmd.activities.medications.MedicationsSearchActivity;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.Result;
import com.syrira.askmd.models.consultation.ResultCategory;
import com.syrira.askmd.models.questionnaire.MedicationQuestion;
import com.syrira.askmd.models.questionnaire.Question;
import com.syrira.askmd.models.questionnaire.Topic;
import com.syrira.askmd.models.questionnaire.WhoQuestion;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.SecondaryProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireJobsTest
{
	/**
	 * Opens the topic named Headache; the entNos and the screen order in answerHeadache are
	 * written for this questionnaire.
	 */
	private static QuestionnaireActivity openHeadache()
	{
		return openTopic("Headache");
	}

	/** Picks a topic (or, for null, the footer's "something else") from the symptoms list and follows it into the questionnaire. */
	private static QuestionnaireActivity openTopic(String name)
	{
		// The list is opened for the diagnostic topics, with the enum's ordinal passed under the
		// "Type" extra.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ConsultationListActivity.class);
		intent.putExtra("Type", TopicType.DIAGNOSTIC.ordinal());
		ConsultationListActivity list = AppRunner.launch(intent);
		ListView view = (ListView) list.findViewById(R.id.list);
		// The adapter is set only once the topics have loaded, so the search loop below waits up
		// to 10 s for it instead of reading a null adapter.
		assertTrue(AppRunner.idleUntil(() -> view.getAdapter() != null, 10000));
		// Position stays -1 if no row matches, and when several rows match, the last one wins. For
		// null, the i > 0 test skips a String row at index 0, so the last String row after it is
		// taken.
		int position = -1;
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			if (name == null ? i > 0 && view.getAdapter().getItem(i) instanceof String
					: view.getAdapter().getItem(i) instanceof Topic && name.equals(((Topic) view.getAdapter().getItem(i)).topicName))
				position = i;
		// No row view is passed with the click; the follow below expects it to start
		// QuestionnaireActivity.
		view.performItemClick(null, position, view.getAdapter().getItemId(position));
		QuestionnaireActivity activity = AppRunner.follow(QuestionnaireActivity.class);
		// The first question's fragment arrives after the activity starts, so callers get the
		// activity only once the container holds one.
		assertTrue(AppRunner.idleUntil(() -> question(activity) != null, 10000));
		return activity;
	}

	private static Fragment question(QuestionnaireActivity activity)
	{
		// Each question is shown as a fragment in question_container; next and the tests compare
		// this fragment before and after a step to see that the questionnaire moved on.
		return activity.getSupportFragmentManager().findFragmentById(R.id.question_container);
	}

	private static Question current()
	{
		// Reads the shared questionnaire singleton rather than the activity, so it reflects
		// whichever questionnaire was opened last.
		return QuestionnaireManager.instance.questionnaire.currentQuestion();
	}

	/** Plays the window system giving the honeycomb its surface, which starts its drawing thread. */
	private static HoneycombView showSurface(QuestionnaireActivity activity)
	{
		HoneycombView honeycomb = (HoneycombView) activity.findViewById(R.id.honeycomb);
		// lockCanvas is overridden to hand back a new Canvas each time, giving the drawing thread
		// a target to draw on.
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder()
		{
			@Override
			public Canvas lockCanvas()
			{
				return new Canvas();
			}
		};
		honeycomb.surfaceCreated(holder);
		// Format 0 and a size of 480 by 200 give the view nonzero dimensions to draw into.
		honeycomb.surfaceChanged(holder, 0, 480, 200);
		return honeycomb;
	}

	private static void next(QuestionnaireActivity activity)
	{
		// On the last question the finish button is shown instead of next, so whichever one is
		// visible gets the click.
		int id = activity.findViewById(R.id.finishButton).getVisibility() == android.view.View.VISIBLE ? R.id.finishButton : R.id.nextButton;
		// On failure the message names the current question's type, which shows where an answer
		// was missing.
		assertTrue("next enabled on " + current().type, activity.findViewById(id).isEnabled());
		Fragment before = question(activity);
		activity.findViewById(id).performClick();
		// Waits up to 5 s for a new fragment or for a showing alert. The result of the wait is not
		// asserted, so a click that brings neither just returns after the timeout.
		AppRunner.idleUntil(() -> question(activity) != before || ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
	}

	/** Taps the row of the shown question's list at the given position. */
	private static void tap(QuestionnaireActivity activity, int position)
	{
		ListView list = (ListView) question(activity).getView().findViewById(R.id.list);
		// The child view at the position is passed with the click; the position counts rows as the
		// list holds them.
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
		// A short idle lets dialogs and state changes started by the click settle before the next
		// step.
		AppRunner.idle(100);
	}

	/** Taps the rows of the shown choice question whose answers have the given entNos. */
	private static void choose(QuestionnaireActivity activity, String... entNos)
	{
		// Each answer is tapped at row i + 1, because the list holds one row before the answers;
		// for example, the answer at index 0 is row 1. The entNos are tapped in the given order,
		// so on a single choice the last one given is the one that stays.
		for (String entNo : entNos)
			for (int i = 0; i < current().answers.size(); i++)
				if (current().answers.get(i).entNo.equals(entNo))
					tap(activity, i + 1);
	}

	/** Sets the number pickers of the dialog shown last and presses its positive button. */
	private static void pick(int[] ids, int... values)
	{
		// The dialog must already be open from an earlier tap; ids and values pair by index, so
		// one value is needed for each id.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < ids.length; i++)
			((NumberPicker) dialog.findViewById(ids[i])).setValue(values[i]);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(100);
	}

	/** Answers the profile question: sex, then a date of birth in 1980. */
	private static void answerProfile(QuestionnaireActivity activity, boolean female)
	{
		assertTrue(question(activity) instanceof ProfileQuestionFragment);
		// Row 1 opens the sex list, where index 0 picks female and index 1 male. Row 2 opens the
		// date dialog.
		tap(activity, 1);
		AlertDialog gender = (AlertDialog) ShadowDialog.getLatestDialog();
		gender.getListView().performItemClick(null, female ? 0 : 1, 0);
		gender.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap(activity, 2);
		com.syrira.askmd.activities.common.DatePickerDialog date = (com.syrira.askmd.activities.common.DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so this is 5 January 1980, which the first test reads back as
		// "1980-01-05".
		date.updateDate(1980, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(100);
		next(activity);
	}

	/** Taps the who question's new-person row and names the person. */
	private static AlertDialog newPerson(QuestionnaireActivity activity, String name)
	{
		// The row at index profiles.size() is the one that opens the naming dialog.
		tap(activity, ((WhoQuestion) current()).profiles.size());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText(name);
		// The name is typed in lower case; the tests later find "Maya" and read "Sam", so the
		// stored first name comes back capitalised.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(100);
		// The naming dialog is returned so a caller can check that a refusal replaced it with
		// another alert.
		return dialog;
	}

	/**
	 * Answers the Headache questionnaire through its screens: `strong`, for a new person, picks
	 * one-sided pain with nausea and a stiff neck (its alert), sudden, strong and long; otherwise,
	 * for the account holder, pain on both sides, mild and short.
	 */
	private static void answerHeadache(QuestionnaireActivity activity, boolean strong)
	{
		// who: the account holder is selected already
		assertTrue(question(activity) instanceof WhoQuestionFragment);
		// Only the strong run adds a person; otherwise the who question keeps the account holder.
		if (strong)
			newPerson(activity, "maya");
		next(activity);
		// strong is passed as female, so the new person is answered female and the account holder
		// male, which the first test reads back after a fetch.
		answerProfile(activity, strong);
		// body measurement: 5 ft 10 in, 160 lb; the honeycomb shows the progress
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.honeycomb).getVisibility());
		tap(activity, 1);
		pick(new int[] { R.id.footPicker, R.id.inchPicker }, 5, 10);
		tap(activity, 2);
		pick(new int[] { R.id.value }, 160);
		// The picked 5 ft 10 in is stored as the text "70", the height in inches (5 × 12 + 10).
		assertEquals("70", current().answeredEntNoToAnswer.get("16645").text);
		next(activity);
		// the preamble before the symptoms
		assertTrue(question(activity) instanceof InterstitialQuestionFragment);
		next(activity);
		// Right after the preamble the first symptom question has no answer yet, so next must be
		// disabled.
		assertFalse("next before an answer", activity.findViewById(R.id.nextButton).isEnabled());
		choose(activity, strong ? "2002" : "2001");
		next(activity);
		if (strong)
		{
			choose(activity, "2004", "2005", "2008");
			next(activity);
			// With the stiff neck picked, next raises an alert instead of moving on. Its positive
			// button must be pressed before the following question appears.
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(alert).getMessage().toString().contains("stiff neck"));
			Fragment multi = question(activity);
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The multi-choice fragment was kept beforehand so this wait can see the confirmed
			// alert replace it.
			AppRunner.idleUntil(() -> question(activity) != multi, 5000);
			choose(activity, "2014");
		}
		next(activity);
		SeekBar range = (SeekBar) question(activity).getView().findViewById(R.id.range);
		// Progress 8 gives the strong answer and 3 the mild one.
		range.setProgress(strong ? 8 : 3);
		next(activity);
		tap(activity, 1);
		// The single value picker gets 20 for the long answer and 1 for the short one.
		pick(new int[] { R.id.value }, strong ? 20 : 1);
		next(activity);
		tap(activity, 1);
		// This screen takes two values, rows 1 and 2, each set through its own picker dialog.
		pick(new int[] { R.id.value }, 120);
		tap(activity, 2);
		pick(new int[] { R.id.value }, 80);
		next(activity);
		// medication: optional; the new person adds one from the search screen
		assertTrue(question(activity) instanceof MedicationQuestionFragment);
		if (strong)
		{
			tap(activity, 1);
			// Row 1 leaves for the medication search, and picking the first match finishes the
			// search. The choice reaches the question only later, which is why the test waits for
			// one medication.
			MedicationsSearchActivity search = AppRunner.follow(MedicationsSearchActivity.class);
			((EditText) search.findViewById(R.id.searchBox)).setText("Suma");
			ListView found = (ListView) search.findViewById(R.id.list);
			assertTrue(AppRunner.idleUntil(() -> found.getAdapter().getCount() > 0, 10000));
			found.performItemClick(null, 0, 0);
			assertTrue(search.isFinishing());
			MedicationQuestion medication = (MedicationQuestion) current();
			assertTrue(AppRunner.idleUntil(() -> medication.medications.size() == 1, 10000));
			assertEquals("Sumatriptan", medication.medications.get(0).name);
		}
		next(activity);
		((EditText) question(activity).getView().findViewById(R.id.value)).setText("Worse in the evening");
		next(activity);
	}

	/** From the who question to the first symptom question: the account holder, female, 5 ft 10 in, 160 lb, past the preamble. */
	private static void toTheSymptoms(QuestionnaireActivity activity)
	{
		// Gives the same answers as the mild Headache run up to the first symptom question. The
		// two trailing next calls pass the body measurement and then the preamble.
		next(activity);
		answerProfile(activity, true);
		tap(activity, 1);
		pick(new int[] { R.id.footPicker, R.id.inchPicker }, 5, 10);
		tap(activity, 2);
		pick(new int[] { R.id.value }, 160);
		next(activity);
		next(activity);
	}

	private static List<String> causes(Consultation consultation)
	{
		// Flattens every category's titles in order, so two consultations compare by their whole
		// ordered list of causes.
		List<String> causes = new ArrayList<>();
		for (ResultCategory category : consultation.causeCategories)
			for (Result result : category.results)
				causes.add(result.title);
		return causes;
	}

	/** Finishes after the preparing-results overlay's delay and returns the summary intent. */
	private static Intent results(QuestionnaireActivity activity)
	{
		// The overlay must show at once. The summary starts only after its delay, so the test
		// idles up to 15 s for it.
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.preparingResultsOverlay).getVisibility());
		AppRunner.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000);
		// getNextStartedActivity takes the intent off the shadow, unlike the peek used while
		// waiting.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void answeringEveryQuestionFinishesIntoResultsThatFollowTheAnswers()
	{
		AppRunner.signUp();
		// Counting first lets each finished run be checked as adding exactly one consultation.
		int before = ProfileManager.getInstance().consultations.size();

		QuestionnaireActivity activity = openHeadache();
		HoneycombView honeycomb = showSurface(activity);
		answerHeadache(activity, false);
		Intent summary = results(activity);
		// Ends the surface given by showSurface before another questionnaire is opened.
		honeycomb.surfaceDestroyed(null);
		assertEquals(SymptomsConsultationSummaryActivity.class.getName(), summary.getComponent().getClassName());
		assertEquals(before + 1, ProfileManager.getInstance().consultations.size());
		List<String> mild = causes(ConsultationManager.consultManagerInstance.consultation);
		// Finishing the questionnaire also finishes its activity.
		assertTrue(activity.isFinishing());

		QuestionnaireActivity again = openHeadache();
		honeycomb = showSurface(again);
		answerHeadache(again, true);
		results(again);
		honeycomb.surfaceDestroyed(null);
		List<String> strong = causes(ConsultationManager.consultManagerInstance.consultation);
		assertFalse(mild.isEmpty());
		// The strong answers must change the causes, which shows that the list depends on the
		// answers and not only on the topic.
		assertNotEquals(mild, strong);
		assertEquals(before + 2, ProfileManager.getInstance().consultations.size());
		// the new person was added, and the consultation is hers
		SecondaryProfile maya = ProfileManager.getInstance().profile.secondaryProfileWithName("Maya");
		assertEquals(maya.identifier, ConsultationManager.consultManagerInstance.consultation.profileID);
		// after a fresh fetch: the account holder's sex and date of birth as answered, her medication
		Profile fetched = ProfileJobsTest.fetch();
		assertEquals("male", fetched.gender);
		assertEquals("1980-01-05", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(fetched.dateOfBirth));
		assertEquals("Sumatriptan", fetched.secondaryProfileWithId(maya.identifier).medications.get(0).name);
	}

	@Test
	public void whoQuestionRefusesADuplicateNameTakesANewPersonAndBackReturnsToIt()
	{
		AppRunner.signUp();
		// A one-element array lets the callback lambda set a flag that the wait can read.
		boolean[] added = new boolean[1];
		ProfileManager.getInstance().addSecondaryProfile(new SecondaryProfile("Maya", 0, 0, "female", null), (status, code, result) -> added[0] = true);
		assertTrue(AppRunner.idleUntil(() -> added[0], 10000));
		QuestionnaireActivity activity = openHeadache();
		HoneycombView honeycomb = showSurface(activity);
		// While the who question is shown the honeycomb stays hidden; it becomes visible from the
		// profile question on, as checked below.
		assertEquals(android.view.View.GONE, honeycomb.getVisibility());

		// Maya already exists, so naming another "maya" brings an error alert, leaves no one
		// selected and keeps next disabled.
		AlertDialog named = newPerson(activity, "maya");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("already exists"));
		assertNotEquals(named, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(null, ((WhoQuestion) current()).selectedProfile);
		// On failure the message shows the question's isComplete and the questionnaire's
		// canProceed, the two values behind the button.
		assertFalse("complete " + current().isComplete + " proceed " + QuestionnaireManager.instance.questionnaire.canProceed, activity.findViewById(R.id.nextButton).isEnabled());

		newPerson(activity, "sam");
		assertEquals("Sam", ((WhoQuestion) current()).selectedProfile.firstName);
		next(activity);
		// a new person has no sex or date of birth yet: the profile question asks for them
		assertTrue(question(activity) instanceof ProfileQuestionFragment);
		assertEquals(android.view.View.VISIBLE, honeycomb.getVisibility());
		// Back from the profile question returns to the who question rather than leaving the
		// screen.
		activity.onBackPressed();
		AppRunner.idle(500);
		assertTrue(current() instanceof WhoQuestion);
		assertTrue(question(activity) instanceof WhoQuestionFragment);
		honeycomb.surfaceDestroyed(null);
	}

	@Test
	public void answerInfoOpensTheLinkedPage()
	{
		AppRunner.signUp();
		QuestionnaireActivity activity = openHeadache();
		HoneycombView honeycomb = showSurface(activity);
		toTheSymptoms(activity);
		// Answering 2001 leads to the next choice list.
		choose(activity, "2001");
		next(activity);
		// "Sensitivity to light" has an info button
		ListView list = (ListView) question(activity).getView().findViewById(R.id.list);
		// Row 2's view is built through the adapter directly, so its info button can be clicked
		// without a layout pass.
		list.getAdapter().getView(2, null, list).findViewById(R.id.infoButton).performClick();
		AnswerInfoActivity info = AppRunner.follow(AnswerInfoActivity.class);
		android.webkit.WebView web = (android.webkit.WebView) info.findViewById(R.id.webView);
		assertTrue(AppRunner.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
		// The loaded URL must contain "mm2005"; on failure the message is the URL itself.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("mm2005"));
		honeycomb.surfaceDestroyed(null);
	}

	@Test
	public void choicesTakeTheLastPickAndATypedChoiceOnlyWithItsText()
	{
		AppRunner.signUp();
		QuestionnaireActivity activity = openHeadache();
		HoneycombView honeycomb = showSurface(activity);
		toTheSymptoms(activity);
		// a single choice changed to an earlier row takes that row
		choose(activity, "2002", "2001");
		assertTrue(current().answers.get(0).isChecked);
		assertFalse(current().answers.get(1).isChecked);
		next(activity);
		// "Something else" is dropped when its text is cancelled, and kept with the text typed
		choose(activity, "2009");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRunner.idle(100);
		// Cancelling the text dialog leaves the typed choice, at answer index 5, unchecked.
		assertFalse(current().answers.get(5).isChecked);
		choose(activity, "2009");
		AlertDialog value = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) value.findViewById(R.id.input)).setText("Dizzy");
		value.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(100);
		assertTrue(current().answers.get(5).isChecked);
		assertEquals("Dizzy", current().answers.get(5).text);
		honeycomb.surfaceDestroyed(null);
	}

	@Test
	public void updatingAnswersFromTheSummaryRedoesTheQuestionnaireWithThem()
	{
		AppRunner.signUp();
		// null opens the something-else row after the list's first row instead of a named topic.
		QuestionnaireActivity activity = openTopic(null);
		HoneycombView honeycomb = showSurface(activity);
		next(activity);
		answerProfile(activity, true);
		choose(activity, "2301");
		next(activity);
		next(activity);
		Intent intent = results(activity);
		honeycomb.surfaceDestroyed(null);
		List<String> before = causes(ConsultationManager.consultManagerInstance.consultation);
		int listed = ProfileManager.getInstance().consultations.size();
		// The summary is launched from the intent that results returned, since Robolectric only
		// records started activities.
		Activity summary = AppRunner.launch(intent);

		// The update-answers menu item reopens the questionnaire with the saved answers already
		// filled in.
		shadowOf(summary).clickMenuItem(R.id.action_update_answers);
		QuestionnaireActivity update = AppRunner.follow(QuestionnaireActivity.class);
		honeycomb = showSurface(update);
		// the saved answers are given again: sex and date of birth pass by, the choice is checked
		assertTrue(AppRunner.idleUntil(() -> question(update) instanceof ChoiceQuestionFragment, 10000));
		assertTrue(current().answers.get(0).isChecked);
		// 2301 is tapped again, then 2303, to change the answer before going on.
		choose(update, "2301", "2303");
		next(update);
		// In update mode an update button is shown; pressing it runs the consultation again with
		// the new answers.
		assertEquals(android.view.View.VISIBLE, update.findViewById(R.id.updateButton).getVisibility());
		update.findViewById(R.id.updateButton).performClick();
		AppRunner.idle(500);
		results(update);
		honeycomb.surfaceDestroyed(null);
		List<String> after = causes(ConsultationManager.consultManagerInstance.consultation);
		// With the changed answer, the top entry moves from "Self-care at home" to "Get care
		// today".
		assertEquals("Self-care at home", before.get(0));
		assertEquals("Get care today", after.get(0));
		// the updated consultation is listed once
		assertEquals(listed, ProfileManager.getInstance().consultations.size());
	}
}
