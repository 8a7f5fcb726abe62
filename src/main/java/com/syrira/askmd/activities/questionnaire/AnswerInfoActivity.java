/*
 * Shows a web page of extra information for one questionnaire answer, which is passed in the
 * launching intent, under a title taken from that answer's description. onCreate reads the answer
 * and attaches a WebViewClient. It then calls loadLink, which asks QuestionnaireManager for the
 * answer's info link when NetworkManager reports the device online and loads the returned address
 * into the WebView. onStart shows a progress indicator until the first page finishes, and the
 * finish callback sets _loaded, sends a tracking event and hides the indicator. A missing link or
 * no connection opens an error dialog whose positive button retries loadLink and whose negative
 * button closes the activity.
 */
package com.syrira.askmd.activities.questionnaire;

import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.managers.Action;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.models.questionnaire.Answer;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.TrackingHelper;

public class AnswerInfoActivity
    extends BaseActivity
{
    /**
     * Intent extra key under which the launching code must put the Answer parcelable; the title
     * and the link lookup below both dereference it.
     */
    public static final String STATE_ANSWER = "answer";
    private Answer _answer;
    private WebView _webView;
    /**
     * Set once a page finishes loading, so a later onStart, such as after returning from another
     * app, does not show the progress indicator again.
     */
    private boolean _loaded;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            _answer = extras.getParcelable(STATE_ANSWER);
        }

        setToolBar(true);
        setActionBarTitle(getApplicationContext().getString(R.string.more_info));

        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(_answer.description);

        _webView = (WebView) findViewById(R.id.webView);
        _webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(final WebView view, final String url)
            {
                _loaded = true;
                super.onPageFinished(view, url);
                // The tracking name is built from the current questionnaire's topic, so a topic
                // named "Headache" gives "Consult: Headache Symptoms Help".
                TrackingHelper.trackCustomAppState(
                    String.format("Consult: %s Symptoms Help", QuestionnaireManager.instance.questionnaire.topic.topicName));
                hideProgress();
            }
        });

        // Loading starts here, and onStart, which runs after onCreate, shows the progress
        // indicator while the request is in flight.
        loadLink();
    }

    @Override
    public void onStart()
    {
        if (!_loaded)
        {
            showProgress();
        }
        super.onStart();
    }

    private void loadLink()
    {
        if (NetworkManager.instance.isOnline())
        {
            QuestionnaireManager.instance.getInfoLinkWithLinkID(_answer.linkID, new Action<String>()
            {
                @Override
                public void callback(final String uri)
                {
                    // A null address from the manager is treated like any failed lookup and routed
                    // to the generic error dialog.
                    if (uri != null)
                    {
                        _webView.loadUrl(uri);
                    }
                    else
                    {
                        handleUnknownError();
                    }
                }
            });
        }
        else
        {
            handleNoConnectionError();
        }
    }

    private void handleError(final String message)
    {
        ErrorDialogHelper.handleError(message, this, new ErrorDialogHelper.ButtonClickListener()
        {
            @Override
            public void positiveButtonClicked(final DialogInterface dialog, final int which)
            {
                // Retry runs the whole lookup again, including the online check, so a retry while
                // still offline reopens the same dialog.
                loadLink();
            }

            @Override
            public void negativeButtonClicked(final DialogInterface dialog, final int which)
            {
                finish();
                hideProgress();
            }
        });
    }

    private void handleNoConnectionError()
    {
        handleError(getString(R.string.no_connection_message));
    }

    private void handleUnknownError()
    {
        handleError(getString(R.string.unknown_error_message));
    }
}
