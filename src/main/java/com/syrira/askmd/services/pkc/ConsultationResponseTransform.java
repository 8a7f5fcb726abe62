/*
 * Turns a PKC response string into the shared consultation held by
 * ConsultationManager.consultManagerInstance, then saves it and returns it. transformResponseData
 * checks the response through the client before it touches anything. It then installs a new
 * Consultation when the manager has none or the questionnaire state is NONE, and otherwise reuses
 * the existing one. Next it replaces the cause categories, cuts the PoptList and PkcSession XML
 * fragments out of the raw text, and fills in the title, topic, profile and summary. A new
 * consultation is not assigned directly: the ObservablePropertiesAspect receives a
 * ConsultationSetClosure that ends in setConsultation, along with fieldSetJoinPoint, which the
 * static initializer builds.
 */
package com.syrira.askmd.services.pkc;

import com.nascentdigital.communication.ServiceResponseTransform;
import com.nascentdigital.communication.ServiceResponseTransformException;
import com.nascentdigital.util.observing.ObservablePropertiesAspect;
import com.syrira.askmd.entities.QuestionnaireState;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.models.consultation.ConsultSummary;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.questionnaire.Questionnaire;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Transforms a PKC consultation response into the current consultation and saves it.
 */
class ConsultationResponseTransform implements ServiceResponseTransform<String, Consultation> {

    /**
     * Its state decides between a fresh and a continued consultation, and its topic, profileID and
     * profile supply the consultation's values.
     */
    private final Questionnaire questionnaire;
    final PKCServiceClient client;

    ConsultationResponseTransform(PKCServiceClient client, Questionnaire questionnaire) {
        this.client = client;
        this.questionnaire = questionnaire;
    }

    @Override
    public Consultation transformResponseData(String responseData) throws ServiceResponseTransformException {
        // Runs before the manager's consultation is touched, so anything it throws leaves the
        // shared state as it was.
        client.checkPkcResponse(responseData);

        // One timestamp serves both a new Consultation and the summary's mDateAdded, so the two
        // always agree.
        final Date dateAdded = new Date();

        // If the consultationManager consultation hasn't been instantiated or this is not a
        // continuation consultation, start fresh.
        if (ConsultationManager.consultManagerInstance.consultation == null ||
                questionnaire.state == QuestionnaireState.NONE) {

            // Create and set a new consultation.
            final ConsultationManager consultManagerInstance = ConsultationManager.consultManagerInstance;
            Consultation consultation = new Consultation(null, dateAdded);
            ObservablePropertiesAspect aspect = ObservablePropertiesAspect.aspectOf();
            // The closure state is this transform, the manager and the new consultation; the
            // aspect gets the closure and the field-set join point, and the assignment runs
            // through it.
            Object[] closureState = {this, consultManagerInstance, consultation};
            aspect.ajc$around$com_nascentdigital_util_observing_ObservablePropertiesAspect$1$26e09397(consultManagerInstance,
                    consultation, new ConsultationSetClosure(closureState), fieldSetJoinPoint);
        }
        // Read back from the manager so that both branches work on the object now held there.
        final Consultation consultation = ConsultationManager.consultManagerInstance.consultation;
        // Earlier categories are dropped, so a continuation holds only the categories from this
        // response.
        if (!consultation.causeCategories.isEmpty())
            consultation.causeCategories.clear();

        consultation.causeCategories.addAll(client.parseConsultResults(responseData));

        // Extract the PoptList document.
        int poptListStartIdx = responseData.indexOf("<PoptList");
        int poptListEndIdx = responseData.indexOf("</PoptList>");
        // indexOf gives the start of "</PoptList>", so its length of 11 is added to keep the
        // closing tag; if "<PoptList" is absent, the start is -1 and substring throws.
        String poptListDocString = responseData.substring(poptListStartIdx, "</PoptList>".length() + poptListEndIdx);
        consultation.poptListDocString = String.format("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>%s",
                poptListDocString);

        // Extract the PkcSession document and wrap it in a Pkc root element.
        int sessionStartIdx = responseData.indexOf("<PkcSession");
        int sessionEndIdx = responseData.indexOf("</PkcSession");
        // Adding 13, the length of "</PkcSession>", keeps the closing ">" even though the search
        // omits it; for example, a match at 500 ends the cut at 513.
        String sessionDocString = responseData.substring(sessionStartIdx, sessionEndIdx + 13);
        consultation.sessionDocString = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><Pkc xsi:schemaLocation=\"http://www.pkc.com/schema/2011/03/Pkc http://www.pkc.com/schema/2011/03/Pkc.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.pkc.com/schema/2011/03/Pkc\">%s</Pkc>",
                sessionDocString);

        // The title is the value of the first Name attribute.
        int nameIdxStart = responseData.indexOf("Name=");
        // The offset of 6 skips Name=" itself; for example, Name="Cough" found at 100 gives a
        // value that starts at 106 and runs up to the next quote.
        int nameIdxEnd = responseData.indexOf("\"", nameIdxStart + 6);

        // Set the consultation's properties.
        consultation.title = responseData.substring(nameIdxStart + 6, nameIdxEnd);
        consultation.topic = questionnaire.topic;
        consultation.profileID = questionnaire.profileID;

        final String name;
        // A consultation without a profile gets an empty name, so questionnaire.profile is read
        // only when profileID is set.
        if (consultation.profileID == null) {
            name = "";
        } else {
            name = questionnaire.profile.firstName;
        }

        // In this branch no new consultation was installed, so the manager's consultation is this
        // same object and only its summary date changes.
        if (questionnaire.state != QuestionnaireState.NONE) {
            // Continuation: reuse the existing summary with the new date.
            ConsultationManager.consultManagerInstance.consultation.consultSummary.mDateAdded = dateAdded;
            consultation.consultSummary = ConsultationManager.consultManagerInstance.consultation.consultSummary;
        } else {
            // InfoCard topics, matched without regard to case, take their title from topicName and
            // all others take it from coupleInfo.name.
            final String summaryTitle = questionnaire.topic.topicCategory.equalsIgnoreCase("InfoCard")
                    ? questionnaire.topic.topicName : questionnaire.topic.coupleInfo.name;
            consultation.consultSummary = new ConsultSummary("", "", "", "",
                    "", dateAdded, questionnaire.topic.topicCategory,
                    String.valueOf(questionnaire.topic.coupleInfo.couplerNo),
                    questionnaire.topic.infocardID, questionnaire.topic.coupleInfo.rev, summaryTitle, name,
                    0, 0, false, consultation.profileID);
        }

        // Save the consultation.
        ConsultationManager.consultManagerInstance.saveConsult(consultation, true, new ConsultationSaveCompletion(this));

        // Return the consultation.
        return consultation;
    }

    /**
     * The plain field assignment that ConsultationSetClosure.run performs when the aspect lets the
     * set go ahead.
     */
    static final void setConsultation(ConsultationResponseTransform self, ConsultationManager consultManagerInstance, Consultation object) {
        consultManagerInstance.consultation = object;
    }
    /**
     * Describes the set of ConsultationManager.consultation; it stays null until the static block
     * below runs.
     */
    private static JoinPoint.StaticPart fieldSetJoinPoint = null;
    static {
        initJoinPoints();
    }
    private static void initJoinPoints() {
        Factory factory = new Factory("PKCServiceClient.java", ConsultationResponseTransform.class);
        fieldSetJoinPoint = factory.makeSJP("field-set", factory.makeFieldSig("1", "consultation", "com.syrira.askmd.managers.ConsultationManager", "com.syrira.askmd.models.consultation.Consultation"), 971);
    }
}
