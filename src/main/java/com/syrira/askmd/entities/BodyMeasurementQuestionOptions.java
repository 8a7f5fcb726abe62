/*
 * Which body measurements a question asks for: height, weight or both, for an adult or a child.
 */
package com.syrira.askmd.entities;

public enum BodyMeasurementQuestionOptions {
    WEIGHT_ADULT,
    WEIGHT_CHILD,
    HEIGHT_ADULT,
    HEIGHT_AND_WEIGHT_ADULT,
    HEIGHT_CHILD,
    HEIGHT_AND_WEIGHT_CHILD
}
