/*
 * Runs a step-by-step questionnaire screen that shows one question at a time as a fragment in the
 * question container. It gets its topic from a deep link, a notification topic id, a parceled
 * questionnaire or a parceled topic result, then starts or resumes the questionnaire through
 * QuestionnaireManager. The navigation buttons call nextQuestion and previousQuestion, which use
 * _isBusy to ignore repeat taps, ask the manager asynchronously for the new state, and pass the
 * result to onNextQuestionReceived or onPreviousQuestionReceived. A listener on the
 * Questionnaire's observable fields keeps the previous, next, finish and update buttons in step
 * with canReturn, canProceed and canFinish. When the questionnaire reports complete, a
 * preparing-results overlay is shown for a fixed delay, and then the finished consultation opens a
 * summary activity chosen by topic type.
 */
package com.syrira.askmd.activities.questionnaire;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservableListener;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.activities.consultation.ManagementConsultationSummaryActivity;
import com.syrira.askmd.activities.consultation.QuickGuideConsultationSummaryActivity;
import com.syrira.askmd.activities.consultation.SymptomsConsultationSummaryActivity;
import com.syrira.askmd.entities.QuestionType;
import com.syrira.askmd.entities.QuestionnaireState;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.managers.Action;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.models.BaseProfile;
import com.syrira.askmd.models.SecondaryProfile;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.questionnaire.Question;
import com.syrira.askmd.models.questionnaire.Questionnaire;
import com.syrira.askmd.models.questionnaire.WhoQuestion;
import com.syrira.askmd.services.pkc.SetTopicResult;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.Arrays;
import java.util.Hashtable;

import net.hockeyapp.android.ExceptionHandler;

@SuppressWarnings({"ConstantConditions", "deprecation"})
public class QuestionnaireActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {

    //region Fields

    private static final String IN_PROGRESS_KEY = "inProgress";

    // True while the interstitial preamble fragment is on screen. nextQuestion then moves on
    // without calling the manager, and onNextQuestionReceived will not show the preamble a second
    // time.
    private boolean _isShowingPreamble;
    private HoneycombView _honeycombView;
    private LinearLayout _buttonsLayout;
    // Set true by startQuestionnaire and cleared the first time a WHO question is shown, so only
    // later WHO questions slide in with the reversed animation.
    private Boolean newQuestionnaire;
    private View _previousButton;
    private View _nextButton;
    private View _updateButton;
    private View _finishButton;
    private View _preparingResultsView;
    private String _subtitle;
    // Re-entry flag for navigation. It is set while a next or previous request, or the close
    // dialog, is pending, and nextQuestion and previousQuestion do nothing while it is true. Each
    // result path, dialog button or error handler clears it again.
    public Boolean _isBusy;
    // Restored from saved state. When it is true and the manager still holds a questionnaire,
    // startQuestionnaire resumes that questionnaire instead of starting a new one.
    private boolean _inProgress;
    // Captured in onCreateOptionsMenu so that onGlobalLayout can disable the done item when the
    // keyboard closes.
    private Menu _menu;
    protected SetTopicResult _topic;
    private Questionnaire _questionnaire;
    // Time in milliseconds that the preparing-results overlay stays up before the manager is asked
    // for the consultation, so 4000 means four seconds.
    private static final int PREPARING_RESULTS_DELAY = 4000;

    // guards _topic; the questionnaire start waits on it until a topic result is set
    private final Object syncObject = new Object();

