/*
 * Base list adapter for a question, whose position 0 is a non-clickable header showing the
 * question title. Subclasses add rows after it by overriding getCount, getItem, getItemViewType
 * and getViewTypeCount, and they call back into these methods for the header. The header text is
 * the title, prefixed with the question number when that is positive, and followed by the required
 * marker when the question is required and asks for it.
 */
package com.syrira.askmd.activities.questionnaire;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.questionnaire.Question;

public abstract class QuestionListAdapter extends BaseAdapter
{
	// ================================================================================================================
	// CONSTANTS
	// ================================================================================================================

	private final static int ITEM_UNKNOWN = -1;
	/**
	 * The header is type 0 and subclass row types start at 1; ITEM_UNKNOWN is returned for every
	 * position but 0.
	 */
	private final static int ITEM_HEADER = 0;

	// ================================================================================================================
	// FIELDS
	// ================================================================================================================

	protected Context _context;
	protected Question _question;

	// ================================================================================================================
	// CONSTRUCTORS
	// ================================================================================================================

	public QuestionListAdapter(Context context, Question question)
	{
		_context = context;
		_question = question;
	}

	// ================================================================================================================
	// OVERRIDDEN MEMBERS
	// ================================================================================================================

	@Override
	public int getCount()
	{
		return 1;
	}

	@Override
	public Object getItem(int position)
	{
		return position == 0 ? _question : null;
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the view type, so rows of one type share an id; in the profile adapter the
		// header has id 0 and the date row id 2.
		return getItemViewType(position);
	}

	@Override
	public int getItemViewType(int position)
	{
		return position == 0 ? ITEM_HEADER : ITEM_UNKNOWN;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Disabling position 0 keeps the header from being clicked; every other row is enabled.
		return position != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// initialize
		int type = getItemViewType(position);
		LayoutInflater inflater = LayoutInflater.from(_context);

		// initialize default view
		View view = convertView;

		// populate view
		switch (type)
		{
			// Only the header is drawn here; for any other type convertView is returned unchanged,
			// which may be null.
			case ITEM_HEADER:
				// initialize row view
				if (view == null)
				{
					view = inflater.inflate(R.layout.questionnaire_question_header_list_item, parent, false);
				}

                // For number 3 and title Age the header reads "3. Age"; a number of 0 or less
                // shows the title alone.
                String text = _question.number > 0 ? _question.number + ". " + _question.title : _question.title;

                if (_question.required && _question.addRequiredToTitle) {
                    text += " " + _context.getString(R.string.questionnaire_question_required);
                }

				((TextView)view.findViewById(R.id.text)).setText(text);
				break;
		}

		// return view
		return view;
	}
}
