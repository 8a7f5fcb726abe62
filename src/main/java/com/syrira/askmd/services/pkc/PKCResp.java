/*
 * Mutable data for one PKC response, with every field, extData included, set by its single
 * constructor. Unlike in PKCQuestion, mmp here is a String.
 */
package com.syrira.askmd.services.pkc;

import java.util.List;
import java.util.Map;

public class PKCResp {
//region Properties

    public List<Map<String, String>> extData;
    public int respNo;
    public int branch;
    public String branchReturn;
    public String emergent;
    public int entNo;
    public int finding;
    public int fndChecksum;
    public int fValType;
    public int fValUnit;
    public String fValUnitSel;
    public String mmp;
    public String name;
    public int prog;
    public String provider;
//endregion


//region Initialization

    /** Initializes a new instance of the PKCResp class. */
    public PKCResp(final int respNo, final int branch, final String branchReturn, final String emergent, final int entNo, final int finding,
                   final int fndChecksum, final int fValType, final int fValUnit, final String fValUnitSel, final String mmp, final String name,
                   final int prog, final String provider, final List<Map<String, String>> extData) {
        // Eight of the parameters are ints, such as respNo, branch, entNo and finding, so the
        // order matters: swapped arguments still compile but land in the wrong fields.
        this.respNo = respNo;
        this.branch = branch;
        this.branchReturn = branchReturn;
        this.emergent = emergent;
        this.entNo = entNo;
        this.finding = finding;
        this.fndChecksum = fndChecksum;
        this.fValType = fValType;
        this.fValUnit = fValUnit;
        this.fValUnitSel = fValUnitSel;
        this.mmp = mmp;
        this.name = name;
        this.prog = prog;
        this.provider = provider;
        this.extData = extData;
    }

//endregion

}
