/*
 * Extends the consultation summary with symptom counts: total possible causes, common causes and
 * less common causes, each with a singular or plural label. After the parent sets up the view, it
 * inflates the symptoms info layout into the results button, looks up the six text views and fills
 * them from the consultation. Layout listeners shrink the two category labels' text together
 * whenever either one wraps past its line limit.
 */
package com.syrira.askmd.activities.consultation;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrira.askmd.R;

public class SymptomsConsultationSummaryActivity extends ConsultationSummaryActivity {

    /**
     * Starting sizes for the label shrinking. Each listener lowers its own counter by one for each
     * over-tall layout and applies that size to both labels.
     */
    private int _lessCommonCausesLabelTextSize = 16;
    private int _commonCausesLabelTextSize = 16;

    @Override
    protected void initializeViewForConsult() {
        super.initializeViewForConsult();

        LayoutInflater inflater = LayoutInflater.from(this);

        // With a non-null root, inflate attaches the layout to _resultsButton and returns that
        // root, so the lookups below search inside it.
        _resultsInfo = inflater.inflate(R.layout.consultation_summary_symptoms_info,
                _resultsButton);

        _possibleCausesCount = (TextView) _resultsInfo.findViewById(R.id.possibleCausesCount);
        _possibleCausesLabel = (TextView) _resultsInfo.findViewById(R.id.possibleCausesLabel);

        _commonCausesCount = (TextView) _resultsInfo.findViewById(R.id.commonCausesCount);
        _commonCausesLabel = (TextView) _resultsInfo.findViewById(R.id.commonCausesLabel);

        _lessCommonCausesCount = (TextView) _resultsInfo.findViewById(R.id.lessCommonCausesCount);
        _lessCommonCausesLabel = (TextView) _resultsInfo.findViewById(R.id.lessCommonCausesLabel);

        _commonCausesLabel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int lineHeight = _commonCausesLabel.getLineHeight();
                int height = _commonCausesLabel.getHeight();

                // setTextSize triggers another layout, so this repeats one step at a time until
                // the label fits in two lines. For example, a three-line label at size 16 drops to
                // 15, then to 14 if it is still too tall.
                if (height > 2 * lineHeight) {
                    _commonCausesLabelTextSize--;
                    _commonCausesLabel.setTextSize(_commonCausesLabelTextSize);
                    _lessCommonCausesLabel.setTextSize(_commonCausesLabelTextSize);
                }
            }
        });

        _lessCommonCausesLabel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int lineHeight = _lessCommonCausesLabel.getLineHeight();
                int height = _lessCommonCausesLabel.getHeight();

                // The less common label may take three lines before it shrinks. Each listener
                // keeps its own counter, so the sizes the two listeners apply can differ.
                if (height > 3 * lineHeight) {
                    _lessCommonCausesLabelTextSize--;
                    _commonCausesLabel.setTextSize(_lessCommonCausesLabelTextSize);
                    _lessCommonCausesLabel.setTextSize(_lessCommonCausesLabelTextSize);
                }
            }
        });

        // These run after the listeners are registered, so the first layout with these texts
        // already checks the wrap.
        setPossibleCausesCount(_consultation.getTotalItemCount());
        setCommonCausesCount(_consultation.getCategoryItemCount("Common Causes"));
        setLessCommonCausesCount(_consultation.getCategoryItemCount("Less Common Causes"));

    }

    private void setPossibleCausesCount(int count) {
        _possibleCausesCount.setText(String.valueOf(count));

        // Only a count of exactly one uses the singular string; zero and larger counts use the
        // plural.
        if (count == 1) {
            _possibleCausesLabel.setText(R.string.consultation_possiblecause);

        } else {
            _possibleCausesLabel.setText(R.string.consultation_possiblecauses);
        }
    }

    private void setCommonCausesCount(int count) {
        _commonCausesCount.setText(String.valueOf(count));

        if (count == 1) {
            _commonCausesLabel.setText(R.string.consultation_commoncause_line);

        } else {
            _commonCausesLabel.setText(R.string.consultation_commoncauses_line);
        }
    }

    private void setLessCommonCausesCount(int count) {
        _lessCommonCausesCount.setText(String.valueOf(count));

        if (count == 1) {
            _lessCommonCausesLabel.setText(R.string.consultation_lesscommoncause_line);

        } else {
            _lessCommonCausesLabel.setText(R.string.consultation_lesscommoncauses_line);
        }
    }

    /**
     * Bound in initializeViewForConsult and null until it runs.
     */
    private TextView _possibleCausesCount;
    private TextView _possibleCausesLabel;
    private TextView _commonCausesCount;
    private TextView _commonCausesLabel;
    private TextView _lessCommonCausesCount;
    private TextView _lessCommonCausesLabel;

}
