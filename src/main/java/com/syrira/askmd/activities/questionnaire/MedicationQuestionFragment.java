/*
 * Runs a medication question: it installs the medication list adapter, opens the medication search
 * screen when the add row is tapped, and refreshes the profile's medications when the view is
 * created. Loading is two chained steps, updateMedications then updateMedicationEntNoMap, and each
 * shows progress until its callback. A local broadcast receiver, registered in onCreate and
 * removed in onDestroy, takes each "med-added" medication, adds it to the profile and, on success,
 * to the question's chosen medications.
 */
package com.syrira.askmd.activities.questionnaire;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.syrira.askmd.activities.medications.MedicationsSearchActivity;
import com.syrira.askmd.managers.Action;
import com.syrira.askmd.managers.MedicationManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.models.Medication;
import com.syrira.askmd.models.questionnaire.MedicationQuestion;
import com.syrira.askmd.models.questionnaire.Questionnaire;
import com.syrira.askmd.services.pkc.PKCServiceClient;

import java.util.List;
import java.util.Map;

public class MedicationQuestionFragment extends QuestionListFragment {

    public static final PKCServiceClient client = PKCServiceClient.getSharedInstance();

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // The receiver is registered for the fragment's whole lifetime, not just while its view
        // exists, and listens only for the "med-added" action.
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(medReceiver, new IntentFilter("med-added"));
    }

    @Override
    public void onDestroy() {
        // A receiver left behind would add later medications to a finished questionnaire.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(medReceiver);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes this fragment was given a MedicationQuestion; any other question type
        // throws ClassCastException here.
        final MedicationQuestion question = (MedicationQuestion)_question;
        _listAdapter = new MedicationQuestionListAdapter(getActivity(), question);
        _list.setAdapter(_listAdapter);
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add row (position 1) acts here; medication rows do nothing, since their
                // toggling is done by the adapter's own row click listener.
                int type = _listAdapter.getItemViewType(position);
                switch (type) {
                    case MedicationQuestionListAdapter.ITEM_ADD_MEDICATION:
                        Intent getMedicationsIntent = new Intent(MedicationQuestionFragment.this.getActivity(),
                                MedicationsSearchActivity.class);
                        MedicationQuestionFragment.this.startActivity(getMedicationsIntent);
                        break;

                    case MedicationQuestionListAdapter.ITEM_MEDICATION:
                        break;
                }
            }
        });

        updateMedications();
    }

    // region Local Methods

    private void updateMedications() {
        showProgress();

        // The refresh runs only while a questionnaire is active.
        Questionnaire questionnaire = QuestionnaireManager.instance.questionnaire;
        if (questionnaire != null) {
            ProfileManager.getInstance().updateMedications(questionnaire.profile, new Action<Boolean>() {
                @Override
                public void callback(Boolean value) {
                    // True means the profile's medications were refreshed, so the ent-no mapping
                    // is then loaded for that list; false ends the chain and hides progress.
                    if (value) {
                        MedicationQuestionFragment.this.updateMedicationEntNoMap();
                    } else {
                        MedicationQuestionFragment.this.hideProgress();
                    }
                }
            });
        }
    }

    private void updateMedicationEntNoMap() {
        showProgress();

        final MedicationQuestion question = (MedicationQuestion)_question;
        Questionnaire questionnaire = QuestionnaireManager.instance.questionnaire;
        if (questionnaire != null)
        {
            // The manager returns a map for the profile's medications, which replaces the
            // question's whole medicationEntNoMap rather than merging into it.
            MedicationManager.instance.getMedicationEntNoMappings(questionnaire.profile.medications, new Action<Map<String, List<String>>>() {
                @Override
                public void callback(Map<String, List<String>> value) {
                    MedicationQuestionFragment.this.hideProgress();

                    question.medicationEntNoMap = value;

                    // Redraws the list so rows reflect the new mapping.
                    MedicationQuestionFragment.this._listAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    // endregion

    private BroadcastReceiver medReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            showProgress();

            // The medication arrives as a Parcelable extra under the key "medication".
            final Medication medication = data.getParcelableExtra("medication");

            MedicationQuestionFragment.this._listAdapter.notifyDataSetChanged();
            Questionnaire questionnaire = QuestionnaireManager.instance.questionnaire;

            // The medication joins the profile first; only when the manager reports success is it
            // also added to the question's chosen list.
            ProfileManager.getInstance().addMedication(questionnaire.profile, medication, new Action<Boolean>() {
                @Override
                public void callback(Boolean value) {
                    if (value) {
                        MedicationQuestion question = (MedicationQuestion)MedicationQuestionFragment.this._question;

                        question.medications.add(medication);
                        // invalidateViews rebinds the visible rows; the adapter counts the new
                        // profile medication as a row and shows its checkbox checked because the
                        // question's list now contains it.
                        MedicationQuestionFragment.this._list.invalidateViews();
                    }

                    // Progress is hidden whether or not the add succeeded.
                    MedicationQuestionFragment.this.hideProgress();
                }
            });

        }
    };
}
