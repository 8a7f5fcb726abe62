/*
 * Adds a quick-guide info layout to the parent summary setup; because a root is given, inflate
 * attaches it to _resultsButton and returns that root as _resultsInfo.
 */
package com.syrira.askmd.activities.consultation;

import android.view.LayoutInflater;

import com.syrira.askmd.R;

public class QuickGuideConsultationSummaryActivity extends ConsultationSummaryActivity {
    //region Protected Methods
    @Override
    protected void initializeViewForConsult() {
        super.initializeViewForConsult();
        LayoutInflater inflater = LayoutInflater.from(this);
        _resultsInfo = inflater.inflate(R.layout.consultation_summary_quickguide_info, _resultsButton);
    }
    //endregion
}
