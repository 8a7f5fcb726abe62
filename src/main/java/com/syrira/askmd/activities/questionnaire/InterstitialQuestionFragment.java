/*
 * Shows a fixed interstitial layout whose subtitle is read from the fragment's arguments under
 * INTERSTITIAL_SUBTITLE.
 */
package com.syrira.askmd.activities.questionnaire;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrira.askmd.R;

public class InterstitialQuestionFragment extends Fragment{

    public static final String INTERSTITIAL_SUBTITLE = "interstitial_subtitle";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance is kept across configuration changes instead of being recreated.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.questionnaire_interstitial_fragment, container, false);
        TextView subtitleView = (TextView) view.findViewById(R.id.interstitialSubtitle);

        // Arguments must be set before the view is created; a missing key makes getString return
        // null.
        String name = getArguments().getString(INTERSTITIAL_SUBTITLE);

        subtitleView.setText(name);

        return view;
    }
}
