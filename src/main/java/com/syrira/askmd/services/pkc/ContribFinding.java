package com.syrira.askmd.services.pkc;

import java.io.Serializable;

/**
 * A finding that contributed to a cause, read from an FndContrib element.
 */
public class ContribFinding implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String name;
    public final String value;
    public final String note;
    public final String mmp;

    public ContribFinding(final String name, final String value, final String note, final String mmp) {
        this.name = name;
        this.value = value;
        this.note = note;
        this.mmp = mmp;
    }
}
