/*
 * Holds a real-time sales snapshot for a date and hour; the constructor sets classname and version
 * and builds all four period objects, so none is null on a new instance.
 */
package com.zenvatix.siocloud.commons.structs;

public class cSalesRealTime extends  cJsonGenericClass {
    public String date;
    public String hour;

    public cSalesRealTime(){
        classname = "salesrealtime";
        version = "1";

        content = new cSalesRealTimeContent();
    }

    cSalesRealTimeContent content;

    public class cSalesRealTimeContent {
        public cSalesRealTimeContentPeriod periodtoday = new cSalesRealTimeContentPeriod();
        public cSalesRealTimeContentPeriod periodyesterday = new cSalesRealTimeContentPeriod();
        public cSalesRealTimeContentPeriod period7daysago = new cSalesRealTimeContentPeriod();
        public cSalesRealTimeContentPeriod period1yearago = new cSalesRealTimeContentPeriod();

        public class cSalesRealTimeContentPeriod {
            /**
             * Sales are Double and start null, but receipt counts are int and start at 0, so an
             * unfilled period shows null sales beside zero receipts.
             */
            public Double salesacum;
            public int receiptsacum;
            public Double salesslot;
            public int receiptsslot;
        }
    }
}
