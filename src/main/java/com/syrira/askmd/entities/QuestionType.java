/*
 * Eleven question kinds a questionnaire can present, from BLOOD_PRESSURE to WHO.
 */
package com.syrira.askmd.entities;

import java.io.Serializable;

public enum QuestionType implements Serializable {
    BLOOD_PRESSURE, BODY_MEASUREMENT, DESCRIPTION, MEDICATION, MULTIPLE_CHOICE, NUMBER, NUMBER_ENTRY, PROFILE, RANGE, SINGLE_CHOICE, WHO
}
