/*
 * Maps the medications a user picked onto this question's answers. The answers are split into one
 * other-medication answer, which is the STRING-typed one, and the rest, which are keyed by entNo.
 * applyAnswers rebuilds answeredEntNoToAnswer and appends each matched medication's name to its
 * answer's note. It then joins the unmatched names into the other-medication answer's text through
 * the observable aspect. The split lives in transient fields, so it is rebuilt lazily when an
 * instance comes from a Parcel or from Java deserialization.
 */
package com.syrira.askmd.models.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.nascentdigital.util.observing.ObservableArrayList;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.entities.AnswerValueType;
import com.syrira.askmd.entities.QuestionType;
import com.syrira.askmd.models.Medication;
import com.syrira.askmd.utilities.StringHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MedicationQuestion extends Question implements Serializable {

    private static final long serialVersionUID = 3147628440990115711L;

    private static JoinPoint.StaticPart answerTextFieldSet;

    static {
        initJoinPoints();
    }

    public static final Parcelable.Creator<MedicationQuestion> CREATOR = new Parcelable.Creator<MedicationQuestion>() {

        public MedicationQuestion createFromParcel(Parcel source) {
            return new MedicationQuestion(source);
        }

        public MedicationQuestion[] newArray(int size) {
            return new MedicationQuestion[size];
        }
    };

    /**
     * Per instance. Built from this question's answers, by the full constructor or on first use,
     * and sets the other-medication answer when its answers include a STRING-typed one.
     */
    private transient HashMap<String, Answer> relevantAnswersToEntNos;
    /**
     * The last STRING-typed answer found, or null when there is none; it receives the names of
     * medications that match no other answer.
     */
    private transient Answer otherMedicationAnswer;

    public List<Medication> medicationsEntered;

    public ObservableArrayList<Medication> medications;

    public Map<String, Medication> medicationsSelected;
    public Map<String, List<String>> medicationEntNoMap;

    private static void initJoinPoints() {
        Factory factory = new Factory("MedicationQuestion.java", MedicationQuestion.class);
        answerTextFieldSet = factory.makeSJP("field-set",
                factory.makeFieldSig("1", "text", "com.syrira.askmd.models.questionnaire.Answer", "java.lang.String"),
                141);
    }

    private MedicationQuestion(Parcel in) {
        // Only the base fields come from the Parcel; the medication list and map start empty, and
        // the answer split is left for setMedicationAnswersForQuestion to build.
        super(in);
        medications = new ObservableArrayList<>();
        medicationEntNoMap = new HashMap<>();
    }

    public MedicationQuestion(Boolean isRequired, String title, String entityNumber, List<Answer> answers, boolean displayAllAnswers) {

        super(QuestionType.MEDICATION, isRequired, entityNumber, answers, displayAllAnswers);
        medications = new ObservableArrayList<>();
        medicationEntNoMap = new HashMap<>();

        this.title = title;

        buildRelevantAnswers();
    }

    private void buildRelevantAnswers() {

        relevantAnswersToEntNos = new HashMap<>();
        otherMedicationAnswer = null;

        for(Answer answer : this.answers) {

            // If several answers are STRING-typed, the last one wins; a repeated entNo among the
            // rest keeps the later answer.
            if(answer.answerValType == AnswerValueType.STRING)
                otherMedicationAnswer = answer;
            else
                relevantAnswersToEntNos.put(answer.entNo, answer);
        }
    }

    @Override
    public void applyAnswers () {

        super.applyAnswers();
        // Discards whatever the base class recorded, so the map holds only the entries added
        // below.
        answeredEntNoToAnswer = new HashMap<>();
        setMedicationAnswersForQuestion();
    }

    private void setMedicationAnswersForQuestion() {

        // With no medications, each answer's entNo is dropped, and the notes and the
        // other-medication text keep their earlier values.
        if(medications.isEmpty()) {
            for(Answer answerAvailable : answers)
                answeredEntNoToAnswer.remove(answerAvailable.entNo);

            return;
        }

        // Null after the Parcel constructor or after Java deserialization, since the field is
        // transient.
        if(relevantAnswersToEntNos == null)
            buildRelevantAnswers();

        String otherMedications = "";
        Map otherMedicationsProcessed = new HashMap();
        Map relevantMedicationsProcessed = new HashMap();
        // Clears earlier notes so names from a previous call do not carry over.
        for(Answer answer : relevantAnswersToEntNos.values())
            answer.note = "";

        for(Medication medication : medications) {
            Answer answer = relevantAnswersToEntNos.get(medication.getEntNo());

            if(answer != null) {

                // Names accumulate in the note, emptied above on each call. For example, "" plus
                // Aspirin gives "Aspirin", and adding Ibuprofen then gives "Aspirin, Ibuprofen".
                answer.note = answer.note.isEmpty() ? medication.name : String.format("%s, %s", answer.note, medication.name);
                answeredEntNoToAnswer.put(answer.entNo, answer);
                // Keyed by name, so a name matched once is kept out of the other list even where
                // another entry with that name matched no answer.
                relevantMedicationsProcessed.put(medication.name, "");
            }
        }

        for(Medication medication : medications) {

            // Worked example: Aspirin matches an answer, Zinc appears twice and Iron once without
            // a match, and one name is empty; the loop builds "Zinc, Iron", with each name once.
            if(relevantMedicationsProcessed.containsKey(medication.name) || medication.name.isEmpty()) continue;

            if(otherMedications.isEmpty()) {
                otherMedications = medication.name;
                otherMedicationsProcessed.put(medication.name, "");
            }
            else if(!otherMedicationsProcessed.containsKey(medication.name)) {
                otherMedicationsProcessed.put(medication.name, "");
                otherMedications = String.format("%s, %s", otherMedications, medication.name);
            }
        }

        // The other-medication answer is written and recorded only when some unmatched name
        // remains; otherwise it is removed from the recorded answers if present.
        if(otherMedicationAnswer != null && !StringHelper.isNullOrEmpty(otherMedications)) {
            // the field is set through the observable aspect so listeners get notified
            ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
            Object[] state = {this, otherMedicationAnswer, otherMedications};
            aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(otherMedicationAnswer,
                    otherMedications, new MedicationQuestion$AjcClosure1(state), answerTextFieldSet);
            answeredEntNoToAnswer.put(otherMedicationAnswer.entNo, otherMedicationAnswer);
        }
        else if(otherMedicationAnswer != null && answeredEntNoToAnswer.containsKey(otherMedicationAnswer.entNo))
            answeredEntNoToAnswer.remove(otherMedicationAnswer.entNo);

        for (Map.Entry<String, Answer> answerEntry : relevantAnswersToEntNos.entrySet())
            if(answerEntry.getValue().note == null)
                answeredEntNoToAnswer.remove(answerEntry.getValue().entNo);
    }

    /**
     * Plain assignment to the answer's text, performed when the aspect proceeds with the closure.
     */
    static final void setAnswerText(MedicationQuestion question, Answer answer, String text) {
        answer.text = text;
    }
}
