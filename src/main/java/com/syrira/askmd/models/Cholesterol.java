/*
 * Holds three cholesterol readings, total, hdl and ldl; the constructor takes ints, so none starts
 * null.
 */
package com.syrira.askmd.models;

/**
 * Cholesterol readings; 0 means not entered.
 */
public class Cholesterol
{
    public Integer total;
    public Integer hdl;
    public Integer ldl;


    public Cholesterol(final int total, final int hdl, final int ldl)
    {
        this.total = total;
        this.hdl = hdl;
        this.ldl = ldl;
    }
}
