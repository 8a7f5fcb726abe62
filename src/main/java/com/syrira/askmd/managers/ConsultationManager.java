/*
 * Keeps the shared consultation in an observed field and wraps the questionnaire-engine client and
 * the Syrira client behind callbacks. Topic fetches store both topic lists in QuestionnaireManager
 * and remember the no-guidance topic, which later session requests reuse instead of fetching
 * again. Session, info-card and topic calls turn any non-success status into a null result for
 * their Action callback. Saving builds an ordered list of document types and stores them one at a
 * time, each request starting only after the one before it succeeded.
 */
package com.syrira.askmd.managers;

import android.content.Context;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.Observable;
import com.nascentdigital.util.observing.ObservableField;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.models.consultation.Asset;
import com.syrira.askmd.models.consultation.ConsultSummary;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.Result;
import com.syrira.askmd.models.consultation.ResultCategory;
import com.syrira.askmd.models.questionnaire.InfoCard;
import com.syrira.askmd.models.questionnaire.Topic;
import com.syrira.askmd.services.pkc.GetInfocardResult;
import com.syrira.askmd.services.pkc.GetTopicsResult;
import com.syrira.askmd.services.pkc.PKCServiceClient;
import com.syrira.askmd.services.pkc.SetTopicResult;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Holds the consultation being shown, gets topics and questionnaire sessions from the
 * questionnaire engine, and saves, prints and e-mails consultations.
 */
public class ConsultationManager extends Observable {

    /**
     * Id under which listeners watch the consultation field.
     */
    public static final int FIELD_CONSULTATION = 1;

    /**
     * The single shared instance; the private constructor allows no other.
     */
    public static final ConsultationManager consultManagerInstance = new ConsultationManager();

    /**
     * Assets already loaded, by the consultation's user document id.
     */
    public static final Map<String, Asset> assetCache = new HashMap<>();

    @ObservableField(FIELD_CONSULTATION)
    public Consultation consultation;

    /**
     * Taken once when the manager is built, so every engine request goes through this one client.
     */
    private final PKCServiceClient _client = PKCServiceClient.getSharedInstance();

    // the "no guidance" topic of the last topic list
    private Topic _noGuidanceTopic;

    private ConsultationManager() {
    }


    //region Topics

    /**
     * Loads the topic lists into QuestionnaireManager's _diagnosticTopics and _managementTopics.
     */
    public void getTopicsList() {
        // Only the side effect of storing the lists is wanted, so no callback is passed.
        getAllTopics(TopicType.DIAGNOSTIC, null);
    }

    /**
     * The diagnostic or management topics, or both for any other type; null when they can't be had.
     */
    public void getAllTopics(final TopicType type, final Action<List<Topic>> onComplete) {
        _client.getTopics(new ServiceClientCompletion<GetTopicsResult>() {
            @Override
            public void onCompletion(ServiceResultStatus status, int responseCode, GetTopicsResult result) {
                List<Topic> topics = null;
                // On failure the stored lists and the no-guidance topic keep their earlier values
                // and the callback gets null.
                if (status == ServiceResultStatus.SUCCESS && result != null) {
                    QuestionnaireManager._diagnosticTopics = result.diagnosticTopics;
                    QuestionnaireManager._managementTopics = result.managementTopics;
                    _noGuidanceTopic = result.currentProblemHistoryNoGuidanceTopic;
                    // DIAGNOSTIC and MANAGEMENT hand back the stored list objects themselves; any
                    // other type, such as NO_GUIDANCE, gets a fresh copy of the diagnostic topics
                    // followed by the management ones, so the addAll below leaves the stored
                    // diagnostic list unchanged.
                    topics = type == TopicType.DIAGNOSTIC ? result.diagnosticTopics
                            : type == TopicType.MANAGEMENT ? result.managementTopics : new ArrayList<>(result.diagnosticTopics);
                    if (type != TopicType.DIAGNOSTIC && type != TopicType.MANAGEMENT) {
                        topics.addAll(result.managementTopics);
                    }
                }
                // onComplete may be null, as getTopicsList passes it.
                if (onComplete != null) {
                    onComplete.callback(topics);
                }
            }
        });
    }

    //endregion


    //region Sessions

    public void getSessionForTopic(final Topic topic, final Action<SetTopicResult> onComplete) {
        // The topic's own type, category and info-card id are sent unchanged; session turns a
        // failed status into null.
        _client.setTopic(topic.topicId, topic.type, topic.topicCategory, topic.infocardID, session(onComplete));
    }

    /**
     * A session for the topic that gives no guidance on a particular problem.
     */
    public void getSessionForNoGuidanceTopic(final Action<SetTopicResult> onComplete) {
        // Uses the topic remembered from the last successful fetch; otherwise the lists are
        // fetched once to find it.
        if (_noGuidanceTopic != null) {
            getSessionForTopic(_noGuidanceTopic, onComplete);
        } else {
            getAllTopics(TopicType.NO_GUIDANCE, new Action<List<Topic>>() {
                @Override
                public void callback(List<Topic> value) {
                    if (_noGuidanceTopic != null) {
                        getSessionForTopic(_noGuidanceTopic, onComplete);
                    } else {
                        // Neither a failed fetch nor a fetch without that topic gives a session,
                        // so the caller gets null, as for a failed session.
                        onComplete.callback(null);
                    }
                }
            });
        }
    }

