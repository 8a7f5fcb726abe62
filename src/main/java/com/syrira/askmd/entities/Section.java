/*
 * Six top-level app areas, from HOME through COUNSULT_TOPICS.
 */
package com.syrira.askmd.entities;

public enum Section {
    HOME, PROFILE, MEDICATIONS, CONSULTATIONS, HEALTHCHECK, COUNSULT_TOPICS
}
