/*
 * Presents a single-choice list of profiles for a WhoQuestion and records the chosen one in the
 * question's selectedProfile. Tapping an existing profile selects it at once. Tapping the editable
 * entry opens a name dialog, and its checked, capitalized input becomes that profile's firstName
 * and the selection. The adapter built in setListAdapter decides which rows are editable, and the
 * click handler branches on the same view-type values it returns (-2 and 1).
 */
package com.syrira.askmd.activities.questionnaire;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.BaseProfile;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.models.questionnaire.WhoQuestion;
import com.syrira.askmd.utilities.StringHelper;

import java.util.List;

@SuppressLint( {"DefaultLocale", "InflateParams"})
public class WhoQuestionFragment extends ChoiceQuestionFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		_list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
		{

			@SuppressWarnings("synthetic-access")
			@Override
			public void onItemClick(final AdapterView<?> listView, final View view, final int position, final long id)
			{
				// The -2 and 1 cases match WhoQuestionListAdapter's ITEM_VALUE and ITEM_CHOICE, so
				// a row typed by the base adapter falls through with no action.
				int type = _listAdapter.getItemViewType(position);
				switch(type)
				{
					// editable new-profile entry
					case -2:
						final BaseProfile profile = (BaseProfile) _listAdapter.getItem(position);
						showValueDialog(position, profile);
						break;

					// existing profile
					case 1:
						final WhoQuestion question = (WhoQuestion) _question;
						// Choosing an existing profile discards any name typed into the
						// new-profile entry, so only one of them can be the answer.
						question.selectedProfile = (BaseProfile) _listAdapter.getItem(position);

						// Clear the name of the new-profile entry at the end of the list
						final BaseProfile newProfile = (BaseProfile) _listAdapter.getItem(_list.getCount() - 1);
						newProfile.firstName = "";

						// Redraws the rows so that both the moved check mark and the cleared name
						// show. The adapter derives each check mark from selectedProfile by
						// reference.
						_listAdapter.notifyDataSetChanged();
						break;
				}
			}
		});

		// Unsaved secondary profiles (those with no identifier) are the editable entries, and
		// _onQuestionChanged is registered on each one so changes to them notify it.
		List<BaseProfile> profiles = ((WhoQuestion) _question).profiles;
		for(BaseProfile profile : profiles)
		{
			if(profile instanceof SecondaryProfile && ((SecondaryProfile) profile).identifier == null)
			{
				profile.addObservableListener(_onQuestionChanged, 1);
			}
		}

		return view;
	}

	@SuppressWarnings("synthetic-access")
	@SuppressLint("CutPasteId")
	private void showValueDialog(final int position, final BaseProfile profile)
	{
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.enter_a_name));
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View textEntryView = factory.inflate(R.layout.input_dialog, null);
        final EditText input = (EditText) textEntryView.findViewById(R.id.input);

		// Prefills the field with the name entered earlier, so reopening the entry edits that name
		// rather than starting blank.
		if(!StringHelper.isNullOrEmpty(profile.firstName))
			input.setText(profile.firstName);

		input.setSingleLine(true);
        alert.setView(textEntryView);

        alert.setPositiveButton(R.string.done, new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
            {
				String errorMessage = null;

				String name = input.getText().toString();
				// Names are compared case-insensitively against the current profile's secondary
				// profiles. With an existing "Anna", entering "anna" sets the duplicate error and
				// stops at the first match.
				if(!StringHelper.isNullOrWhitespace(name))
				{
					List<SecondaryProfile> profiles = ProfileManager.getInstance().profile.secondaryProfiles;
					for (SecondaryProfile secProfile : profiles)
					{
						if (secProfile.firstName.toLowerCase().equals(name.toLowerCase()))
						{
							errorMessage = "Sorry, a profile with the name '" + name + "' already exists. Please select a different name.";
							break;
						}
					}
				}
				else
				{
					errorMessage = "Please enter a name";
					// A blank entry also wipes any earlier name, so the row goes back to empty.
					profile.firstName = null;
				}

				if (errorMessage != null)
				{

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(errorMessage)
							.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{}
							});

					AlertDialog alert = builder.create();
					alert.show();

					// On either error the row is unchecked and the selection cleared, so the
					// question is never left holding an unnamed or duplicate profile.
					_list.setItemChecked(position, false);
					final WhoQuestion question = (WhoQuestion) _question;
					question.selectedProfile = null;

					_listAdapter.notifyDataSetChanged();
				}
				else
				{
					if(name.length() > 0)
					{
						name = input.getText().toString();
						// Only the first character is upper-cased: "anna smith" becomes "Anna
						// smith".
						profile.firstName = String.valueOf(Character.toUpperCase(name.charAt(0))) + name.substring(1);
					}

					// The selection is set only when the profile ends up with a non-empty name;
					// otherwise the row is unchecked.
					if(StringHelper.isNullOrEmpty(profile.firstName))
					{
						_list.setItemChecked(position, false);
						final WhoQuestion question = (WhoQuestion) _question;
						question.selectedProfile = null;

						_listAdapter.notifyDataSetChanged();
					}
					else
					{
						final WhoQuestion question = (WhoQuestion) _question;
						question.selectedProfile = profile;
						_listAdapter.notifyDataSetChanged();
					}
				}
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling unchecks the row only when no name was ever stored, so a previously
                // named entry keeps its check.
                if (StringHelper.isNullOrEmpty(profile.firstName)) {
                    _list.setItemChecked(position, false);
                }
            }
        });

        alert.show();

		// The keyboard is requested after the dialog is shown, and getActivity returns null once
		// the fragment is detached, hence the check.
		BaseActivity activity = (BaseActivity) getActivity();
		if(activity != null)
			activity.showKeyboard();
	}

	@Override
	public void setListAdapter()
	{
		_listAdapter = new WhoQuestionListAdapter(getActivity(), (WhoQuestion) _question);
		_list.setAdapter(_listAdapter);
		// Blocking descendant focus keeps focusable children inside rows from taking focus, so
		// taps reach the list's item click listener.
		_list.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		_list.setFilterTouchesWhenObscured(false);
	}
}
