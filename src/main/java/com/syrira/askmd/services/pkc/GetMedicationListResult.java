/*
 * Wraps a list of Medication objects, keeping the list reference passed in, even when it is null.
 */
package com.syrira.askmd.services.pkc;

import com.syrira.askmd.models.Medication;

import java.util.List;

public class GetMedicationListResult {

//region Properties

    public final List<Medication> medications;

//endregion


//region Initialization

    public GetMedicationListResult(final List<Medication> medications) {
        this.medications = medications;
    }

//endregion
}
