package com.syrira.askmd.services.pkc;

import com.syrira.askmd.models.consultation.Result;
import com.syrira.askmd.models.consultation.ResultCategory;

import java.util.HashMap;

public class ParsePoptInfoResult {
//region Properties

    public String causeEntNo;
    public Result cause;
    public boolean isOverviewInMgmt;

    public ResultCategory causeCategory;
    public HashMap<String, Result> causeToEntNoDict;
//endregion


//region Initialization

    /** Initializes a new instance of the ParsePoptInfoResult class. */
    public ParsePoptInfoResult(final String causeEntNo) {
        // Leaves cause, causeCategory and causeToEntNoDict null, and isOverviewInMgmt false.
        this.causeEntNo = causeEntNo;
    }

    /** Initializes a new instance of the ParsePoptInfoResult class. */
    public ParsePoptInfoResult(final String causeEntNo, final HashMap<String, Result> causeToEntNoDict,
                               final ResultCategory causeCategory) {
        // The dictionary and category are stored by reference. cause starts null and
        // isOverviewInMgmt starts false until a caller sets them.
        this.causeEntNo = causeEntNo;
        this.causeToEntNoDict = causeToEntNoDict;
        this.causeCategory = causeCategory;
        this.cause = null;
        this.isOverviewInMgmt = false;
    }

//endregion
}
