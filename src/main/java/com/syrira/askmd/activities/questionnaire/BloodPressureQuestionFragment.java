/*
 * Adds systolic and diastolic rows to the shared question list for a blood pressure question, and
 * each row opens a number picker when tapped. The picker is bounded by the question's minimum and
 * maximum for that reading. It starts at the current value, or at 120 and 80 when nothing is set.
 * The chosen number is written into the question, and applyAnswers is called. The inherited
 * _onQuestionChanged listener is registered on both pressure fields.
 */
package com.syrira.askmd.activities.questionnaire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.common.ValuePickerDialog;
import com.syrira.askmd.models.questionnaire.BloodPressureQuestion;

public class BloodPressureQuestionFragment
    extends QuestionListFragment
{
    private static final int DEFAULT_SYSTOLIC = 120;
    private static final int DEFAULT_DIASTOLIC = 80;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super.onCreateView, which supplies the _list and _question used here; the
        // adapter adds the two pressure rows.
        _listAdapter = new BloodPressureQuestionListAdapter(getActivity(), (BloodPressureQuestion) _question);
        _list.setAdapter(_listAdapter);
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                // Rows are told apart by comparing the click id with the adapter's row constants;
                // any other row is ignored by this listener.
                if (id == BloodPressureQuestionListAdapter.ITEM_SYSTOLIC)
                {
                    showSystolicDialog();
                }
                else if (id == BloodPressureQuestionListAdapter.ITEM_DIASTOLIC)
                {
                    showDiastolicDialog();
                }
            }
        });

        // Listening to both fields lets a value set in either picker reach _onQuestionChanged.
        _question.addObservableListener(_onQuestionChanged, BloodPressureQuestion.FIELD_SYSTOLIC, BloodPressureQuestion.FIELD_DIASTOLIC);
        return view;
    }

    private void showSystolicDialog()
    {
        // Captured as final so the picker callback writes into the same question object the dialog
        // was opened for.
        final BloodPressureQuestion question = (BloodPressureQuestion) _question;
        ValuePickerDialog dialog = new ValuePickerDialog(getActivity(), new ValuePickerDialog.OnValueSetListener()
        {
            @Override
            public void onValueSet(final int pressure)
            {
                question.systolic = pressure;
                // Called right after each write so the new reading is applied to the question's
                // answers.
                question.applyAnswers();
            }
        }, question.minSystolic, question.maxSystolic,
            question.systolic != null ? question.systolic :
                DEFAULT_SYSTOLIC,
            question.systolicUnit);
        String dialogTitle = String.format("%s %s", getString(R.string.enter), getString(R.string.systolic));
        dialog.setTitle(dialogTitle);
        dialog.show();
    }

    private void showDiastolicDialog()
    {
        final BloodPressureQuestion question = (BloodPressureQuestion) _question;
        ValuePickerDialog dialog = new ValuePickerDialog(getActivity(), new ValuePickerDialog.OnValueSetListener()
        {
            @Override
            public void onValueSet(final int pressure)
            {
                question.diastolic = pressure;
                question.applyAnswers();
            }
        }, question.minDiastolic, question.maxDiastolic,
            question.diastolic != null ? question.diastolic :
                DEFAULT_DIASTOLIC,
            question.diastolicUnit);
        String dialogTitle = String.format("%s %s", getString(R.string.enter), getString(R.string.diastolic));
        dialog.setTitle(dialogTitle);
        dialog.show();
    }
}
