/*
 * Holds one topic's quick-guide card as a set of final fields, set once by the constructor and
 * never changed afterwards. It implements only Serializable, not Parcelable.
 */
package com.syrira.askmd.models.questionnaire;

import java.io.Serializable;
import java.util.List;

/**
 * A topic's quick-guide card. content is HTML; screenerID is the topic whose questionnaire the
 * card starts.
 */
public class InfoCard implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String infoCardID;
    public final String screenerID;
    public final String title;
    public final String description;
    /**
     * The list given to the constructor is kept as given.
     */
    public final List<String> keywords;
    public final String content;

    /**
     * Takes the values in field order and checks none of them, so any of them may be null.
     */
    public InfoCard(final String infoCardID, final String screenerID, final String title, final String description,
                    final List<String> keywords, final String content) {
        this.infoCardID = infoCardID;
        this.screenerID = screenerID;
        this.title = title;
        this.description = description;
        this.keywords = keywords;
        this.content = content;
    }
}