    // Maps Questionnaire field changes onto the navigation buttons. For CANPROCEED, once canFinish
    // is set it enables the update button in UPDATE_QUESTIONNAIRE state and the finish button
    // otherwise; until then the next button follows canProceed. For CANFINISH, only one of finish,
    // update or next is left visible: for example, canFinish true in update state shows update and
    // hides finish and next.
    private final ObservableListener onQuestionnaireFieldChanged = new ObservableListener() {
        @Override
        public void onObservableChanged(final Object sender, final ObservableField field, final String fieldName, final Object oldValue, final Object newValue) {
            // The sender is cast to Questionnaire because onQuestionnaireStarted registers this
            // listener on a Questionnaire.
            final Questionnaire questionnaire = (Questionnaire)sender;
            switch (field.value()) {
                case Questionnaire.FIELD_CANRETURN:
                    QuestionnaireActivity.this._previousButton.setEnabled(questionnaire.canReturn);
                    break;
                case Questionnaire.FIELD_CANPROCEED:
                    if (questionnaire.canFinish) {
                        if (questionnaire.state == QuestionnaireState.UPDATE_QUESTIONNAIRE) {
                            QuestionnaireActivity.this._updateButton.setEnabled(true);
                        } else {
                            QuestionnaireActivity.this._finishButton.setEnabled(true);
                        }
                    } else {
                        QuestionnaireActivity.this._nextButton.setEnabled(questionnaire.canProceed);
                    }
                    break;
                case Questionnaire.FIELD_CANFINISH:
                    if (questionnaire.canFinish) {
                        if (questionnaire.state == QuestionnaireState.UPDATE_QUESTIONNAIRE) {
                            QuestionnaireActivity.this._updateButton.setVisibility(View.VISIBLE);
                            QuestionnaireActivity.this._finishButton.setVisibility(View.GONE);
                        } else {
                            QuestionnaireActivity.this._finishButton.setVisibility(View.VISIBLE);
                            QuestionnaireActivity.this._updateButton.setVisibility(View.GONE);
                        }
                        QuestionnaireActivity.this._nextButton.setVisibility(View.GONE);
                    } else {
                        QuestionnaireActivity.this._finishButton.setVisibility(View.GONE);
                        QuestionnaireActivity.this._nextButton.setVisibility(View.VISIBLE);
                        QuestionnaireActivity.this._updateButton.setVisibility(View.GONE);
                    }
                    break;
                case Questionnaire.FIELD_UPDATEHONEYCOMB:
                    // The honeycomb animation is advanced only while the view is visible; it is
                    // hidden for WHO questions and while the results overlay is up.
                    if (QuestionnaireActivity.this._honeycombView != null && QuestionnaireActivity.this._honeycombView.getVisibility() == View.VISIBLE) {
                        ((HoneycombThread)QuestionnaireActivity.this._honeycombView.getThread()).updateHoneycombOnInput();
                    }
                    break;
            }
        }
    };

    //endregion


    //region Base Activity Methods

    @Override
    public void hideProgress() {
        // Reverses showProgress: the honeycomb returns to full opacity, and its drawing thread,
        // when it exists, is told to stop obscuring.
        _honeycombView.setAlpha(1.0f);
        if (_honeycombView.getThread() != null) {
            ((HoneycombThread)_honeycombView.getThread()).unobscure();
        }
        super.hideProgress();
        // After the base progress indicator is hidden, the current question fragment gets back any
        // progress it paused, but only if it reports that it was paused.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.question_container);
        if (fragment != null && fragment instanceof BaseFragment) {
            BaseFragment questionFragment = (BaseFragment)fragment;
            if (questionFragment.progressPaused) {
                questionFragment.resumeProgress();
            }
        }
    }

