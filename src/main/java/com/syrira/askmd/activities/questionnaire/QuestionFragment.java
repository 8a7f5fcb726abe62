/*
 * Holds the question a fragment displays and keeps it across recreation. setQuestion stores it
 * both in _question and as a Parcelable in the arguments under STATE_QUESTION. onCreate restores
 * it from the saved state when there is one and from those arguments otherwise, and
 * onSaveInstanceState writes the current value back. Subclasses read _question after onCreate, so
 * setQuestion has to be called before the fragment is created.
 */
package com.syrira.askmd.activities.questionnaire;

import android.os.Bundle;

import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.models.questionnaire.Question;

public class QuestionFragment extends BaseFragment
{
	// ================================================================================================================
	// CONSTANTS
	// ================================================================================================================

	public static final String STATE_QUESTION = "question";

	// ================================================================================================================
	// FIELDS
	// ================================================================================================================

	protected Question _question;
	protected String errorMessage;

	// ================================================================================================================
	// OVERRIDDEN MEMBERS
	// ================================================================================================================

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// defer to superclass
		super.onCreate(savedInstanceState);

		// initialize state
		if (savedInstanceState != null)
		{
			// Saved state takes priority over the arguments, so after recreation the copy written
			// by onSaveInstanceState is the one restored.
			_question = savedInstanceState.getParcelable(STATE_QUESTION);
		}
		else
		{
			// With no saved state the arguments must hold the question; getArguments returns null
			// if setQuestion was never called, and this line would then throw.
			_question = getArguments().getParcelable(STATE_QUESTION);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// defer to superclass
		super.onSaveInstanceState(savedInstanceState);

		// save question
		savedInstanceState.putParcelable(STATE_QUESTION, _question);
	}


	// ================================================================================================================
	// PROTECTED MEMBERS
	// ================================================================================================================

	protected void setQuestion(Question question)
	{
		// initialize field
		_question = question;

		// initialize argument
		Bundle arguments = new Bundle();
		arguments.putParcelable(STATE_QUESTION, question);

		// setArguments only succeeds before the fragment's state has been saved, so this method
		// belongs right after construction.
		setArguments(arguments);
	}
}
