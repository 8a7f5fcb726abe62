package com.syrira.askmd.entities;

/**
 * Kind of value an answer carries. The questionnaire service sends it as a number (FValType):
 * 0 is STRING, 1 is LENGTH and 2 is WEIGHT.
 */
public enum AnswerValueType {
    STRING, LENGTH, WEIGHT;

    /**
     * Returns null for a missing (null or -1) or unknown number.
     */
    public static AnswerValueType fromInt(Integer value) {
        if (value == null || value < 0 || value >= values().length) {
            return null;
        }
        return values()[value];
    }
}