    public void getSessionForTopicId(final String topicId, final Action<SetTopicResult> onComplete) {
        // No info card, no category and no start tracking, so the type comes from the topic-list
        // lookup below.
        getSessionForTopicID(topicId, null, null, false, onComplete);
    }

    public void getSessionForTopicID(final String topicId, final String topicCategory, final boolean trackStart,
            final Action<SetTopicResult> onComplete) {
        getSessionForTopicID(topicId, null, topicCategory, trackStart, onComplete);
    }

    /**
     * A session for a topic known by id. The category (Dx, Mgt, Generic or InfoCard) gives its type;
     * any other (e.g. "notification") is looked up in the topic lists. trackStart reports the start.
     */
    public void getSessionForTopicID(final String topicId, final String infoCardID, final String topicCategory,
            final boolean trackStart, final Action<SetTopicResult> onComplete) {
        // Matching ignores case, and a null category matches none of them and leaves type null.
        TopicType type = "Mgt".equalsIgnoreCase(topicCategory) ? TopicType.MANAGEMENT
                : "Generic".equalsIgnoreCase(topicCategory) ? TopicType.NO_GUIDANCE
                : "InfoCard".equalsIgnoreCase(topicCategory) ? TopicType.INFO_CARD
                : "Dx".equalsIgnoreCase(topicCategory) ? TopicType.DIAGNOSTIC : null;
        // Example: category "notification" with an id found among the management topics gives
        // MANAGEMENT; an id not found there, or lists not loaded yet, gives DIAGNOSTIC.
        if (type == null) {
            type = TopicType.DIAGNOSTIC;
            if (QuestionnaireManager._managementTopics != null) {
                for (Topic topic : QuestionnaireManager._managementTopics) {
                    if (topic.topicId.equals(topicId)) {
                        type = TopicType.MANAGEMENT;
                    }
                }
            }
        }
        // The category sent is rebuilt from the type, so an input such as "mgt" goes out as "Mgt"
        // and an unknown one as the looked-up type's name.
        final String category = type == TopicType.MANAGEMENT ? "Mgt" : type == TopicType.NO_GUIDANCE ? "Generic"
                : type == TopicType.INFO_CARD ? "InfoCard" : "Dx";
        _client.setTopic(topicId, type, category, infoCardID, new ServiceClientCompletion<SetTopicResult>() {
            @Override
            public void onCompletion(ServiceResultStatus status, int responseCode, SetTopicResult result) {
                // Tracking happens only for a successful, non-null result, and before the caller
                // hears of it.
                if (trackStart && status == ServiceResultStatus.SUCCESS && result != null) {
                    Hashtable<String, Object> contextData = new Hashtable<String, Object>(1);
                    contextData.put("md.consult_name", result.topic.topicName);
                    TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.CONSULT_START, contextData);
                }
                // Passing through session makes this path report results exactly as
                // getSessionForTopic does.
                session(onComplete).onCompletion(status, responseCode, result);
            }
        });
    }

    private static ServiceClientCompletion<SetTopicResult> session(final Action<SetTopicResult> onComplete) {
        return new ServiceClientCompletion<SetTopicResult>() {
            @Override
            public void onCompletion(ServiceResultStatus status, int responseCode, SetTopicResult result) {
                // Only SUCCESS passes the result on; every other status gives the callback null,
                // so onComplete must not be null.
                onComplete.callback(status == ServiceResultStatus.SUCCESS ? result : null);
            }
        };
    }

    /**
     * The consultation of the summary with its saved answers (previousAnswers), read from its stored
     * session document.
     */
    public void getConsultWithSavedAnswersForSummary(final ConsultSummary summary,
            final ServiceClientCompletion<Consultation> completion) {
        // The completion below reads sessionDocString from this object rather than from the
        // result, so success also needs the fetch to have filled that field.
        final Consultation consult = new Consultation(summary, summary.getDateAdded());
        try {
            SyriraClient.getSharedInstance().getDocumentForConsult(ProfileManager.getInstance().getAccountId(), consult,
                    ConsultSummary.ConsultSummaryDocumentType.Session, new ServiceClientCompletion<ResponseResult>() {
                        @Override
                        public void onCompletion(ServiceResultStatus status, int responseCode, ResponseResult result) {
                            // A successful status with no session string is still reported as
                            // FAILED, with no consultation.
                            if (status == ServiceResultStatus.SUCCESS && consult.sessionDocString != null) {
                                consult.previousAnswers = _client.parseSavedAnswers(consult.sessionDocString);
                                completion.onCompletion(status, responseCode, consult);
                            } else {
                                completion.onCompletion(ServiceResultStatus.FAILED, responseCode, null);
                            }
                        }
                    });
        } catch (ConsultSummary.InvalidDocumentTypeException e) {
            // The summary could not address a session document; this is reported with response
            // code 0.
            completion.onCompletion(ServiceResultStatus.FAILED, 0, null);
        }
    }

    //endregion


    //region Content

    public void getInfoCardWithTopicId(final String topicId, final Action<InfoCard> onComplete) {
        _client.getInfocard(topicId, new ServiceClientCompletion<GetInfocardResult>() {
            @Override
            public void onCompletion(ServiceResultStatus status, int responseCode, GetInfocardResult result) {
                // A failed status and a missing result both give the callback null.
                onComplete.callback(status == ServiceResultStatus.SUCCESS && result != null ? result.infoCard : null);
            }
        });
    }

    //endregion


    //region Saving, printing and e-mail

    /**
     * Stores the consultation with the app's service: with withDocuments (or when it was never
     * stored) its session and results documents when it holds them, its note when it has or had one, and its summary (the user
     * document), which names the others and the flagged causes. New documents are added, stored ones replaced.
     */
    public void saveConsult(final Consultation consultation, final boolean withDocuments,
            final ServiceClientCompletion<ResponseResult> completion) {
        final ConsultSummary summary = consultation.consultSummary;
        final List<ConsultSummary.ConsultSummaryDocumentType> types = new ArrayList<>();
        // Session and PoptList go together and only when a session string exists, either on
        // request or when the summary has no session id yet.
        if ((withDocuments || summary.sessionDocID == null || summary.sessionDocID.isEmpty())
                && consultation.sessionDocString != null) {
            types.addAll(Arrays.asList(ConsultSummary.ConsultSummaryDocumentType.Session,
                    ConsultSummary.ConsultSummaryDocumentType.PoptList));
        }
        // a note deleted from a stored note document empties it
        if (consultation.note != null || (summary.userDocPrivateID != null && !summary.userDocPrivateID.isEmpty())) {
            types.add(ConsultSummary.ConsultSummaryDocumentType.UserDocPrivate);
        }
        // UserDoc is always included and always last.
        types.add(ConsultSummary.ConsultSummaryDocumentType.UserDoc);
        // Counts and flags are recomputed on each save: the flagged list is rebuilt from scratch,
        // holding each entNo once even when it is flagged in several categories.
        summary.numCauses = consultation.getTotalItemCount();
        summary.flaggedCauses.clear();
        for (ResultCategory category : consultation.causeCategories) {
            for (Result result : category.results) {
                if (result.flagged && !summary.flaggedCauses.contains(result.entNo)) {
                    summary.flaggedCauses.add(result.entNo);
                }
            }
        }
        // The chain starts at index 0; types is never empty, since UserDoc is always in it.
        saveDocuments(consultation, types, 0, completion);
    }

    private void saveDocuments(final Consultation consultation, final List<ConsultSummary.ConsultSummaryDocumentType> types,
            final int index, final ServiceClientCompletion<ResponseResult> completion) {
        final SyriraClient client = SyriraClient.getSharedInstance();
        final String accountId = ProfileManager.getInstance().getAccountId();
        final ServiceClientCompletion<ResponseResult> next = new ServiceClientCompletion<ResponseResult>() {
            @Override
            public void onCompletion(ServiceResultStatus status, int responseCode, ResponseResult result) {
                // A failure stops the chain and later types are not tried. Example: with
                // [UserDocPrivate, UserDoc], success at 0 moves on to 1, whose answer, success or
                // failure, goes to the completion.
                if (status == ServiceResultStatus.SUCCESS && index < types.size() - 1) {
                    saveDocuments(consultation, types, index + 1, completion);
                } else if (completion != null) {
                    completion.onCompletion(status, responseCode, result);
                }
            }
        };
        try {
            // a document the summary names no id for yet can't be edited: it is added
            client.editDocumentForConsult(accountId, consultation, types.get(index), next);
        } catch (ConsultSummary.InvalidDocumentTypeException notStored) {
            // If adding can't address the type either, the step counts as FAILED with code 0 and
            // the chain ends there.
            try {
                client.addDocumentForConsult(accountId, consultation, types.get(index), next);
            } catch (ConsultSummary.InvalidDocumentTypeException e) {
                next.onCompletion(ServiceResultStatus.FAILED, 0, null);
            }
        }
    }

    /**
     * Sets the consultation's pdf, its printable copy.
     */
    public void getPrintableConsultation(final Consultation consultation,
            final ServiceClientCompletion<ResponseResult> completion, final Context context) {
        // The caller's completion goes to the engine client unchanged.
        _client.getPrintableConsultation(consultation, completion);
    }

    public void emailConsultation(final Consultation consultation, final String name, final String email,
            final boolean isProvider, final ServiceClientCompletion<ResponseResult> completion, final Context context) {
        // The consultation is named only by its summary's user document id under the signed-in
        // account.
        SyriraClient.getSharedInstance().emailConsultation(ProfileManager.getInstance().getAccountId(),
                consultation.consultSummary.userDocID, name, email, isProvider, completion);
    }

    //endregion
}
