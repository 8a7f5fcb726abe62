/*
 * Talks to the questionnaire engine over HTTP through one shared instance. Each public call goes
 * through request() or beginRequest() with XML headers and a string response, then turns the XML
 * into a result with parse(), elements() or attribute() and hands it to the completion. A session
 * runs in this order: setTopic starts it, then getNextQuestion or getPreviousQuestion, then
 * getConsultResults. Each of these later calls reads the SessionID from
 * questionnaire.mostRecentXML and sends every answer given so far as a Finding document. Some
 * calls also change the objects passed in: consultation flags, or the consultation's pdf.
 */
package com.syrira.askmd.services.pkc;

import com.nascentdigital.communication.ServiceClient;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceMethod;
import com.nascentdigital.communication.ServiceResponseFormat;
import com.nascentdigital.communication.ServiceResponseTransform;
import com.nascentdigital.communication.ServiceResponseTransformException;
import com.syrira.askmd.AskMDApplication;
import com.syrira.askmd.entities.AnswerValueType;
import com.syrira.askmd.entities.BodyMeasurementQuestionOptions;
import com.syrira.askmd.entities.HeightUnit;
import com.syrira.askmd.entities.ProfileQuestionOptions;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.entities.WeightUnit;
import com.syrira.askmd.models.Medication;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.ResultCategory;
import com.syrira.askmd.models.consultation.Sequence;
import com.syrira.askmd.models.questionnaire.Answer;
import com.syrira.askmd.models.questionnaire.BloodPressureQuestion;
import com.syrira.askmd.models.questionnaire.BodyMeasurementQuestion;
import com.syrira.askmd.models.questionnaire.ChoiceQuestion;
import com.syrira.askmd.models.questionnaire.DescriptionQuestion;
import com.syrira.askmd.models.questionnaire.MedicationQuestion;
import com.syrira.askmd.models.questionnaire.ProfileQuestion;
import com.syrira.askmd.models.questionnaire.Question;
import com.syrira.askmd.models.questionnaire.Questionnaire;
import com.syrira.askmd.models.questionnaire.RangeQuestion;
import com.syrira.askmd.models.questionnaire.Topic;
import com.syrira.askmd.models.questionnaire.ValueQuestion;
import com.syrira.askmd.services.syrira.ResponseResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client of the questionnaire engine: topics, sessions walked question by question, results, info
 * cards, info links and medication lists. Its answers are XML, read by XMLParser.
 */
