/*
 * Wraps the write of a consultation into the ConsultationManager as an AspectJ around closure:
 * run() takes the listener from state[0] and the manager and consultation from its arguments, then
 * returns null.
 */
package com.syrira.askmd.activities.consultation;

import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.models.consultation.Consultation;

import org.aspectj.runtime.internal.AroundClosure;

public class ConsultationAssignClosure extends AroundClosure
{
    public ConsultationAssignClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        ConsultationItemClickListener.setConsultation((ConsultationItemClickListener)this.state[0],
            (ConsultationManager)args[0], (Consultation)args[1]);
        return null;
    }
}
