package com.syrira.askmd.models.consultation;

import com.syrira.askmd.models.Specialty;
import com.syrira.askmd.models.questionnaire.Answer;
import com.syrira.askmd.models.questionnaire.InfoCard;
import com.syrira.askmd.models.questionnaire.Topic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A taken consultation: its summary record, topic, result categories, the answers given and the
 * user's note and attached asset. The shared instance lives in ConsultationManager.consultation.
 */
public class Consultation {

    public ConsultSummary consultSummary;
    public Topic topic;
    public String title;
    // The secondary profile it was taken for, or null for the account holder.
    public String profileID;
    public List<ResultCategory> causeCategories = new ArrayList<>();
    public String poptListDocString;
    public String sessionDocString;
    // The answers per finding category, as shown on the visit card.
    public List<Map<String, List<Answer>>> userAnswers;
    // The saved answers by entNo, used to redo the questionnaire.
    public Map<String, Answer> previousAnswers;
    public String note;
    public Asset asset;
    public InfoCard infoCard;
    public List<Specialty> specialties;
    // The printable copy, as returned by the service.
    public String pdf;

    private final Date mDateAdded;

    public Consultation(final ConsultSummary consultSummary, final Date dateAdded) {
        this.consultSummary = consultSummary;
        this.mDateAdded = dateAdded;
    }

    /**
     * The date as MM/dd/yyyy, taken from the summary when it has one.
     */
    public String getDateString() {
        Date date = (consultSummary != null && consultSummary.getDateAdded() != null) ? consultSummary.getDateAdded() : mDateAdded;
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
    }

    /**
     * The number of distinct results over all categories; a result listed in two categories counts
     * once.
     */
    public int getTotalItemCount() {
        Set<Object> seen = new HashSet<>();
        for (ResultCategory category : causeCategories) {
            for (Result result : category.results) {
                seen.add(result.entNo != null ? result.entNo : result);
            }
        }
        return seen.size();
    }

    /**
     * The number of results in the first category with this name, or 0 if there is none.
     */
    public int getCategoryItemCount(final String categoryName) {
        for (ResultCategory category : causeCategories) {
            if (categoryName.equals(category.name)) {
                return category.results.size();
            }
        }
        return 0;
    }

    /**
     * Sets the note text. The summary then has a note when the text is not empty or media is
     * attached.
     */
    public void updateNote(final String note, final boolean hasMedia) {
        this.note = note;
        consultSummary.hasNote = (note != null && !note.isEmpty()) || hasMedia;
    }
}
