/*
 * Handles the no button of the redo prompt by opening the stored results for the tapped
 * consultation, using the topic type the item click listener set before showing the dialog.
 */
package com.syrira.askmd.activities.consultation;

import android.content.DialogInterface;

import com.syrira.askmd.models.consultation.Consultation;

class ViewResultsClickListener implements DialogInterface.OnClickListener
{
	final ConsultationItemClickListener listener;
	private final Consultation consultation;

	ViewResultsClickListener(ConsultationItemClickListener o, Consultation consultation)
	{
		this.listener = o;
		this.consultation = consultation;
	}

	public void onClick(DialogInterface dialog, int id)
	{
		listener.fragment.showResults(consultation.topic.type);
	}

}
