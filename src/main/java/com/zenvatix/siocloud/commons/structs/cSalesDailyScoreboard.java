/*
 * Holds a daily sales scoreboard as a versioned payload. The constructor tags it through the
 * inherited classname and version fields and creates the content object, whose lists all start
 * empty, so callers fill figures and append rows instead of allocating them. Figures cover three
 * periods, today, seven days ago and one year ago, each split by hour, tender and agent, plus
 * monthly and daily series.
 */
package com.zenvatix.siocloud.commons.structs;

import java.util.ArrayList;

public class cSalesDailyScoreboard extends  cJsonGenericClass {
    public String date;

    /**
     * Only the inherited classname and version are set here; currencyiso and date stay null until
     * a caller assigns them.
     */
    public cSalesDailyScoreboard(){
        classname = "salesdailyscoreboard";
        version = "1";

        content = new cSalesDailyScoreboardContent();
    }

    /**
     * Package-private, so code outside this package cannot reach the content directly.
     */
    cSalesDailyScoreboardContent content;

    /**
     * Non-static inner class whose row classes are inner too, so a row is built from an existing
     * content object, as content.new cSalesDailyScoreboardContentMonthSale().
     */
    public class cSalesDailyScoreboardContent {
        public String fromdate;
        public String todate;

        /**
         * Amounts are Double wrappers, so an unset figure is null rather than 0, and unboxing it
         * throws NullPointerException.
         */
        public Double salestodaywithtax;
        public Double salestodaywithouttax;
        public Double sales7daysagowithtax;
        public Double sales7daysagowithouttax;
        public Double sales1yearagowithtax;
        public Double sales1yearagowithouttax;

        /**
         * Not computed in this class; whoever fills the content must set both, else they stay
         * null.
         */
        public Double salesincrementversus7days;
        public Double salesincrementversus1year;

        /**
         * Every list is created empty here, so adding rows needs no null check.
         */
        public ArrayList<cSalesDailyScoreboardContentMonthSale> saleslast12month = new ArrayList<cSalesDailyScoreboardContentMonthSale>();
        public ArrayList<cSalesDailyScoreboardContentDailySale> saleslast30days = new ArrayList<cSalesDailyScoreboardContentDailySale>();

        /**
         * Each triple of today, 7-days-ago and 1-year-ago lists shares one row type, so rows for
         * the three periods have identical fields.
         */
        public ArrayList<cSalesDailyScoreboardContentTimeSlot> salestodaytimeslot = new ArrayList<cSalesDailyScoreboardContentTimeSlot>();
        public ArrayList<cSalesDailyScoreboardContentTimeSlot> sales7daysagotimeslot = new ArrayList<cSalesDailyScoreboardContentTimeSlot>();
        public ArrayList<cSalesDailyScoreboardContentTimeSlot> sales1yearagotimeslot = new ArrayList<cSalesDailyScoreboardContentTimeSlot>();

        public ArrayList<cSalesDailyScoreboardContentTenderMedia> salestodaytenderslot = new ArrayList<cSalesDailyScoreboardContentTenderMedia>();
        public ArrayList<cSalesDailyScoreboardContentTenderMedia> sales7daysagotenderslot = new ArrayList<cSalesDailyScoreboardContentTenderMedia>();
        public ArrayList<cSalesDailyScoreboardContentTenderMedia> sales1yearagotenderslot = new ArrayList<cSalesDailyScoreboardContentTenderMedia>();

        public ArrayList<cSalesDailyScoreboardContentAgent> salestodayagentslot = new ArrayList<cSalesDailyScoreboardContentAgent>();
        public ArrayList<cSalesDailyScoreboardContentAgent> sales7daysagoagentslot = new ArrayList<cSalesDailyScoreboardContentAgent>();
        public ArrayList<cSalesDailyScoreboardContentAgent> sales1yearagoagentslot = new ArrayList<cSalesDailyScoreboardContentAgent>();

        /**
         * Month and year are held as strings, and numreceipts is an Integer that stays null until
         * set.
         */
        public class cSalesDailyScoreboardContentMonthSale {
            //type: month
            public String month;
            public String year;
            public Double saletotalwithtax;
            public Double saletotalwithouttax;
            public Integer numreceipts;
        }

        public class cSalesDailyScoreboardContentDailySale {
            //type: daily
            public String day;
            public String month;
            public String year;
            public Double saletotalwithtax;
            public Double saletotalwithouttax;
            public Integer numreceipts;
        }

        public class cSalesDailyScoreboardContentTimeSlot {
            //type: hour
            public String hour;
            public Double saletotalwithtax;
            public Double saletotalwithouttax;
            public Integer numreceipts;
        }

        public class cSalesDailyScoreboardContentTenderMedia {
            //type: tender
            public String tendername;
            public String tendercode;
            public Double saletotalwithtax;
            public Double saletotalwithouttax;
            public Integer numreceipts;
        }

        public class cSalesDailyScoreboardContentAgent {
            //type: agent
            public String agentname;
            public String agentcode;
            public Double saletotalwithtax;
            public Double saletotalwithouttax;
            public Integer numreceipts;
        }

    }
}
