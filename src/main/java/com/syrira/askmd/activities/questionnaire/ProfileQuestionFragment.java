/*
 * Shows a profile question as a list whose gender and date-of-birth rows open pick dialogs, and
 * writes the picks back to the question. onCreateView builds on the list view from
 * QuestionListFragment. It binds a ProfileQuestionListAdapter to the same question and subscribes
 * the shared change listener to the question's gender and date-of-birth fields, so the rows redraw
 * after each answer. Row clicks are routed by the adapter's view type. The gender dialog keeps its
 * tentative choice in _gender until ProfileQuestionFragmentGenderListener commits or discards it,
 * and the date dialog hands the chosen day to ProfileQuestionFragmentDateListener.
 */
package com.syrira.askmd.activities.questionnaire;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.common.DatePickerDialog;
import com.syrira.askmd.entities.GenderType;
import com.syrira.askmd.models.questionnaire.ProfileQuestion;

import java.util.Calendar;

/**
 * Every cast of _question here is to ProfileQuestion; _gender holds the gender picked in the open
 * dialog, which is not yet written to the question.
 */
public class ProfileQuestionFragment extends QuestionListFragment
{
	// ================================================================================================================
	// FIELDS
	// ================================================================================================================

	GenderType _gender;

	// ================================================================================================================
	// OVERRIDDEN MEMBERS
	// ================================================================================================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// defer to superclass
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// initialize components
		_listAdapter = new ProfileQuestionListAdapter(this.getActivity(), (ProfileQuestion)_question);

		// _list is already found by super.onCreateView and _question was restored in onCreate, so
		// both can be used at this point.
		_list.setAdapter(_listAdapter);
		_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Clicks are classified through the adapter so they follow its row layout. With
				// DOB-only options position 1 is the date row; otherwise position 1 is gender and
				// 2 is the date. The header and any other type fall through with no action.
				if (_listAdapter.getItemViewType(position) == ProfileQuestionListAdapter.ITEM_GENDER)
				{
					showGenderDialog();
				}
				else if (_listAdapter.getItemViewType(position) == ProfileQuestionListAdapter.ITEM_DOB)
				{
					showDateOfBirthDialog();
				}
			}
		});

		// listen for question changes
		_question.addObservableListener(_onQuestionChanged, ProfileQuestion.FIELD_GENDER, ProfileQuestion.FIELD_DOB);

		// initialize state
		_gender = ((ProfileQuestion)_question).gender;

		// return view
		return view;
	}


	// ================================================================================================================
	// PRIVATE MEMBERS
	// ================================================================================================================

	private void showGenderDialog() {
		final ProfileQuestion question = (ProfileQuestion) _question;

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(getString(R.string.set) + " " + getString(R.string.gender));
		// Preselects the item at the GenderType ordinal; -1 checks no item when no gender has been
		// chosen yet.
		dialogBuilder.setSingleChoiceItems(R.array.gender_array, (_gender != null) ? _gender.ordinal() : -1,
		                                   new DialogInterface.OnClickListener()
		                                   {
			                                   @Override
			                                   public void onClick(DialogInterface dialog, int which)
			                                   {
				                                   // Tapping an item only updates _gender and leaves
				                                   // the question untouched until Done; indices other
				                                   // than 0 and 1 leave _gender as it was.
				                                   switch (which)
				                                   {
				                                       case 0:
					                                       _gender = GenderType.FEMALE;
					                                       break;
				                                       case 1:
					                                       _gender = GenderType.MALE;
					                                       break;
				                                   }
			                                   }
		                                   });

        final AlertDialog genderDialog = dialogBuilder.create();
        // One listener serves both buttons and tells them apart by the which argument: Done
        // commits _gender to the question, and Cancel restores _gender from it.
        final DialogInterface.OnClickListener buttonListener = new ProfileQuestionFragmentGenderListener(this, question);
        genderDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), buttonListener);
        genderDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.done), buttonListener);
        genderDialog.show();
    }

	private void showDateOfBirthDialog() {
		final ProfileQuestion question = (ProfileQuestion) _question;

		// With no stored date the picker starts on today at midnight; otherwise it starts on the
		// saved date.
		final Calendar dateOfBirth = Calendar.getInstance();
		if (question.dateOfBirth == null) {
			dateOfBirth.set(Calendar.HOUR_OF_DAY, 0);
			dateOfBirth.set(Calendar.MINUTE, 0);
			dateOfBirth.set(Calendar.SECOND, 0);
			dateOfBirth.set(Calendar.MILLISECOND, 0);
		} else {
			dateOfBirth.setTime(question.dateOfBirth);
		}

		// Built the same way as the default start date, today with every time field zeroed, and
		// handed to the picker as its maxDate argument.
		final Calendar maxDate = Calendar.getInstance();
		maxDate.set(Calendar.HOUR_OF_DAY, 0);
		maxDate.set(Calendar.MINUTE, 0);
		maxDate.set(Calendar.SECOND, 0);
		maxDate.set(Calendar.MILLISECOND, 0);

		// The picked day goes to the listener, which writes it to the question; this fragment
		// keeps no copy of the date.
		final DatePickerDialog dialog = new DatePickerDialog(getActivity(),
		                                                     new ProfileQuestionFragmentDateListener(this, question),
		                                                     dateOfBirth, maxDate);

		dialog.setTitle(getString(R.string.set) + " " + getString(R.string.DOB));
		dialog.show();
	}
}
