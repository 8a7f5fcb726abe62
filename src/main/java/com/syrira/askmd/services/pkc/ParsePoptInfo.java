/*
 * Gathers the parsed pieces of a PoptInfo: detail lists for overview, learn-more, cause and
 * treatment, the cause section headers, and references both as a dictionary and as a list. The
 * constructor takes nine values in an order that differs from the field declarations. It always
 * starts causeDetailDescriptions as an empty list, while emergency and state keep their defaults
 * until set.
 */
package com.syrira.askmd.services.pkc;

import com.syrira.askmd.models.consultation.Reference;
import com.syrira.askmd.models.consultation.ResultDetail;
import com.syrira.askmd.models.consultation.ResultDetailSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParsePoptInfo
{
//region Properties

    public final List<ResultDetail> causeDetails, learnMoreDetails, overviewDetails, treatmentDetails;
    public final List<ResultDetailSection> causeDetailHeaders;
    public final Map<String, String> refDictionary;
    public final List<Reference> refArray;
    /**
     * Not a constructor parameter; it starts as an empty ArrayList, so callers can add to it
     * without a null check.
     */
    public List<ResultDetailDescription> causeDetailDescriptions;
    public String dictionaryURL,relType;
    /**
     * Defaults to false, since the constructor never assigns it.
     */
    public boolean emergency;
    /**
     * Stays null until a caller assigns it.
     */
    public String state;
//endregion


//region Initialization

    /** Initializes a new instance of the ParsePoptInfo class. */
    public ParsePoptInfo(final List<ResultDetailSection> causeDetailHeaders, final Map<String, String> refDictionary,
                         final List<Reference> refArray, final String dictionaryURL,
                         final String relType, final List<ResultDetail> overviewDetails,
                         final List<ResultDetail> learnMoreDetails,
                         final List<ResultDetail> causeDetails,
                         final List<ResultDetail> treatmentDetails )
    {
        // The five detail lists are stored as given, so a null argument leaves a null field rather
        // than an empty list.
        this.causeDetailHeaders = causeDetailHeaders;
        this.refDictionary = refDictionary;
        this.refArray = refArray;
        this.dictionaryURL = dictionaryURL;
        this.relType = relType;
        this.overviewDetails = overviewDetails;
        this.learnMoreDetails = learnMoreDetails;
        this.causeDetails = causeDetails;
        this.treatmentDetails = treatmentDetails;
        this.causeDetailDescriptions = new ArrayList<>();
    }

//endregion
}
