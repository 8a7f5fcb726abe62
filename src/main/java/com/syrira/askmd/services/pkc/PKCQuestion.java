/*
 * Mutable data for one PKC question, covering its branch, continuation, panel, progress, count and
 * index values. The constructor sets 16 of these fields. extData, title and resps are left null
 * until a caller assigns them.
 */
package com.syrira.askmd.services.pkc;

import java.util.List;
import java.util.Map;

public class PKCQuestion {
//region Properties

    public List<Map<String, String>> extData;
    public int branchCount;
    public String contNext;
    public String contPrev;
    public int cplNo;
    public int mmp;

    public String nextPanel;
    public int nextQst;
    public int progEntry;
    public int progExit;
    public int progressSeq;
    public int progressTot;
    public int qstCountSeq;
    public int qstCountTot;
    public int qstIndexSeq;
    public int qstIndexTot;
    public String title;
    public int recNo;

    /**
     * The question's responses, which the constructor never sets, so they are null until assigned.
     */
    public List<PKCResp> resps;
//endregion


//region Initialization

    /** Initializes a new instance of the PKCQuestion class. */
    public PKCQuestion(final int branchCount, final String contNext, final String contPrev, final int cplNo, final int mmp, final String nextPanel,
                       final int nextQst, final int progEntry, final int progExit, final int progressSeq, final int progressTot, final int qstCountSeq,
                       final int qstCountTot, final int qstIndexSeq, final int qstIndexTot, final int recNo) {
        // Many parameters share the int type, so a caller that swaps two of them positionally
        // compiles fine and silently stores the wrong values.
        this.branchCount = branchCount;
        this.contNext = contNext;
        this.contPrev = contPrev;
        this.cplNo = cplNo;
        this.mmp = mmp;
        this.nextPanel = nextPanel;
        this.nextQst = nextQst;
        this.progEntry = progEntry;
        this.progExit = progExit;
        this.progressSeq = progressSeq;
        this.progressTot = progressTot;
        this.qstCountSeq = qstCountSeq;
        this.qstCountTot = qstCountTot;
        this.qstIndexSeq = qstIndexSeq;
        this.qstIndexTot = qstIndexTot;
        this.recNo = recNo;
    }

//endregion
}
