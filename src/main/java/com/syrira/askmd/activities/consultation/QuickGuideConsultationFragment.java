/*
 * Displays, inside a consultation details screen, the quick-guide info card of the consultation
 * currently held by ConsultationManager. onCreate takes the card from that shared consultation, so
 * the consultation must be set before the fragment is created. onCreateView renders the card's
 * HTML and sets the host's action bar title and subtitle.
 */
package com.syrira.askmd.activities.consultation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syrira.askmd.R;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.questionnaire.InfoCard;

public class QuickGuideConsultationFragment extends Fragment {
	//region Fields
	private InfoCard infoCard;
    //endregion

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // be sure to call the super class.
        super.onCreate(savedInstanceState);

        Consultation consult = ConsultationManager.consultManagerInstance.consultation;

        infoCard = consult.infoCard;
    }
    //endregion

    //region Protected Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View quickGuideDetailsView = inflater.inflate(R.layout.consultation_results_quickguide_fragment, container, false);

        // Transparent background and a software layer, as on the standalone quick-guide screen;
        // the card's HTML is then loaded as UTF-8 data.
        WebView infoCardWebView = (WebView) quickGuideDetailsView.findViewById(R.id.infocardContentWebview);
        infoCardWebView.setBackgroundColor(0x00000000);
        infoCardWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        infoCardWebView.loadData(infoCard.content, "text/html; charset=utf-8", "UTF-8");


        // The host must be a ConsultationDetailsActivity; the null check skips the title update
        // when the fragment is not attached.
        ConsultationDetailsActivity consultationDetailsActivity = (ConsultationDetailsActivity) getActivity();
        if (consultationDetailsActivity != null) {
            consultationDetailsActivity.setActionBarTitle(getString(R.string.consultation_quickguide));
            consultationDetailsActivity.setActionBarSubtitle(infoCard.title);
        }

        return quickGuideDetailsView;
    }
    //endregion
}
