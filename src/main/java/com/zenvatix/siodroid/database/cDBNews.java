/*
 * Reads the news that is valid right now from the local "main" database, keeps a last-sync
 * timestamp in private shared preferences, and fetches news from a REST service to store locally.
 * A caller fills a cCommGetNewsData, registers a listener on cCommGetNews and then calls execute.
 * The REST request it starts reports back through the shared RCALLBACK. On a successful getnews
 * that callback writes every received item into t0_News before posting the outcome to the main
 * thread, while ping only checks that the service answers.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulGetAllNews;
import com.zenvatix.siocloud.commons.restful.cRestfulGetAllNewsPing;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdNews;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class cDBNews {

    /**
     * Keeps enabled rows whose FromDate to ToDate range contains the current moment. The dates are
     * compared as text formatted by pBasics.getFieldFromDate, so stored dates must use that same
     * format for the comparison to order correctly. Any exception stops reading, and the rows
     * collected so far are returned, possibly as an empty array.
     */
    public static sdNews[] GetActiveNews(){
        List<sdNews> ACTIVENEWS = new ArrayList<sdNews>();

        try {
            String fromdateNow = pBasics.getFieldFromDate(new Date());

            gsGenericDataSource dsFinder = new gsGenericDataSource(null);
            dsFinder.setConnectionId("main");

            String ss = "SELECT * FROM t0_News where Enabled = 'Y' and FromDate <= '" + fromdateNow + "' and ToDate >= '" + fromdateNow + "'";
            dsFinder.setQuery(ss);
            dsFinder.ActivateDataConnection(false);
            dsFinder.GetCursor().moveToFirst();
            while (!dsFinder.GetCursor().getCursor().isAfterLast()) {
                sdNews newnews = new sdNews();

                newnews.id = dsFinder.GetCursor().getString("Id");
                newnews.description = dsFinder.GetCursor().getString("Description");
                newnews.newscode = dsFinder.GetCursor().getString("Code");
                // The query already keeps only rows with Enabled = 'Y', so every returned item is
                // marked enabled.
                newnews.enabled = "yes";
                newnews.url = dsFinder.GetCursor().getString("Url");
                newnews.fromdate = dsFinder.GetCursor().getString("FromDate");
                newnews.todate = dsFinder.GetCursor().getString("ToDate");

                ACTIVENEWS.add(newnews);

                dsFinder.GetCursor().moveToNext();
            }

            dsFinder.CloseDataConnection();
            dsFinder.Destroy();
        }
        catch(Exception ex){

        }

        // Sizing the target array exactly lets toArray fill it directly, so the result holds
        // exactly the collected rows.
        return ACTIVENEWS.toArray(new sdNews[ACTIVENEWS.size()]);
    }

    /**
     * Returns an empty string until setLastSyncDate has stored a value, or after clearLastSyncDate
     * has removed it.
     */
    public static String getLastSyncDate() {
        SharedPreferences prefs = cMain.context.getSharedPreferences("newssync",Context.MODE_PRIVATE);
        return prefs.getString("LastSyncDate", "");
    }

    /**
     * The date is stored as text through pBasics.getFieldFromDate. commit writes synchronously, so
     * the value is persisted before this method returns.
     */
    public static void setLastSyncDate(Date lastsync) {
        SharedPreferences prefs = cMain.context.getSharedPreferences("newssync",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LastSyncDate", pBasics.getFieldFromDate(lastsync));
        editor.commit();
    }

    /**
     * Removing the key makes getLastSyncDate fall back to its empty-string default again.
     */
    public static void clearLastSyncDate() {
        SharedPreferences prefs = cMain.context.getSharedPreferences("newssync",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("LastSyncDate");
        editor.commit();
    }

    public enum syOperation { ping, getnews }
    public enum syResult {Ok, Unreachable}

    public interface OncCommCompleted {
        /**
         * Within this class every call passes null for the array, so listeners get only the
         * outcome.
         */
        void onCompleted(syResult OpResult , sdNews[] sales);
    }

    public static class cCommGetNewsData {
        public String FLAVOUR;
        public String REGION;
        public String LANGUAGE;
        public syOperation OPERATION = syOperation.getnews;
        /**
         * Left null, execute requests the full news list; set, it is passed to the REST
         * constructor that also takes a date.
         */
        public String LASTDATE = null;
    }

    public static class cCommGetNews {
        /**
         * Holds the data from the last execute call so that RCALLBACK can tell which operation has
         * finished.
         */
        private cCommGetNewsData DATA;
        private OncCommCompleted oncCommCompleted = null;

        public void SetOncCommCompleted(OncCommCompleted intf){
            oncCommCompleted = intf;
        }

        /**
         * Stores the data first, because the callback reads DATA.OPERATION when the request
         * completes. Then it builds the matching REST request and runs it with RCALLBACK as its
         * callback.
         */
        public void execute(cCommGetNewsData data){
            DATA = data;

            switch (data.OPERATION)
            {
                case getnews:
                    if (data.LASTDATE == null) {
                        cRestfulGetAllNews restf = new cRestfulGetAllNews(data.FLAVOUR, data.REGION, data.LANGUAGE);
                        restf.setRequestCallback(RCALLBACK);

                        restf.Run();
                    }
                    else
                    {
                        cRestfulGetAllNews restf = new cRestfulGetAllNews(data.FLAVOUR, data.REGION, data.LANGUAGE, data.LASTDATE);
                        restf.setRequestCallback(RCALLBACK);

                        restf.Run();
                    }
                    break;
                case ping:
                    cRestfulGetAllNewsPing restf_ping = new cRestfulGetAllNewsPing();
                    restf_ping.setRequestCallback(RCALLBACK);

                    restf_ping.Run();
                    break;
            }

        }

        /**
         * A callback shared by both operations; progress steps are ignored.
         */
        cRestfulBase.RequestCallback RCALLBACK = new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object source, cRestfulBase.RequestResultStatus result, final Object responseerrortext) {
                switch(result){
                    case Succesful:
                        switch (DATA.OPERATION)
                        {
                            case getnews:
                                // On a successful getnews the third argument carries the received
                                // sdNews array rather than error text.
                                sdNews[] result1 = (sdNews[])responseerrortext;

                                // Saving runs before the listener is posted, so a listener that
                                // rereads the database sees the new rows.
                                SaveNewsToDatabase(result1);
                                // Posting through a Handler on the main looper runs the listener
                                // on the UI thread, whatever thread onFinished runs on.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (oncCommCompleted != null) oncCommCompleted.onCompleted(syResult.Ok, null);
                                    }
                                });
                                break;

                            case ping:
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (oncCommCompleted != null) oncCommCompleted.onCompleted(syResult.Ok, null);
                                    }
                                });
                                break;
                        }
                        break;
                    // A request error is reported to the listener as Unreachable.
                    case Error:
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (oncCommCompleted != null) oncCommCompleted.onCompleted(syResult.Unreachable, null);
                            }
                        });
                        break;

                }
            }

        };

        /**
         * A null array saves nothing; null entries are skipped inside SaveNewToDatabaseInternal.
         */
        private void SaveNewsToDatabase(sdNews[] news){
            if (news != null)
                for (sdNews next : news)
                    SaveNewToDatabaseInternal(next);
        }

        /**
         * Deletes any row with the same Id and then inserts the new values, so it acts as
         * replace-by-Id. If an array repeats an Id, the later entry wins. It returns true in every
         * case.
         */
        private boolean SaveNewToDatabaseInternal(sdNews newtosave ){
            boolean result = true;

            if (newtosave != null) {
                gsGenericDataSource dsFinder = new gsGenericDataSource(null);
                dsFinder.setConnectionId("main");

                dsFinder.ActivateDataConnection(false);

                dsFinder.Delete("t0_News", "Id=?", new String[]{newtosave.id});

                ContentValues values = new ContentValues();
                values.put("Id", newtosave.id);
                values.put("Code", newtosave.newscode);
                values.put("Description", newtosave.description);

                // Stored as 'Y' only when pBasics.isEquals matches the incoming flag to "true";
                // any other value, null included, becomes 'N'.
                if (pBasics.isEquals("true", newtosave.enabled)) values.put("Enabled", "Y");
                else values.put("Enabled", "N");

                values.put("Url", newtosave.url);
                values.put("FromDate", newtosave.fromdate);
                values.put("ToDate", newtosave.todate);

                dsFinder.Insert("t0_News", values);

                dsFinder.CloseDataConnection();
                dsFinder.Destroy();

            }

            return result;
        }

        public void cCommGetNews() {}

    }

}
