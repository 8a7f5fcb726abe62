package com.syrira.askmd.models;

/**
 * A known medical condition. fulltitle is the name it is searched and sorted by; subtitle may be
 * null.
 */
public class MedicalCondition
{
    public String title;
    public String subtitle;
    public String fulltitle;


    public MedicalCondition(final String title, final String subtitle, final String fulltitle)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.fulltitle = fulltitle;
    }
}
