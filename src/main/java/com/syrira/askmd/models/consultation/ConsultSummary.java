package com.syrira.askmd.models.consultation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The saved-consultation record the service lists: the ids of the consultation's documents, its
 * topic, the person it is for and the user's additions (flags, note). topicCategory is one of
 * "Dx", "Mgt", "Generic" or "InfoCard".
 */
public class ConsultSummary {

    /**
     * The documents stored for a consultation.
     */
    public enum ConsultSummaryDocumentType {
        None,
        Session,
        PoptList,
        FndList,
        UserDoc,
        UserDocPrivate
    }

    /**
     * Thrown when a document type names no document of a consultation.
     */
    public static class InvalidDocumentTypeException extends Exception {
        public InvalidDocumentTypeException(final String message) {
            super(message);
        }
    }

    public String sessionDocID;
    public String poptListDocID;
    public String fndListDocID;
    public String userDocID;
    public String userDocPrivateID;
    public Date mDateAdded;
    public String topicCategory;
    public String topicID;
    public String infocardID;
    public String topicRev;
    public String profileName;
    public int numCauses;
    public int numCausesFlagged;
    // The entNos of the flagged causes, which ConsultationManager.saveConsult takes from the results.
    public List<String> flaggedCauses = new ArrayList<>();
    public boolean hasNote;
    // "latitude,longitude" where the consultation was shared from.
    public String location;
    // Set when the topic's content changed after this consultation was taken.
    public boolean pkcContentUpdated;

    private final String mTopicName;
    private final String mProfileID;

    public ConsultSummary(final String sessionDocID, final String poptListDocID, final String fndListDocID,
                          final String userDocID, final String userDocPrivateID, final Date dateAdded,
                          final String topicCategory, final String topicID, final String infocardID,
                          final String topicRev, final String topicName, final String profileName,
                          final int numCauses, final int numCausesFlagged, final boolean hasNote,
                          final String profileID) {
        this.sessionDocID = sessionDocID;
        this.poptListDocID = poptListDocID;
        this.fndListDocID = fndListDocID;
        this.userDocID = userDocID;
        this.userDocPrivateID = userDocPrivateID;
        this.mDateAdded = dateAdded;
        this.topicCategory = topicCategory;
        this.topicID = topicID;
        this.infocardID = infocardID;
        this.topicRev = topicRev;
        this.mTopicName = topicName;
        this.profileName = profileName;
        this.numCauses = numCauses;
        this.numCausesFlagged = numCausesFlagged;
        this.hasNote = hasNote;
        this.mProfileID = profileID;
    }

    public Date getDateAdded() {
        return mDateAdded;
    }

    public String getTopicName() {
        return mTopicName;
    }

    /**
     * The secondary profile the consultation is for, or null for the account holder.
     */
    public String getProfileID() {
        return mProfileID;
    }

    /**
     * True once the user added a note or flagged a cause.
     */
    public boolean isCustomized() {
        return hasNote || numCausesFlagged > 0;
    }
}
