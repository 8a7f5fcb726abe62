/*
 * Holds the InfoCard for a lookup. The no-argument constructor leaves infoCard null, while the
 * other builds the card from its six values.
 */
package com.syrira.askmd.services.pkc;

import com.syrira.askmd.models.questionnaire.InfoCard;

import java.util.List;

public class GetInfocardResult {

    public final InfoCard infoCard;

    public GetInfocardResult() {
        this.infoCard = null;
    }


    public GetInfocardResult(final String infoCardID, final String screenerID, final String title,
                             final String description, final List<String> keywords, final String content) {
        this.infoCard = new InfoCard(infoCardID, screenerID, title, description, keywords, content);
    }
}
