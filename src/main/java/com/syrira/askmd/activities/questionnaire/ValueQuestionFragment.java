package com.syrira.askmd.activities.questionnaire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.common.ValuePickerDialog;
import com.syrira.askmd.models.questionnaire.Answer;
import com.syrira.askmd.models.questionnaire.ValueQuestion;

/**
 * Renders a value question where the user enters a value for each answer.
 *
 */
public class ValueQuestionFragment extends QuestionListFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initialize the base class
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // create class adapter
        _listAdapter = new ValueQuestionListAdapter(getActivity(), (ValueQuestion) _question);
        _list.setAdapter(_listAdapter);
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // show a dialog when the user selects a value, so that they can enter a value
                if (id == ValueQuestionListAdapter.ITEM_VALUE)
                    showValueDialog((Answer) _list.getItemAtPosition(position));
            }
        });

        // add listener for question updates
        for(final Answer answer : _question.answers) {

            // subscribe to changes in the observable property
            answer.addObservableListener(_onQuestionChanged, Answer.FIELD_TEXT);
        }

        // return the view to render the fragment
        return view;
    }


    private void showValueDialog(final Answer answer) {

        // get the value to set dialog focus
       Integer value = (answer.text != null) && (! answer.text.isEmpty())
                ? Integer.parseInt(answer.text)
                : 0;

        // show the dialog for setting a range value
        int min = Integer.parseInt(answer.minValue);
        int max = Integer.parseInt(answer.maxValue);

        // A new listener for each dialog binds the result to this answer.
        ValuePickerDialog dialog = new ValuePickerDialog(
                getActivity(),
                new ValueDialogListener(this, answer),
                min,
                max,
                value,
                answer.unit);

        String title = getString(R.string.enter) + " " + answer.description;
        dialog.setTitle(title);
        dialog.show();
    }
}
