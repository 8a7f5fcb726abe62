/*
 * Twelve section kinds that a result detail view can contain, in this order.
 */
package com.syrira.askmd.entities;

import java.io.Serializable;

public enum ResultDetailSectionType implements Serializable {
    OVERVIEW, SYMPTOMS, LEARN_MORE, YOUR_PROFILE, TREATMENTS, ACTION_PLAN, REASONS_RESULT, REASONS_CAUTIOUS, MATCH, NON_MATCH, DOCTOR, REFERENCE
}
