/*
 * Adapts a WhoQuestion's profile list to list rows. Profile i sits at position i + 1, and position
 * 0 and its row type are left to the superclass. Each profile row is either an editable
 * new-profile entry (a SecondaryProfile without identifier) or a checkable choice whose check mark
 * follows the question's selectedProfile.
 */
package com.syrira.askmd.activities.questionnaire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.BaseProfile;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.models.questionnaire.WhoQuestion;

import java.util.List;

@SuppressLint("InflateParams")
class WhoQuestionListAdapter extends QuestionListAdapter
{
	private static final int ITEM_CHOICE = 1;
	private static final int ITEM_VALUE = -2;

	private final List<BaseProfile> _profiles;
	private final WhoQuestion _question;

	WhoQuestionListAdapter(Context context, WhoQuestion question)
	{
		super(context, question);
		_profiles = question.profiles;
		_question = question;
	}

	@Override
	public int getCount()
	{
		// Adds one row per profile to the base count.
		return super.getCount() + _profiles.size();
	}

	@Override
	public int getViewTypeCount()
	{
		// Reserves two extra view types, one for editable rows and one for choice rows.
		return super.getViewTypeCount() + 2;
	}

	@Override
	public Object getItem(int position)
	{
		// With three profiles, positions 1 to 3 map to indices 0 to 2, and position 4 or above
		// returns null.
		if(position >= _profiles.size() + 1)
			return null;
		else if(position > 0)
			return _profiles.get(position - 1);
		return super.getItem(position);
	}

	@Override
	public int getItemViewType(int position)
	{
		if(position > 0)
		{
			BaseProfile profile = _profiles.get(position - 1);
			// Only unsaved secondary profiles are editable; the primary profile and saved
			// secondary profiles are choices.
			return (profile instanceof SecondaryProfile && ((SecondaryProfile) profile).identifier == null) ? ITEM_VALUE : ITEM_CHOICE;
		}
		return super.getItemViewType(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids follow the profile index: position 3 gives 2, and position 0 shares id 0 with
		// position 1.
		return position >= 1 ? position - 1 : 0;
	}

	@SuppressLint({"CutPasteId", "InflateParams"})
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		View view;
		int type = getItemViewType(position);
		final Object item = getItem(position);
		final LayoutInflater inflater = LayoutInflater.from(_context);

		switch(type)
		{
			case ITEM_VALUE:
				// ListView hands back a convertView only for a row of the same view type, so the
				// reused layout matches.
				if(convertView == null)
					view = inflater.inflate(R.layout.questionnaire_choice_new_profile_answer_list_item, parent, false);
				else
					view = convertView;

				BaseProfile profile = (BaseProfile) item;
				TextView text = (TextView) view.findViewById(R.id.text);
				text.setText(profile.firstName);

				break;

			case ITEM_CHOICE:
				if(convertView == null)
					view = inflater.inflate(R.layout.questionnaire_choice_answer_list_item, parent, false);
				else
					view = convertView;

				profile = (BaseProfile) item;
				CheckedTextView textView = (CheckedTextView) view.findViewById(R.id.text);
				final Button infoButton = (Button) view.findViewById(R.id.infoButton);

				if(profile instanceof SecondaryProfile)
					textView.setText(profile.firstName);
				else
					textView.setText(view.getContext().getText(R.string.me));

				infoButton.setVisibility(View.GONE);
				// This is a reference comparison: the row is checked only when it holds the very
				// object stored as the selection.
				textView.setChecked(_question.selectedProfile == profile);

				break;

			default:
				view = super.getView(position, convertView, parent);
		}

		return view;
	}
}
