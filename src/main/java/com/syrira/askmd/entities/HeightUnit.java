/*
 * Height entry units: total inches, or feet plus inches.
 */
package com.syrira.askmd.entities;

public enum HeightUnit {
    INCHES, FEET_AND_INCHES
}
