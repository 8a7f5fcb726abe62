// Stand-in for com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter (AdWords conversion tracking),
// which can't be had here. It reports nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

public final class AdWordsAutomatedUsageReporter {

    private AdWordsAutomatedUsageReporter() {
    }

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
    }
}
