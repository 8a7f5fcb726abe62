package com.syrira.askmd.services.pkc;

import com.syrira.askmd.models.questionnaire.Topic;

import java.util.ArrayList;
import java.util.List;

public class GetTopicsResult {

//region Fields

    // List of everything else that is not management nor infocard.
    public List<Topic> diagnosticTopics;

    // List of management topics.
    public List<Topic> managementTopics;

    // List of infocard topics.
    public List<Topic> infocardTopics;

    // Current problem history "No Guidance" topic, if any.
    public Topic currentProblemHistoryNoGuidanceTopic;
    //endregion


//region Initialization

    /** Initializes a new instance of the GetTopicsResult class. */
    public GetTopicsResult() {
        // The lists start empty rather than null, so callers can add to them directly.
        diagnosticTopics = new ArrayList<>();
        managementTopics = new ArrayList<>();
        infocardTopics = new ArrayList<>();
        // Stays null until a No Guidance topic is found and assigned.
        currentProblemHistoryNoGuidanceTopic = null;
    }
//endregion

}
