/*
 * Shows height and weight rows for a body measurement question. Tapping height opens a
 * feet-and-inches picker, and tapping weight opens a number picker labelled in pounds. Height is
 * stored as total inches. It is split into feet and inches to seed the dialog and recombined in
 * onHeightSet. Each write is followed by applyAnswers, and the fragment registers the inherited
 * _onQuestionChanged listener on the height and weight fields.
 */
package com.syrira.askmd.activities.questionnaire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.common.HeightPickerDialog;
import com.syrira.askmd.activities.common.ValuePickerDialog;
import com.syrira.askmd.models.questionnaire.BodyMeasurementQuestion;

public class BodyMeasurementQuestionFragment
    extends QuestionListFragment
    implements HeightPickerDialog.OnHeightSetListener
{
    /**
     * Picker start values used when a field is still 0: 5 ft 0 in for height and 140 lb for
     * weight.
     */
    private static final int DEFAULT_HEIGHT_FT = 5;
    private static final int DEFAULT_HEIGHT_IN = 0;
    private static final int DEFAULT_WEIGHT = 140;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        _listAdapter = new BodyMeasurementQuestionListAdapter(getActivity(), (BodyMeasurementQuestion) _question);
        _list.setAdapter(_listAdapter);
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                // Clicks are matched by row id against the adapter's constants; other rows do
                // nothing here.
                if (id == BodyMeasurementQuestionListAdapter.ITEM_HEIGHT)
                {
                    showHeightDialog();
                }
                else if (id == BodyMeasurementQuestionListAdapter.ITEM_WEIGHT)
                {
                    showWeightDialog();
                }
            }
        });

        _question.addObservableListener(_onQuestionChanged, BodyMeasurementQuestion.FIELD_HEIGHT, BodyMeasurementQuestion.FIELD_WEIGHT);
        return view;
    }

    private void showHeightDialog()
    {
        BodyMeasurementQuestion question = (BodyMeasurementQuestion) _question;
        // The fragment is its own height listener, so the picked value comes back through
        // onHeightSet.
        HeightPickerDialog dialog = new HeightPickerDialog(getActivity(), this);
        // A height of 0 means not yet entered, so the dialog falls back to the defaults.
        if (question.height != 0)
        {
            // Integer division and remainder split total inches, so 70 gives 5 ft 10 in.
            int feet = question.height / 12;
            int inches = question.height % 12;

            dialog.setHeight(feet, inches);
        }
        else
        {
            dialog.setHeight(DEFAULT_HEIGHT_FT, DEFAULT_HEIGHT_IN);
        }
        String dialogTitle = String.format("%s %s", getString(R.string.enter), getString(R.string.height));
        dialog.setTitle(dialogTitle);
        dialog.show();
    }

    private void showWeightDialog()
    {
        BodyMeasurementQuestion question = (BodyMeasurementQuestion) _question;
        // As with height, a weight of 0 is treated as unset and the picker opens at 140.
        int defaultValue = question.weight != 0 ?
            question.weight :
            DEFAULT_WEIGHT;
        ValuePickerDialog dialog = new ValuePickerDialog(getActivity(), new ValuePickerDialog.OnValueSetListener()
        {
            @Override
            public void onValueSet(final int weight)
            {
                // Reads _question when the value is picked, not when the dialog opened.
                BodyMeasurementQuestion measurementQuestion = (BodyMeasurementQuestion) _question;
                measurementQuestion.weight = weight;
                measurementQuestion.applyAnswers();
            }
        }, question.minWeight, question.maxWeight, defaultValue, "lbs");
        String title = String.format("%s %s", getString(R.string.enter), getString(R.string.weight));
        dialog.setTitle(title);
        dialog.show();
    }

    @Override
    public void onHeightSet(final int feet, final int inches)
    {
        BodyMeasurementQuestion question = (BodyMeasurementQuestion) _question;
        // Converts back to total inches, so 5 ft 10 in becomes 5 * 12 + 10 = 70, the same form
        // showHeightDialog splits.
        question.height = feet * 12 + inches;
        question.applyAnswers();
    }
}
