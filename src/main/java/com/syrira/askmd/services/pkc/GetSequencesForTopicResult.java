package com.syrira.askmd.services.pkc;

import com.syrira.askmd.models.consultation.Sequence;

import java.util.List;

public class GetSequencesForTopicResult {

//region Properties

    public final String document;
    public final List<Sequence> sequences;

//endregion


//region Initialization

    /** Initializes a new instance of the GetSequencesForTopicResult class. */
    public GetSequencesForTopicResult(final String document, final List<Sequence> sequences) {
        // Stores both values as given, with no checks; either may be null.
        this.document = document;
        this.sequences = sequences;
    }

//endregion
}
