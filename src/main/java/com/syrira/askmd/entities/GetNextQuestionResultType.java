/*
 * Outcomes of asking for the next question: a question, an alert, or none left.
 */
package com.syrira.askmd.entities;

public enum GetNextQuestionResultType {
    QUESTION, ALERT, NO_MORE_QUESTIONS
}
