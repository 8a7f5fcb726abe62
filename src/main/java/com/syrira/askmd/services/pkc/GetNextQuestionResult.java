/*
 * Carries the outcome of a next-question request: a question, its sequence XML, an optional alert
 * message and a result type. The constructor fixes the result type once, from which of the
 * question and the alert are present.
 */
package com.syrira.askmd.services.pkc;

import com.syrira.askmd.entities.GetNextQuestionResultType;
import com.syrira.askmd.models.questionnaire.Question;

public class GetNextQuestionResult {

//region Properties

    public final String alertMessage;
    /**
     * Not final, so the question can be swapped later while resultType keeps the value set at
     * construction.
     */
    public Question question;
    public final String sequenceXML;
    public final GetNextQuestionResultType resultType;

    public boolean questionnaireComplete;
//endregion


//region Initialization

    /** Initializes a new instance of the GetNextQuestionResult */
    public GetNextQuestionResult(final Question question, final String sequenceXML,
                                 final String alertMessage) {
        this.question = question;
        this.sequenceXML = sequenceXML;
        this.alertMessage = alertMessage;

        // determine correct result type
        if ((question == null) && (alertMessage == null)) {
            this.resultType = GetNextQuestionResultType.NO_MORE_QUESTIONS;
        } else if (question == null) {
            this.resultType = GetNextQuestionResultType.ALERT;
        } else {
            this.resultType = GetNextQuestionResultType.QUESTION;
        }
    }

//endregion
}
