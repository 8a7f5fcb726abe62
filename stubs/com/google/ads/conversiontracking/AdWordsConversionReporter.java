// Stand-in for com.google.ads.conversiontracking.AdWordsConversionReporter (AdWords conversion tracking),
// which can't be had here. It reports nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

public final class AdWordsConversionReporter {

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
    }
}
