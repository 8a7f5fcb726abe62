/*
 * Whose profile a questionnaire uses: primary, a family member, or new.
 */
package com.syrira.askmd.entities;

public enum QuestionnaireProfileType {
    PRIMARY, FAMILY, NEW
}
