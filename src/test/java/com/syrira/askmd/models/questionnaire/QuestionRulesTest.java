/*
 * Checks the questionnaire's rules under Robolectric: how each question type decides it is
 * complete, that a questionnaire survives a Parcel round trip and still reacts to answer writes,
 * where value bounds come from, unit conversions, the who-question's list of people, and
 * medication answers that stay the same when applied again. Each test builds its questions from
 * the small factories below, sets fields directly and then calls updateIsComplete by hand. One
 * test swaps the shared ProfileManager profile and restores it in a finally block, so later tests
 * see the original.
 */
package com.syrira.askmd.models.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Parcel;

import com.syrira.askmd.activities.common.ValuePickerDialog;
import com.syrira.askmd.entities.AnswerValueType;
import com.syrira.askmd.entities.BodyMeasurementQuestionOptions;
import com.syrira.askmd.entities.GenderType;
import com.syrira.askmd.entities.ProfileQuestionOptions;
import com.syrira.askmd.entities.QuestionnaireProfileType;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.Medication;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.SecondaryProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The rules the questionnaire rests on. Fields are set here without the app's woven observers, so
 * each check recomputes completeness itself, as a field change does in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionRulesTest
{
	/**
	 * Builds an answer from its entity number, value type and bound strings; the owning question
	 * parses min and max, so "70/40" yields a systolic minimum of 70 and a diastolic minimum of
	 * 40.
	 */
	private static Answer answer(String entNo, AnswerValueType type, String min, String max)
	{
		Answer answer = new Answer(entNo);
		answer.answerValType = type;
		answer.minValue = min;
		answer.maxValue = max;
		return answer;
	}

	private static List<Answer> answers(Answer... answers)
	{
		// Copies into an ArrayList so the list can be resized, unlike the fixed-size view that
		// Arrays.asList returns.
		return new ArrayList<>(Arrays.asList(answers));
	}

	/**
	 * An adult height-and-weight question: the first answer carries the height bounds in feet (4
	 * to 7) and the second the weight bounds (50 to 500), as the bounds test reads them back.
	 */
	private static BodyMeasurementQuestion body()
	{
		return new BodyMeasurementQuestion(true, "Height and weight", BodyMeasurementQuestionOptions.HEIGHT_AND_WEIGHT_ADULT, null, null, "",
				answers(answer("16645", AnswerValueType.LENGTH, "4", "7"), answer("16647", AnswerValueType.WEIGHT, "50", "500")), false);
	}

	@Test
	public void everyQuestionTypeIsCompleteByItsOwnRule()
	{
		// A choice question counts as complete only once one of its answers is checked.
		ChoiceQuestion choice = new ChoiceQuestion(true, "Where?", 1, 1, "", answers(new Answer("1"), new Answer("2")), false);
		choice.updateIsComplete();
		assertFalse(choice.isComplete);
		choice.answers.get(1).isChecked = true;
		choice.updateIsComplete();
		assertTrue(choice.isComplete);

		RangeQuestion range = new RangeQuestion(true, "How bad?", 0, 10, "Pain", "", answers(new Answer("3")), false);
		range.updateIsComplete();
		assertFalse(range.isComplete);
		// Setting the value to 0, the bottom of the range, completes the question, so completeness
		// does not treat 0 as empty.
		range.value = 0;
		range.updateIsComplete();
		assertTrue(range.isComplete);

		ValueQuestion value = new ValueQuestion(true, "How long?", "", answers(new Answer("4"), new Answer("5")), false);
		// Every answer needs text: one filled answer out of two still leaves the question
		// incomplete.
		value.answers.get(0).text = "3";
		value.updateIsComplete();
		assertFalse(value.isComplete);
		value.answers.get(1).text = "2";
		value.updateIsComplete();
		assertTrue(value.isComplete);

		BodyMeasurementQuestion body = body();
		body.height = 70;
		// A weight of zero counts as missing even though a height is set.
		body.weight = 0;
		body.updateIsComplete();
		assertFalse(body.isComplete);
		body.weight = 160;
		body.updateIsComplete();
		assertTrue(body.isComplete);
		// A height one inch past MAX_HEIGHT_IN_INCHES makes the question incomplete again, so
		// completeness also checks the range and not just presence.
		body.height = BodyMeasurementQuestion.MAX_HEIGHT_IN_INCHES + 1;
		body.updateIsComplete();
		assertFalse(body.isComplete);

		BloodPressureQuestion pressure = new BloodPressureQuestion(true, "Pressure", "", answers(answer("6", null, "70/40", "250/150")), false);
		// A systolic reading alone is not enough; both readings are needed.
		pressure.systolic = 120;
		pressure.updateIsComplete();
		assertFalse(pressure.isComplete);
		pressure.diastolic = 80;
		pressure.updateIsComplete();
		assertTrue(pressure.isComplete);

		DescriptionQuestion description = new DescriptionQuestion(true, "Anything else?", answers(new Answer("7")), "", "", false);
		description.updateIsComplete();
		assertFalse(description.isComplete);
		// Setting the text, even to an empty string, completes the description, so the rule checks
		// that text was set rather than that it has content.
		description.text = "";
		description.updateIsComplete();
		assertTrue(description.isComplete);

		// GENDER_AND_DOB needs both the sex and a birth date, while GENDER alone is complete with
		// the sex only.
		ProfileQuestion both = new ProfileQuestion("Sex and birth", ProfileQuestionOptions.GENDER_AND_DOB, "", answers(), false);
		both.gender = GenderType.MALE;
		both.updateIsComplete();
		assertFalse(both.isComplete);
		both.dateOfBirth = new Date(0);
		both.updateIsComplete();
		assertTrue(both.isComplete);
		ProfileQuestion gender = new ProfileQuestion("Sex", ProfileQuestionOptions.GENDER, "", answers(), false);
		gender.gender = GenderType.FEMALE;
		gender.updateIsComplete();
		assertTrue(gender.isComplete);

		// With a null profile nothing is selected; any selected profile completes the question,
		// even a blank secondary one.
		WhoQuestion who = new WhoQuestion(RuntimeEnvironment.getApplication(), null);
		who.updateIsComplete();
		assertFalse(who.isComplete);
		who.selectedProfile = new SecondaryProfile();
		who.updateIsComplete();
		assertTrue(who.isComplete);
	}

	@Test
	public void aQuestionnaireRestoredFromAParcelKeepsItsStateAndHearsItsAnswers()
	{
		// Builds a one-question questionnaire marked complete, writes it to a Parcel and reads it
		// back through CREATOR; setDataPosition(0) rewinds the parcel so reading starts where
		// writing began.
		Questionnaire questionnaire = new Questionnaire((Topic) null);
		questionnaire.profileType = QuestionnaireProfileType.PRIMARY;
		questionnaire.pushQuestion(new ValueQuestion(true, "How long?", "", answers(new Answer("4"), new Answer("5")), false));
		questionnaire.complete = true;
		Parcel parcel = Parcel.obtain();
		questionnaire.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Questionnaire restored = Questionnaire.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertTrue(restored.complete);
		// The restored current question should be the value question with both of its answers.
		Question value = restored.currentQuestion();
		assertEquals(2, value.answers.size());
		// the app's own (woven) write, so the answers' listeners hear it
		MedicationQuestion.setAnswerText(null, value.answers.get(0), "3");
		MedicationQuestion.setAnswerText(null, value.answers.get(1), "2");
		// Both answers now have text, so this passes only if the restored answers still notify
		// their question and the questionnaire updates canProceed.
		assertTrue(value.isComplete);
		assertTrue(restored.canProceed);
	}

	@Test
	public void boundsComeFromTheAnswersAndThePickerKeepsAValueInThem()
	{
		BloodPressureQuestion pressure = new BloodPressureQuestion(true, "Pressure", "", answers(answer("6", null, "70/40", "250/150")), false);
		// "70/40" and "250/150" split at the slash into systolic and diastolic bounds: 70 to 250
		// and 40 to 150.
		assertEquals(Arrays.asList(70, 250, 40, 150), Arrays.asList(pressure.minSystolic, pressure.maxSystolic, pressure.minDiastolic, pressure.maxDiastolic));
		BodyMeasurementQuestion body = body();
		// Height bounds stay in feet (4, 7) and weight bounds are taken as given (50, 500).
		assertEquals(Arrays.asList(4, 7, 50, 500), Arrays.asList(body.minHeightFt, body.maxHeightFt, body.minWeight, body.maxWeight));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] set = new int[1];
		// The arguments include 120, which lies outside the 0 to 90 range the assertion checks;
		// confirming must still deliver a value inside that range.
		ValuePickerDialog picker = new ValuePickerDialog(activity, v -> set[0] = v, 0, 90, 120, "days");
		picker.show();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper so the listener has fired before the value is
		// checked.
		ShadowLooper.idleMainLooper();
		assertTrue(set[0] >= 0 && set[0] <= 90);
	}

	@Test
	public void bodyMeasurementsConvertBetweenUnits()
	{
		Profile profile = new Profile();
		profile.setHeightInInches(70);
		profile.setWeightInLbs(160);
		// 70 in × 0.0254 = 1.778 m and 160 lb × 0.4536 ≈ 72.57 kg; the deltas allow for rounding.
		assertEquals(1.778, profile.heightInMeters, 0.0005);
		assertEquals(72.57, profile.weightInKg, 0.005);
		// Reading back in imperial units, 70 in splits into 5 ft 10 in and the weight stays 160
		// lb.
		assertEquals(Arrays.asList(5, 10, 160), Arrays.asList(profile.heightInFt(), profile.heightInIn(), profile.weightInLbs()));

		BodyMeasurementQuestion body = body();
		body.height = 70;
		body.weight = 160;
		// applyAnswers writes the height in inches and the weight in pounds as plain text into the
		// two answers, looked up by entity number.
		body.applyAnswers();
		assertEquals("70", body.answeredEntNoToAnswer.get("16645").text);
		assertEquals("160", body.answeredEntNoToAnswer.get("16647").text);
	}

	@Test
	public void whoQuestionOffersEveryPersonAndANewOneAndFindsDuplicateNames()
	{
		// The manager's profile is shared state, so it is saved here and put back in the finally
		// block.
		Profile saved = ProfileManager.getInstance().profile;
		Profile profile = new Profile();
		SecondaryProfile maya = new SecondaryProfile("maya-id");
		maya.firstName = "Maya";
		profile.secondaryProfiles.add(maya);
		ProfileManager.getInstance().profile = profile;
		try
		{
			WhoQuestion who = new WhoQuestion(RuntimeEnvironment.getApplication(), profile);
			// The list holds the primary profile first, then each secondary profile, then a new
			// profile with no identifier for adding someone.
			assertEquals(3, who.profiles.size());
			assertSame(profile, who.profiles.get(0));
			assertSame(maya, who.profiles.get(1));
			assertNull(((SecondaryProfile) who.profiles.get(2)).identifier);
			// The name lookup ignores case and returns null when no name matches.
			assertSame(maya, profile.secondaryProfileWithName("MAYA"));
			assertNull(profile.secondaryProfileWithName("Sam"));
		}
		finally
		{
			ProfileManager.getInstance().profile = saved;
		}
	}

	@Test
	public void medicationAnswersNameEachMedicationOnceHoweverOftenApplied()
	{
		// One medication matches an answer by its entity number; the other has no matching answer
		// and should land in the answer typed STRING.
		MedicationQuestion question = new MedicationQuestion(false, "Medicines?", "",
				answers(new Answer("4101"), answer("4199", AnswerValueType.STRING, null, null)), false);
		question.medications.add(new Medication("Ibuprofen", "4101"));
		question.medications.add(new Medication("Fish oil", "9999"));
		// Applied twice on purpose: the note and the text must still hold each name exactly once,
		// not appended again.
		question.applyAnswers();
		question.applyAnswers();
		assertEquals("Ibuprofen", question.answeredEntNoToAnswer.get("4101").note);
		assertEquals("Fish oil", question.answeredEntNoToAnswer.get("4199").text);
	}
}
