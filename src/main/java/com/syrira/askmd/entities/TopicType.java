/*
 * Topic kinds: diagnostic, management, no guidance, or an info card.
 */
package com.syrira.askmd.entities;

public enum TopicType {
    DIAGNOSTIC, MANAGEMENT, NO_GUIDANCE, INFO_CARD
}
