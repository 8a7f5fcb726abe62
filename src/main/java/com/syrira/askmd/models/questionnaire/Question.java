/*
 * Abstract base for questionnaire questions. It holds the question's metadata, its answers and two
 * entNo-to-Answer maps: the answers currently chosen and those last submitted. Any observable
 * field change other than isComplete calls updateIsComplete, which subclasses override.
 * applyAnswers resets the answered map, storeSubmittedAnswers copies it into the submitted map,
 * and needsAnswerSubmission compares the two key sets to decide whether a new submission is
 * needed. The parcel writer and the Parcel constructor must keep the same field order.
 */
package com.syrira.askmd.models.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.nascentdigital.util.observing.Observable;
import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.entities.QuestionType;
import com.syrira.askmd.models.consultation.ResultCategory;
import com.syrira.askmd.utilities.ParcelHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public abstract class Question extends Observable implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Observable ids; onObservableChanged treats 100 differently from every other id.
	 */
	public static final int FIELD_IS_COMPLETE = 100;
	public static final int FIELD_INPUT_CHANGED = 101;

	// join point for the isComplete write routed through the observable aspect
	private static final JoinPoint.StaticPart IS_COMPLETE_SET;

	static {
		Factory factory = new Factory("Question.java", Question.class);
		IS_COMPLETE_SET = factory.makeSJP("field-set",
				factory.makeFieldSig("1", "isComplete", "com.syrira.askmd.models.questionnaire.Question", "boolean"),
				131);
	}

	public QuestionType type;
	public boolean required;
	public boolean addRequiredToTitle;
	/**
	 * Written only through the observable aspect in updateIsComplete, apart from the constructors
	 * and setIsComplete.
	 */
	@ObservableField(FIELD_IS_COMPLETE)
	public boolean isComplete;
	public int number;
	public String title;
	public List<ResultCategory> resultCategories;
	public String questionXML;
	public boolean usePreamble;
	public boolean isLast;
	public boolean isFirst;
	public int progress;
	public int sequenceIndex;

	public List<Answer> answers;
	/**
	 * Keyed by the Answer's entNo; stays null until applyAnswers, storeSubmittedAnswers or parcel
	 * restore creates it.
	 */
	public Map<String, Answer> answeredEntNoToAnswer;

	/**
	 * Snapshot taken by storeSubmittedAnswers; needsAnswerSubmission compares its keys with the
	 * answered map.
	 */
	private Map<String, Answer> submittedEntNoToAnswer;

	/**
	 * Leaves every field at its default, including null maps and answers.
	 */
	protected Question() {

	}

	/**
	 * Sets addRequiredToTitle to true; answers and questionXML remain null.
	 */
	protected Question(QuestionType type, boolean required) {
		this.addRequiredToTitle = true;
		this.type = type;
		this.required = required;

		this.isComplete = false;
	}

	protected Question(QuestionType type, boolean required, String questionXML, List<Answer> answers, boolean usePreamble) {
		this.addRequiredToTitle = true;
		this.type = type;
		this.required = required;

		this.isComplete = false;

		this.answers = answers;

		this.questionXML = questionXML;
		this.usePreamble = usePreamble;
	}

	@Override
	protected void onObservableChanged(ObservableField field, String fieldName, Object oldValue, Object newValue) {
		// isComplete changes are skipped because updateIsComplete itself writes that field; every
		// other observable change triggers a recompute.
		if (field.value() != FIELD_IS_COMPLETE) {
			this.updateIsComplete();
		}
	}

	protected void updateIsComplete() {
		// By default a question counts as complete, so the boxed value is always true; subclasses
		// override this method with their own rule.
		ObservablePropertiesAspect.aspectOf().ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(
				this, Conversions.booleanObject(true),
				new Question$IsCompleteClosure(new Object[] { this, this, Conversions.booleanObject(true) }),
				IS_COMPLETE_SET);
	}

	/**
	 * question is not read; only target receives the value.
	 */
	static final void setIsComplete(Question question, Question target, boolean isComplete) {
		target.isComplete = isComplete;
	}

	public void applyAnswers() {
		// A fresh map is created on each call, so entries from earlier calls are discarded;
		// subclasses call this before adding entries.
		this.answeredEntNoToAnswer = new HashMap<String, Answer>();
	}

	/**
	 * Copies the answered entries into the submitted map; both maps are created if null, and the
	 * Answer objects are shared rather than copied.
	 */
	public void storeSubmittedAnswers() {
		if (this.submittedEntNoToAnswer == null) {
			this.submittedEntNoToAnswer = new HashMap<String, Answer>();
		}
		this.submittedEntNoToAnswer.clear();

		if (this.answeredEntNoToAnswer == null) {
			this.answeredEntNoToAnswer = new HashMap<String, Answer>();
		}

		Set<String> answeredEntNos = this.answeredEntNoToAnswer.keySet();

		for (String entNo : answeredEntNos) {
			this.submittedEntNoToAnswer.put(entNo, this.answeredEntNoToAnswer.get(entNo));
		}
	}

	/**
	 * Returns true unless a submitted snapshot exists with exactly the same entNo keys. Example:
	 * answered {3066} against submitted {12100} gives true; the same key on both sides gives false
	 * even if that Answer's text changed. Precondition: answeredEntNoToAnswer must be non-null, or
	 * keySet() throws NullPointerException.
	 */
	public boolean needsAnswerSubmission() {
		boolean needsSubmission = true;
		Set<String> answeredEntNos = this.answeredEntNoToAnswer.keySet();

		if (this.submittedEntNoToAnswer != null) {
			Set<String> submittedEntNos = this.submittedEntNoToAnswer.keySet();

			// When the sizes are equal and every answered key is in the submitted set, the two
			// sets are equal.
			if (answeredEntNos.size() == submittedEntNos.size()) {
				needsSubmission = false;

				for (String entNo : answeredEntNos) {
					if (!submittedEntNos.contains(entNo)) {
						needsSubmission = true;
						break;
					}
				}
			}
		}

		return needsSubmission;
	}

	@Override
	public String toString() {
		// Produces, for example, "Question [type=PROFILE, questionXML=...]".
		String description = "";

		description = "Question";
		description += " [type=" + this.type + ", questionXML=" + this.questionXML + "]";

		return description;
	}

	// parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match Question(Parcel); addRequiredToTitle and isFirst are not
		// written, so they are false after restore.
		ParcelHelper.writeEnum(this.type, dest);
		dest.writeValue(this.number);
		dest.writeValue(this.title);
		ParcelHelper.writeBoolean(this.required, dest);
		ParcelHelper.writeBoolean(this.isComplete, dest);
		dest.writeTypedList(this.resultCategories);
		dest.writeValue(this.questionXML);
		dest.writeValue(this.sequenceIndex);
		dest.writeValue(this.progress);
		ParcelHelper.writeBoolean(this.isLast, dest);
		ParcelHelper.writeBoolean(this.usePreamble, dest);
		dest.writeTypedList(this.answers);

		// Each map is written as a count followed by key and Answer pairs; a null map and an empty
		// map both write 0.
		if ((this.answeredEntNoToAnswer != null) && !this.answeredEntNoToAnswer.isEmpty()) {
			Set<Map.Entry<String, Answer>> entries = this.answeredEntNoToAnswer.entrySet();

			dest.writeInt(entries.size());

			for (Map.Entry<String, Answer> e : entries) {
				dest.writeString(e.getKey());
				dest.writeParcelable(e.getValue(), flags);
			}
		} else {
			dest.writeInt(0);
		}

		if ((this.submittedEntNoToAnswer != null) && !this.submittedEntNoToAnswer.isEmpty()) {
			Set<Map.Entry<String, Answer>> entries = this.submittedEntNoToAnswer.entrySet();

			dest.writeInt(entries.size());

			for (Map.Entry<String, Answer> e : entries) {
				dest.writeString(e.getKey());
				dest.writeParcelable(e.getValue(), flags);
			}
		} else {
			dest.writeInt(0);
		}
	}

	/**
	 * Reads fields in the order writeToParcel writes them; subclasses read their own fields after
	 * this.
	 */
	protected Question(Parcel in) {
		this.type = ParcelHelper.readEnum(QuestionType.class, in);
		// Integers were boxed by writeValue, so the cast and the unboxing expect a non-null
		// Integer.
		this.number = (Integer) in.readValue(Integer.class.getClassLoader());
		this.title = (String) in.readValue(String.class.getClassLoader());
		this.required = ParcelHelper.readBoolean(in);
		this.isComplete = ParcelHelper.readBoolean(in);
		this.resultCategories = new ArrayList<ResultCategory>();
		in.readTypedList(this.resultCategories, ResultCategory.CREATOR);
		this.questionXML = (String) in.readValue(String.class.getClassLoader());
		this.sequenceIndex = (Integer) in.readValue(Integer.class.getClassLoader());
		this.progress = (Integer) in.readValue(Integer.class.getClassLoader());
		this.isLast = ParcelHelper.readBoolean(in);
		this.usePreamble = ParcelHelper.readBoolean(in);
		this.answers = new ArrayList<Answer>();
		in.readTypedList(this.answers, Answer.CREATOR);

		// The answered map is always non-null after restore, even when the count is 0.
		this.answeredEntNoToAnswer = new HashMap<String, Answer>();
		int count = in.readInt();

		for (int i = 0; i < count; i++) {
			String key = in.readString();
			Answer value = in.readParcelable(Answer.class.getClassLoader());
			this.answeredEntNoToAnswer.put(key, value);
		}

		// The submitted map is also always non-null after restore; with a count of 0 it stays
		// empty, so needsAnswerSubmission returns true only if the answered map has entries.
		this.submittedEntNoToAnswer = new HashMap<String, Answer>();
		count = in.readInt();

		if (count > 0) {

			for (int i = 0; i < count; i++) {
				String key = in.readString();
				Answer value = in.readParcelable(Answer.class.getClassLoader());
				this.submittedEntNoToAnswer.put(key, value);
			}
		}
	}
}
