/*
 * POUNDS is the only weight unit constant defined here.
 */
package com.syrira.askmd.entities;

public enum WeightUnit {
    POUNDS
}