    @Override
    public void showProgress() {
        // Mirrors hideProgress in the opposite order: it pauses the fragment's progress, dims the
        // honeycomb to 50% alpha and obscures its thread before the base progress indicator
        // appears.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.question_container);
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment)fragment).pauseProgress();
        }

        _honeycombView.setAlpha(0.5f);
        if (_honeycombView.getThread() != null) {
            ((HoneycombThread)_honeycombView.getThread()).obscure();
        }

        super.showProgress();
    }

    //endregion



    //region Activity Lifecycle

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the topic
        final Intent intent = getIntent();
        // A deep-link topic is looked up asynchronously, so its result may arrive after
        // startQuestionnaire has already begun waiting for it.
        setTopicForIntent(intent);

        // fetch intent data
        final Bundle args = intent.getExtras();

        // Intent extras win over saved state when restoring the questionnaire or topic; saved
        // state is read here only when the intent carries no extras.
        if (args != null) {
            getInstanceFromBundle(args);
        } else if (savedInstanceState != null) {
            getInstanceFromBundle(savedInstanceState);
        }
        if (savedInstanceState != null) {
            // On a fresh launch this stays false, so startQuestionnaire will not reuse a
            // questionnaire left in the manager.
            _inProgress = savedInstanceState.getBoolean(IN_PROGRESS_KEY, false);
        }

        setContentView(R.layout.questionnaire_activity);
        setToolBar(true);
        setActionBarTitle(getString(R.string.consultations_title));
        setActionBarSubtitle(_subtitle);

        _honeycombView = (HoneycombView)findViewById(R.id.honeycomb);
        // The honeycomb surface is drawn on top of the window with a transparent pixel format, so
        // the question content shows through it.
        _honeycombView.setZOrderOnTop(true);
        _honeycombView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        _previousButton = findViewById(R.id.previousButton);
        // The previous button starts hidden and disabled; startQuestionnaire, showQuestion and the
        // field listener set it from the questionnaire's state.
        _previousButton.setEnabled(false);
        _previousButton.setVisibility(View.INVISIBLE);
        _previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                previousQuestion();
            }
        });

        _nextButton = findViewById(R.id.nextButton);
        // Next, finish and update all use this activity's onClick, which calls nextQuestion.
        // Finishing happens only when the manager marks the questionnaire complete.
        _nextButton.setEnabled(false);
        _nextButton.setOnClickListener(this);

        _finishButton = findViewById(R.id.finishButton);
        _finishButton.setOnClickListener(this);

        _updateButton = findViewById(R.id.updateButton);
        _updateButton.setOnClickListener(this);

        _buttonsLayout = (LinearLayout)findViewById(R.id.movementContainer);

        _preparingResultsView = findViewById(R.id.preparingResultsOverlay);

        _isBusy = false;

        // Without a signed-in profile the activity closes itself and the user is logged out.
        if (ProfileManager.getInstance().profile == null) {
            finish();
            ProfileManager.getInstance().logout();
        }

        // Shows progress and takes one of three start paths: resume, a parceled questionnaire, or
        // waiting for a topic.
        startQuestionnaire();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the topic and subtitle change here. A start thread that is still waiting for a
        // topic receives it through the notify in setSetTopicResult.
        setTopicForIntent(intent);
    }

    // Reacts only to ACTION_VIEW intents that carry data. It reads the "topic" query parameter, so
    // a URI ending in "?topic=42" requests a session for topic id "42". A missing or empty
    // parameter does nothing.
    private void setTopicForIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String data = intent.getDataString();
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                Uri uri = Uri.parse(data);
                String topicId = uri.getQueryParameter("topic");
                if (!TextUtils.isEmpty(topicId)) {

                    ConsultationManager.consultManagerInstance.getSessionForTopicId(topicId, new Action<SetTopicResult>() {
                        @Override
                        public void callback(SetTopicResult setTopicResult) {
                            // A null result leaves _topic unset, so a waiting start thread keeps
                            // waiting.
                            if (setTopicResult != null) {
                                setSetTopicResult(setTopicResult);
                                _subtitle = _topic.topic.coupleInfo.name;
                                setActionBarSubtitle(_subtitle);
                            }
                        }
                    });

                }
            }
        }
    }

    // Stores the result under the lock and wakes the start thread blocked in syncObject.wait(),
    // which then checks _topic again.
    private void setSetTopicResult(SetTopicResult result) {
        synchronized (syncObject) {
            _topic = result;
            syncObject.notify();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        String topicName = null;
        // Prefers the questionnaire's topic name and falls back to the topic result. With neither,
        // trackConsultStart gets null and tracks nothing.
        if (_questionnaire != null) {
            topicName = _questionnaire.topic.topicName;
        }
        else if (_topic != null) {
            topicName = _topic.topic.topicName;
        }
        trackConsultStart(topicName);
    }

    private void trackConsultStart(String consultName){
        if (!TextUtils.isEmpty(consultName)) {

            // The same topic name is stored under both the start key and the name key of the
            // persistent tracking context.
            Hashtable<String, Object> persistentContext = new Hashtable<>();
            persistentContext.put("md.consult_start", consultName);
            persistentContext.put("md.consult_name", consultName);
            TrackingHelper.trackCustomAppState(String.format("Consult: %s", consultName), persistentContext);

        }
    }
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Keeps the menu so onGlobalLayout can reach the done item; returning true shows the menu.
        super.onCreateOptionsMenu(menu);
        _menu = menu;
        return true;
    }

    @Override
    public void onGlobalLayout() {
        // Detects the soft keyboard by comparing the root view's height with the visible display
        // frame. For example, a root of 1920 px with a frame of 1200 px gives a difference of 720,
        // which is treated as keyboard shown, and the honeycomb is hidden only for DESCRIPTION
        // questions. A difference of 100 px or less means no keyboard: the button row comes back
        // if it was gone, the done item is disabled, and the honeycomb is hidden for WHO questions
        // or while the results overlay is visible.
        Rect r = new Rect();
        final View activityRootView = findViewById(android.R.id.content);
        activityRootView.getWindowVisibleDisplayFrame(r);

        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
        if (heightDiff <= 100) {
            if (_buttonsLayout.getVisibility() == View.GONE) {
                _buttonsLayout.setVisibility(View.VISIBLE);

                final MenuItem menuItem = _menu.findItem(R.id.done_button);
                if (menuItem != null) {
                    menuItem.setEnabled(false);
                }
            }

            if (_questionnaire.currentQuestion().type == QuestionType.WHO || _preparingResultsView.getVisibility() == View.VISIBLE) {
                _honeycombView.setVisibility(View.GONE);         // Hide honeycomb
            } else {
                _honeycombView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (_questionnaire.currentQuestion().type == QuestionType.DESCRIPTION) {
                _honeycombView.setVisibility(View.GONE);         // Hide honeycomb
            }
        }
    }

    @Override
    protected void onActionBarBackPressed() {
        // Marks the screen busy so navigation taps are ignored while the close dialog is open;
        // Cancel clears the flag.
        _isBusy = true;
        showCloseDialog();
    }

    @Override
    public void onBackPressed() {
        // Back asks to close when no questionnaire or current question exists yet, or on the first
        // question; otherwise it steps back one question.
        if (_questionnaire == null || _questionnaire.currentQuestion() == null || _questionnaire.currentQuestion().isFirst) {
            showCloseDialog();
        } else {
            previousQuestion();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Writes true on every save, so a recreated activity resumes the manager's questionnaire.
        outState.putBoolean(IN_PROGRESS_KEY, true);
        super.onSaveInstanceState(outState);
    }

    //endregion



    //region Helper Methods

    private void getInstanceFromBundle(final Bundle args) {
        // Checks three sources in order: a parceled Questionnaire, a notification topic_id looked
        // up asynchronously under the "notification" source, and otherwise a parceled TopicResult.
        if (args.containsKey("Questionnaire")) {
            _questionnaire = args.getParcelable("Questionnaire");
            if (_questionnaire != null) {
                _subtitle = _questionnaire.topic.topicName;
            }
        } else if (args.containsKey("topic_id")) { // QA Notifications
            final String topicId = args.getString("topic_id");
            ConsultationManager.consultManagerInstance.getSessionForTopicID(topicId, "notification", false, new Action<SetTopicResult>() {
                @Override
                public void callback(SetTopicResult setTopicResult) {
                    if (setTopicResult != null) {
                        setSetTopicResult(setTopicResult);
                        _subtitle = _topic.topic.coupleInfo.name;
                        setActionBarSubtitle(_subtitle);
                    }
                }
            });

        } else {
            // If "TopicResult" is absent, null is stored and notified, and the start thread's loop
            // keeps waiting because _topic is still null.
            setSetTopicResult((SetTopicResult)args.getParcelable("TopicResult"));
            if (_topic != null) {
                _subtitle = _topic.topic.coupleInfo.name;
            }
        }
    }

    @SuppressWarnings({"ConstantConditions", "UnusedAssignment"})
    private void startQuestionnaire() {
        showProgress();
        newQuestionnaire = true;

        // The resume path restores button enablement and visibility from the stored questionnaire.
        // It passes false to onQuestionnaireStarted, so the fragment already in the container is
        // left in place.
        if (QuestionnaireManager.instance.questionnaire != null && _inProgress) {
            _questionnaire = QuestionnaireManager.instance.questionnaire;
            _previousButton.setEnabled(_questionnaire.canReturn);
            _previousButton.setVisibility(_questionnaire.currentQuestion().isFirst ? View.INVISIBLE : View.VISIBLE);

            if (_questionnaire.canFinish) {
                if (_questionnaire.state == QuestionnaireState.UPDATE_QUESTIONNAIRE) {
                    _updateButton.setEnabled(true);
                } else {
                    _finishButton.setEnabled(true);
                }
            } else {
                _nextButton.setEnabled(_questionnaire.canProceed);
            }

            if (_questionnaire.currentQuestion().isLast) {
                if (_questionnaire.state == QuestionnaireState.UPDATE_QUESTIONNAIRE) {
                    _updateButton.setVisibility(View.VISIBLE);
                    _finishButton.setVisibility(View.GONE);
                } else {
                    _finishButton.setVisibility(View.VISIBLE);
                    _updateButton.setVisibility(View.GONE);
                }
                _nextButton.setVisibility(View.GONE);
            } else {
                _nextButton.setVisibility(View.VISIBLE);
                _finishButton.setVisibility(View.GONE);
                _updateButton.setVisibility(View.GONE);
            }

            onQuestionnaireStarted(_questionnaire, false);
        } else if (_questionnaire != null) {
            // A parceled questionnaire becomes the manager's current one and is reset to look like
            // a first question: returning is blocked and the question is numbered 1.
            QuestionnaireManager.instance.questionnaire = _questionnaire;
            _questionnaire.canReturn = false;

            _questionnaire.currentQuestion().isFirst = true;
            _questionnaire.currentQuestion().number = 1;
            onQuestionnaireStarted(_questionnaire, true);
        } else {
            // With no questionnaire at all, the start moves to a new thread so that waiting for
            // the topic does not block this one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This runs on its own background thread and blocks until
                    // setSetTopicResult stores a topic and notifies. The loop re-checks _topic
                    // after every wake-up, including interrupts, so start never proceeds with a
                    // null topic.
                    synchronized (syncObject) {
                        while (_topic == null) {
                            try {
                                syncObject.wait();
                            } catch (InterruptedException e) {
                                // do nothing
                            }
                        }
                    }
                    // The manager is called from the background thread; which thread runs the
                    // callback is up to the manager.
                    QuestionnaireManager.instance.startQuestionnaire(_topic, QuestionnaireActivity.this, new Action<Questionnaire>() {
                        @Override
                        public void callback(final Questionnaire questionnaire) {
                            QuestionnaireManager.instance.questionnaire = questionnaire;
                            onQuestionnaireStarted(questionnaire, true);
                        }
                    });
                }
            }).start();
        }
    }

    private void onQuestionnaireStarted(Questionnaire questionnaire, boolean showQuestion) {
        // Subscribes the button listener to the four fields it handles. A PROFILE current question
        // is skipped through nextQuestion. Otherwise the current question is shown only when
        // showQuestion is true, which is false on the resume path.
        questionnaire.addObservableListener(onQuestionnaireFieldChanged, Questionnaire.FIELD_CANRETURN, Questionnaire.FIELD_CANPROCEED, Questionnaire.FIELD_CANFINISH, Questionnaire.FIELD_UPDATEHONEYCOMB);
        if (questionnaire.currentQuestion().type == QuestionType.PROFILE) {
            nextQuestion();
        } else if (showQuestion) {
            showQuestion(questionnaire.currentQuestion());
        }
        _nextButton.setEnabled(questionnaire.canProceed);
        _questionnaire = questionnaire;

        // Ends the progress shown at the top of startQuestionnaire.
        hideProgress();
    }

    private void showCloseDialog() {
        // The dialog cannot be cancelled by touching outside it or pressing back, so the user must
        // pick Yes, which tracks the quit and quits, or Cancel, which clears _isBusy.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.CONSULT_QUIT);
                quitQuestionnaire();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                _isBusy = false;
            }
        });
        builder.setMessage(R.string.questionnaire_message);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showAlertDialog(final String alertMessage) {
        // Busy is cleared first so that the OK button's nextQuestion call gets past the _isBusy
        // guard and moves beyond the alert.
        _isBusy = false;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                nextQuestion();
            }
        });
        builder.setMessage(alertMessage);

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    // returns true if the honeycomb should be hidden for the shown question
    private boolean showQuestion(final Question question) {
        // Chooses the fragment class from the question type; SINGLE_CHOICE and MULTIPLE_CHOICE
        // share ChoiceQuestionFragment, and any type not listed throws
        // UnsupportedOperationException. Only WHO asks for the honeycomb to be hidden. The
        // back-stack tag "Question " plus the question number, such as "Question 0", is what
        // onPreviousQuestionReceived looks for.
        final Bundle args = new Bundle();
        args.putParcelable("question", question);

        final QuestionFragment BaseFragment;
        boolean hideHoneycomb = false;
        Boolean reverseAnimationBoolean = false;
        switch (question.type) {
            case BLOOD_PRESSURE:
                BaseFragment = new BloodPressureQuestionFragment();
                break;
            case BODY_MEASUREMENT:
                BaseFragment = new BodyMeasurementQuestionFragment();
                break;
            case DESCRIPTION:
                BaseFragment = new DescriptionQuestionFragment();
                break;
            case MEDICATION:
                BaseFragment = new MedicationQuestionFragment();
                break;
            case SINGLE_CHOICE:
            case MULTIPLE_CHOICE:
                BaseFragment = new ChoiceQuestionFragment();
                break;
            case NUMBER:
                BaseFragment = new ValueQuestionFragment();
                break;
            case PROFILE:
                BaseFragment = new ProfileQuestionFragment();
                break;
            case RANGE:
                BaseFragment = new RangeQuestionFragment();
                break;
            case WHO:
                hideHoneycomb = true;
                BaseFragment = new WhoQuestionFragment();
                // The first WHO question after startQuestionnaire slides in forward; any WHO
                // question shown after that uses the reversed slide.
                reverseAnimationBoolean = newQuestionnaire ? false : true;
                newQuestionnaire = false;
                break;
            default:
                throw new UnsupportedOperationException();
        }

        BaseFragment.setArguments(args);
        replaceQuestionFragment(BaseFragment, "Question " + question.number, reverseAnimationBoolean);

        // Button visibility here follows question.isLast, using the same finish, update and next
        // rules as the listener's CANFINISH case.
        if (question.isLast) {
            if (_questionnaire.state == QuestionnaireState.UPDATE_QUESTIONNAIRE) {
                _updateButton.setVisibility(View.VISIBLE);
                _finishButton.setVisibility(View.GONE);
            } else {
                _finishButton.setVisibility(View.VISIBLE);
                _updateButton.setVisibility(View.GONE);
            }
            _nextButton.setVisibility(View.GONE);
        } else {
            _nextButton.setVisibility(View.VISIBLE);
            _finishButton.setVisibility(View.GONE);
            _updateButton.setVisibility(View.GONE);
        }

        _previousButton.setVisibility(question.isFirst ? View.INVISIBLE : View.VISIBLE);

        // The keyboard listener is bound again after each shown question, because previousQuestion
        // and nextQuestion unbind it before their requests.
        bindKeyboardChangeListener();

        _isBusy = false;

        return hideHoneycomb;
    }

    // The preamble subtitle depends on topic type: MANAGEMENT and DIAGNOSTIC each have their own
    // text, and other types get none. The "Preamble" tag lets onPreviousQuestionReceived pop past
    // this fragment.
    private void showPreamble() {
        InterstitialQuestionFragment fragment = new InterstitialQuestionFragment();
        Bundle bundle = new Bundle();
        if (_questionnaire.topic.type == TopicType.MANAGEMENT) {
            bundle.putString("interstitial_subtitle", getString(R.string.interstitial_subtitle_management));
        } else if (_questionnaire.topic.type == TopicType.DIAGNOSTIC) {
            bundle.putString("interstitial_subtitle", getString(R.string.interstitial_subtitle_diagnostic));
        }

        fragment.setArguments(bundle);

        // Both buttons are enabled so the user can leave the preamble in either direction.
        _previousButton.setEnabled(true);
        _nextButton.setEnabled(true);

        replaceQuestionFragment(fragment, "Preamble", false);

        _isShowingPreamble = true;
        _isBusy = false;
    }


    // Forward transactions slide the new fragment in from the right and use the platform's left
    // and right slides when popped. Reversed transactions use the platform slides both ways. Each
    // replace is added to the back stack under its tag, so one popBackStack undoes one step.
    private void replaceQuestionFragment(Fragment fragment, String tag, Boolean reverseTransaction) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(!reverseTransaction)
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        else
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace(R.id.question_container, fragment);
        transaction.addToBackStack(tag);
        // If commit throws, for example an IllegalStateException after state was saved, the
        // exception is saved through HockeyApp's ExceptionHandler and the current fragment stays
        // on screen.
        try {
            transaction.commit();
        } catch (Exception e) {
            ExceptionHandler.saveException(e, null);
        }
    }

    // Guarded by _isBusy. The keyboard listener is unbound and the keyboard hidden before the
    // manager is asked for the previous question. The callback clears the preamble flag, updates
    // the screen and tracks the new question.
    private void previousQuestion() {
        if (!_isBusy) {
            unbindKeyboardLayoutListener();
            hideKeyboard();

            _isBusy = true;

            QuestionnaireManager.instance.previousQuestion(new Action<Questionnaire>() {
                @Override
                public void callback(final Questionnaire questionnaire) {
                    if (_isShowingPreamble) {
                        _isShowingPreamble = false;
                    }
                    onPreviousQuestionReceived(questionnaire);
                    trackQuestion();
                }
            });
        }
    }

    private void onPreviousQuestionReceived(final Questionnaire questionnaire) {
        // popBackStack is asynchronous, so the count below still includes the entry being popped,
        // and index count - 2 is the entry that will become visible. For example, with [Question
        // 1, Preamble, Question 2], the count is 3 and index 1 is Preamble, so a second pop skips
        // the preamble and lands on Question 1.
        getSupportFragmentManager().popBackStack();

        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 1) {
            FragmentManager.BackStackEntry previousEntry = getSupportFragmentManager().getBackStackEntryAt(count - 2);
            if (previousEntry.getName().equals("Preamble")) {
                _isBusy = false;
                getSupportFragmentManager().popBackStack();
                bindKeyboardChangeListener();
            } else if (previousEntry.getName().equals("Question 0") && (questionnaire.currentQuestion().type == QuestionType.PROFILE || questionnaire.currentQuestion().type == QuestionType.WHO)) {
                showQuestion(questionnaire.currentQuestion());
            } else {
                _isBusy = false;
                bindKeyboardChangeListener();
            }
        } else {
            // With at most one entry left in the stack, update mode shows the first question
            // again; otherwise the screen just becomes idle.
            if (questionnaire.state == QuestionnaireState.UPDATE_QUESTIONNAIRE) {
                showQuestion(questionnaire.firstQuestion());
            } else {
                _isBusy = false;
            }
        }

        _previousButton.setVisibility(questionnaire.currentQuestion().isFirst ? View.INVISIBLE : View.VISIBLE);
        // Visibility is captured before it changes, so the back-one-question animation runs only
        // if the honeycomb was already showing. The WHO check reads the _questionnaire field
        // rather than the callback argument.
        boolean visible = (_honeycombView.getVisibility() == View.VISIBLE);
        _honeycombView.setVisibility(_questionnaire.currentQuestion().type == QuestionType.WHO ? View.GONE : View.VISIBLE);
        if (visible) {
            HoneycombThread honeycombThread = (HoneycombThread) _honeycombView.getThread();
            honeycombThread.updateHoneycombOnBackOneQuestion();
        }
    }

    // Guarded by _isBusy. When offline, it shows an error dialog whose retry calls nextQuestion
    // again and whose other button quits.
    private void nextQuestion() {
        if (!_isBusy) {
            unbindKeyboardLayoutListener();
            hideKeyboard();

            _isBusy = true;

            if (NetworkManager.instance.isOnline()) {
                showProgress();

                // While the preamble is up, no manager call is made. onNextQuestionReceived runs
                // with _isShowingPreamble still true, so it skips the preamble branch and shows
                // the current question or finishes.
                if (_isShowingPreamble) {
                    onNextQuestionReceived(_questionnaire);
                    _nextButton.setEnabled(_questionnaire.canProceed);
                    _isShowingPreamble = false;
                } else {
                    if (_questionnaire.currentQuestion().type == QuestionType.WHO) {
                        WhoQuestion question = (WhoQuestion)_questionnaire.currentQuestion();
                        BaseProfile profile = question.selectedProfile;
                        // A new secondary profile, one with no identifier, whose first name
                        // matches an existing secondary profile is refused. The OK button calls
                        // onNextQuestionReceived(null), which only hides progress and clears
                        // _isBusy, so the user stays on the WHO question.
                        if (profile instanceof SecondaryProfile && ((SecondaryProfile)profile).identifier == null && ProfileManager.getInstance().profile.secondaryProfileWithName(profile.firstName) != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            builder.setNegativeButton(R.string.okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    onNextQuestionReceived(null);
                                }
                            });
                            builder.setMessage(profile.firstName + " " + getString(R.string.profile_already_exists));

                            final AlertDialog dialog = builder.create();
                            dialog.show();

                            return;
                        }
                    }

                    QuestionnaireManager.instance.nextQuestion(new Action<Questionnaire>() {
                        @Override
                        public void callback(final Questionnaire questionnaire) {
                            // A null questionnaire from the manager is treated as an unknown error
                            // with retry and quit options.
                            if (questionnaire != null) {
                                // A PROFILE question whose gender and date of birth are already
                                // known is shown and then skipped at once by a second nextQuestion
                                // call. Tracking happens only after that second step.
                                if (questionnaire.currentQuestion().type == QuestionType.PROFILE && questionnaire.profile.gender != null && questionnaire.profile.dateOfBirth != null) {
                                    onNextQuestionReceived(questionnaire);
                                    QuestionnaireManager.instance.nextQuestion(new Action<Questionnaire>() {
                                        @Override
                                        public void callback(final Questionnaire questionnaire) {
                                            onNextQuestionReceived(questionnaire);
                                            trackQuestion();
                                        }
                                    });
                                } else {
                                    onNextQuestionReceived(questionnaire);
                                    trackQuestion();
                                }
                            } else {
                                handleNextQuestionUnknownError();
                            }
                        }
                    });
                }
            } else {
                handleNextQuestionNoConnectionError();
            }
        }
    }

    private void onNextQuestionReceived(final Questionnaire questionnaire) {
        if (questionnaire != null) {
            // Order of checks: a pending alert message is shown once and then cleared so it
            // doesn't repeat; then the preamble, if requested and not already showing; then
            // completion; otherwise the next question. A null questionnaire falls through to
            // hiding progress and clearing _isBusy.
            if (questionnaire.alertMessage != null) {
                showAlertDialog(questionnaire.alertMessage);
                questionnaire.alertMessage = null;
                hideProgress();
                return;
            } else if (questionnaire.showPreamble && !_isShowingPreamble) {
                showPreamble();
                HoneycombThread honeycombThread = (HoneycombThread) _honeycombView.getThread();
                if (honeycombThread != null) {
                    honeycombThread.updateHoneycombOnNextQuestion(questionnaire.currentQuestion(), questionnaire.previousQuestion(), true);
                }

            } else {
                if (questionnaire.complete) {
                    finishQuestionnaire();
                    hideProgress();
                    return;
                } else {
                    boolean hideHoneycomb = showQuestion(questionnaire.currentQuestion());
                    _honeycombView.setVisibility(hideHoneycomb ? View.GONE : View.VISIBLE);
                    if(!hideHoneycomb) {
                        HoneycombThread honeycombThread = (HoneycombThread) _honeycombView.getThread();
                        if(honeycombThread != null && honeycombThread.isInitialized()) {
                            honeycombThread.updateHoneycombOnNextQuestion(questionnaire.currentQuestion(), questionnaire.previousQuestion(), false);
                        }
                    }
                }
            }
        }

        hideProgress();
        _isBusy = false;
    }

    private void finishQuestionnaire() {
        // Works only when online. It goes fullscreen, hides the action bar, shows the results
        // overlay and hides the honeycomb, then waits PREPARING_RESULTS_DELAY before asking the
        // manager for the consultation.
        if (NetworkManager.instance.isOnline()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            _preparingResultsView.setVisibility(View.VISIBLE);
            _honeycombView.setVisibility(View.GONE);

            TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.CONSULT_RESULTS_GET_RESULTS);

            final QuestionnaireActivity activity = this;
            // The Handler posts the delayed request to the looper of the thread that called
            // finishQuestionnaire.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    QuestionnaireManager.instance.finishQuestionnaire(new Action<Consultation>() {
                        @Override
                        public void callback(final Consultation consultation) {
                            if (consultation != null) {
                                onQuestionnaireFinished(consultation);
                                clearPersistedContextData();
                            } else {
                                getWindow().setFlags(
                                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                                if (actionBar != null) {
                                    actionBar.show();
                                }

                                _honeycombView.setVisibility(View.VISIBLE);
                                _preparingResultsView.setVisibility(View.GONE);

                                handleFinishUnknownError();
                            }

                        }
                    }, (Context) activity);
                }
            }, PREPARING_RESULTS_DELAY);
        } else {
            handleFinishNoConnectionError();
        }
    }

    private void onQuestionnaireFinished(final Consultation consultation) {
        // The consultation is added to the profile's list. If it has no topic, the one from _topic
        // is used, and it becomes the consultation manager's current consultation. The summary
        // activity depends on topic type: NO_GUIDANCE and INFO_CARD share the quick-guide summary,
        // and other types leave the intent null.
        ProfileManager.getInstance().consultations.add(consultation);
        if (consultation.topic == null) {
            consultation.topic = _topic.topic;
        }
        ConsultationManager.consultManagerInstance.consultation = consultation;
        Intent intent = null;

        switch (consultation.topic.type) {
            case DIAGNOSTIC:
                intent = new Intent(this, SymptomsConsultationSummaryActivity.class);
                break;
            case MANAGEMENT:
                intent = new Intent(this, ManagementConsultationSummaryActivity.class);
                break;
            case NO_GUIDANCE:
                intent = new Intent(this, QuickGuideConsultationSummaryActivity.class);
                break;
            case INFO_CARD:
                intent = new Intent(this, QuickGuideConsultationSummaryActivity.class);
                break;
            default:
                break;
        }

        // The manager's questionnaire is cleared so that a later start cannot resume a finished
        // questionnaire.
        QuestionnaireManager.instance.questionnaire = null;
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        startActivity(intent);
        finish();
    }

    // onGlobalLayout is registered on the observer of the content root view, the same view it
    // measures.
    private void bindKeyboardChangeListener() {
        final View activityRootView = findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    // removeOnGlobalLayoutListener needs API level 16, so the lint NewApi check is suppressed for
    // this method.
    @SuppressLint("NewApi")
    private void unbindKeyboardLayoutListener() {
        final View activityRootView = findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    private void trackQuestion() {
        final String questionName;
        // The tracked state is "Consult: <topic name>: Gender and DOB" for a PROFILE question and
        // "Consult: <topic name>: Questionnaire" for every other type.
        questionName = _questionnaire.currentQuestion().type == QuestionType.PROFILE ? "Gender and DOB" : "Questionnaire";
        TrackingHelper.trackCustomAppState(String.format("Consult: %s: %s", _questionnaire.topic.topicName, questionName));
    }


    private void quitQuestionnaire(){
        // Clears the tracking keys, tells the manager to quit the questionnaire and closes the
        // screen.
        clearPersistedContextData();
        QuestionnaireManager.instance.quitQuestionnaire();
        finish();
    }

    private void clearPersistedContextData() {
        // Removes the consult-for, date-of-birth and gender keys from the persistent tracking
        // context.
        TrackingHelper.clearPersistentContextDataForKeys(Arrays.asList("md.consultfor",
                "md.dob", "md.gender"));
    }

    //endregion



    //region Observers

    @Override
    public void onClick(final View v) {
        // Shared by the next, finish and update buttons, which all advance through nextQuestion.
        nextQuestion();
    }

    //endregion



    //region Error Handling

    private void handleNextQuestionError(final String message) {

        // Busy is cleared before the dialog so that the retry's nextQuestion call can get past the
        // guard; the negative button quits the questionnaire.
        _isBusy = false;
        ErrorDialogHelper.handleError(message, this, new ErrorDialogHelper.ButtonClickListener() {
            @Override
            public void positiveButtonClicked(DialogInterface dialog, int which) {
                nextQuestion();
            }

            @Override
            public void negativeButtonClicked(DialogInterface dialog, int which) {
                quitQuestionnaire();
            }
        });
    }

    private void handleNextQuestionNoConnectionError() {
        String message = getString(R.string.no_connection_message);
        handleNextQuestionError(message);
    }

    private void handleNextQuestionUnknownError() {
        String message = getString(R.string.unknown_error_message);
        handleNextQuestionError(message);
    }

    private void handleFinishError(final String message) {

        // Busy is cleared before the dialog; the positive button runs the whole finish sequence
        // again, delay included, and the negative button quits.
        _isBusy = false;

        ErrorDialogHelper.handleError(message, this, new ErrorDialogHelper.ButtonClickListener() {
            @Override
            public void positiveButtonClicked(DialogInterface dialog, int which) {
                finishQuestionnaire();
            }

            @Override
            public void negativeButtonClicked(DialogInterface dialog, int which) {
                quitQuestionnaire();
            }
        });
    }

    private void handleFinishNoConnectionError() {
        String message = getString(R.string.no_connection_message);
        handleFinishError(message);
    }

    private void handleFinishUnknownError() {
        String message = getString(R.string.unknown_error_message);
        handleFinishError(message);
    }
    //endregion
}
