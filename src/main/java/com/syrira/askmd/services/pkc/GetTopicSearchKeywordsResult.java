/*
 * Holds a list of topic search keywords, exactly as passed in.
 */
package com.syrira.askmd.services.pkc;

import java.util.List;

public class GetTopicSearchKeywordsResult {

    public final List<String> keywords;


    public GetTopicSearchKeywordsResult(final List<String> keywords) {
        this.keywords = keywords;
    }
}
