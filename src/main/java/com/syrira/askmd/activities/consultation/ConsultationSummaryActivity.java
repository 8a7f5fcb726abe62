/*
 * Shows a summary of the consultation held in ConsultationManager.consultManagerInstance and
 * routes the user to its detail tabs or back into the questionnaire. When the launching intent has
 * a true "Fetch" extra, onCreate chains server calls: consultation documents first, then the
 * consult assets, and for a video asset the app configuration and the Brightcove metadata. The
 * view is built as soon as the assets call answers, so the video lookups can finish after it.
 * Every button fetches specialties, plus an info card when needed, before
 * ConsultationDetailsActivity is opened on a chosen tab. The activity changes the manager's
 * consultation object in place rather than keeping a copy.
 */
package com.syrira.askmd.activities.consultation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.consultation.ConsultationDetailsActivity.ConsultDetailsTab;
import com.syrira.askmd.activities.questionnaire.QuestionnaireActivity;
import com.syrira.askmd.entities.QuestionnaireState;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.managers.Action;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.models.AskMDConfiguration;
import com.syrira.askmd.models.consultation.Asset;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.questionnaire.InfoCard;
import com.syrira.askmd.models.questionnaire.Questionnaire;
import com.syrira.askmd.models.questionnaire.Topic;
import com.syrira.askmd.services.brightcove.BrightcoveClient;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Implements LocationListener so it can unregister itself from the location manager; nothing here
 * requests location updates, and the listener methods only remove this activity or do nothing.
 */
public class ConsultationSummaryActivity extends BaseActivity implements LocationListener {

