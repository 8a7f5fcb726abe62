/*
 * Lays out a profile question as rows beneath the header from QuestionListAdapter. With DOB
 * options the list has the header plus a date-of-birth row; otherwise it has the header, a gender
 * row and a date-of-birth row. getCount, getItem and getItemViewType all apply this same position
 * mapping, and getView dispatches on the view type, falling back to the superclass for the header.
 * Drawing a filled row also pushes the shown value to TrackingHelper.
 */
package com.syrira.askmd.activities.questionnaire;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.entities.ProfileQuestionOptions;
import com.syrira.askmd.models.questionnaire.ProfileQuestion;
import com.syrira.askmd.utilities.TrackingHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ProfileQuestionListAdapter extends QuestionListAdapter
{
	// ================================================================================================================
	// CONSTANTS
	// ================================================================================================================

	public static final int ITEM_GENDER = 1;
	/**
	 * These types sit above the base header type 0, and getViewTypeCount adds two for them: 1 + 2
	 * = 3 types, so 0, 1 and 2 all fall inside the range a ListView accepts. The fragment also
	 * compares click positions against these values.
	 */
	public static final int ITEM_DOB = 2;

	// ================================================================================================================
	// CONSTRUCTORS
	// ================================================================================================================

	public ProfileQuestionListAdapter(Context context, ProfileQuestion question)
	{
		super(context, question);
	}

	// ================================================================================================================
	// OVERRIDDEN MEMBERS
	// ================================================================================================================

	@Override
	public int getCount()
	{
		ProfileQuestion question = (ProfileQuestion)_question;

		// The base count of 1 is the header, so DOB options give 2 rows and any other options give
		// 3.
		return question.options == ProfileQuestionOptions.DOB ? super.getCount() + 1 : super.getCount() + 2;
	}

	@Override
	public int getViewTypeCount()
	{
		return super.getViewTypeCount() + 2;
	}

	@Override
	public Object getItem(int position)
	{
		ProfileQuestion question = (ProfileQuestion)_question;

		// Position 1 yields the raw value, which is null until answered; getView treats null as
		// the prompt state.
		if (question.options == ProfileQuestionOptions.DOB)
		{
			// handle DOB items
			return position == 1 ? question.dateOfBirth : super.getItem(position);
		}

		// handle full items
		return position == 1 ? question.gender : position == 2 ? question.dateOfBirth : super.getItem(position);
	}

	@Override
	public int getItemViewType(int position)
	{
		ProfileQuestion question = (ProfileQuestion)_question;

		if (question.options == ProfileQuestionOptions.DOB)
		{
			return position == 1 ? ITEM_DOB : super.getItemViewType(position);
		}
		else
		{
			// With full options position 0 gives header type 0, 1 gives ITEM_GENDER, 2 gives
			// ITEM_DOB, and any other position gets ITEM_UNKNOWN from the superclass.
			return position == 1 ? ITEM_GENDER : position == 2 ? ITEM_DOB : super.getItemViewType(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// initialize
		final int type = getItemViewType(position);
        // The item is used only for the null check; the shown value is read from the question
        // again.
        final Object item = getItem(position);
		final ProfileQuestion question = (ProfileQuestion)_question;
		final LayoutInflater inflater = LayoutInflater.from(_context);

		TextView titleView;
		TextView valueView;

		// initialize default view
		View view = convertView;

		// populate view
		switch (type)
		{
			case ITEM_GENDER:
				// initialize row view
				if (view == null)
				{
					// Both value rows inflate the same layout, and a recycled convertView is
					// reused as is because the list only hands back views of the same type.
					view = inflater.inflate(R.layout.questionnaire_value_answer_list_item, parent, false);
				}

				// initialize components
				titleView = (TextView)view.findViewById(R.id.title);
				valueView = (TextView)view.findViewById(R.id.value);

				titleView.setText(R.string.gender);

				// An unanswered field hides the title and shows a prompt made of enter_your plus
				// the field name.
				if (item == null)
				{
					titleView.setVisibility(View.GONE);
                    String answer = _context.getString(R.string.enter_your) + " " + _context.getString(R.string.gender);

                    valueView.setText(answer);
				}
				else
				{
					titleView.setVisibility(View.VISIBLE);

					// Each recognised gender sets the label and also records a one-letter tracking
					// value under md.gender, so tracking is refreshed each time the row is drawn.
					switch (question.gender)
					{
						case FEMALE:
							valueView.setText(R.string.gender_female);
							TrackingHelper.setPersistentContextDataForValue("f", "md.gender");
							break;
						case MALE:
							valueView.setText(R.string.gender_male);
							TrackingHelper.setPersistentContextDataForValue("m", "md.gender");
							break;
					}

				}
				break;
			case ITEM_DOB:
				// initialize row view
				if (view == null)
				{
					view = inflater.inflate(R.layout.questionnaire_value_answer_list_item, parent, false);
				}

				// initialize components
				titleView = (TextView)view.findViewById(R.id.title);
				valueView = (TextView)view.findViewById(R.id.value);

				titleView.setText(R.string.DOB);

				if (item == null)
				{
					titleView.setVisibility(View.GONE);
                    String answer = _context.getString(R.string.enter_your) + " " + _context.getString(R.string.DOB);

                    valueView.setText(answer);
				}
				else
				{
					titleView.setVisibility(View.VISIBLE);

					// set up date formatter
					SimpleDateFormat df = new SimpleDateFormat("MM / d / yyyy", Locale.US);

					valueView.setText(df.format(question.dateOfBirth));
                    TrackingHelper.setPersistentContextDataForValue(TrackingHelper.convertDOBToRange(question.dateOfBirth), "md.dob");
				}

				break;
			default:
				// Passes the original convertView on, so QuestionListAdapter draws the header.
				view = super.getView(position, convertView, parent);
				break;
		}

		// return view
		return view;
	}
}
