/*
 * Holds a map from string keys to lists of strings, keeping the reference the constructor
 * receives.
 */
package com.syrira.askmd.services.pkc;

import java.util.List;
import java.util.Map;

public class GetMedicationListMapResult {

//region Properties

    public final Map<String, List<String>> medicationListMapping;

//endregion


//region Initialization

    public GetMedicationListMapResult(final Map<String, List<String>> medicationListMapping) {
        this.medicationListMapping = medicationListMapping;
    }

//endregion

}
