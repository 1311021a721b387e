/*
 * Holds a scoreboard snapshot of sales and receipt totals for four periods, plus tramo rows and
 * name/code/value pairs in current and aggregate lists.
 */
package com.zenvatix.siocloud.commons.structs;

import java.util.ArrayList;

public class cScoreboardInformation {

    /**
     * Static nested, so it is built with new cScoreboardInformation.cScoreboardTramo() without a
     * scoreboard instance; its Float fields start null.
     */
    public static class cScoreboardTramo {
        public Float salesamount;
        public String tramo;
        public Float numreceipts;
    }

    public static class cScoreboardPair {
        public String name;
        public String code;
        public Float value;
    }

    public String scoreboarddate;
    public String scoreboardfromdate;
    public String scoreboardtodate;
    public String updated;
    /**
     * Totals are primitive floats starting at 0, so an unset total looks like a real zero, unlike
     * the nested rows' Float fields.
     */
    public float salestoday;
    public float salesyesterday;
    public float sales7daysago;
    public float sales365daysago;
    public float receiptstoday;
    public float receiptsyesterday;
    public float receipts7daysago;
    public float receipts365daysago;
    /**
     * All six lists start empty, so callers append rows without null checks.
     */
    public ArrayList<cScoreboardTramo> currenttramos = new ArrayList<cScoreboardTramo>();
    public ArrayList<cScoreboardTramo> aggregatetramos = new ArrayList<cScoreboardTramo>();
    public ArrayList<cScoreboardPair> currentpayments = new ArrayList<cScoreboardPair>();
    public ArrayList<cScoreboardPair> aggregatepayments = new ArrayList<cScoreboardPair>();
    public ArrayList<cScoreboardPair> currentemployees = new ArrayList<cScoreboardPair>();
    public ArrayList<cScoreboardPair> aggregateemployees = new ArrayList<cScoreboardPair>();
}
