/*
 * Two gender values; FEMALE has ordinal 0 and MALE has ordinal 1.
 */
package com.syrira.askmd.entities;

public enum GenderType {
    FEMALE, MALE
}