public class PKCServiceClient
        extends ServiceClient {

    /**
     * The host follows the current target, as SyriraClient's does, so a target picked at run time
     * applies to the next request. Any target other than STAGING or QA gets the production host.
     */
    private static String serviceUrl() {
        // The target is read on every request rather than once, so a change of target takes effect
        // on the next call.
        switch (AskMDApplication.target) {
            case STAGING:
                return "https://engine.stage.pkc-host.example/pkc";
            case QA:
                return "https://engine.qa.pkc-host.example/pkc";
            default:
                return "https://engine.pkc-host.example/pkc";
        }
    }

    /**
     * Created lazily on first use; getSharedInstance is synchronized, so threads that race on the
     * first call still get the same client.
     */
    private static PKCServiceClient mInstance = null;

    public static synchronized PKCServiceClient getSharedInstance() {
        if (mInstance == null) {
            mInstance = new PKCServiceClient();
        }

        return mInstance;
    }


    // region topics

    public void getTopics(final ServiceClientCompletion<GetTopicsResult> completion) {
        // The parsed CplList comes back as a GetTopicsResult holding three lists: diagnostic,
        // management and info-card topics.
        request("/topics", ServiceMethod.GET, null, null,
                xml -> (GetTopicsResult) parse(xml, "CplList"), completion);
    }

    public void getTopicsWithKeyword(final String keyword,
            final ServiceClientCompletion<GetTopicSearchResult> completion) {
        // The keyword goes in as a query parameter, and the lists are flattened into id, name and
        // category maps by searchResult.
        request("/topics", ServiceMethod.GET, parameter("keyword", keyword), null,
                xml -> searchResult((GetTopicsResult) parse(xml, "CplList")), completion);
    }

    public void getTopicSearchKeywordSuggestionsForQuery(final String query,
            final ServiceClientCompletion<GetTopicSearchKeywordsResult> completion) {
        // Keeps each Keyword element's Name in document order; an element without Name adds null.
        request("/keywords", ServiceMethod.GET, parameter("query", query), null, xml -> {
            final List<String> keywords = new ArrayList<>();
            for (Map<String, String> keyword : elements(xml, "Keyword")) {
                keywords.add(keyword.get("Name"));
            }
            return new GetTopicSearchKeywordsResult(keywords);
        }, completion);
    }

    /**
     * Marks the consultations whose topic has a newer revision than the one they were taken with
     * (pkcContentUpdated).
     */
    public void checkTopicsUpdateForConsultations(final List<Consultation> consultations,
            final ServiceClientCompletion<GetTopicSearchResult> completion) {
        // The three topic lists are joined so a consultation matches whatever kind its topic is. A
        // consultation is flagged when a topic with its id has a non-null revision that differs
        // from its own: saved "3" against "4" sets the flag, while a null revision leaves it
        // alone. The flag is only ever set here, never cleared.
        request("/topics", ServiceMethod.GET, null, null, xml -> {
            final GetTopicsResult topics = (GetTopicsResult) parse(xml, "CplList");
            final List<Topic> all = new ArrayList<>(topics.diagnosticTopics);
            all.addAll(topics.managementTopics);
            all.addAll(topics.infocardTopics);
            for (Consultation consultation : consultations) {
                for (Topic topic : all) {
                    if (topic.topicId.equals(consultation.consultSummary.topicID) && topic.topicRev != null
                            && !topic.topicRev.equals(consultation.consultSummary.topicRev)) {
                        consultation.consultSummary.pkcContentUpdated = true;
                    }
                }
            }
            return searchResult(topics);
        }, completion);
    }

    // endregion


    // region sessions

    /**
     * Starts a session for the topic: its first question, sequences and revision.
     */
    @SuppressWarnings("unchecked")
    public void setTopic(final String topicId, final TopicType type, final String category, final String infocardID,
            final ServiceClientCompletion<SetTopicResult> completion) {
        // The topic id is sent as a parameter of the POST, which opens the session; the reply
        // carries the first question, the coupler and the sequence list.
        request("/sessions", ServiceMethod.POST, parameter("topic", topicId), null, xml -> {
            // id, name and revision come from the parsed coupler, while type and category come
            // from the caller, not from the reply.
            final Topic topic = new Topic(((Topic) parse(xml, "CplInfo")).coupleInfo, type, category);
            topic.infocardID = infocardID == null ? "" : infocardID;
            return new SetTopicResult(question(xml), topic.topicRev, (List<Sequence>) parse(xml, "QstSequence"), topic);
        }, completion);
    }

    /**
     * Sends the answers given so far (the questionnaire's allAnswersAnsweredFromStartToEntNoDictionary)
     * and gets the question after the current one, an alert, or neither when the questionnaire is done.
     */
    public void getNextQuestion(final Questionnaire questionnaire,
            final ServiceClientCompletion<GetNextQuestionResult> completion) {
        // Next and previous send the same request and differ only in the last path segment.
        step(questionnaire, "next", completion);
    }

    public void getPreviousQuestion(final Questionnaire questionnaire,
            final ServiceClientCompletion<GetNextQuestionResult> completion) {
        step(questionnaire, "previous", completion);
    }

    /**
     * Gets the results for the answers; ConsultationResponseTransform makes them the manager's
     * consultation and saves it.
     */
    public void getConsultResults(final Questionnaire questionnaire,
            final ServiceClientCompletion<Consultation> completion) {
        // Builds the same base URL and headers as request(), with a transform object instead of a
        // lambda; it gets this client and the questionnaire, and the body is the same answers XML
        // the steps send.
        beginRequest(serviceUrl() + "/sessions/" + attribute(questionnaire.mostRecentXML, "SessionID") + "/results",
                ServiceMethod.POST, HEADERS, null, answers(questionnaire), ServiceResponseFormat.STRING,
                new ConsultationResponseTransform(this, questionnaire), completion);
    }

    /**
     * Throws for an answer that is not a session document, such as an error.
     */
    void checkPkcResponse(final String response) throws ServiceResponseTransformException {
        // Only checks that the text contains a session start tag; a null response fails too, and
        // the message carries the raw text.
        if (response == null || !response.contains("<PkcSession")) {
            throw new ServiceResponseTransformException("The questionnaire engine answered: " + response);
        }
    }

    /**
     * The result categories of a results or PoptList document; empty when it holds none.
     */
    @SuppressWarnings("unchecked")
    public List<ResultCategory> parseConsultResults(final String document) {
        // A document with no PoptCat element gives an empty list, so callers can loop without a
        // null check.
        final List<ResultCategory> categories = (List<ResultCategory>) parse(document, "PoptCat");
        return categories == null ? new ArrayList<ResultCategory>() : categories;
    }

    /**
     * The answers of a session document by finding category, as the visit card shows them.
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, List<Answer>>> parseUserAnswers(final String document) {
        return (List<Map<String, List<Answer>>>) parse(document, "FndCat");
    }

    /**
     * The answers of a session document by EntNo.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Answer> parseSavedAnswers(final String document) {
        return (Map<String, Answer>) parse(document, "Finding");
    }

    // endregion


    // region content

    @SuppressWarnings("unchecked")
    public void getInfocard(final String topicId, final ServiceClientCompletion<GetInfocardResult> completion) {
        request("/infocards/" + topicId, ServiceMethod.GET, null, null, xml -> {
            // The card's fields are read from the map that parse gives for the Response element.
            final Map<String, String> card = (Map<String, String>) parse(xml, "Response");
            // Keywords are split on commas, so "a,b" gives ["a", "b"]; the list from Arrays.asList
            // has a fixed size.
            return new GetInfocardResult(card.get("InfoCardID"), card.get("ScreenerID"), card.get("Title"),
                    card.get("Description"), Arrays.asList(card.get("Keywords").split(",")), card.get("Value"));
        }, completion);
    }

    /**
     * The URL of the page an info link (an answer's or finding's linkID) stands for.
     */
    @SuppressWarnings("unchecked")
    public void getInfoLink(final String linkID, final ServiceClientCompletion<String> completion) {
        // The transform keeps only the Url value from the MmPres element.
        request("/links/" + linkID, ServiceMethod.GET, null, null,
                xml -> ((Map<String, String>) parse(xml, "MmPres")).get("Url"), completion);
    }

    /**
     * Sets the consultation's pdf, the printable copy of its results in Base64.
     */
    @SuppressWarnings("unchecked")
    public void getPrintableConsultation(final Consultation consultation,
            final ServiceClientCompletion<ResponseResult> completion) {
        // The consultation's stored PoptList document is posted as the body, with its title as a
        // parameter.
        request("/print", ServiceMethod.POST, parameter("title", consultation.title), consultation.poptListDocString, xml -> {
            // Changes the consultation passed in, whether or not a Value came back.
            consultation.pdf = ((Map<String, String>) parse(xml, "Response")).get("Value");
            final ResponseResult result = new ResponseResult();
            // success is true only when a Value was found; the pdf entry is put in the map even
            // when it is null.
            result.success = consultation.pdf != null;
            result.parameters.put("pdf", consultation.pdf);
            return result;
        }, completion);
    }

    public void getAutoSuggestedMedications(final ServiceClientCompletion<GetMedicationListResult> completion,
            final String query) {
        // The typed prefix is a query parameter; each Med element becomes a Medication built from
        // its Name and EntNo.
        request("/medications", ServiceMethod.GET, parameter("prefix", query), null, xml -> {
            final List<Medication> medications = new ArrayList<>();
            for (Map<String, String> medication : elements(xml, "Med")) {
                medications.add(new Medication(medication.get("Name"), medication.get("EntNo")));
            }
            return new GetMedicationListResult(medications);
        }, completion);
    }

    /**
     * The EntNos of each known medication, by name.
     */
    public void getAutoMedListMapping(final ServiceClientCompletion<GetMedicationListMapResult> completion,
            final List<Medication> medications) {
        // Names are joined with "|" and no separator goes before the first, so ["A", "B"] gives
        // "A|B".
        final StringBuilder names = new StringBuilder();
        for (Medication medication : medications) {
            names.append(names.length() == 0 ? "" : "|").append(medication.name);
        }
        request("/medications/mapping", ServiceMethod.GET, parameter("names", names.toString()), null, xml -> {
            // Groups EntNos under their name in document order: two Med elements named "X" with
            // EntNo 1 and 2 give {"X": ["1", "2"]}.
            final Map<String, List<String>> mapping = new HashMap<>();
            for (Map<String, String> medication : elements(xml, "Med")) {
                if (!mapping.containsKey(medication.get("Name"))) {
                    mapping.put(medication.get("Name"), new ArrayList<String>());
                }
                mapping.get(medication.get("Name")).add(medication.get("EntNo"));
            }
            return new GetMedicationListMapResult(mapping);
        }, completion);
    }

    // endregion


    // region private methods

    private static final Map<String, String> HEADERS = new HashMap<>();
    static {
        // Every request both sends and asks for XML.
        HEADERS.put("Content-Type", "application/xml");
        HEADERS.put("Accept", "application/xml");
    }

    /**
     * Asks for a STRING response, so each transform receives the raw XML text.
     */
    private <T> void request(final String path, final ServiceMethod method, final Map<String, String> parameters,
            final String body, final ServiceResponseTransform<String, T> transform,
            final ServiceClientCompletion<T> completion) {
        beginRequest(serviceUrl() + path, method, HEADERS, parameters, body, ServiceResponseFormat.STRING, transform,
                completion);
    }

    /**
     * Sized for its single entry.
     */
    private static Map<String, String> parameter(final String name, final String value) {
        final Map<String, String> parameters = new HashMap<>(1);
        parameters.put(name, value);
        return parameters;
    }

    private void step(final Questionnaire questionnaire, final String direction,
            final ServiceClientCompletion<GetNextQuestionResult> completion) {
        // The path carries the session's id, and the qst parameter is the QstNo of the question
        // now on screen. The result keeps the whole reply next to the parsed question and any
        // Message.
        request("/sessions/" + attribute(questionnaire.mostRecentXML, "SessionID") + "/" + direction, ServiceMethod.POST,
                parameter("qst", attribute(questionnaire.currentQuestion().questionXML, "QstNo")), answers(questionnaire),
                xml -> new GetNextQuestionResult(question(xml), xml, (String) parse(xml, "Message")), completion);
    }

    /**
     * The answers given so far, as the engine takes them.
     */
    private static String answers(final Questionnaire questionnaire) {
        // Writes one self-closing FndInfo for each answer, in the dictionary's iteration order. An
        // answer with entNo "12", text "5" and an empty note gives <FndInfo EntNo="12"
        // Value="5"/>.
        final StringBuilder xml = new StringBuilder("<Finding>");
        for (Answer answer : questionnaire.allAnswersAnsweredFromStartToEntNoDictionary.values()) {
            xml.append("<FndInfo EntNo=\"").append(escape(answer.entNo)).append('"');
            if (answer.text != null) {
                xml.append(" Value=\"").append(escape(answer.text)).append('"');
            }
            // An empty note is left out just like a null one.
            if (answer.note != null && !answer.note.isEmpty()) {
                xml.append(" Note=\"").append(escape(answer.note)).append('"');
            }
            xml.append("/>");
        }
        return xml.append("</Finding>").toString();
    }

    private static String escape(final String value) {
        // The ampersand goes first so the entities added by later replacements are not escaped
        // again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Object parse(final String xml, final String element) {
        // The result's type depends on the element asked for (a topic list, a Topic, a map or a
        // list), so callers cast it.
        return XMLParser.parseElement(XMLParser.getXMLParser(), xml, element);
    }

    /**
     * An attribute of the session element of a session document: SessionID, or QstNo (the question
     * it carries).
     */
    private static String attribute(final String xml, final String name) {
        // Only the first PkcSession element counts; the result is null when there is none or when
        // it lacks the attribute.
        final List<Map<String, String>> sessions = elements(xml, "PkcSession");
        return sessions.isEmpty() ? null : sessions.get(0).get(name);
    }

    /**
     * The attributes of every element with this name.
     */
    private static List<Map<String, String>> elements(final String xml, final String name) {
        final List<Map<String, String>> elements = new ArrayList<>();
        try {
            final XmlPullParser xpp = XMLParser.getXMLParser();
            xpp.setInput(new StringReader(xml));
            // Walks the whole document and matches the name at any depth, so nested and top-level
            // elements are collected alike.
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG && name.equals(xpp.getName())) {
                    final Map<String, String> attributes = new HashMap<>();
                    for (int i = 0; i < xpp.getAttributeCount(); i++) {
                        attributes.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
                    }
                    elements.add(attributes);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Parser and read errors become an unchecked IllegalStateException, which fails that
            // request's transform.
            throw new IllegalStateException(e);
        }
        return elements;
    }

    /**
     * Maps each keyword's Name to its Parameters; if a name repeats, the last one wins.
     */
    private static Map<String, String> keywords(final List<Map<String, String>> extData) {
        final Map<String, String> keywords = new HashMap<>();
        for (Map<String, String> keyword : extData) {
            keywords.put(keyword.get("Name"), keyword.get("Parameters"));
        }
        return keywords;
    }

    /**
     * The question of a session document as the app's model, or null when it carries none. Its
     * keywords name the kind (Type) and set Options, Watermark, Required and Interstitial (a preamble
     * before it); an answer's keywords give its ValueType and its Value range "min,max,unit".
     */
    private static Question question(final String xml) {
        // Replies that carry no question, such as the end of a questionnaire, come back as null.
        final PKCQuestion pkcQuestion = (PKCQuestion) parse(xml, "Question");
        if (pkcQuestion == null) {
            return null;
        }
        final Map<String, String> keywords = keywords(pkcQuestion.extData);
        final List<Answer> answers = new ArrayList<>();
        for (PKCResp resp : pkcQuestion.resps) {
            // Each engine response becomes an Answer keyed by its entry number as a string.
            final Answer answer = new Answer(String.valueOf(resp.entNo));
            answer.description = resp.name;
            answer.linkID = resp.mmp;
            // The link id and hasInfo both come from mmp, so hasInfo is true exactly when linkID
            // is non-null.
            answer.hasInfo = resp.mmp != null;
            final Map<String, String> respKeywords = keywords(resp.extData);
            if (respKeywords.containsKey("ValueType")) {
                answer.answerValType = AnswerValueType.valueOf(respKeywords.get("ValueType"));
            }
            if (respKeywords.containsKey("Value")) {
                // "0,10,kg" gives min "0", max "10" and unit "kg"; with no third part, as in
                // "0,10", the unit is null.
                final String[] range = respKeywords.get("Value").split(",");
                answer.minValue = range[0];
                answer.maxValue = range[1];
                answer.unit = range.length > 2 ? range[2] : null;
            }
            answers.add(answer);
        }
        // Only the presence of these keywords counts; their Parameters are ignored.
        final boolean required = keywords.containsKey("Required");
        final boolean preamble = keywords.containsKey("Interstitial");
        final String title = pkcQuestion.title;
        final Question question;
        switch (keywords.get("Type")) {
            case "SingleChoice":
                // SingleChoice passes 1 and 1, where MultipleChoice passes 0 and the answer count:
                // with four answers, 0 and 4.
                question = new ChoiceQuestion(required, title, 1, 1, xml, answers, preamble);
                break;
            case "MultipleChoice":
                question = new ChoiceQuestion(required, title, 0, answers.size(), xml, answers, preamble);
                break;
            case "Range":
                // The range's bounds are the first answer's min and max parsed as ints, and its
                // description goes in too.
                question = new RangeQuestion(required, title, Integer.parseInt(answers.get(0).minValue),
                        Integer.parseInt(answers.get(0).maxValue), answers.get(0).description, xml, answers, preamble);
                break;
            case "Value":
                question = new ValueQuestion(required, title, xml, answers, preamble);
                break;
            case "BloodPressure":
                question = new BloodPressureQuestion(required, title, xml, answers, preamble);
                break;
            case "BodyMeasurement":
                // Options comes from the question keyword, while the units always start as pounds
                // and feet-and-inches.
                question = new BodyMeasurementQuestion(required, title,
                        BodyMeasurementQuestionOptions.valueOf(keywords.get("Options")), WeightUnit.POUNDS,
                        HeightUnit.FEET_AND_INCHES, xml, answers, preamble);
                break;
            case "Description":
                question = new DescriptionQuestion(required, title, answers, keywords.get("Watermark"), xml, preamble);
                break;
            case "Medication":
                question = new MedicationQuestion(required, title, xml, answers, preamble);
                break;
            case "Profile":
                // Profile questions take no required flag.
                question = new ProfileQuestion(title, ProfileQuestionOptions.valueOf(keywords.get("Options")), xml,
                        answers, preamble);
                break;
            default:
                throw new IllegalStateException("Unknown question type " + keywords.get("Type"));
        }
        question.progress = pkcQuestion.progressTot;
        question.sequenceIndex = pkcQuestion.progressSeq;
        // Last only when contNext is "No" in any case; a null or other value leaves isLast false.
        question.isLast = "No".equalsIgnoreCase(pkcQuestion.contNext);
        return question;
    }

    private static GetTopicSearchResult searchResult(final GetTopicsResult topics) {
        // Each of the three topic lists is flattened the same way, in its own order.
        return new GetTopicSearchResult(maps(topics.diagnosticTopics), maps(topics.managementTopics),
                maps(topics.infocardTopics));
    }

    private static List<Map<String, String>> maps(final List<Topic> topics) {
        final List<Map<String, String>> maps = new ArrayList<>();
        for (Topic topic : topics) {
            // Only id, name and category are kept; the coupler, type and revision are dropped.
            final Map<String, String> map = new HashMap<>(3);
            map.put("id", topic.topicId);
            map.put("name", topic.topicName);
            map.put("category", topic.topicCategory);
            maps.add(map);
        }
        return maps;
    }

    // endregion

}
