/*
 * Questionnaire modes: NONE, updating existing answers, or redoing it entirely.
 */
package com.syrira.askmd.entities;

public enum QuestionnaireState {
    NONE, UPDATE_QUESTIONNAIRE, REDO_QUESTIONNAIRE
}
