/*
 * Builds the view for a range question: a numbered title with an optional required marker, labels
 * for the minimum and maximum, a value label and a seek bar covering maximum minus minimum. The
 * starting position comes from the first answer's text when it is non-empty, otherwise from
 * question.value. If neither is set, the label shows "--" and the bar keeps its default progress.
 * A RangeProgressListener is then attached, and it writes later changes back through this
 * fragment's _question and _valueTextView.
 */
package com.syrira.askmd.activities.questionnaire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.models.questionnaire.Answer;
import com.syrira.askmd.models.questionnaire.RangeQuestion;
import com.syrira.askmd.utilities.StringHelper;

public class RangeQuestionFragment extends QuestionFragment {

    private TextView _questionTextView;
    /**
     * Package-visible so that RangeProgressListener can update it when the bar moves.
     */
    TextView _valueTextView;

    private TextView _minValueTextView;
    private TextView _maxValueTextView;

    private SeekBar _rangeSeekBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // keep the fragment instance across configuration changes
        setRetainInstance(true);

        // get typed reference to the question
        RangeQuestion question = (RangeQuestion) _question;

        // inflate the view
        View view = inflater.inflate(R.layout.questionnaire_range_question_fragment, container, false);

        // set the question text
        String title = question.number + ". " + question.title;
        // With number 3 and title "Age", the title reads "3. Age", followed by the required string
        // when the question is required.
        if (question.required)
            title += " " + getString(R.string.questionnaire_question_required);
        _questionTextView = (TextView) view.findViewById(R.id.question);
        _questionTextView.setText(title);

        // retrieve the value text-view, to set in listener
        _valueTextView = (TextView) view.findViewById(R.id.value);

        // populate the minimum and maximum values
        _minValueTextView = (TextView) view.findViewById(R.id.minValue);
        _minValueTextView.setText(String.valueOf(question.minimumValue));

        _maxValueTextView = (TextView) view.findViewById(R.id.maxValue);
        _maxValueTextView.setText(String.valueOf(question.maximumValue));

        // populate the range selector
        _rangeSeekBar = (SeekBar) view.findViewById(R.id.range);
        // The bar runs from zero, so minimum 1 and maximum 10 give progress 0 to 9, and the
        // listener adds the minimum back.
        _rangeSeekBar.setMax(question.maximumValue - question.minimumValue);
        // Requires at least one answer, because get(0) throws on an empty list.
        Answer ans = question.answers.get(0);
        if (! StringHelper.isNullOrEmpty(ans.text)) {
            _valueTextView.setText(ans.text);
            // The text must parse as an integer or Integer.valueOf throws, and text "7" with
            // minimum 1 gives progress 6.
            _rangeSeekBar.setProgress(Integer.valueOf(ans.text) - question.minimumValue);
        }
        else if (question.value == null) {
            _valueTextView.setText("--");
        }
        else {
            _valueTextView.setText(String.valueOf(question.value.intValue()));
            _rangeSeekBar.setProgress(question.value - question.minimumValue);
        }
        // Attached after the initial progress is set, so restoring the position does not fire
        // onProgressChanged and write a value back.
        _rangeSeekBar.setOnSeekBarChangeListener(new RangeProgressListener(this));

        // return inflated fragment
        return view;
    }
}
