package com.syrira.askmd.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.activities.questionnaire.QuestionnaireActivity;
import com.syrira.askmd.entities.AnswerValueType;
import com.syrira.askmd.entities.GenderType;
import com.syrira.askmd.entities.QuestionnaireProfileType;
import com.syrira.askmd.entities.QuestionnaireState;
import com.syrira.askmd.models.BaseProfile;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.questionnaire.Answer;
import com.syrira.askmd.models.questionnaire.BloodPressureQuestion;
import com.syrira.askmd.models.questionnaire.BodyMeasurementQuestion;
import com.syrira.askmd.models.questionnaire.DescriptionQuestion;
import com.syrira.askmd.models.questionnaire.ProfileQuestion;
import com.syrira.askmd.models.questionnaire.Question;
import com.syrira.askmd.models.questionnaire.Questionnaire;
import com.syrira.askmd.models.questionnaire.RangeQuestion;
import com.syrira.askmd.models.questionnaire.Topic;
import com.syrira.askmd.models.questionnaire.WhoQuestion;
import com.syrira.askmd.services.pkc.GetNextQuestionResult;
import com.syrira.askmd.services.pkc.PKCServiceClient;
import com.syrira.askmd.services.pkc.SetTopicResult;
import com.syrira.askmd.services.syrira.ResponseResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the questionnaire: starts it for a topic (first asking who it is for), walks it with the
 * questionnaire engine, and finishes it into a consultation.
 */
public class QuestionnaireManager {

    public static final QuestionnaireManager instance = new QuestionnaireManager();

    /**
     * The topic lists; null until ConsultationManager has loaded them.
     */
    public static List<Topic> _diagnosticTopics;
    public static List<Topic> _managementTopics;

    public Questionnaire questionnaire;

    private final PKCServiceClient _client = PKCServiceClient.getSharedInstance();

    // the saved answers, by EntNo, of a consultation being redone: they answer its questions again
    private Map<String, Answer> _savedAnswers;

    private QuestionnaireManager() {
    }


    //region Running the questionnaire

