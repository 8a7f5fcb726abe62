/*
 * Carries ConsultationResponseTransform's closure state into the observable-properties aspect, and
 * when run it performs the manager's consultation assignment through setConsultation.
 */
package com.syrira.askmd.services.pkc;

import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.models.consultation.Consultation;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure that performs the observed set of the consultation manager's consultation.
 */
public class ConsultationSetClosure extends AroundClosure {
    public ConsultationSetClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Slot 0 of state is the transform; args must hold the manager at 0 and the consultation
        // at 1, or the casts throw ClassCastException.
        ConsultationResponseTransform.setConsultation((ConsultationResponseTransform) state[0], (ConsultationManager) args[0], (Consultation) args[1]);
        return null;
    }
}
