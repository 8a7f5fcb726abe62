/*
 * Holds an ordered list of questions with a cursor index, plus answers, medications, sequences and
 * a link to the profile the questionnaire is for. Each question gets a completion listener when it
 * is pushed or unparceled, so a change on a question's completion field recomputes the return,
 * proceed, finish and preamble flags from the current question. The Parcel constructor must read
 * fields in the same order that writeToParcel writes them. The profile itself is not parceled: it
 * is rebuilt from the ProfileManager singleton's primary profile, either directly or by looking up
 * profileID among its secondary profiles.
 */
package com.syrira.askmd.models.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.nascentdigital.util.observing.Observable;
import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservableListener;
import com.syrira.askmd.entities.QuestionnaireProfileType;
import com.syrira.askmd.entities.QuestionnaireState;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.BaseProfile;
import com.syrira.askmd.models.Medication;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.models.consultation.Sequence;
import com.syrira.askmd.utilities.ParcelHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains information about a questionnaire and its state.
 */
@SuppressWarnings({ "UnusedDeclaration", "ValueOfIncrementOrDecrementUsed" })
public class Questionnaire extends Observable implements Parcelable, Serializable {

    //region Constants
    public static final int FIELD_CANRETURN = 3;
    public static final int FIELD_CANPROCEED = 4;
    public static final int FIELD_CANFINISH = 5;
    public static final int FIELD_UPDATEHONEYCOMB = 7;
    private static final long serialVersionUID = 1L;
    //endregion


