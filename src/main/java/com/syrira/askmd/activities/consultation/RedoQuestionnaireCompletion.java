/*
 * Receives the result of redoing a questionnaire. On success it starts QuestionnaireActivity with
 * the fetched questionnaire as the "Questionnaire" parcelable extra, reaching the fragment through
 * the dialog listener and the item click listener it holds.
 */
package com.syrira.askmd.activities.consultation;

import android.content.Intent;
import android.os.Bundle;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.activities.questionnaire.QuestionnaireActivity;
import com.syrira.askmd.models.questionnaire.Questionnaire;

class RedoQuestionnaireCompletion implements ServiceClientCompletion<Questionnaire>
{
	final RedoDialogClickListener dialogListener;
	RedoQuestionnaireCompletion(RedoDialogClickListener o){
	dialogListener = o;
	}
	public void onCompletion(ServiceResultStatus serviceResultStatus, int errorCode, Questionnaire fetchedQuestionnaire)
	{
		// Any status other than SUCCESS is ignored and nothing is opened.
		if(serviceResultStatus == ServiceResultStatus.SUCCESS)
		{
			final Intent intent = new Intent(dialogListener.listener.fragment.getActivity(), QuestionnaireActivity.class);
		    Bundle b = new Bundle();
		    b.putParcelable("Questionnaire", fetchedQuestionnaire);
		    intent.putExtras(b);
		    dialogListener.listener.fragment.startActivity(intent);
		}

	}
}
