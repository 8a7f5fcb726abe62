/*
 * For management topics, shows a recommendation count and label inside the summary's results
 * button and shrinks the label's text to fit a fixed width.
 */
package com.syrira.askmd.activities.consultation;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.syrira.askmd.R;

public class ManagementConsultationSummaryActivity extends ConsultationSummaryActivity {
    private TextView _recommendationsCount;
    private TextView _recommendationsLabel;

    private static final int REQUIRED_WIDTH = 240;

    /**
     * When the consultation has exactly one item, the count is total minus one, so 0, and it is
     * shown as 1. The label is singular only for 1.
     */
    public void setRecommendationCount(int value) {
        if (value == 0 && _consultation.getTotalItemCount() == 1) {
            value = 1;
        }

        _recommendationsCount.setText(String.valueOf(value));
        _recommendationsLabel.setText(getString((value == 1) ? R.string.consultation_recommendation : R.string.consultation_recommendations));
        this.autoScaleTextViewTextToHeight(_recommendationsLabel);
    }

    @Override
    protected void initializeViewForConsult() {
        super.initializeViewForConsult();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with _resultsButton as parent, so it is attached to the button.
        _resultsInfo = inflater.inflate(R.layout.consultation_summary_management_info, _resultsButton);
        _recommendationsCount = (TextView) _resultsInfo.findViewById(R.id.recommendationsCount);
        _recommendationsLabel = (TextView) _resultsInfo.findViewById(R.id.recommendationsLabel);

        setRecommendationCount(_consultation.getTotalItemCount() - 1);
    }

    /**
     * Shrinks the text by 1 px per pass until it is no wider than 240 dp in pixels, e.g. 480 px at
     * density 2; it never grows it back.
     */
    private void autoScaleTextViewTextToHeight(TextView tv) {
        String s = tv.getText().toString();
        float currentWidth = tv.getPaint().measureText(s);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float phoneDensity = metrics.density;
        float requiredWidth = REQUIRED_WIDTH * phoneDensity;
        while (currentWidth > requiredWidth) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() - 1);
            currentWidth = tv.getPaint().measureText(s);
        }
    }
}
