/*
 * Lists a choice question's answers as rows. Row 0 is left to the base QuestionListAdapter, rows 1
 * to answers.size() each show one Answer, and any row past those shows a "none" entry, which is
 * counted only when the question is not required. getItemViewType picks the row kind from the
 * position and the answer's value type, and getView inflates or reuses the matching layout and
 * binds it. Choice rows that have info open AnswerInfoActivity with the answer in a bundle.
 */
package com.syrira.askmd.activities.questionnaire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.entities.AnswerValueType;
import com.syrira.askmd.models.questionnaire.Answer;
import com.syrira.askmd.models.questionnaire.ChoiceQuestion;

@SuppressLint({ "CutPasteId", "InflateParams" })
public class ChoiceQuestionListAdapter extends QuestionListAdapter
{
	//
	// CONSTANTS
	//

	public static final int ITEM_NONE = -1;
	public static final int ITEM_VALUE = 2;
	public static final int ITEM_CHOICE = 1;
	
	
	//
	// CONSTRUCTORS
	//

	/**
	 * Initializes a new instance of a ChoiceQuestionListAdapter.
	 * @param context An Android Context
	 * @param question A Choice Question
	 */
	public ChoiceQuestionListAdapter(Context context, ChoiceQuestion question)
	{
		super(context, question);
	}


	//
	// ACCESSORS
	//
	

	@Override
	public int getCount()
	{
		// A required question gets no none row; otherwise one row follows the answers, e.g. three
		// answers give super.getCount() + 4.
		if (_question.required)
			return super.getCount() + _question.answers.size();
		else
			return super.getCount() + _question.answers.size() + 1;
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Makes room for the choice, value and none row kinds alongside the base class's kinds.
		return super.getViewTypeCount() + 3;
	}
	
	@Override
	public Object getItem(int position)
	{
		// Position p from 1 to answers.size() maps to answers[p - 1]; with three answers, position
		// 2 gives the second answer and position 4, the none row, gives null.
		if (position >= _question.answers.size() + 1)
			return null;
		else if (position > 0)
			return _question.answers.get(position - 1);
		else
			return super.getItem(position);
	}
	
	@Override
	public int getItemViewType(int position)
	{
		if (position >= _question.answers.size() + 1)
			return ITEM_NONE;
		else if (position > 0)
		{
			Answer answer = _question.answers.get(position - 1);
			// Answers of value type STRING carry an entered value, so they use the value row;
			// every other value type is a plain choice.
			if (answer.answerValType == AnswerValueType.STRING)
				return ITEM_VALUE;
			else
				return ITEM_CHOICE;
		}
		else
			return super.getItemViewType(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// Answer rows get their zero-based answer index as id, e.g. position 3 gives 2.
		return (position >= 1) ? position - 1 : 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// apply view type
		final View baseView;
		int type = this.getItemViewType(position);
		Object item = this.getItem(position);
		
		// create base view
		LayoutInflater inflater = LayoutInflater.from(this._context);
		// A convertView passed in was built for the same view type, so each case only rebinds text
		// and button on it.
		switch (type)
		{
			case ITEM_CHOICE:
			{
				// create view (on demand)
				baseView  = (convertView != null) ? convertView : inflater.inflate(R.layout.questionnaire_choice_answer_list_item, null);
				final CheckedTextView text = (CheckedTextView)baseView.findViewById(R.id.text);
				Button infoButton = (Button)baseView.findViewById(R.id.infoButton);

				// setup view
				final Answer answer = (Answer)item;
				text.setText(answer.description);
				
				// apply info setting
				if (answer.hasInfo == true)
				{
					infoButton.setVisibility(View.VISIBLE);
					// The listener is set again on every bind, so a reused row opens the info
					// screen for the answer it now shows.
					infoButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							// create intent for Information screen
							Intent dialog = new Intent(_context, AnswerInfoActivity.class);
							
							// create bundle with the answer
							Bundle bundle = new Bundle();
							// putParcelable requires Answer to be Parcelable, and the info screen
							// must read it back under this same key.
							bundle.putParcelable("answer", answer);
							dialog.putExtras(bundle);
							_context.startActivity(dialog);
						}
					});
				}
				else
				{
					// Hidden explicitly because a reused row may still show the button from an
					// answer that had info.
					infoButton.setVisibility(View.GONE);
				}
				
				break;
			}
			case ITEM_VALUE:
			{
				// create view (on demand)
				baseView  = (convertView != null) ? convertView : inflater.inflate(R.layout.questionnaire_choice_string_answer_list_item, null);
				final CheckedTextView text = (CheckedTextView)baseView.findViewById(R.id.text);
				final TextView valueText = (TextView)baseView.findViewById(R.id.value);
				
				// setup view
				Answer answer = (Answer)item;
				text.setText(answer.description);
				valueText.setText(answer.text);
				
				break;
			}
			case ITEM_NONE:
			{
				// create view (on demand)
				baseView  = (convertView != null) ? convertView : inflater.inflate(R.layout.questionnaire_choice_answer_list_item, null);
				CheckedTextView text = (CheckedTextView)baseView.findViewById(R.id.text);
				// The none row reuses the choice layout with a fixed label and never has info to
				// show.
				text.setText(R.string.questionnaire_question_choice_none);
				Button infoButton = (Button)baseView.findViewById(R.id.infoButton);
				infoButton.setVisibility(View.GONE);
				break;
			}
			// Position 0 falls through to the base class's view.
			default:
			{
				// create view (on demand)
				baseView = super.getView(position, convertView, parent);
				break;
			}
		}

		return baseView;
	}
}
