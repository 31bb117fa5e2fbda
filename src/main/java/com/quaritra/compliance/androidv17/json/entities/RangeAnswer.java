/*
 * Holds one scored answer tied to a numeric range, plus a set of boolean flags that are carried as
 * given.
 */
package com.quaritra.compliance.androidv17.json.entities;

public class RangeAnswer {

    public long id;
    public String answerText;
    public int answerScore;
    /**
     * Boxed Double, so either bound can be null when absent, unlike the primitive answerScore.
     */
    public Double lowerRange;
    public Double upperRange;
    public boolean isDoc;
    public boolean isJta;
    public boolean isJtaa;
    public boolean isJtes;
    public boolean isJtqc;
    public boolean isJtnq;
    public boolean isAm;
    public boolean isNc;
    public boolean isJtr;
    public boolean isSfq;
    public boolean showInResponseSummaryReport;
}
