/*
 * Which profile fields a question collects: gender, date of birth, or both.
 */
package com.syrira.askmd.entities;

public enum ProfileQuestionOptions {
    GENDER,
    DOB,
    GENDER_AND_DOB;
}
