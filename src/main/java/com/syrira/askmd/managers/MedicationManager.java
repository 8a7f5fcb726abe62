package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.models.Medication;
import com.syrira.askmd.services.pkc.GetMedicationListMapResult;
import com.syrira.askmd.services.pkc.GetMedicationListResult;
import com.syrira.askmd.services.pkc.PKCServiceClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class used to communicate with and return data from PKCService.
 */
public class MedicationManager {
    public static final MedicationManager instance = new MedicationManager();
    /**
     * Shared PKC client, taken once when the class loads.
     */
    private static final PKCServiceClient pkc = PKCServiceClient.getSharedInstance();

    /**
     * Constructs a MedicationManager instance.
     */
    private MedicationManager() {
    }

    /**
     * Searches for medications that match the search query.
     *
     * @param query      Medication search query.
     * @param onComplete Callback triggered on completion.
     */
    public void searchMedications(final String query, final Action<List<Medication>> onComplete) {
        // onComplete gets the medication list on success and null otherwise. The success path
        // calls it without a null check, so callers must pass one.
        pkc.getAutoSuggestedMedications(new ServiceClientCompletion<GetMedicationListResult>() {
            @Override
            public void onCompletion(ServiceResultStatus serviceResultStatus, int statusCode, GetMedicationListResult resultValue) {
                if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
                    onComplete.callback(resultValue.medications);
                } else if (onComplete != null) {
                    onComplete.callback(null);
                }
            }
        }, query);
    }

    /**
     * Returns list of Medication ENTs for a list of Medications.
     *
     * @param medications List of Medications to search for ENTs.
     * @param onComplete  Callback triggered on completion.
     */
    public void getMedicationEntNoMappings(List<Medication> medications, final Action<Map<String, List<String>>> onComplete) {
        pkc.getAutoMedListMapping(new ServiceClientCompletion<GetMedicationListMapResult>() {
            @Override
            public void onCompletion(ServiceResultStatus serviceResultStatus, int statusCode, GetMedicationListMapResult resultValue) {
                // Whenever the result is null, the caller gets an empty map, so onComplete never
                // receives null from this method.
                if (resultValue != null) {
                    onComplete.callback(resultValue.medicationListMapping);
                } else {
                    onComplete.callback(new HashMap<String, List<String>>());
                }
            }
        }, medications);
    }
}