    /**
     * Static, so it is shared by every instance of this activity; onResume fills it when null and
     * onPause clears it.
     */
    private static LocationManager _locationManager;
    /**
     * Read only when picking the toolbar subtitle; when it or its coupleInfo is null, the
     * summary's topic name is used instead.
     */
    private Topic _topic;
    /**
     * Set in initializeViewForConsult to the manager's own consultation object, so the click
     * handlers, getSpecialties and updateAnswers all need that method to have run first.
     */
    protected Consultation _consultation;
    protected ViewGroup _resultsButton;
    protected View _resultsInfo;
    private TextView _updatedMessage;
    /**
     * Set by navigateToTab before leaving for the details screen, so that onResume dismisses the
     * spinner started by getSpecialties when the user comes back.
     */
    private boolean _hideProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.consultation_summary_activity);

        setToolBar(true);

        setActionBarTitle(getString(R.string.consultation_summary_title));

        // Retrieve consultation from activity input

        Bundle bundle = getIntent().getExtras();
        // A missing bundle or a false or absent "Fetch" extra skips all network work and builds
        // the view from whatever consultation the manager already holds.
        if (bundle != null && bundle.getBoolean("Fetch")) {
            showProgress();
            // With no consultation in the manager only the spinner is hidden;
            // initializeViewForConsult is not called, so none of the buttons get listeners.
            if (ConsultationManager.consultManagerInstance.consultation != null) {
                ProfileManager.getInstance().getConsultationDocuments(
                        ConsultationManager.consultManagerInstance.consultation, false,
                        new ServiceClientCompletion<ResponseResult>() {
                            @Override
                            public void onCompletion(ServiceResultStatus resultStatus, int httpStatusCode, ResponseResult resultValue) {
                                if (resultStatus == ServiceResultStatus.SUCCESS) {
                                    String accountId = ProfileManager.getInstance().getAccountId();
                                    SyriraClient.getSharedInstance().getConsultAssets(accountId,
                                            ConsultationManager.consultManagerInstance.consultation.
                                                    consultSummary.userDocID,
                                            new ServiceClientCompletion<ResponseResult>() {

                                                @Override
                                                public void onCompletion(ServiceResultStatus resultStatus, int httpStatusCode,
                                                                         ResponseResult resultValue) {

                                                    // A failed or empty assets response clears any asset
                                                    // left on the shared consultation, then builds the
                                                    // view anyway.
                                                    if (resultStatus != ServiceResultStatus.SUCCESS ||
                                                            resultValue == null) {
                                                        ConsultationManager.consultManagerInstance.consultation.asset = null;
                                                        hideProgress();
                                                        initializeViewForConsult();
                                                        return;
                                                    }

                                                    // Only the first asset is used; a missing or empty
                                                    // list leaves consultation.asset exactly as it was
                                                    // before this call.
                                                    ArrayList<Asset> assets = (ArrayList<Asset>) resultValue.parameters.get("ASSETS");
                                                    if (assets != null) {
                                                        if (assets.size() > 0) {
                                                            final Asset asset = assets.get(0);
                                                            ConsultationManager.consultManagerInstance.consultation.asset = asset;
                                                            // For a video the playable URL and thumbnail are
                                                            // resolved by two more asynchronous calls, but the
                                                            // view is built at the end of this callback without
                                                            // waiting for them.
                                                            if (asset.type == Asset.AssetType.Video) {
                                                                SyriraClient.getSharedInstance().getAskMDConfiguration(new ServiceClientCompletion<ResponseResult>() {
                                                                    @Override
                                                                    public void onCompletion(ServiceResultStatus resultStatus, int httpStatusCode, ResponseResult resultValue) {
                                                                        // If the configuration call fails, nothing further
                                                                        // happens and the asset keeps only the fields it
                                                                        // came with from the assets response.
                                                                        if (resultStatus == ServiceResultStatus.SUCCESS) {
                                                                            BrightcoveClient.getSharedInstance().getVideoMetadata(asset.brightcoveID, (AskMDConfiguration) resultValue.parameters.get("config"), new ServiceClientCompletion<ResponseResult>() {
                                                                                @Override
                                                                                public void onCompletion(ServiceResultStatus resultStatus, int httpStatusCode, ResponseResult resultValue) {
                                                                                    // On success the URL and thumbnail are copied onto
                                                                                    // the asset and the asset is cached under the
                                                                                    // summary's userDocID, so a later failed metadata
                                                                                    // call for the same document can fall back to it.
                                                                                    if (resultStatus == ServiceResultStatus.SUCCESS && !resultValue.parameters.isEmpty()) {
                                                                                        asset.url = (String) resultValue.parameters.get("videoUrl");
                                                                                        asset.generalBitmapUrl = resultValue.parameters.get("thumbnailURL").toString();
                                                                                        ConsultationManager.assetCache.put(ConsultationManager.consultManagerInstance.consultation.consultSummary.userDocID,asset);
                                                                                    }
                                                                                    else {

                                                                                        // try to retrieve the video path and thumbnail for the asset from cache

                                                                                        if (ConsultationManager.assetCache.get(ConsultationManager.consultManagerInstance.consultation.consultSummary.userDocID) != null) {
                                                                                            // Falls back to the cached asset's local video path
                                                                                            // and thumbnail; asset.url is left as it was,
                                                                                            // because only those two fields are copied.
                                                                                            Asset cachedAsset = ConsultationManager.assetCache.get(ConsultationManager.consultManagerInstance.consultation.consultSummary.userDocID);
                                                                                            asset.localVideoPath = cachedAsset.localVideoPath;
                                                                                            asset.generalBitmapUrl = cachedAsset.generalBitmapUrl;
                                                                                        }
                                                                                        else {
                                                                                            // show error dialog
                                                                                            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ConsultationSummaryActivity.this);
                                                                                            // Neither the metadata call nor the cache gave a
                                                                                            // video, so a dialog with one dismissing button is
                                                                                            // shown while the summary stays open.
                                                                                            alert.setMessage(ConsultationSummaryActivity.this.getString(R.string.cannot_retrieve_video));
                                                                                            alert.setNegativeButton(ConsultationSummaryActivity.this.getString(R.string.ok), null);
                                                                                            alert.show();
                                                                                        }
                                                                                    }
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }

                                                    // Reached after every successful, non-null assets
                                                    // response, including an empty list or a non-video
                                                    // asset.
                                                    hideProgress();
                                                    initializeViewForConsult();
                                                }
                                            });

                                } else {
                                    // A failed documents call never builds the view; the dialog's
                                    // button takes the user up to the parent activity.
                                    showErrorDialog(getResources().getString(R.string.unknown_error_message));
                                }
                            }
                        }
                );
            } else {
                hideProgress();
            }
        } else {
            hideProgress();
            initializeViewForConsult();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.consultation_summary_updateanswers, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean value;
        switch (item.getItemId())
        {
            // The toolbar's up button quits the running questionnaire before going up, while the
            // hardware back button only goes up.
            case android.R.id.home:
                QuestionnaireManager.instance.quitQuestionnaire();
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.action_update_answers:
            {
                // Taps are ignored while a spinner is showing, so repeated taps cannot start
                // overlapping answer reloads.
                if (!super.isShowingProgress()) {
                    updateAnswers();
                }
                return true;
            }
            default:
                // Any other menu item is handled by BaseActivity.
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set only after navigateToTab has launched the details screen, so a first resume after
        // onCreate leaves the spinner alone.
        if (_hideProgress) {
            hideProgress();
        }

        // Fetched again on each resume because onPause sets the shared field back to null.
        if (_locationManager == null)
        {
            _locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stop location tracking
        try
        {
            // Unregisters this listener; a SecurityException from the location service is
            // swallowed so pausing never fails.
            _locationManager.removeUpdates(this);
        }
        catch (SecurityException e)
        {
            // Location is already stopped.
        }
        // Nulling the static field means the next onResume of any instance fetches the system
        // service again.
        _locationManager = null;
    }
    @Override
    public void onBackPressed() {
        // Back goes to the declared parent activity instead of popping to whatever screen was
        // below in the task.
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stop location tracking
        try
        {
            // The first location fix stops further updates, so at most one position is delivered
            // per registration.
            _locationManager.removeUpdates(this);
        }
        catch (SecurityException e)
        {
            // Location is already stopped.
        }
    }
    /**
     * Provider and status changes are ignored.
     */
    @Override
    public void onProviderDisabled(String s) {
    }
    @Override
    public void onProviderEnabled(String s) {
    }
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    /**
     * Requires the manager's consultation to be non-null with a non-null topic and consultSummary,
     * because the topic id is copied from the summary before any check.
     */
    protected void initializeViewForConsult() {

        _consultation = ConsultationManager.consultManagerInstance.consultation;
        // The topic id copied here is the one getSpecialties sends to the server.
        _consultation.topic.topicId = _consultation.consultSummary.topicID;

        setActionBarTitle(getString(R.string.consultation_summary_title));
        _updatedMessage = (TextView) findViewById(R.id.updatedMessage);
        // Slashes in the date string become dashes, so "a/b/c" is shown as "a-b-c" after the fixed
        // prefix.
        String updateMessage = "Last updated on " + _consultation.getDateString().replaceAll("/", "-");
        setUpdatedMessage(updateMessage);
        // Prefers the topic's coupleInfo name for the subtitle, then the summary's topic name, and
        // leaves the subtitle unchanged when neither exists.
        if (_topic != null && _topic.coupleInfo != null) {
            setActionBarSubtitle(_topic.coupleInfo.name);
        }
        else if (_consultation.consultSummary != null) {
            setActionBarSubtitle(_consultation.consultSummary.getTopicName());
        }

        _resultsButton = (ViewGroup) findViewById(R.id.resultsButton);
        _resultsButton.setClickable(true);

        _resultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INFO_CARD topics with no info card loaded open QUICK_GUIDE, NO_GUIDANCE topics
                // open FOR_YOUR_VISIT and all others open RESULTS. In the INFO_CARD case
                // getSpecialties also loads the card, and the tab stays QUICK_GUIDE even if the
                // card arrives.
                ConsultDetailsTab tab = ConsultDetailsTab.RESULTS;
                if (_consultation.topic.type == TopicType.INFO_CARD && _consultation.infoCard == null) {
                    tab = ConsultDetailsTab.QUICK_GUIDE;
                }
                else if (_consultation.topic.type == TopicType.NO_GUIDANCE) {
                    tab = ConsultDetailsTab.FOR_YOUR_VISIT;
                }
                getSpecialties(tab);
            }
        });

        View findPhysiciansButton = findViewById(R.id.findPhysicians);
        findPhysiciansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the find-a-physician tracking event before the specialties request, so it
                // is recorded even if that request fails.
                Hashtable<String, Object> contextData = new Hashtable<String, Object>(1);
                contextData.put("md.search_type", "FAD Consult Complete Search");
                TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.FIND_A_PHYSICIAN, contextData);
                ConsultationSummaryActivity.this.getSpecialties(ConsultDetailsTab.PHYSICIANS);
            }
        });

        View forYourVisitButton = findViewById(R.id.forYourVisit);
        forYourVisitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsultationSummaryActivity.this.getSpecialties(ConsultDetailsTab.FOR_YOUR_VISIT);
            }
        });

    }

    /**
     * A null or empty message hides the view with GONE, so it takes no space in the layout.
     */
    private void setUpdatedMessage(String message) {
        if (message == null || message.isEmpty()) {
            _updatedMessage.setText(null);
            _updatedMessage.setVisibility(View.GONE);
        } else {
            _updatedMessage.setText(message);
            _updatedMessage.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Passes the tab by its enum ordinal, so ConsultationDetailsActivity must read it back with
     * the same ConsultDetailsTab order; reordering the enum changes which tab opens. The spinner
     * is not hidden here but by onResume on return.
     */
    private void navigateToTab(ConsultDetailsTab tab) {
        _hideProgress = true;
        Intent intent = new Intent(this, ConsultationDetailsActivity.class);
        Bundle b = new Bundle();
        b.putInt("tab", tab.ordinal());
        intent.putExtras(b);
        startActivity(intent);

    }

    /**
     * Shows the spinner, requests specialties for the consultation's topic id, then either loads
     * an info card or goes straight to the tab.
     */
    public void getSpecialties(final ConsultDetailsTab resultsTab) {
        showProgress();
        SyriraClient.getSharedInstance().getSpecialtiesByTopicID(_consultation.topic.topicId, new ServiceClientCompletion<ResponseResult>() {
            @Override
            public void onCompletion(ServiceResultStatus resultStatus, int httpStatusCode, ResponseResult resultValue) {
                // Specialties are reset to an empty list before the status check, so a failed
                // request leaves an empty list rather than the previous topic's list.
                _consultation.specialties = new ArrayList<>();
                if(resultStatus == ServiceResultStatus.SUCCESS){
                    _consultation.specialties = (ArrayList) resultValue.parameters.get("specialties");
                }
                // Same test as the results button uses: an INFO_CARD topic whose card is not yet
                // loaded fetches the card before navigating.
                if (_consultation.topic.type == TopicType.INFO_CARD && _consultation.infoCard == null) {
                    getInfoCard(resultsTab);
                }
                else {
                    navigateToTab(resultsTab);
                }
            }
        });
    }

    /**
     * Looks the card up by the summary's infocardID; a null result leaves consultation.infoCard
     * null, and the tab is opened in either case.
     */
    public void getInfoCard(final ConsultDetailsTab resultsTab) {
        ConsultationManager.consultManagerInstance.getInfoCardWithTopicId(_consultation.consultSummary.infocardID,
                new Action<InfoCard>() {
                    @Override
                    public void callback(InfoCard value) {
                        if (value != null) {
                            _consultation.infoCard = value;
                        }
                        navigateToTab(resultsTab);
                    }
                }
        );
    }


    /**
     * Reloads the saved answers for this summary, copies them onto the shared consultation,
     * restarts the questionnaire and opens QuestionnaireActivity. Every path out of the callbacks
     * hides the spinner shown here.
     */
    public void updateAnswers() {
        showProgress();
        Hashtable<String, Object> contextData = new Hashtable<String, Object>(2);
        // The tracking event is sent before the reload starts, so it is counted even when the
        // reload fails.
        contextData.put("md.consult_name", _consultation.consultSummary.getTopicName());
        contextData.put("md.consult_type", "Update Answers");
        TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.CONSULT_START, contextData);

        final Context context = this;
        ConsultationManager.consultManagerInstance.getConsultWithSavedAnswersForSummary(_consultation.consultSummary, new ServiceClientCompletion<Consultation>() {
            @Override
            public void onCompletion(ServiceResultStatus resultStatus, int httpStatusCode, Consultation consult) {
                // The status of this call is not checked; only a null consultation counts as
                // failure.
                if(consult != null) {
                    _consultation.previousAnswers = consult.previousAnswers;
                    QuestionnaireManager.instance.redoQuestionnaire(true, new ServiceClientCompletion<Questionnaire>() {
                        @Override
                        public void onCompletion(ServiceResultStatus resultStatus, int httpStatusCode, Questionnaire questionnaire) {
                            if(resultStatus == ServiceResultStatus.SUCCESS) {
                                // The state is set before the questionnaire is put into the
                                // bundle, so QuestionnaireActivity receives it with
                                // UPDATE_QUESTIONNAIRE.
                                questionnaire.state = QuestionnaireState.UPDATE_QUESTIONNAIRE;
                                Intent intent = new Intent(ConsultationSummaryActivity.this, QuestionnaireActivity.class);
                                Bundle b = new Bundle();
                                b.putParcelable("Questionnaire", questionnaire);
                                intent.putExtras(b);

                                hideProgress();
                                startActivity(intent);
                            } else {
                                hideProgress();
                                handleFinishUnknownError();
                            }
                        }
                    }, context);
                }
                else {
                    hideProgress();
                    // Offline failures get the no-connection message, and all others get the
                    // generic error; both dialogs offer a retry.
                    if(!NetworkManager.instance.isOnline()) {
                        handleFinishNoConnectionError();
                    } else {
                        handleFinishUnknownError();
                    }
                }
            }
        });
    }

    /**
     * The dialog's only button takes the user up to the parent activity. A BadTokenException,
     * thrown when the activity's window is no longer valid, is swallowed so a late callback cannot
     * crash the app.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(com.syrira.askmd.R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                NavUtils.navigateUpFromSameTask(ConsultationSummaryActivity.this);
            }
        });
        dialogBuilder.setMessage(msg);
        AlertDialog dialog = dialogBuilder.create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
    }


    /**
     * The positive button retries the whole updateAnswers chain, spinner included, while the
     * negative button leaves the user on the summary.
     */
    private void handleFinishError(String message) {
        ErrorDialogHelper.handleError(message, this, new ErrorDialogHelper.ButtonClickListener() {
            @Override
            public void positiveButtonClicked(DialogInterface dialog, int id) {
                updateAnswers();
            }

            @Override
            public void negativeButtonClicked(DialogInterface dialog, int id) {
            }
        });
    }

    /**
     * Both helpers only choose the message string for handleFinishError.
     */
    private void handleFinishNoConnectionError() {
        handleFinishError(getString(R.string.no_connection_message));
    }
    private void handleFinishUnknownError() {
        handleFinishError(getString(R.string.unknown_error_message));
    }
}
