/*
 * Completion that ConsultationResponseTransform hands to saveConsult. onCompletion has an empty
 * body, so the save's status, response code and result are all dropped.
 */
package com.syrira.askmd.services.pkc;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.services.syrira.ResponseResult;

/**
 * Completion for saving a transformed consultation; the result is ignored.
 */
class ConsultationSaveCompletion implements ServiceClientCompletion<ResponseResult> {
    final ConsultationResponseTransform transform;

    ConsultationSaveCompletion(ConsultationResponseTransform transform) {
        this.transform = transform;
    }

    /**
     * No check is made on the status, so a failed save has no effect here.
     */
    @Override
    public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult responseResult) {}
}
