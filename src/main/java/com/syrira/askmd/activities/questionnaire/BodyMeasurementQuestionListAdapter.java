/*
 * Adds height and weight rows to a questionnaire list built by QuestionListAdapter. Positions 1
 * and 2 are taken over: getItem returns the question's height or weight there, and getItemViewType
 * gives them their own view types. Every other position is passed to the base adapter. getView
 * fills a title/value row with the formatted measurement, or with a prompt when no value is set.
 */
package com.syrira.askmd.activities.questionnaire;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.questionnaire.BodyMeasurementQuestion;

public class BodyMeasurementQuestionListAdapter extends QuestionListAdapter
{
    /**
     * View type ids that getItemViewType returns for position 1 (height) and position 2 (weight);
     * getView switches on them to pick the row layout.
     */
    public static final int ITEM_HEIGHT = 1;
    public static final int ITEM_WEIGHT = 2;

    public BodyMeasurementQuestionListAdapter(Context context, BodyMeasurementQuestion question)
    {
        super(context, question);

    }

    /**
     * Returns the number of items in the list
     */
    @Override
    public int getCount()
    {
        // Reports two more rows than the base adapter, one each for height and weight.
        return super.getCount() + 2;
    }

    /**
     * Returns the number of different item types
     */
    @Override
    public int getViewTypeCount()
    {
        // Declares the two extra row types so that recycled views of one type are not handed to
        // rows of another type.
        return super.getViewTypeCount() + 2;
    }

    /**
     * Returns the item at the specified location
     */
    @Override
    public Object getItem(int position)
    {
        Object item;

        // This cast depends on the constructor having been given a BodyMeasurementQuestion.
        BodyMeasurementQuestion q = (BodyMeasurementQuestion)_question;

        // Only positions 1 and 2 are fixed to height and weight; position 0 and every position
        // from 3 on come from the base adapter.
        if (position == 1)
        {
            item = q.height;
        }
        else if (position == 2)
        {
            item = q.weight;
        }
        else
        {
            item = super.getItem(position);
        }

        return (item);
    }

    /**
     * Returns the item view type based on the position specified
     */
    @Override
    public int getItemViewType(int position)
    {
        int itemViewType;

        if (position == 1)
        {
            itemViewType = ITEM_HEIGHT;
        }
        else if (position == 2)
        {
            itemViewType = ITEM_WEIGHT;
        }
        else
        {
            itemViewType = super.getItemViewType(position);
        }

        return (itemViewType);
    }

    /**
     * Returns view for the specified position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int viewType = getItemViewType(position);
        View view;
        TextView titleTextView;
        TextView valueTextView;
        Object item = getItem(position);

        BodyMeasurementQuestion q = (BodyMeasurementQuestion)_question;

        LayoutInflater li = LayoutInflater.from(_context);
        int feet, inches;

        switch (viewType)
        {
        case ITEM_HEIGHT: {
                // A recycled convertView is reused unchanged, because it already holds the title
                // and value views found below.
                view = (convertView != null) ? convertView : li.inflate(R.layout.questionnaire_value_answer_list_item, parent, false);

            titleTextView = (TextView)view.findViewById(R.id.title);
            valueTextView = (TextView)view.findViewById(R.id.value);

                    titleTextView.setText(R.string.height);

                    // A null or zero value counts as unanswered: the title is hidden and the value
                    // line shows a prompt instead.
                    if ((item != null) && (((Integer)item).intValue() != 0)) {
                        titleTextView.setVisibility(View.VISIBLE);
                // Height is read as a count of inches and split into whole feet and leftover
                // inches, so 70 is shown as 5 ft 10 in.
                feet = q.height / 12;
                inches = q.height % 12;
                valueTextView.setText(feet+" ft "+inches+" in");
                    } else {
                        titleTextView.setVisibility(View.GONE);
                // The prompt joins the "enter your" string and the field name with a single space.
                valueTextView.setText(_context.getString(R.string.enter_your)+" "+_context.getString(R.string.height));
            }
                break;
            }

        case ITEM_WEIGHT: {
                view = (convertView != null) ? convertView : li.inflate(R.layout.questionnaire_value_answer_list_item, parent, false);

            titleTextView = (TextView)view.findViewById(R.id.title);
            valueTextView = (TextView)view.findViewById(R.id.value);

                    titleTextView.setText(R.string.weight);

                    // Uses the same null-or-zero test as height, but the weight is shown as is,
                    // with only a lbs suffix.
                    if ((item != null) && (((Integer)item).intValue() != 0)) {
                        titleTextView.setVisibility(View.VISIBLE);
                valueTextView.setText(q.weight+" lbs");
                    } else {
                        titleTextView.setVisibility(View.GONE);
                valueTextView.setText(_context.getString(R.string.enter_your)+" "+_context.getString(R.string.weight));
            }
                break;
            }

            default: {
                // All rows other than height and weight are built by the base adapter.
                view = super.getView(position, convertView, parent);
                break;
            }
        }

        return (view);
    }
}
