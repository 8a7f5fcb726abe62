package com.syrira.askmd.activities.questionnaire;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.questionnaire.Answer;
import com.syrira.askmd.models.questionnaire.ValueQuestion;
import com.syrira.askmd.utilities.StringHelper;

/**
 * Row 0 comes from the base adapter, and each later row maps to one answer.
 */
public class ValueQuestionListAdapter extends QuestionListAdapter {

    public static final int ITEM_VALUE = 1;


    public ValueQuestionListAdapter(Context context, ValueQuestion question) {

        super(context, question);
    }


    @Override
    public int getCount() {

        // One row per answer on top of the base rows. getItem and getItemViewType treat only
        // position 0 as a base row, so with 3 answers positions 1 to 3 map to answers 0 to 2.
        return super.getCount() + _question.answers.size();
    }

    
    @Override
    public int getViewTypeCount() {

        // Adds one view type for value rows. Android requires getItemViewType to return values
        // from 0 to getViewTypeCount() - 1, so ITEM_VALUE has to fit in that range and must not
        // match a base type.
        return super.getViewTypeCount() + 1;
    }


    @Override
    public Object getItem(int position) {

        ValueQuestion question = (ValueQuestion) _question;
        // Position p above 0 maps to answers.get(p - 1).
        return (position > 0) ? question.answers.get(position - 1) : super.getItem(position);
    
    }


    @Override
    public int getItemViewType(int position) {

        return (position > 0) ? ITEM_VALUE : super.getItemViewType(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // get the item specific view-type and data
        int viewType = getItemViewType(position);
        Object item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(_context);

        // generate the view, or populate the existing view for the data type
        switch (viewType) {

            case ITEM_VALUE:

                // inflate the view
                if (convertView == null)
                    convertView = inflater.inflate(
                            R.layout.questionnaire_value_answer_list_item,
                            parent,
                            false);

                // cast the typed references
                TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
                TextView valueTextView = (TextView) convertView.findViewById(R.id.value);
                Answer answer = (Answer) item;

                // set the data into the fields
                titleTextView.setText(answer.description);

                // With no text the title is hidden and the value field shows a hint instead.
                if (StringHelper.isNullOrEmpty(answer.text)) {
                    // Hide the title if there is no value and set hint text in the value field
                    titleTextView.setVisibility(View.GONE);
                    String value = _context.getString(R.string.enter_your) + " " + answer.description;
                    valueTextView.setText(value);
                }
                else {
                    // show title field in case it is hidden and set the value field
                    titleTextView.setVisibility(View.VISIBLE);
                    String value = answer.text;
                    // The unit is appended only when it is not null: text "72" with unit "kg"
                    // gives "72 kg".
                    if (answer.unit != null) {
                        value = value + " " + answer.unit;
                    }
                    valueTextView.setText(value);
                }
                break;

            default:

                // get view from base class
                convertView = super.getView(position, convertView, parent);
                break;
        }

        // return the view
        return convertView;
    }
}
