/*
 * Lists consultation topics and starts a questionnaire for the one the user taps. The topic
 * category comes from a deep link URI or from intent extras; on every resume, the topics for that
 * category are fetched through ConsultationManager. The list then shows either one category or
 * diagnostic and management topics together. A tap asks for a session for the chosen item and
 * opens QuestionnaireActivity with the result. A lost connection or a null result opens an error
 * dialog whose positive button repeats the request and whose negative button closes the screen.
 * While the progress indicator shows, back and up navigation are ignored.
 */
package com.syrira.askmd.activities.consultation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.questionnaire.QuestionnaireActivity;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.managers.Action;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.models.questionnaire.Topic;
import com.syrira.askmd.services.pkc.SetTopicResult;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.StringHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ConsultationListActivity extends BaseActivity {

    public static final String TYPE_EXTRA_KEY = "Type";

    private static final String PUSH_KEY_NAV_ID = "navigation_id";

    private ListView _list;
    private AdapterView.OnItemClickListener _onItemClickListener;
    /**
     * Holds a TopicType ordinal; any value other than the DIAGNOSTIC or MANAGEMENT ordinals, such
     * as -1, selects the combined list of all topics.
     */
    private int _typeOrdinal;
    // this topic might be set using push notifications
    private String _notificationTopic;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here also picks up a type changed by onNewIntent, because the activity is
        // resumed after receiving a new intent.
        getAllTopics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consultation_list_activity);

        setToolBar(true);

        setTypeForIntent(getIntent());

        _list = (ListView)findViewById(R.id.list);
        // Built here but attached only when a list is created, so taps cannot arrive before topics
        // are loaded; showProgress is called first because setTopic itself does not show progress.
        _onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showProgress();
                setTopic(parent.getAdapter().getItem(position));
            }
        };

        if (_typeOrdinal == TopicType.DIAGNOSTIC.ordinal()) {
            TrackingHelper.trackCustomAppState("Not sure what's wrong");
        } else if (_typeOrdinal == TopicType.MANAGEMENT.ordinal()) {
            TrackingHelper.trackCustomAppState("Want to manage a condition");
        }

        // no profile loaded: close the screen and log out
        if (ProfileManager.getInstance().profile == null) {
            finish();
            ProfileManager.getInstance().logout();
        }
    }

    private void createTopicList(Topic[] list) {
        _list.setOnItemClickListener(_onItemClickListener);

        String title = _typeOrdinal == TopicType.DIAGNOSTIC.ordinal() ?
            this.getString(R.string.home_symptoms_button_title) : this.getString(R.string.home_condition_button_title);

        ConsultationListAdapter adapter = new ConsultationListAdapter(this, list, title);
        _list.setAdapter(adapter);
        _list.setVisibility(View.VISIBLE);
        this.hideProgress();
    }

    private void createTopicList(Topic[] diagnosticList, Topic[] managementList) {
        _list.setOnItemClickListener(_onItemClickListener);
        ConsultationAllAvailableListAdapter adapter = new ConsultationAllAvailableListAdapter(this, diagnosticList, managementList);
        _list.setAdapter(adapter);
        _list.setVisibility(View.VISIBLE);
        this.hideProgress();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setTypeForIntent(intent);
    }

    private void setTypeForIntent(Intent intent) {
        // When the intent is neither a view action with a URI nor carries extras, _typeOrdinal
        // keeps its previous value.
        if (intent != null) {
            String uriScheme = intent.getAction();
            String uri = intent.getDataString();
            Bundle extras = intent.getExtras();

            if (Intent.ACTION_VIEW.equals(uriScheme) && uri != null) {
                // The URI is matched by substring against the configured path strings, checking
                // the symptoms path first; a view link matching neither path falls back to -1, the
                // combined list.
                if (uri.contains(getString(R.string.symptoms_consultations_path))) {
                    _typeOrdinal = TopicType.DIAGNOSTIC.ordinal();
                } else if (uri.contains(getString(R.string.management_consultations_path))) {
                    _typeOrdinal = TopicType.MANAGEMENT.ordinal();
                } else {
                    _typeOrdinal = -1;
                }
            } else  if (extras != null) {
                // A missing Type extra defaults to -1; the push navigation id is read only on this
                // extras path.
                _typeOrdinal = extras.getInt(TYPE_EXTRA_KEY, -1);
                _notificationTopic = extras.getString(PUSH_KEY_NAV_ID);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionsResult = true;
        if (!super.isShowingProgress()) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    NavUtils.navigateUpFromSameTask(this); // handles previous activity and up navigation

                    break;
                default:
                    onOptionsResult = super.onOptionsItemSelected(item);
            }
        }

        return onOptionsResult;
    }

    @Override
    public void onBackPressed() {
        if (!super.isShowingProgress()) {
            super.onBackPressed();
        }
    }

    private void getAllTopics() {
        showProgress();

        // Only the null check uses topicList; the lists shown are read from QuestionnaireManager's
        // diagnostic and management collections.
        Action<List<Topic>> getAllTopicsCallback = new Action<List<Topic>>() {
            @Override
            public void callback(List<Topic> topicList) {
                if (topicList == null) {
                    handleGetAllTopicsUnknownError();
                } else {
                    if (_typeOrdinal == TopicType.DIAGNOSTIC.ordinal()) {
                        int numDiagnosticTopics = QuestionnaireManager._diagnosticTopics.size();
                        Topic[] list = QuestionnaireManager._diagnosticTopics.toArray(new Topic[numDiagnosticTopics]);
                        createTopicList(list);
                    } else if (_typeOrdinal == TopicType.MANAGEMENT.ordinal()) {
                        int numManagementTopics = QuestionnaireManager._managementTopics.size();
                        Topic[] list = QuestionnaireManager._managementTopics.toArray(new Topic[numManagementTopics]);
                        createTopicList(list);
                    } else {
                        int numDiagnosticTopics = QuestionnaireManager._diagnosticTopics.size();
                        Topic[] diagnosticList = QuestionnaireManager._diagnosticTopics.toArray(new Topic[numDiagnosticTopics]);

                        int numManagementTopics = QuestionnaireManager._managementTopics.size();
                        Topic[] managementList = QuestionnaireManager._managementTopics.toArray(new Topic[numManagementTopics]);

                        Topic topicFromNotification = null;

                        // if the app was started from a push message, redirect to the topic
                        if (!StringHelper.isNullOrEmpty(ConsultationListActivity.this._notificationTopic)) {
                            // Diagnostic topics come before management topics, so if both
                            // categories hold a matching topicId, the diagnostic one wins;
                            // matching ignores case.
                            ArrayList<Topic> allTopics = new ArrayList<>(QuestionnaireManager._diagnosticTopics);

                            allTopics.addAll(QuestionnaireManager._managementTopics);

                            for (Topic t : allTopics) {
                                if (t.topicId.equalsIgnoreCase(ConsultationListActivity.this._notificationTopic)) {
                                    topicFromNotification = t;
                                    break;
                                }
                            }
                        }

                        // Cleared before redirecting, so later resumes show the list instead of
                        // opening the same topic again.
                        ConsultationListActivity.this._notificationTopic = "";
                        // The push redirect applies only in the combined branch; a single-category
                        // screen never reads _notificationTopic.
                        if (topicFromNotification != null) {
                            setTopic(topicFromNotification);
                        } else {
                            createTopicList(diagnosticList, managementList);
                        }
                    }
                }
            }
        };

        // When offline, no request is made and the error dialog appears with the progress
        // indicator still showing; the dialog's retry calls getAllTopics again.
        if (!NetworkManager.instance.isOnline()) {
            handleGetAllTopicsNoConnectionError();
        } else {
            ConsultationManager consultationManager = ConsultationManager.consultManagerInstance;
            if (_typeOrdinal == TopicType.DIAGNOSTIC.ordinal()) {
                setActionBarTitle(getString(R.string.symptoms_consultations_title));
                consultationManager.getAllTopics(TopicType.DIAGNOSTIC, getAllTopicsCallback);
            } else if (_typeOrdinal == TopicType.MANAGEMENT.ordinal()) {
                setActionBarTitle(getString(R.string.management_consultations_title));
                consultationManager.getAllTopics(TopicType.MANAGEMENT, getAllTopicsCallback);
            } else {
                setActionBarTitle(getString(R.string.all_consultations_title));
                consultationManager.getAllTopics(TopicType.NO_GUIDANCE, getAllTopicsCallback);
            }
        }
    }

    private void setTopic(Object clickedItem) {
        // Copied to a final local so the anonymous callback and the error handlers can capture it.
        final Object clicked = clickedItem;
        Action<SetTopicResult> callbackAction = new Action<SetTopicResult>() {
            @Override
            public void callback(SetTopicResult setTopicResult) {
                if (setTopicResult != null) {
                    // The capacity of 1 fits the single consult name entry; when the result has no
                    // topic, the event is tracked with an empty table.
                    Hashtable<String, Object> contextData = new Hashtable<String, Object>(1);
                    if (setTopicResult.topic != null) {
                        contextData.put("md.consult_name", setTopicResult.topic.topicName);
                    }
                    TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.CONSULT_START, contextData);

                    Intent questionnaireIntent = new Intent(ConsultationListActivity.this, QuestionnaireActivity.class);
                    Bundle topicBundle = new Bundle();

                    // QuestionnaireActivity receives the whole SetTopicResult as a Parcelable
                    // under the key TopicResult.
                    topicBundle.putParcelable("TopicResult", setTopicResult);
                    questionnaireIntent.putExtras(topicBundle);

                    startActivity(questionnaireIntent);
                } else {
                    handleSetTopicUnknownError(clicked);
                }

                // Runs on both success and failure, closing the progress indicator that the caller
                // opened before setTopic.
                hideProgress();
            }
        };

        if (NetworkManager.instance.isOnline()) {
            // Anything that is not a Topic, such as the footer text string from
            // ConsultationListAdapter, starts a no-guidance session instead.
            if (clicked instanceof Topic) {
                ConsultationManager.consultManagerInstance.getSessionForTopic((Topic)clicked, callbackAction);
            } else {
                ConsultationManager.consultManagerInstance.getSessionForNoGuidanceTopic(callbackAction);
            }
        } else {
            handleSetTopicNoConnectionError(clicked);
        }
    }

    private void handleGetAllTopicsError(String message) {

        ErrorDialogHelper.ButtonClickListener clickListener = new ErrorDialogHelper.ButtonClickListener() {
            @Override
            public void positiveButtonClicked(DialogInterface dialog, int which) {
                // Retry goes through getAllTopics, which shows progress again and re-reads the
                // network state.
                getAllTopics();
            }

            @Override
            public void negativeButtonClicked(DialogInterface dialog, int which) {
                finish();
            }
        };

        ErrorDialogHelper.handleError(message, this, clickListener);
    }

    private void handleGetAllTopicsNoConnectionError() {
        handleGetAllTopicsError(getString(R.string.no_connection_message));
    }

    private void handleGetAllTopicsUnknownError() {
        handleGetAllTopicsError(getString(R.string.unknown_error_message));
    }

    private void handleSetTopicError(String message, Object clicked) {
        final Object clickedItem = clicked;
        ErrorDialogHelper.ButtonClickListener clickListener = new ErrorDialogHelper.ButtonClickListener() {
            @Override
            public void positiveButtonClicked(DialogInterface dialog, int which) {
                // showProgress is needed here because setTopic does not show progress itself,
                // while its callback hides it.
                showProgress();
                setTopic(clickedItem);
            }

            @Override
            public void negativeButtonClicked(DialogInterface dialog, int which) {
                finish();
            }
        };

        ErrorDialogHelper.handleError(message, this, clickListener);
    }

    private void handleSetTopicNoConnectionError(Object clicked) {
        handleSetTopicError(getString(R.string.no_connection_message), clicked);
    }

    private void handleSetTopicUnknownError(Object clicked) {
        handleSetTopicError(getString(R.string.unknown_error_message), clicked);
    }
}
