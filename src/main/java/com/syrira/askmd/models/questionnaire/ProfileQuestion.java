/*
 * Models a profile question that collects gender, date of birth or both, as chosen by options.
 * Setting gender or dateOfBirth, both observable fields, leads through
 * Question.onObservableChanged to updateIsComplete, which works out completeness for the chosen
 * option and hands the isComplete write to the observable aspect along with a closure that
 * performs it. applyAnswers then maps the stored values onto the matching Answer entities and
 * fills in the date answer's text. Parcel support appends gender, date of birth and options after
 * the fields Question writes.
 */
package com.syrira.askmd.models.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.entities.GenderType;
import com.syrira.askmd.entities.ProfileQuestionOptions;
import com.syrira.askmd.entities.QuestionType;
import com.syrira.askmd.utilities.ParcelHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class ProfileQuestion extends Question implements Serializable {
	private static final long serialVersionUID = 4788653177666789693L;
	/**
	 * entNo values, compared after Integer.parseInt, that applyAnswers matches against the
	 * question's answers.
	 */
	private static final int ENTITY_GENDER_MALE = 3066;
	private static final int ENTITY_GENDER_FEMALE = 12100;
	private static final int ENTITY_DOB = 31314;

	/**
	 * Observable field ids; a change to either reaches Question.onObservableChanged, which is not
	 * 100, so completeness is recomputed.
	 */
	public static final int FIELD_GENDER = 4;
	public static final int FIELD_DOB = 5;

	// join points for field writes routed through the observable aspect
	private static final JoinPoint.StaticPart GENDER_COMPLETE_SET;
	private static final JoinPoint.StaticPart DOB_COMPLETE_SET;
	private static final JoinPoint.StaticPart GENDER_AND_DOB_COMPLETE_SET;
	private static final JoinPoint.StaticPart ANSWER_TEXT_SET;

	static {
		// Each static part describes one field write (isComplete on Question, text on Answer) and
		// is passed to the aspect's around advice together with the closure that performs that
		// write.
		Factory factory = new Factory("ProfileQuestion.java", ProfileQuestion.class);
		GENDER_COMPLETE_SET = factory.makeSJP("field-set",
				factory.makeFieldSig("1", "isComplete", "com.syrira.askmd.models.questionnaire.Question", "boolean"),
				56);
		DOB_COMPLETE_SET = factory.makeSJP("field-set",
				factory.makeFieldSig("1", "isComplete", "com.syrira.askmd.models.questionnaire.Question", "boolean"),
				59);
		GENDER_AND_DOB_COMPLETE_SET = factory.makeSJP("field-set",
				factory.makeFieldSig("1", "isComplete", "com.syrira.askmd.models.questionnaire.Question", "boolean"),
				62);
		ANSWER_TEXT_SET = factory.makeSJP("field-set",
				factory.makeFieldSig("1", "text", "com.syrira.askmd.models.questionnaire.Answer", "java.lang.String"),
				88);
	}

	@ObservableField(FIELD_GENDER)
	public GenderType gender;

	@ObservableField(FIELD_DOB)
	public Date dateOfBirth;
	public ProfileQuestionOptions options;

	/**
	 * title is assigned after the super call because the Question constructor that is used does
	 * not take a title.
	 */
	public ProfileQuestion(String title, ProfileQuestionOptions options, String questionXML, List<Answer> answers,
			boolean usePreamble) {
		super(QuestionType.PROFILE, true, questionXML, answers, usePreamble);

		this.options = options;
		this.title = title;
	}

	// domain
	@Override
	protected void updateIsComplete() {

		// Switching on a null options throws NullPointerException; an option outside these three
		// cases leaves isComplete unchanged.
		switch (this.options) {
		case GENDER: {
			boolean isComplete = this.gender != null;
			// The advice receives the target, the boxed new value, the closure and the join point;
			// the closure's array is {owner, target, value}, so the write reaches
			// setGenderComplete through it.
			ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
					this, Conversions.booleanObject(isComplete),
					new ProfileQuestion$GenderCompleteClosure(
							new Object[] { this, this, Conversions.booleanObject(isComplete) }),
					GENDER_COMPLETE_SET);
			break;
		}
		case DOB: {
			boolean isComplete = this.dateOfBirth != null;
			ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
					this, Conversions.booleanObject(isComplete),
					new ProfileQuestion$DobCompleteClosure(
							new Object[] { this, this, Conversions.booleanObject(isComplete) }),
					DOB_COMPLETE_SET);
			break;
		}
		case GENDER_AND_DOB: {
			// Both values must be set: for example, gender set and dateOfBirth null gives false.
			boolean isComplete = (this.gender != null) && (this.dateOfBirth != null);
			ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
					this, Conversions.booleanObject(isComplete),
					new ProfileQuestion$GenderAndDobCompleteClosure(
							new Object[] { this, this, Conversions.booleanObject(isComplete) }),
					GENDER_AND_DOB_COMPLETE_SET);
			break;
		}
		}
	}

	/**
	 * The first parameter is not read; only target is assigned. The DOB and GENDER_AND_DOB
	 * variants below behave the same way.
	 */
	static final void setGenderComplete(ProfileQuestion question, ProfileQuestion target, boolean isComplete) {
		target.isComplete = isComplete;
	}

	static final void setDobComplete(ProfileQuestion question, ProfileQuestion target, boolean isComplete) {
		target.isComplete = isComplete;
	}

	static final void setGenderAndDobComplete(ProfileQuestion question, ProfileQuestion target, boolean isComplete) {
		target.isComplete = isComplete;
	}

	@Override
	public void applyAnswers() {
		// Must run first: the superclass replaces answeredEntNoToAnswer with an empty map, so
		// every call rebuilds the answered set from scratch.
		super.applyAnswers();

		for (Answer answer : this.answers) {
			// An entNo that is null or not numeric makes parseInt throw NumberFormatException;
			// numeric entNos other than the three constants are skipped.
			switch (Integer.parseInt(answer.entNo)) {
			case ENTITY_GENDER_MALE:
				if ((this.gender != null) && (this.gender == GenderType.MALE)) {
					this.answeredEntNoToAnswer.put(answer.entNo, answer);
				}
				break;
			case ENTITY_GENDER_FEMALE:
				if ((this.gender != null) && (this.gender == GenderType.FEMALE)) {
					this.answeredEntNoToAnswer.put(answer.entNo, answer);
				}
				break;
			case ENTITY_DOB:
				// Formats in US English, for example 5 March 1990 becomes "Mar 05, 1990".
				SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

				if (this.dateOfBirth != null) {
					String text = formatter.format(this.dateOfBirth);
					// The text write goes through the aspect so observers of the Answer can see
					// it; the answer is recorded only after its text has been set.
					ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
							answer, text,
							new ProfileQuestion$AnswerTextClosure(new Object[] { this, answer, text }),
							ANSWER_TEXT_SET);
					this.answeredEntNoToAnswer.put(answer.entNo, answer);
				}
				break;
			}
		}
	}

	/**
	 * The question parameter is not read; the text is assigned directly to the given Answer.
	 */
	static final void setAnswerText(ProfileQuestion question, Answer answer, String text) {
		answer.text = text;
	}

	// parcelable
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the private Parcel constructor: Question's fields first, then
		// gender, dateOfBirth and options.
		super.writeToParcel(dest, flags);

		ParcelHelper.writeEnum(this.gender, dest);
		ParcelHelper.writeDate(this.dateOfBirth, dest);
		ParcelHelper.writeEnum(this.options, dest);
	}

	private ProfileQuestion(Parcel in) {
		super(in);

		// Fields are read in the same order writeToParcel wrote them.
		this.gender = ParcelHelper.readEnum(GenderType.class, in);
		this.dateOfBirth = ParcelHelper.readDate(in);
		this.options = ParcelHelper.readEnum(ProfileQuestionOptions.class, in);
	}

	/**
	 * Parcel factory that rebuilds a ProfileQuestion through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<ProfileQuestion> CREATOR = new Parcelable.Creator<ProfileQuestion>() {

		@Override
		public ProfileQuestion createFromParcel(Parcel source) {
			return new ProfileQuestion(source);
		}

		@Override
		public ProfileQuestion[] newArray(int size) {
			return new ProfileQuestion[size];
		}
	};
}