    //region Fields
    public static final Creator<Questionnaire> CREATOR = new Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }


        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };
    public Topic topic;
    @ObservableField(FIELD_CANRETURN)
    public Boolean canReturn;
    @ObservableField(FIELD_CANPROCEED)
    public Boolean canProceed;
    @ObservableField(FIELD_CANFINISH)
    public Boolean canFinish;
    @ObservableField(FIELD_UPDATEHONEYCOMB)
    public int updateHoneycomb = 0;

    public Boolean showPreamble;
    public List<Sequence> sequences;
    public QuestionnaireState state;
    public String mostRecentXML;
    // Answers keyed by string; setProfile clears this map whenever the profile changes.
    public Map<String, Answer> allAnswersAnsweredFromStartToEntNoDictionary;
    public List<Medication> medicationsEntered;
    public List<Medication> medicationsSelected;
    // Transient, so it is neither Java-serialized nor written to the parcel; the Parcel
    // constructor looks it up again from profileType and profileID.
    public transient BaseProfile profile;
    // setProfile sets this only for secondary profiles; on unparcel it selects the secondary
    // profile to attach.
    public String profileID;
    public QuestionnaireProfileType profileType;
    public boolean complete;
    public String alertMessage = null;

    // Questions in the order they were pushed; the cursor below indexes into this list.
    private List<Question> questions = new ArrayList<>();
    // -1 means no question has been pushed yet; the first push sets it to 0.
    private int currentQuestionIndex = -1;
    private String alternatePatientName;

    // refreshes the navigation state when a question reports a change on field 100
    private final transient ObservableListener onQuestionComplete = new ObservableListener() {
        @Override
        public void onObservableChanged(Object sender, ObservableField field, String fieldName, Object oldValue,
                Object newValue) {
            switch (field.value()) {
                case Question.FIELD_IS_COMPLETE:
                    Questionnaire.this.updateStateVariables();
                    break;
            }
        }
    };
    //endregion


    //region Constructors
    public Questionnaire() {
        super();
    }


    public Questionnaire(Parcel in) {
        this.topic = in.readParcelable(Topic.class.getClassLoader());
        // Flags come back as ints, with only 1 read as true.
        this.canReturn = in.readInt() == 1;
        this.canProceed = in.readInt() == 1;
        this.canFinish = in.readInt() == 1;
        this.showPreamble = in.readInt() == 1;
        this.alternatePatientName = in.readString();
        this.sequences = new ArrayList<>();
        in.readTypedList(this.sequences, Sequence.CREATOR);
        this.alertMessage = in.readString();
        this.mostRecentXML = in.readString();
        this.allAnswersAnsweredFromStartToEntNoDictionary = new HashMap<>();
        // The answer map is stored as a count followed by that many key and answer pairs.
        int N = in.readInt();
        for (int i = 0; i < N; i++) {
            String key = in.readString();
            Answer value = in.readParcelable(Answer.class.getClassLoader());
            this.allAnswersAnsweredFromStartToEntNoDictionary.put(key, value);
        }
        this.profileID = in.readString();
        this.complete = in.readInt() == 1;
        this.profileType = ParcelHelper.readEnum(QuestionnaireProfileType.class, in);
        // Any profileType other than PRIMARY, including null, goes through secondaryProfileWithId
        // on the current primary profile.
        Profile primaryProfile = ProfileManager.getInstance().profile;
        if (this.profileType == QuestionnaireProfileType.PRIMARY) {
            this.profile = primaryProfile;
        }
        else {
            this.profile = primaryProfile.secondaryProfileWithId(this.profileID);
        }
        this.medicationsEntered = new ArrayList<>();
        in.readTypedList(this.medicationsEntered, Medication.CREATOR);
        this.medicationsSelected = new ArrayList<>();
        in.readTypedList(this.medicationsSelected, Medication.CREATOR);
        this.state = ParcelHelper.readEnum(QuestionnaireState.class, in);
        // The cursor is restored before the questions, matching the write order.
        this.currentQuestionIndex = in.readInt();

        final int numQuestions = in.readInt();
        this.questions.clear();

        for (int idx = 0; idx < numQuestions; idx++) {
            final Question question = in.readParcelable(Question.class.getClassLoader());
            this.questions.add(question);
            // The completion listener is transient and not parceled, so it has to be attached
            // again to each restored question.
            question.addObservableListener(this.onQuestionComplete, Question.FIELD_IS_COMPLETE);
        }
    }


    // canFinish and showPreamble stay null here and no profile is set; the question list starts
    // empty with the cursor at -1.
    public Questionnaire(final Topic topic) {
        this.topic = topic;
        this.sequences = new ArrayList<>();
        this.canReturn = false;
        this.canProceed = false;
        this.allAnswersAnsweredFromStartToEntNoDictionary = new HashMap<>();
        this.state = QuestionnaireState.NONE;
    }
    //endregion


    //region Methods
    public Question firstQuestion() {
        return this.questions.isEmpty() ? null : this.questions.get(0);
    }


    // Returns null when the cursor is 0 or -1.
    public Question previousQuestion() {
        return this.currentQuestionIndex > 0 ? this.questions.get(this.currentQuestionIndex - 1) : null;
    }


    // Returns null when the list is empty or the cursor is past the end.
    public Question currentQuestion() {
        return !this.questions.isEmpty() && this.questions.size() > this.currentQuestionIndex ? this.questions.get(this.currentQuestionIndex) : null;
    }


    // Matches by equals and takes the first match; if nothing matches, the cursor stays put but
    // the flags are still recomputed.
    public void setCurrentQuestion(final Question question) {
        for (int i = 0; i < this.questions.size(); i++) {
            if (this.questions.get(i).equals(question)) {
                this.currentQuestionIndex = i;
                break;
            }
        }
        this.updateStateVariables();
    }


    // For example, with 3 questions and the cursor at 2, this returns null; with the cursor at -1
    // it returns the first question.
    public Question nextQuestion() {
        return this.currentQuestionIndex < this.questions.size() - 1 ? this.questions.get(this.currentQuestionIndex + 1) : null;
    }


    // Appends the question and observes its completion; the cursor only moves from -1 to 0, so
    // later pushes do not advance it.
    public void pushQuestion(final Question question) {
        this.questions.add(question);
        question.addObservableListener(this.onQuestionComplete, Question.FIELD_IS_COMPLETE);
        if (this.currentQuestionIndex < 0) {
            this.currentQuestionIndex = 0;
        }
    }


    // Does nothing when the cursor is already on the last question.
    public void clearNextQuestions() {
        if (this.currentQuestionIndex < this.questions.size() - 1) {
            // Keeps the questions up to and including the current one. For example, with 5
            // questions and index 1, 2 remain. The kept questions are copied into a new list.
            this.questions = new ArrayList<>(this.questions.subList(0, this.currentQuestionIndex + 1));
        }
    }


    public List<Question> getQuestions() {
        // Returns a copy, so callers cannot change the internal list, although they share the same
        // question objects.
        return new ArrayList<>(this.questions);
    }


    // Compares by reference, so passing the current profile is a no-op. A primary profile leaves
    // any earlier profileID in place, and any change clears the answer map and sets canReturn to
    // true.
    public void setProfile(final BaseProfile selectedProfile) {

        if (this.profile != selectedProfile) {
            this.profile = selectedProfile;
            if (selectedProfile instanceof SecondaryProfile) {
                this.profileID = ((SecondaryProfile)selectedProfile).identifier;
            }
            this.allAnswersAnsweredFromStartToEntNoDictionary.clear();
            this.canReturn = true;
        }
    }


    // Copies the flags from the current question, or leaves them untouched when there is none. For
    // example, a required question that is not yet complete gives canProceed false, while an
    // optional one always gives true.
    private void updateStateVariables() {

        final Question curr = this.currentQuestion();
        if (curr != null) {
            this.showPreamble = curr.usePreamble;
            this.canReturn = !curr.isFirst;
            this.canProceed = !curr.required || curr.isComplete;
            this.canFinish = curr.isLast;
        }
    }
    //endregion


    //region Parcelable Implementation
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.topic, flags);
        // A null Boolean is written as 0, so it reads back as false rather than null.
        dest.writeByte((byte)(this.canReturn != null ? this.canReturn ? 1 : 0 : 0));
        dest.writeByte((byte)(this.canProceed != null ? this.canProceed ? 1 : 0 : 0));
        dest.writeByte((byte)(this.canFinish != null ? this.canFinish ? 1 : 0 : 0));
        dest.writeByte((byte)(this.showPreamble != null ? this.showPreamble ? 1 : 0 : 0));
        dest.writeString(this.alternatePatientName);
        dest.writeTypedList(this.sequences);
        dest.writeString(this.alertMessage);
        dest.writeString(this.mostRecentXML);
        // A null or empty map is written as count 0 and comes back as an empty map.
        if (this.allAnswersAnsweredFromStartToEntNoDictionary == null || this.allAnswersAnsweredFromStartToEntNoDictionary.isEmpty()) {
            dest.writeInt(0);
        }
        else {
            final Set<Map.Entry<String, Answer>> entries = this.allAnswersAnsweredFromStartToEntNoDictionary.entrySet();
            dest.writeInt(entries.size());
            for (Map.Entry<String, Answer> e : entries) {
                dest.writeString(e.getKey());
                dest.writeParcelable(e.getValue(), flags);
            }
        }
        dest.writeString(this.profileID);
        dest.writeByte((byte)(this.complete ? 1 : 0));
        ParcelHelper.writeEnum(this.profileType, dest);
        dest.writeTypedList(this.medicationsEntered);
        dest.writeTypedList(this.medicationsSelected);
        ParcelHelper.writeEnum(this.state, dest);
        dest.writeInt(this.currentQuestionIndex);
        // The question count comes first so the reader knows how many parcelables follow.
        dest.writeInt(this.questions.size());
        for (Question question : this.questions) {
            dest.writeParcelable(question, flags);
        }
    }
    //endregion

}
