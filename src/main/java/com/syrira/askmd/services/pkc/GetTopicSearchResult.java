package com.syrira.askmd.services.pkc;

import java.util.List;
import java.util.Map;

public class GetTopicSearchResult {
//region Properties

    // List of everything else that is not management nor infocard.
    public final List<Map<String, String>> diagnosticTopicsSearchResult;


    // List of management topics.
    public final List<Map<String, String>> managementTopicsSearchResult;


    // List of infocard topics.
    public final List<Map<String, String>> infocardTopicsSearchResult;

//endregion


//region Initialization

    /** Initializes a new instance of the GetTopicSearchResult class. */
    public GetTopicSearchResult(final List<Map<String, String>> diagnosticTopicsSearchResult,
                                final List<Map<String, String>> managementTopicsSearchResult, final List<Map<String, String>> infocardTopicsSearchResult) {
        // The three lists are stored as passed, without copying or checks. Each map is one topic
        // entry keyed by string. The split between diagnostic, management and infocard follows the
        // field comments above.
        this.diagnosticTopicsSearchResult = diagnosticTopicsSearchResult;
        this.managementTopicsSearchResult = managementTopicsSearchResult;
        this.infocardTopicsSearchResult = infocardTopicsSearchResult;
    }
}
//endregion
