/*
 * Builds the "For Your Visit" screen from the current consultation: a notes card, one card per
 * answer group, and a card listing flagged causes. onCreateView loads a shared placeholder image
 * from the assets, records the screen for tracking and then rebuilds the card container. The notes
 * card reflects whether a note or asset exists and opens NotesActivity for a result; on RESULT_OK
 * only that card is refreshed. A counter of recently flagged results, changed through
 * resultWasFlagged and resultFlagWasRemoved, shows or hides a flag indicator.
 */
package com.syrira.askmd.activities.consultation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.activities.common.PhotoViewerActivity;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.models.consultation.Result;
import com.syrira.askmd.models.consultation.ResultCategory;
import com.syrira.askmd.models.questionnaire.Answer;
import com.syrira.askmd.utilities.DateHelper;
import com.syrira.askmd.utilities.LoadBitmapTask;
import com.syrira.askmd.utilities.StringHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.hockeyapp.android.ExceptionHandler;

public class ForYourVisitFragment extends BaseFragment {
    /**
     * Matched in onActivityResult to recognise the return from NotesActivity.
     */
    private static final int NOTE_REQUEST_CODE = 42;
    /**
     * Static, so every instance shares it; it is reloaded on each onCreateView and stays as before
     * if the asset fails to open.
     */
    private static Bitmap photoNotAvailable = null;
    private LayoutInflater mInflater;
    private Consultation mConsultation;
    private View mView;
    /**
     * Changed by resultWasFlagged and resultFlagWasRemoved and never below zero.
     */
    private int mNumRecentFlaggedCauses = 0;
    private InputStream imgStream = null;
    /**
     * Set by an "AgeRange" answer and read by a later "Age" answer, so the Age line depends on an
     * AgeRange answer having been processed first.
     */
    private Date dob;
    private ImageView mNoteMedia;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mView = inflater.inflate(R.layout.consultation_results_foryourvisit_fragment, container, false);
        mConsultation = ConsultationManager.consultManagerInstance.consultation;
        try {
            imgStream = getActivity().getAssets().open("photo_na.gif");
            photoNotAvailable = BitmapFactory.decodeStream(imgStream);
            imgStream.close();
            imgStream = null;
        } catch (IOException e) {
            // A failed asset read is saved through the HockeyApp handler and the screen still
            // builds, with the placeholder left as it was.
            ExceptionHandler.saveException(e, null);
        }
        TrackingHelper.trackCustomAppState("For Your Visit");
        updateFragmentFromConsultation();
        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == NOTE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                initializeNoteCard();
            }
        }
    }

    private void updateFragmentFromConsultation() {
        LinearLayout container = (LinearLayout) mView.findViewById(R.id.dataCardContainer);
        // Cleared first so that repeated calls do not stack duplicate cards.
        container.removeAllViews();
        initializeNoteCard();
        // Each map in userAnswers is walked key by key; each key becomes a card title and its
        // answers become bullet lines.
        if (mConsultation.userAnswers != null && mConsultation.userAnswers.size() > 0) {
            View card;
            for (Map<String, List<Answer>> catFinding : mConsultation.userAnswers) {
                for (String title : catFinding.keySet()) {
                    card = mInflater.inflate(R.layout.consultation_results_foryourvisit_card, container, false);
                    TextView titleView = (TextView) card.findViewById(R.id.title);
                    titleView.setText(title);
                    TextView detailView = (TextView) card.findViewById(R.id.detailLabel);

                    List<Answer> answers = catFinding.get(title);
                    String details = "";
                    for (Answer answer : answers) {
                        if (answer == null) {
                            continue;
                        }

                        // Each line is a bullet, an optional "description: " prefix and the
                        // formatted text. For example, "Weight" with "150 pounds lb" becomes "•
                        // Weight: 150 lb".
                        details += "\u2022 ";
                        if (answer.description != null && !answer.description.isEmpty()) {
                            details += answer.description + ": ";
                        }

                        if ("Height".equalsIgnoreCase(answer.description)) {
                            details += answer.text + "\n";
                        } else {
                            if ("Weight".equalsIgnoreCase(answer.description)) {
                                details += answer.text.replace("pounds lb", "lb") + "\n";
                            } else {
                                if (!StringHelper.isNullOrEmpty(answer.keywordName)) {
                                    if (answer.keywordName.equalsIgnoreCase("Range")) {
                                        // A Range answer keeps only the text before the first
                                        // space, e.g. "5 to 10" shows "5"; the text is expected to
                                        // contain a space.
                                        details += answer.text.substring(0, answer.text.indexOf(" ")) + "\n";
                                    } else if (answer.keywordName.equalsIgnoreCase("AgeRange")) {
                                        try {
                                            // Expects US-style dates such as "March 4, 2010";
                                            // unparseable text sets dob to the current time, while
                                            // the raw text is still shown.
                                            dob = new SimpleDateFormat("MMMM d, yyyy", Locale.US).parse(answer.text);
                                        } catch (ParseException e) {
                                            dob = new Date();
                                        }
                                        details += answer.text + "\n";
                                    } else {
                                        details += answer.text + "\n";
                                    }
                                } else {
                                    if ("Age".equalsIgnoreCase(answer.description)) {
                                        // A "mo" entry is preferred over "yr", giving e.g. "7
                                        // months" rather than years; a null map falls back to the
                                        // answer's own text.
                                        Map<String, Integer> age = DateHelper.getAge(dob);
                                        String displayAge;
                                        if (age != null) {
                                            if (age.containsKey("mo")) {
                                                int months = age.get("mo");
                                                displayAge = getResources().getQuantityString(R.plurals.months_long, months, months);
                                            } else {
                                                int years = age.get("yr");
                                                displayAge = getResources().getQuantityString(R.plurals.years_long, years, years);
                                            }
                                            details += displayAge + "\n";
                                        } else {
                                            details += answer.text + "\n";
                                        }
                                    } else {
                                        details += answer.text + "\n";
                                    }
                                }
                            }
                        }
                    }
                    detailView.setText(details);
                    container.addView(card);
                }
            }
        }
        checkFlaggedCauses(container);
    }

    public void initializeNoteCard() {
        View notesCard = mView.findViewById(R.id.notesCard);
        TextView titleView = (TextView) mView.findViewById(R.id.notesTitle);
        TextView detailView = (TextView) mView.findViewById(R.id.notesDetails);
        mNoteMedia = (ImageView) mView.findViewById(R.id.noteMedia);

        // With neither note nor asset, the card shows an add prompt and hides details and media.
        // Otherwise the note is shown up to three lines, ending in an ellipsis.
        if (!mConsultation.consultSummary.hasNote && mConsultation.asset == null) {
            titleView.setText(getString(R.string.anything_else_to_add));
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add_icon, 0);
            detailView.setVisibility(View.GONE);
            mNoteMedia.setImageBitmap(null);
            mNoteMedia.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(R.string.added_notes));
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            detailView.setVisibility(View.VISIBLE);
            detailView.setEllipsize(TextUtils.TruncateAt.END);
            detailView.setMaxLines(3);
            detailView.setText(mConsultation.note);
            if (mConsultation.asset != null) {
                if (mConsultation.asset.generalBitmapUrl == null) {
                    mNoteMedia.setImageBitmap(photoNotAvailable);
                } else {
                    // The preview is fetched asynchronously and scaled through
                    // PhotoViewerActivity.scaleBitmap before it is set.
                    new LoadBitmapTask(new LoadBitmapTask.LoadBitmapCompletion<Bitmap>() {
                        @Override
                        public void callback(Bitmap previewBitmap) {
                            mNoteMedia.setImageBitmap(PhotoViewerActivity.scaleBitmap(previewBitmap));
                        }
                    }).execute(mConsultation.asset.generalBitmapUrl);
                }
                mNoteMedia.setVisibility(View.VISIBLE);
            } else {
                mNoteMedia.setVisibility(View.GONE);
            }
        }

        // The listener is set again on each refresh, replacing the previous one.
        notesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotesActivity.class);
                startActivityForResult(intent, NOTE_REQUEST_CODE);
            }
        });
    }

    private void checkFlaggedCauses(LinearLayout container) {
        List<String> flaggedCauseTitles = new ArrayList<>();
        // Collects titles of flagged, non-null results in category order.
        for (ResultCategory category : mConsultation.causeCategories) {
            for (Result cause : category.results) {
                if (cause == null) {
                    continue;
                }
                if (cause.flagged) {
                    flaggedCauseTitles.add(cause.title);
                }
            }
        }
        if (flaggedCauseTitles.size() > 0) {
            String title;
            // Management topics use the "Information" title for any count; other topics choose the
            // singular or plural title.
            if (mConsultation.topic.type == TopicType.MANAGEMENT) {
                title = "Information you selected from your results list";
            } else if (flaggedCauseTitles.size() == 1) {
                title = "Cause you selected from your results list";
            } else {
                title = "Causes you selected from your results list";
            }
            View card = mInflater.inflate(R.layout.consultation_results_foryourvisit_card, container, false);
            TextView titleView = (TextView) card.findViewById(R.id.title);
            titleView.setText(title);
            TextView detailView = (TextView) card.findViewById(R.id.detailLabel);

            String details = "";
            for (String flaggedCause : flaggedCauseTitles) {
                details += "\u2022 " + flaggedCause + "\n";
            }
            detailView.setText(details);
            container.addView(card);
        }
        // The indicator is updated after the cards are built, so it matches the current counter.
        updateFlaggedItemView();
    }

    private void updateFlaggedItemView() {
        // Null checks let the flag methods be called before the view exists or on layouts without
        // the indicator.
        if (mView != null) {
            TextView flaggedItemView = (TextView) mView.findViewById(R.id.flaggedItemView);
            if (flaggedItemView != null) {
                flaggedItemView.setVisibility(mNumRecentFlaggedCauses > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void resultWasFlagged() {
        mNumRecentFlaggedCauses += 1;
        updateFlaggedItemView();
    }

    public void resultFlagWasRemoved() {
        // Clamped so that an extra removal cannot push the counter below zero.
        mNumRecentFlaggedCauses = Math.max(0, mNumRecentFlaggedCauses - 1);
        updateFlaggedItemView();
    }
}