    /**
     * Starts with the question of who the questionnaire is for, followed by the topic's first
     * question. May be called off the main thread; the callback runs on it.
     */
    public void startQuestionnaire(final SetTopicResult topicResult, final QuestionnaireActivity activity,
            final Action<Questionnaire> onComplete) {
        _savedAnswers = null;
        final Questionnaire started = new Questionnaire(topicResult.topic);
        started.sequences.addAll(topicResult.sequence);
        started.profile = ProfileManager.getInstance().profile;
        started.profileType = QuestionnaireProfileType.PRIMARY;
        final WhoQuestion who = new WhoQuestion(activity, started.profile);
        who.isFirst = true;
        who.number = 0;
        started.pushQuestion(who);
        push(started, topicResult.question);
        started.setCurrentQuestion(who);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onComplete.callback(started);
            }
        });
    }

    /**
     * Submits the current question's answers and moves to the next question, or marks the
     * questionnaire complete. A question whose answers are unchanged since they were submitted moves
     * on without asking the engine. Calls back with null when the engine can't be reached.
     */
    public void nextQuestion(final Action<Questionnaire> onComplete) {
        final Questionnaire current = questionnaire;
        final Question question = current.currentQuestion();
        if (current.complete) {
            onComplete.callback(current);
            return;
        }
        if (question instanceof WhoQuestion) {
            setProfile(current, ((WhoQuestion) question).selectedProfile);
        }
        question.applyAnswers();
        // the person's sex and date of birth are kept, and saved when they changed (a new person's
        // when the person is added)
        if (question instanceof ProfileQuestion) {
            final ProfileQuestion profileQuestion = (ProfileQuestion) question;
            final String gender = current.profile.gender;
            final Date dateOfBirth = current.profile.dateOfBirth;
            if (profileQuestion.gender != null) {
                current.profile.gender = profileQuestion.gender.name().toLowerCase(Locale.US);
            }
            if (profileQuestion.dateOfBirth != null) {
                current.profile.dateOfBirth = profileQuestion.dateOfBirth;
            }
            final boolean changed = !Objects.equals(gender, current.profile.gender) || !Objects.equals(dateOfBirth, current.profile.dateOfBirth);
            if (changed && current.profileType == QuestionnaireProfileType.PRIMARY) {
                ProfileManager.getInstance().editAndUpdateProfileBaseInfo((Profile) current.profile, null);
            } else if (changed && current.profileType == QuestionnaireProfileType.FAMILY) {
                ProfileManager.getInstance().editAndUpdateSecondaryProfile((SecondaryProfile) current.profile, null);
            }
        }
        final Question following = current.nextQuestion();
        if (following != null && !question.needsAnswerSubmission()) {
            current.setCurrentQuestion(following);
            onComplete.callback(current);
            return;
        }

        // answers of the questions up to this one
        current.clearNextQuestions();
        current.allAnswersAnsweredFromStartToEntNoDictionary.clear();
        for (Question asked : current.getQuestions()) {
            if (asked.answeredEntNoToAnswer != null) {
                current.allAnswersAnsweredFromStartToEntNoDictionary.putAll(asked.answeredEntNoToAnswer);
            }
        }
        _client.getNextQuestion(current, new ServiceClientCompletion<GetNextQuestionResult>() {
            @Override
            public void onCompletion(ServiceResultStatus status, int responseCode, GetNextQuestionResult result) {
                if (status != ServiceResultStatus.SUCCESS || result == null) {
                    onComplete.callback(null);
                    return;
                }
                question.storeSubmittedAnswers();
                current.mostRecentXML = result.sequenceXML;
                current.alertMessage = result.alertMessage;
                if (result.question == null) {
                    current.complete = true;
                } else {
                    push(current, result.question);
                    // after an alert the question is shown once the alert is dismissed
                    if (result.alertMessage == null) {
                        current.setCurrentQuestion(result.question);
                    }
                }
                onComplete.callback(current);
            }
        });
    }

    /**
     * Moves back to the question before, and tells the engine.
     */
    public void previousQuestion(final Action<Questionnaire> onComplete) {
        final Questionnaire current = questionnaire;
        final Question previous = current.previousQuestion();
        if (previous == null || previous instanceof WhoQuestion) {
            if (previous != null) {
                current.setCurrentQuestion(previous);
            }
            onComplete.callback(current);
            return;
        }
        _client.getPreviousQuestion(current, new ServiceClientCompletion<GetNextQuestionResult>() {
            @Override
            public void onCompletion(ServiceResultStatus status, int responseCode, GetNextQuestionResult result) {
                if (status == ServiceResultStatus.SUCCESS && result != null) {
                    current.mostRecentXML = result.sequenceXML;
                }
                current.complete = false;
                current.setCurrentQuestion(previous);
                onComplete.callback(current);
            }
        });
    }

    public void quitQuestionnaire() {
        questionnaire = null;
        _savedAnswers = null;
    }

    /**
     * Gets the results of the completed questionnaire as the consultation (which the engine's
     * answer also makes ConsultationManager's consultation and saves). A person added in the
     * questionnaire is added to the profile first. Calls back with null on failure.
     */
    public void finishQuestionnaire(final Action<Consultation> onComplete, final Context context) {
        final Questionnaire finished = questionnaire;
        if (finished.profileType == QuestionnaireProfileType.NEW && ((SecondaryProfile) finished.profile).identifier == null) {
            ProfileManager.getInstance().addSecondaryProfile((SecondaryProfile) finished.profile,
                    new ServiceClientCompletion<ResponseResult>() {
                        @Override
                        public void onCompletion(ServiceResultStatus status, int responseCode, ResponseResult result) {
                            if (status == ServiceResultStatus.SUCCESS) {
                                finished.profileID = ((SecondaryProfile) finished.profile).identifier;
                                finishQuestionnaire(onComplete, context);
                            } else {
                                onComplete.callback(null);
                            }
                        }
                    });
            return;
        }
        _client.getConsultResults(finished, new ServiceClientCompletion<Consultation>() {
            @Override
            public void onCompletion(ServiceResultStatus status, int responseCode, Consultation consultation) {
                if (status != ServiceResultStatus.SUCCESS || consultation == null) {
                    onComplete.callback(null);
                    return;
                }
                consultation.userAnswers = _client.parseUserAnswers(consultation.sessionDocString);
                // An updated or redone consultation is listed already; the questionnaire screen adds
                // it again, as the newest.
                if (finished.state != QuestionnaireState.NONE) {
                    ProfileManager.getInstance().consultations.remove(consultation);
                }
                _savedAnswers = null;
                onComplete.callback(consultation);
            }
        });
    }

    /**
     * Starts ConsultationManager's consultation again, its saved answers given: with update its
     * answers are being updated (and were just fetched), otherwise it is redone because its topic
     * changed.
     */
    public void redoQuestionnaire(final boolean update, final ServiceClientCompletion<Questionnaire> completion,
            final Context context) {
        final Consultation consultation = ConsultationManager.consultManagerInstance.consultation;
        if (!update && consultation.previousAnswers == null) {
            ConsultationManager.consultManagerInstance.getConsultWithSavedAnswersForSummary(consultation.consultSummary,
                    new ServiceClientCompletion<Consultation>() {
                        @Override
                        public void onCompletion(ServiceResultStatus status, int responseCode, Consultation saved) {
                            if (saved == null) {
                                completion.onCompletion(ServiceResultStatus.FAILED, responseCode, null);
                            } else {
                                consultation.previousAnswers = saved.previousAnswers;
                                redoQuestionnaire(false, completion, context);
                            }
                        }
                    });
            return;
        }
        ConsultationManager.consultManagerInstance.getSessionForTopicID(consultation.consultSummary.topicID,
                consultation.consultSummary.infocardID, consultation.consultSummary.topicCategory, false,
                new Action<SetTopicResult>() {
                    @Override
                    public void callback(SetTopicResult topicResult) {
                        if (topicResult == null || topicResult.question == null) {
                            completion.onCompletion(ServiceResultStatus.FAILED, 0, null);
                            return;
                        }
                        final Questionnaire redone = new Questionnaire(topicResult.topic);
                        redone.sequences.addAll(topicResult.sequence);
                        redone.state = update ? QuestionnaireState.UPDATE_QUESTIONNAIRE : QuestionnaireState.REDO_QUESTIONNAIRE;
                        redone.profileID = consultation.profileID;
                        redone.profile = consultation.profileID == null ? ProfileManager.getInstance().profile
                                : ProfileManager.getInstance().profile.secondaryProfileWithId(consultation.profileID);
                        redone.profileType = consultation.profileID == null ? QuestionnaireProfileType.PRIMARY
                                : QuestionnaireProfileType.FAMILY;
                        _savedAnswers = consultation.previousAnswers;
                        push(redone, topicResult.question);
                        redone.setCurrentQuestion(topicResult.question);
                        questionnaire = redone;
                        completion.onCompletion(ServiceResultStatus.SUCCESS, 200, redone);
                    }
                });
    }

    /**
     * The URL of the page an info link stands for; null when it can't be had.
     */
    public void getInfoLinkWithLinkID(final String linkID, final Action<String> onComplete) {
        _client.getInfoLink(linkID, new ServiceClientCompletion<String>() {
            @Override
            public void onCompletion(ServiceResultStatus status, int responseCode, String url) {
                onComplete.callback(status == ServiceResultStatus.SUCCESS ? url : null);
            }
        });
    }

    //endregion


    //region Private Methods

    private void setProfile(final Questionnaire current, final BaseProfile selected) {
        current.setProfile(selected);
        current.profileType = selected == ProfileManager.getInstance().profile ? QuestionnaireProfileType.PRIMARY
                : ((SecondaryProfile) selected).identifier == null ? QuestionnaireProfileType.NEW : QuestionnaireProfileType.FAMILY;
    }

    /**
     * Adds a question the engine sent, numbered after the others, answered with what is already
     * known: the person's sex and date of birth, and the saved answers of a consultation being redone.
     */
    private void push(final Questionnaire current, final Question question) {
        if (question == null) {
            return;
        }
        final List<Question> questions = current.getQuestions();
        question.number = questions.size() + (!questions.isEmpty() && questions.get(0) instanceof WhoQuestion ? 0 : 1);
        final BaseProfile profile = current.profile;
        if (question instanceof ProfileQuestion && profile != null && profile.gender != null && profile.dateOfBirth != null) {
            ((ProfileQuestion) question).gender = "female".equalsIgnoreCase(profile.gender) ? GenderType.FEMALE : GenderType.MALE;
            ((ProfileQuestion) question).dateOfBirth = profile.dateOfBirth;
        }
        // the person's height (inches) and weight (lb); 0, as the question's screen reads it, when not known
        if (question instanceof BodyMeasurementQuestion) {
            final boolean known = profile != null && profile.heightInMeters != null && profile.weightInKg != null;
            ((BodyMeasurementQuestion) question).height = known ? profile.heightInFt() * 12 + profile.heightInIn() : 0;
            ((BodyMeasurementQuestion) question).weight = known ? profile.weightInLbs() : 0;
        }
        if (_savedAnswers != null) {
            for (Answer answer : question.answers) {
                final Answer saved = _savedAnswers.get(answer.entNo);
                if (saved != null && saved.text != null) {
                    restore(question, answer, saved.text);
                }
            }
        }
        question.applyAnswers();
        current.pushQuestion(question);
        current.mostRecentXML = question.questionXML;
    }

    /**
     * Answers the question's answer again with a saved answer's text, as the engine recorded it.
     */
    private static void restore(final Question question, final Answer answer, final String text) {
        final List<Integer> numbers = new ArrayList<>();
        final Matcher matcher = Pattern.compile("\\d+").matcher(text);
        while (matcher.find()) {
            numbers.add(Integer.valueOf(matcher.group()));
        }
        switch (question.type) {
            case SINGLE_CHOICE:
            case MULTIPLE_CHOICE:
                answer.isChecked = true;
                if (answer.answerValType == AnswerValueType.STRING) {
                    answer.text = text;
                }
                break;
            case RANGE:
                ((RangeQuestion) question).value = numbers.isEmpty() ? null : numbers.get(0);
                break;
            case NUMBER:
                answer.text = numbers.isEmpty() ? null : String.valueOf(numbers.get(0));
                break;
            case BLOOD_PRESSURE:
                if (numbers.size() > 1) {
                    ((BloodPressureQuestion) question).systolic = numbers.get(0);
                    ((BloodPressureQuestion) question).diastolic = numbers.get(1);
                }
                break;
            case BODY_MEASUREMENT:
                // the height reads e.g. "5 ft. 10 in."
                if (Integer.parseInt(answer.entNo) == BodyMeasurementQuestion.ENTITY_HEIGHT && numbers.size() > 1) {
                    ((BodyMeasurementQuestion) question).height = numbers.get(0) * 12 + numbers.get(1);
                } else if (Integer.parseInt(answer.entNo) == BodyMeasurementQuestion.ENTITY_WEIGHT && !numbers.isEmpty()) {
                    ((BodyMeasurementQuestion) question).weight = numbers.get(0);
                }
                break;
            case DESCRIPTION:
                ((DescriptionQuestion) question).text = text;
                break;
            case PROFILE:
                final ProfileQuestion profileQuestion = (ProfileQuestion) question;
                if (answer.entNo.equals("3066") || answer.entNo.equals("12100")) {
                    profileQuestion.gender = answer.entNo.equals("3066") ? GenderType.MALE : GenderType.FEMALE;
                } else {
                    try {
                        // the date of birth reads e.g. "January 05, 1980"
                        profileQuestion.dateOfBirth = new SimpleDateFormat("MMMM dd, yyyy", Locale.US).parse(text);
                    } catch (ParseException e) {
                        profileQuestion.dateOfBirth = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    //endregion
}
