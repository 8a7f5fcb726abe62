/*
 * Extends QuestionListAdapter with two blood pressure rows at positions 1 and 2, and each row also
 * uses its position number as its view type. getItem returns the raw systolic or diastolic reading
 * for those positions. getView fills a title-and-value row from it. An unset or zero reading shows
 * only an "Enter" prompt, and a set one shows the title with the number and its unit. Every other
 * position is handled by the base adapter.
 */
package com.syrira.askmd.activities.questionnaire;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.questionnaire.BloodPressureQuestion;

public class BloodPressureQuestionListAdapter
    extends QuestionListAdapter
{
    /**
     * Each constant is both the fixed list position and the view type of its row, so positions 1
     * and 2 show these rows whatever the base adapter would place there.
     */
    public static final int ITEM_SYSTOLIC = 1;
    public static final int ITEM_DIASTOLIC = 2;

    public BloodPressureQuestionListAdapter(Context context, BloodPressureQuestion question)
    {
        super(context, question);
    }

    @Override
    public int getCount()
    {
        // Two rows are added to whatever the base adapter counts.
        return super.getCount() + 2;
    }

    @Override
    public int getViewTypeCount()
    {
        // Android requires every value returned by getItemViewType to be below this count, so the
        // count grows with the two extra types.
        return super.getViewTypeCount() + 2;
    }

    @Override
    public Object getItem(int position)
    {
        BloodPressureQuestion question = (BloodPressureQuestion) _question;
        if (position == ITEM_SYSTOLIC)
        {
            // May be null while the reading has not been entered; getView treats null the same as
            // 0.
            return question.systolic;
        }
        else if (position == ITEM_DIASTOLIC)
        {
            return question.diastolic;
        }

        return super.getItem(position);
    }

    @Override
    public int getItemViewType(int position)
    {
        if (position == ITEM_SYSTOLIC)
        {
            return ITEM_SYSTOLIC;
        }
        else if (position == ITEM_DIASTOLIC)
        {
            return ITEM_DIASTOLIC;
        }

        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        int itemType = getItemViewType(position);
        Object item = getItem(position);

        BloodPressureQuestion question = (BloodPressureQuestion) _question;
        LayoutInflater layoutInflater = LayoutInflater.from(_context);

        switch (itemType)
        {
            case ITEM_SYSTOLIC:
            {
                // A view is inflated only when there is none to recycle; the separate view type
                // means a recycled view here already has this layout.
                if (convertView == null)
                {
                    convertView = layoutInflater.inflate(R.layout.questionnaire_value_answer_list_item, parent, false);
                }

                TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
                TextView valueTextView = (TextView) convertView.findViewById(R.id.value);

                titleTextView.setText(R.string.systolic);

                // Null or 0 both mean not entered, so the title is hidden and the value field
                // shows a prompt such as "Enter Systolic".
                if (item == null || (Integer) item == 0)
                {
                    titleTextView.setVisibility(View.GONE);
                    String bloodPressureString = String
                        .format("%s %s", _context.getString(R.string.enter), _context.getString(R.string.systolic));
                    valueTextView.setText(bloodPressureString);
                }
                else
                {
                    // Visibility is set explicitly in both branches because a recycled view may
                    // still have its title hidden from an earlier unset state.
                    titleTextView.setVisibility(View.VISIBLE);
                    // For example, a systolic of 120 with a unit of "mmHg" shows "120 mmHg".
                    String bloodPressureString = question.systolic + " " + question.systolicUnit;
                    valueTextView.setText(bloodPressureString);
                }
                break;
            }

            case ITEM_DIASTOLIC:
            {
                if (convertView == null)
                {
                    convertView = layoutInflater.inflate(R.layout.questionnaire_value_answer_list_item, parent, false);
                }

                TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
                TextView valueTextView = (TextView) convertView.findViewById(R.id.value);

                titleTextView.setText(R.string.diastolic);

                if (item == null || (Integer) item == 0)
                {
                    titleTextView.setVisibility(View.GONE);
                    String bloodPressureString = String
                        .format("%s %s", _context.getString(R.string.enter), _context.getString(R.string.diastolic));
                    valueTextView.setText(bloodPressureString);
                }
                else
                {
                    titleTextView.setVisibility(View.VISIBLE);
                    String bloodPressureString = question.diastolic + " " + question.diastolicUnit;
                    valueTextView.setText(bloodPressureString);
                }
                break;
            }

            default:
            {
                // The base adapter builds and recycles views for all of its own positions.
                convertView = super.getView(position, convertView, parent);
                break;
            }
        }


        return convertView;
    }
}
