/*
 * Handles the yes button of the redo prompt. It asks the shared QuestionnaireManager to redo the
 * questionnaire with false as the first argument; RedoQuestionnaireCompletion then opens the
 * fetched questionnaire.
 */
package com.syrira.askmd.activities.consultation;

import android.content.Context;
import android.content.DialogInterface;

import com.syrira.askmd.managers.QuestionnaireManager;

class RedoDialogClickListener implements DialogInterface.OnClickListener
{
	final ConsultationItemClickListener listener;
	private final Context context;

	RedoDialogClickListener(ConsultationItemClickListener o, Context context)
	{
		this.listener = o;
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int id)
	{
		QuestionnaireManager.instance.redoQuestionnaire(false, new RedoQuestionnaireCompletion(this), context);
	}
}
