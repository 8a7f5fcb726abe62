/*
 * Shows a quick-guide info card and lets the user start a consultation from it. onCreate reads the
 * InfoCard passed under the "InfoCard" extra, renders the card's HTML content in a WebView and
 * puts its title in the action bar subtitle. Tapping the start button asks ConsultationManager for
 * a session on the card's screener and info card. It then stamps the returned topic with the
 * card's details and hands the result to QuestionnaireActivity under "TopicResult".
 */
package com.syrira.askmd.activities.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.questionnaire.QuestionnaireActivity;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.managers.Action;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.models.questionnaire.InfoCard;
import com.syrira.askmd.services.pkc.SetTopicResult;

import java.io.Serializable;

public class QuickGuideActivity extends BaseActivity {
    //region Fields
    private InfoCard _infoCard;
    //endregion

    //region Events

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up from the toolbar returns to this activity's declared parent in the same task; any
        // other item goes to the base class.
        switch (item.getItemId()) {
            case android.R.id.home: {
                NavUtils.navigateUpFromSameTask(this);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //endregion

    //region Lifecycle

    @Override
    protected void onResume() {
        // be sure to call the super class.
        super.onResume();
    }

    @Override
    protected void onPause() {
        // be sure to call the super class.
        super.onPause();
    }
    //endregion

    //region Protected Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // be sure to call the super class.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quickguide_activity);

        setToolBar(true);
        // The launching intent must carry extras holding a serializable InfoCard under this key,
        // because getExtras is dereferenced directly.
        Serializable obj = getIntent().getExtras().getSerializable("InfoCard");
        _infoCard = (InfoCard) obj;
        WebView infoCardWebView = (WebView) findViewById(R.id.infocardContentWebview);
        // Zero ARGB is fully transparent, so the layout behind shows through the web content; the
        // view is also drawn with a software layer.
        infoCardWebView.setBackgroundColor(0x00000000);
        infoCardWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The card's content is loaded as UTF-8 HTML data, not fetched as a URL.
        infoCardWebView.loadData(_infoCard.content, "text/html; charset=utf-8", "UTF-8");
        setActionBarTitle(getString(R.string.consultation_quickguide));
        setActionBarSubtitle(_infoCard.title);

        View startConsultationButton = findViewById(R.id.startConsultationButton);
        startConsultationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress indicator stays up until the session callback has launched the
                // questionnaire.
                QuickGuideActivity.this.showProgress();
                // The card's screener and info card IDs go with the source tag "InfoCard" and
                // false; the callback receives the SetTopicResult.
                ConsultationManager.consultManagerInstance.getSessionForTopicID(_infoCard.screenerID, _infoCard.infoCardID, "InfoCard", false, new Action<SetTopicResult>() {
                    @Override
                    public void callback(SetTopicResult result) {
                        // redirect to questionnaire activity to start consultation
                        Intent questionnaireIntent = new Intent(
                                QuickGuideActivity.this, QuestionnaireActivity.class);
                        Bundle bundle = new Bundle();

                        // Overwrite these topic fields so the questionnaire sees an info-card
                        // topic named after this card, whatever the fields held before.
                        result.topic.infocardID = _infoCard.infoCardID;
                        result.topic.type = TopicType.INFO_CARD;
                        result.topic.topicName = _infoCard.title;
                        result.topic.topicCategory = "InfoCard";

                        //prepare topic parcelable to send to the questionnaire activity
                        bundle.putParcelable("TopicResult", result);
                        questionnaireIntent.putExtras(bundle);

                        //start questionnaire activity with new questionnaire
                        QuickGuideActivity.this.startActivity(questionnaireIntent);
                        QuickGuideActivity.this.hideProgress();
                    }
                });
            }
        });
    }
    //endregion
}
