/*
 * Runs a persisted upload queue for Z reports, X reports, scoreboards and currencies. Elements are
 * stored as Pending through cQueuePersistence. A single low-priority loop thread started by
 * InitializeCloudQueue fetches the next pending element and looks up the channel for its kind.
 * When that channel is Waiting, the loop marks it Busy and the element Running, then hands the
 * element to an InnerJob worker thread. The worker sends the data through the matching cRestful
 * class, and its completion callback or catch block records Finished, Retriying or Error and sets
 * the channel back to Waiting. Channels live in a static list guarded by
 * SYNC_CHANNEL_ACCESS_OBJECT; InitializeChannels must run first, or no element finds a channel.
 */
package com.zenvatix.siocloud.commons.sync;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulSendCurrencies;
import com.zenvatix.siocloud.commons.restful.cRestfulSendScoreboard;
import com.zenvatix.siocloud.commons.restful.cRestfulSendXReport;
import com.zenvatix.siocloud.commons.restful.cRestfulSendZReport;
import com.zenvatix.siocloud.commons.structs.cRestError;
import com.zenvatix.siocloud.commons.structs.cZDataWithNotification;
import com.zenvatix.siodroid.commons.structs.ZData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class cQueueManager {

    public static int DELAY_BETWEEN_FETCHING_LONG = 60000; // 60 seconds
    /**
     * Pause after each pass that fetched an element, whether or not its channel was free.
     */
    public static int DELAY_BETWEEN_FETCHING_SHORT = 100; // 100 milliseconds
    /**
     * Shared by the loop and worker threads; every method here that reads or changes the list
     * holds SYNC_CHANNEL_ACCESS_OBJECT.
     */
    private static ArrayList<cChannel> mChannels = new ArrayList<>();
    protected static Object SYNC_CHANNEL_ACCESS_OBJECT = new Object();
    /**
     * Current loop thread; InitializeCloudQueue replaces it once it is no longer alive.
     */
    private static Thread QueueThread = null;

    /**
     * Selects the sender and notification text in InnerJob; Unknown has no sender.
     */
    public enum ItemKind {
        zReport,
        xReport,
        Scoreboard,
        Currencies,
        Unknown
    }

    /**
     * Pending is set on add and Running when the loop starts a job; Finished, Retriying and Error
     * come from InnerJob outcomes.
     */
    public enum ItemStatus {
        Pending,
        Running,
        Finished,
        Retriying,
        Error,
        Unknown
    }

    /**
     * One queued job. mItemData holds the payload: JSON of a cZDataWithNotification for zReport,
     * passed unchanged to the sender for the other kinds.
     */
    public static class cQueueElement {
        public String mOriginID;
        public String mDestinationNode;
        public ItemKind mItemKind;
        public String mDescription;
        public Integer mPriority;
        public String mItemData;
        public Date mCreationDate;
        public Date mNextExecutionDate;
        /**
         * Compared against 15 to choose Retriying or Error; nothing in this class changes it
         * except AddPersistQueueElement turning null into 0.
         */
        public Integer mNumRetries;
        public String mLastError;
        public ItemStatus mItemStatus;
        public Date mFinalizationDate;
        public Integer mCode;

        public boolean mOnlyOne = false;
    }

    /**
     * With CloudSend true the element is persisted on a new thread and the call returns at once;
     * otherwise it is persisted on the caller's thread. Neither path starts the loop, so an
     * element added after the loop has ended also needs InitializeCloudQueue.
     */
    public static void addElement(cQueueElement theElement, boolean CloudSend) {
        if (CloudSend) {
            new Thread(new AddElementRunnable(theElement)).start();
        } else {
            AddElement(theElement);
        }
    }

    protected static class AddElementRunnable implements Runnable {
        cQueueElement mElement;

        public AddElementRunnable(cQueueElement theElement) {
            mElement = theElement;
        }

        @Override
        public void run() {
            AddElement(mElement);
        }
    }

    protected static void AddElement(cQueueElement theElement) {
        AddPersistQueueElement(theElement);
    }

    private static void AddPersistQueueElement(cQueueElement theElement) {
        // Overwrites any status the caller set, so every added element enters the queue Pending.
        theElement.mItemStatus = ItemStatus.Pending;
        if (theElement.mNumRetries == null)
            theElement.mNumRetries = 0;

        cQueuePersistence.AddElement(theElement);
    }

    private static boolean ArePedingElements() {
        return cQueuePersistence.ArePendingElements();
    }

    private static cQueueElement GetNextQueueElement() {
        return cQueuePersistence.GetNextPendingElement();
    }

    private static void SetQueueElementStatus(cQueueElement theElement, ItemStatus theStatus, String theLastError) {
        cQueuePersistence.SetQueueElementStatus(theElement, theStatus, theLastError);
    }

    /*********************************************************************************************************
     *********************************************************************************************************
     * Channel Section
     **/

    public static class cChannel {
        public String mChannelId;
        public ChannelStatus mChannelStatus;

        public cChannel(String theChannelId) {
            mChannelId = theChannelId;
            mChannelStatus = ChannelStatus.Waiting;
        }
    }

    public enum ChannelStatus {
        Waiting,
        Busy
    }

    /**
     * Idempotent: the single channel is created only while the list is empty, so repeat calls add
     * nothing.
     */
    public static void InitializeChannels() {
        synchronized (SYNC_CHANNEL_ACCESS_OBJECT) {
            // Create channels if not exist
            if (mChannels == null)
                mChannels = new ArrayList<>();

            if (mChannels.size() == 0) {
                mChannels.add(new cChannel("siocloud_common"));
            }
        }
    }

    /**
     * Every kind, Unknown and Currencies included, ends at the default label. All elements
     * therefore share the one "siocloud_common" channel, and a job can only start while no other
     * job holds that channel Busy.
     */
    public static String GetChannelIdForElementKind(ItemKind theElementKind) {
        String lResult = "";

        switch (theElementKind) {
            case zReport:
            case xReport:
            case Scoreboard:
            default:
                lResult = "siocloud_common";
                break;
        }

        return lResult;
    }

    /**
     * Returns null when no channel has the mapped id, for example before InitializeChannels has
     * run.
     */
    public static cChannel GetChannelForElementKind(ItemKind theElementKind) {
        cChannel lResult = null;

        lResult = GetChannelById(GetChannelIdForElementKind(theElementKind));

        return lResult;
    }

    private static cChannel GetChannelById(String theChannelId) {
        cChannel lResult = null;

        synchronized (SYNC_CHANNEL_ACCESS_OBJECT) {
            for (cChannel curChannel : mChannels) {
                if (pBasics.isEquals(curChannel.mChannelId, theChannelId)) {
                    lResult = curChannel;
                    break;
                }
            }
        }

        return lResult;
    }

    /**
     * Updates every entry with the id, unlike the lookups, which stop at the first match.
     */
    private static void SetChannelStatus(String theChannelId, ChannelStatus theChannelStatus) {
        synchronized (SYNC_CHANNEL_ACCESS_OBJECT) {
            for (cChannel curChannel : mChannels) {
                if (pBasics.isEquals(curChannel.mChannelId, theChannelId)) {
                    curChannel.mChannelStatus = theChannelStatus;
                }
            }
        }
    }

    /**
     * Answers Busy for an id not in the list, so a missing channel reads as unavailable.
     */
    private static ChannelStatus GetChannelStatus(String theChannelId) {
        ChannelStatus lResult = ChannelStatus.Busy;

        synchronized (SYNC_CHANNEL_ACCESS_OBJECT) {
            for (cChannel curChannel : mChannels) {
                if (pBasics.isEquals(curChannel.mChannelId, theChannelId)) {
                    lResult = curChannel.mChannelStatus;
                    break;
                }
            }
        }

        return lResult;
    }

    protected static class CloudQueueIteractor implements Runnable {
        public CloudQueueIteractor() {
        }

        @Override
        public void run() {
            // Loops until the thread is interrupted or the queue reports nothing pending. An
            // interrupt during either sleep ends the loop through the empty catch.
            boolean FinishThread = false;

            try {
                while (!Thread.interrupted() && !FinishThread) {
                    cQueueElement nextElement = GetNextQueueElement();

                    if (nextElement != null) {
                        WriteToLog("Next Element Readed");
                        // Check For Free Channel
                        cChannel freeChannel = GetChannelForElementKind(nextElement.mItemKind);

                        if (freeChannel != null) {
                            WriteToLog("Channel is not NULL");
                            if (freeChannel.mChannelStatus == ChannelStatus.Waiting) {
                                WriteToLog("Channel is FREE");
                                // Marked Busy before the worker starts, so later passes skip
                                // elements until the worker's callback or catch sets it back to
                                // Waiting.
                                SetChannelStatus(freeChannel.mChannelId, ChannelStatus.Busy);
                                SetQueueElementStatus(nextElement, ItemStatus.Running, "");
                                // The loop passes an empty callback; releasing the channel happens
                                // inside InnerJob itself.
                                StartJobForElement(nextElement, new iInnerJobFinished() {
                                    @Override
                                    public void Finished() {
                                    }
                                });
                            } else {
                                WriteToLog("Channel is BUSY");
                            }
                        } else {
                            WriteToLog("Channel is NULL");
                        }

                        Thread.sleep(DELAY_BETWEEN_FETCHING_SHORT);
                    } else {
                        WriteToLog("No new elements");
                        // A null fetch can still leave pending elements; the loop then waits
                        // DELAY_BETWEEN_FETCHING_LONG before asking again, and it ends only when
                        // none remain.
                        if (ArePedingElements()) {
                            Thread.sleep(DELAY_BETWEEN_FETCHING_LONG);
                        } else {
                            FinishThread = true;
                        }
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Returns if the previous loop is still alive; otherwise starts a new minimum-priority loop,
     * which is how a loop that ended on an empty queue is restarted.
     */
    public static void InitializeCloudQueue() {

        if (QueueThread != null) {
            if (QueueThread.isAlive()) {
                return;
            } else {
                QueueThread.interrupt();
            }
        }

        QueueThread = new Thread(new CloudQueueIteractor());
        QueueThread.setPriority(Thread.MIN_PRIORITY);
        QueueThread.start();
    }

    /**
     * Each element gets its own minimum-priority thread; the loop does not wait for it to finish.
     */
    private static void StartJobForElement(cQueueElement theElement, iInnerJobFinished theCallback) {
        Thread lThread = new Thread(new InnerJob(theElement, theCallback));
        lThread.setPriority(Thread.MIN_PRIORITY);
        lThread.start();
    }

    interface iInnerJobFinished {
        void Finished();
    }

    protected static class InnerJob implements Runnable {
        cQueueElement mElement;
        iInnerJobFinished mCallback;

        public InnerJob(cQueueElement theTarget, iInnerJobFinished theCallback) {
            mElement = theTarget;
            mCallback = theCallback;
        }

        @Override
        public void run() {
            try {
                if (mElement != null) {
                    // Shows an in-progress notification for the kind, then sends. Unknown matches
                    // no case, so no request is made for it.
                    switch (mElement.mItemKind) {
                        case zReport:
                            Gson gson = new GsonBuilder().create();
                            cZDataWithNotification theZDataWithOrigin = gson.fromJson(mElement.mItemData, cZDataWithNotification.class);
                            ZData theZData = theZDataWithOrigin.ZReport;

                            // CODIGO_Z goes through Double and is truncated to an int, so a value
                            // of 12.7 shows as "12".
                            String codigoz = String.valueOf(Double.valueOf(theZData.CODIGO_Z).intValue());
                            // REFDATE gets six zero digits appended before getDateFromField parses
                            // it, and the result is formatted back to text for the notification.
                            String fecha = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(theZData.REFDATE + "000000"));

                            // The language string is used as a format pattern receiving the Z code
                            // and the date as its two arguments.
                            String lNotificationText = String.format(psCommon.getMasterLanguageString("ZREPORT_IN_PROGRESS"), codigoz, fecha);
                            cQueuePersistence.UpdateNotification(lNotificationText);
                            processZReport();
                            break;
                        case xReport:
                            String lNotificationText2 = String.format(psCommon.getMasterLanguageString("XREPORT_IN_PROGRESS"));
                            cQueuePersistence.UpdateNotification(lNotificationText2);
                            processXReport();
                            break;
                        case Scoreboard:
                            String lNotificationText3 = String.format(psCommon.getMasterLanguageString("SCOREBOARD_IN_PROGRESS"));
                            cQueuePersistence.UpdateNotification(lNotificationText3);
                            processScoreboard();
                            break;
                        case Currencies:
                            String lNotificationText4 = String.format(psCommon.getMasterLanguageString("CURRENCIES_IN_PROGRESS"));
                            cQueuePersistence.UpdateNotification(lNotificationText4);

                            processCurrencies();
                            break;
                    }
                }
            } catch (Exception ex) {
                // Reached when parsing, building the notification or starting the send throws. A
                // null retry count counts as under the limit; with 15 or more the element goes to
                // Error, otherwise to Retriying. The channel is released either way so the loop
                // can go on.
                if (mElement != null) {
                    if (mElement.mNumRetries == null || mElement.mNumRetries < 15) {
                        SetQueueElementStatus(mElement, ItemStatus.Retriying, GetErrorFromResultObject(ex));
                    } else {
                        SetQueueElementStatus(mElement, ItemStatus.Error, GetErrorFromResultObject(ex));
                    }
                    SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                }
                if (mCallback != null) {
                    mCallback.Finished();
                }
            }
        }

        /**
         * Re-parses mItemData and sends only its ZReport part, re-serialised as JSON, with the
         * element's origin ID and the Notify flag.
         */
        protected void processZReport() {
            Gson gson = new GsonBuilder().create();
            cZDataWithNotification theZDataWithOrigin = gson.fromJson(mElement.mItemData, cZDataWithNotification.class);
            String lJsonData = gson.toJson(theZDataWithOrigin.ZReport);

            cRestfulSendZReport lRestfulSendZReport = new cRestfulSendZReport(mElement.mOriginID, lJsonData, theZDataWithOrigin.Notify);

            lRestfulSendZReport.setRequestCallback(new cRestfulBase.RequestCallback() {

                @Override
                public void onStep(String message) {

                }

                @Override
                public void onFinished(Object source, cRestfulBase.RequestResultStatus status, Object result) {
                    // Succesful marks the element Finished. Error marks it Retriying while
                    // mNumRetries is below 15, and Error from 15 on. Both release the channel; any
                    // other status changes neither element nor channel, though the callback is
                    // still notified.
                    switch (status) {
                        case Succesful:
                            SetQueueElementStatus(mElement, ItemStatus.Finished, "");
                            SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                        case Error:
                            if (mElement.mNumRetries < 15) {
                                SetQueueElementStatus(mElement, ItemStatus.Retriying, GetErrorFromResultObject(result));
                            } else {
                                SetQueueElementStatus(mElement, ItemStatus.Error, GetErrorFromResultObject(result));
                            }
                            SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                    }
                    if (mCallback != null) {
                        mCallback.Finished();
                    }
                }
            });
            lRestfulSendZReport.Run();
        }

        /**
         * Sends mItemData unchanged; the callback applies the same status and channel rules as
         * processZReport.
         */
        protected void processXReport() {
            cRestfulSendXReport lRestfulSendXReport = new cRestfulSendXReport(mElement.mOriginID, mElement.mItemData);
            lRestfulSendXReport.setRequestCallback(new cRestfulBase.RequestCallback() {

                @Override
                public void onStep(String message) {

                }

                @Override
                public void onFinished(Object source, cRestfulBase.RequestResultStatus status, Object result) {
                    switch (status) {
                        case Succesful:
                            SetQueueElementStatus(mElement, ItemStatus.Finished, "");
                            SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                        case Error:
                            if (mElement.mNumRetries < 15) {
                                SetQueueElementStatus(mElement, ItemStatus.Retriying, GetErrorFromResultObject(result));
                            } else {
                                SetQueueElementStatus(mElement, ItemStatus.Error, GetErrorFromResultObject(result));
                            }
                            SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                    }
                    if (mCallback != null) {
                        mCallback.Finished();
                    }
                }
            });
            lRestfulSendXReport.Run();
        }

        /**
         * Sends mItemData unchanged; the callback applies the same status and channel rules as
         * processZReport.
         */
        protected void processScoreboard() {
            cRestfulSendScoreboard lRestfulSendScoreboard = new cRestfulSendScoreboard(mElement.mOriginID, mElement.mItemData);
            lRestfulSendScoreboard.setRequestCallback(new cRestfulBase.RequestCallback() {

                @Override
                public void onStep(String message) {

                }

                @Override
                public void onFinished(Object source, cRestfulBase.RequestResultStatus status, Object result) {
                    switch (status) {
                        case Succesful:
                            SetQueueElementStatus(mElement, ItemStatus.Finished, "");
                            SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                        case Error:
                            if (mElement.mNumRetries < 15) {
                                SetQueueElementStatus(mElement, ItemStatus.Retriying, GetErrorFromResultObject(result));
                            } else {
                                SetQueueElementStatus(mElement, ItemStatus.Error, GetErrorFromResultObject(result));
                            }
                            SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                    }
                    if (mCallback != null) {
                        mCallback.Finished();
                    }
                }
            });
            lRestfulSendScoreboard.Run();
        }

        /**
         * Sends mItemData unchanged; the callback applies the same status and channel rules as
         * processZReport.
         */
        protected void processCurrencies() {
            cRestfulSendCurrencies lRestfulSendCurrencies = new cRestfulSendCurrencies(mElement.mOriginID, mElement.mItemData);
            lRestfulSendCurrencies.setRequestCallback(new cRestfulBase.RequestCallback() {

                @Override
                public void onStep(String message) {

                }

                @Override
                public void onFinished(Object source, cRestfulBase.RequestResultStatus status, Object result) {
                    switch (status) {
                        case Succesful:
                            SetQueueElementStatus(mElement, ItemStatus.Finished, "");
                            SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                        case Error:
                            if (mElement.mNumRetries < 15) {
                                SetQueueElementStatus(mElement, ItemStatus.Retriying, GetErrorFromResultObject(result));
                            } else {
                                SetQueueElementStatus(mElement, ItemStatus.Error, GetErrorFromResultObject(result));
                            }
                            SetChannelStatus(GetChannelIdForElementKind(mElement.mItemKind), ChannelStatus.Waiting);
                            break;
                    }
                    if (mCallback != null) {
                        mCallback.Finished();
                    }
                }
            });
            lRestfulSendCurrencies.Run();
        }
    }

    /**
     * Turns a failure result into display text, and null or unrecognised types fall to the
     * localized UNDEFINED_COMM_ERROR. For example, a cHttpResponse body
     * {"data":{"message":"M","error":"E","code":"C"}} gives the localized M followed by " (e:E
     * c:C)".
     */
    public static String GetErrorFromResultObject(Object theResult) {
        String lResult = "";

        if (theResult instanceof String) {
            lResult = (String)theResult;
        } else if (theResult instanceof cHttpResponse) {
            cHttpResponse lHttpResponse = (cHttpResponse)theResult;
            try {
                JSONObject obj = new JSONObject(lHttpResponse.getResponse());
                JSONObject json_data = obj.getJSONObject("data");
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                cRestError lRestError = gson.fromJson(json_data.toString(), cRestError.class);
                lResult = psCommon.getMasterLanguageString(lRestError.message) + " (e:" + lRestError.error + " c:" + lRestError.code + ")";
            } catch (JSONException e) {
                // Covers a body that is not JSON or has no "data" object; the raw body is used as
                // the message instead.
                e.printStackTrace();
                lResult = lHttpResponse.getResponse();
            }
        } else if (theResult instanceof Exception) {
            Exception lException = (Exception)theResult;
            ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();

            PrintStream lPrintStream = new PrintStream(lByteArrayOutputStream);
            lException.printStackTrace(lPrintStream);
            lPrintStream.flush();

            // The text is the message, a newline, then the full stack trace captured through the
            // PrintStream; a null message shows as "null".
            lResult = lException.getMessage() + "\n" + new String(lByteArrayOutputStream.toByteArray());

        } else {
            lResult = psCommon.getMasterLanguageString("UNDEFINED_COMM_ERROR");
        }

        return lResult;
    }

    private static void WriteToLog(String theMessage) {
        if (psCommon.currentPragma.ISBETA)
            Log.d("cQueueManager", theMessage);
    }

    /**
     * Calls the no-argument cQueuePersistence.UpdateNotification; InnerJob instead passes its own
     * progress text.
     */
    public static void UpdateNotification() {
        cQueuePersistence.UpdateNotification();
    }
}
