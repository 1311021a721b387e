/*
 * Keeps a persisted task queue in the t0_Tasks table of the "main" connection: it adds rows, picks
 * the next due row, records status changes with retry scheduling, purges old finished and error
 * rows, and refreshes a status notification. Every database access runs inside a lock on
 * SYNC_ACCESS_OBJECT and opens, uses, closes and destroys its own gsGenericDataSource. Statuses
 * are stored as one-letter codes and item kinds as four-letter class codes, mapped by the
 * conversion helpers at the end. GetNextPendingElement caches the element it builds until
 * SetQueueElementStatus or ResetCachedElement clears it, and AddElement and SetQueueElementStatus
 * then recount pending rows to refresh the pending flag and the notification text. Adding,
 * retrying and deleting tasks call cQueueManager.InitializeCloudQueue afterwards.
 */
package com.zenvatix.siocloud.commons.sync;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.Calendar;
import java.util.Date;

public class cQueuePersistence {

    /**
     * Tri-state flag: null means not yet computed, otherwise whether any P or R rows existed at
     * the last count. HasPendingElements and UpdateNotification_Internal are the only writers.
     */
    private static Boolean mPendingElements;

    /**
     * Have pending elements.
     *
     * @return whether there are any pending elements.
     */
    public static boolean HasPendingElements() {
        // Once computed, the answer is kept and returned without querying again. The pending
        // count taken by UpdateNotification, after every add or status change, refreshes it.
        // ArePendingElements always queries.
        if (mPendingElements != null) {
            return (boolean) mPendingElements;
        }

        mPendingElements = HasPendingElements_Internal();

        return mPendingElements;
    }

    private static boolean HasPendingElements_Internal() {

        // Counts rows in status P (pending) or R (retrying). Rows in status A (running) are not
        // counted.
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery("SELECT count(*) FROM t0_Tasks where Status = 'P' or Status = 'R'");
            ds.ActivateDataConnection(true);

            int count = 0;
            // A count query returns one row, so this guard only matters if the cursor comes back
            // empty; then the count stays 0.
            if (ds.GetCursor().getCount() > 0) {
                ds.GetCursor().moveToFirst();
                count = ds.GetCursor().isNull(0) ? 0 : ds.GetCursor().getInt(0);
            }

            ds.CloseDataConnection();
            ds.Destroy();

            // Any positive count gives true. For example, 3 matching rows give true and 0 rows
            // give false.
            return (count == 0) ? false : true;
        }
    }

    // ************************************************************************************************************************
    // QUEUE DATABASE ACCESS
    // ************************************************************************************************************************
    protected static Object SYNC_ACCESS_OBJECT = new Object();

    /**
     * Cleans the queue log.
     */
    public static void ClearQueuePersistenceElements() {
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");
            ds.ActivateDataConnection(true);
            // Passes no status condition, unlike ClearQueuePersistenceFinishedElements, which
            // limits the delete to status F rows.
            ds.Delete("t0_Tasks", "", new String[0]);
            ds.CloseDataConnection();
            ds.Destroy();
        }
    }

    /**
     * Cleans the finished elements of the queue log.
     */
    public static void ClearQueuePersistenceFinishedElements() {
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");
            ds.ActivateDataConnection(true);
            ds.Delete("t0_Tasks", "(Status = 'F')", new String[0]);
            ds.CloseDataConnection();
            ds.Destroy();
        }
    }

    /**
     * Holds the element last built by GetNextPendingElement. While it is non-null, callers get the
     * same object back without a query. It is cleared by ResetCachedElement, which
     * SetQueueElementStatus calls after every status change.
     */
    private static cQueueManager.cQueueElement CACHED_NEXT_ELEMENT = null;

    /**
     * Reset the cached element.
     */
    public static void ResetCachedElement() {
        CACHED_NEXT_ELEMENT = null;
    }

    /**
     * Get the next pending element.
     *
     * @return the next pending element
     */
    public static cQueueManager.cQueueElement GetNextPendingElement() {
        if (CACHED_NEXT_ELEMENT != null) return CACHED_NEXT_ELEMENT;

        ContentValues CV = GetNextPendingElement_Internal();

        if (CV != null) {
            cQueueManager.cQueueElement QE = new cQueueManager.cQueueElement();

            QE.mCode = CV.getAsInteger("Code");
            // Class and status codes are mapped back to enums. Any code with no match becomes
            // Unknown.
            QE.mItemKind = GetItemKindFromClass(CV.getAsString("Class"));
            QE.mItemStatus = GetItemStatusFromStatus(CV.getAsString("Status"));
            QE.mPriority = CV.getAsInteger("Priority");

            // Date columns are parsed only when they hold text, so an empty or null column leaves
            // the field as the new element has it.
            if (pBasics.isNotNullAndEmpty(CV.getAsString("CreationDate"))) QE.mCreationDate = pBasics.getDateFromField(CV.getAsString("CreationDate"));
            if (pBasics.isNotNullAndEmpty(CV.getAsString("FinalizationDate"))) QE.mFinalizationDate = pBasics.getDateFromField(CV.getAsString("FinalizationDate"));
            if (pBasics.isNotNullAndEmpty(CV.getAsString("NextExecutionDate"))) QE.mNextExecutionDate = pBasics.getDateFromField(CV.getAsString("NextExecutionDate"));

            QE.mOriginID = CV.getAsString("OriginID");
            QE.mDestinationNode = CV.getAsString("DestinationNode");
            QE.mDescription = CV.getAsString("Description");
            QE.mNumRetries = CV.getAsInteger("NumRetries");
            QE.mLastError = CV.getAsString("LastError");
            QE.mItemData = CV.getAsString("Data");

            CACHED_NEXT_ELEMENT = QE;
            return QE;
        } else {
            // When no row is due, nothing is cached, so the next call queries again.
            CACHED_NEXT_ELEMENT = null;
            return null;
        }
    }

    // Get a QE.
    private static ContentValues GetNextPendingElement_Internal() {
        Date now = new Date();
        ContentValues Result = null;
        // The current time is turned into the same field format used for stored dates, so the
        // query can compare it with NextExecutionDate.
        String CurrentDate = pBasics.getFieldFromDate(now);

        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setSilenced(true);
            ds.setFabric(true);
            ds.setConnectionId("main");
            // Selects pending or retrying rows that are due, meaning they have no next execution
            // date or one at or before now. They are ordered by earliest next execution date, then
            // by highest priority, and only one row is taken. For example, two due rows with the
            // same NextExecutionDate and priorities 1 and 5 return the priority 5 row, and a row
            // scheduled later than now is skipped.
            ds.setQuery("SELECT * FROM t0_Tasks where (Status = 'P' or Status = 'R') " +
                    "and (NextExecutionDate = '' or NextExecutionDate is null or NextExecutionDate <= '" + CurrentDate + "') " +
                    "order by NextExecutionDate ASC, Priority DESC LIMIT 1");
            ds.ActivateDataConnection(true);

            // This is the only query here that checks for a null cursor and swallows read and
            // close exceptions. Any failure leaves Result null, which callers see the same way as
            // an empty queue.
            if (ds.GetCursor() != null) {
                try {
                    if (ds.GetCursor().getCount() > 0) {
                        ds.GetCursor().moveToFirst();
                        Result = pBasics.getRecordWithoutImages(ds.GetCursor().getCursor());
                    }
                } catch (Exception ex2) {
                }
            }

            try {
                ds.CloseDataConnection();
                ds.Destroy();
            } catch (Exception e) {
            }
        }

        return Result;
    }

    /**
     * Used as a due-now schedule. A time one minute in the past already satisfies the
     * NextExecutionDate <= now test in GetNextPendingElement_Internal.
     */
    private static Date OneMinuteAgo(Date sourceDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(sourceDate);
        cal.add(Calendar.MINUTE, -1);

        return cal.getTime();
    }

    /**
     * Retention cutoff for error rows in PurgueOlderElements.
     */
    private static Date OneMonthAgo(Date sourceDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(sourceDate);
        cal.add(Calendar.MONTH, -1);

        return cal.getTime();
    }

    /**
     * Retention cutoff for finished rows in PurgueOlderElements.
     */
    private static Date ThreeDayAgo(Date sourceDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(sourceDate);
        cal.add(Calendar.DATE, -3);

        return cal.getTime();
    }

    //Purgue All remaining finished&error Tasks
    private static void PurgueOlderElements() {

        // Both cutoffs are computed before the lock is taken. Error rows are kept for a month
        // after finalization and finished rows for three days. For example, a finished row
        // finalized four days ago is deleted, while one finalized two days ago is kept.
        Date OneMonthAgoDate = OneMonthAgo(new Date());
        String OneMonthAgoDateField = pBasics.getFieldFromDate(OneMonthAgoDate);

        Date ThreeDayAgoDate = ThreeDayAgo(new Date());
        String ThreeDayAgoDateField = pBasics.getFieldFromDate(ThreeDayAgoDate);

        synchronized (SYNC_ACCESS_OBJECT) {

            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");
            ds.ActivateDataConnection(true);
            // Under SQL comparison rules, a row with a null FinalizationDate does not match <=, so
            // it survives the purge. SetQueueElementStatus always stamps a finalization date when
            // it marks a row Error or Finished.
            ds.Delete("t0_Tasks", "(Status = 'E') and (FinalizationDate  <= '" + OneMonthAgoDateField + "')", new String[0]);
            ds.CloseDataConnection();
            ds.Destroy();

            gsGenericDataSource ds2 = new gsGenericDataSource(null);
            ds2.setConnectionId("main");
            ds2.ActivateDataConnection(true);
            ds2.Delete("t0_Tasks", "(Status = 'F') and (FinalizationDate  <= '" + ThreeDayAgoDateField + "')", new String[0]);
            ds2.CloseDataConnection();
            ds2.Destroy();
        }
    }

    /**
     * Determine if there are pending elements.
     *
     * @return true if there are pending elements
     */
    public static boolean ArePendingElements() {
        // Runs the same count as HasPendingElements_Internal but neither reads nor updates
        // mPendingElements, so it always hits the database.
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery("SELECT count(*) FROM t0_Tasks where (Status = 'P' or Status = 'R')");
            ds.ActivateDataConnection(true);

            boolean r = false;
            if (ds.GetCursor().getCount() > 0) {
                ds.GetCursor().moveToFirst();
                r = ds.GetCursor().isNull(0) ? false : ds.GetCursor().getInt(0) > 0;
            }

            ds.CloseDataConnection();
            ds.Destroy();

            return r;
        }
    }

    /**
     * Add a element to the queue log.
     *
     * @param QE the QE
     */
    public static void AddElement(cQueueManager.cQueueElement QE) {
        // The insert happens before the recount, so the notification and the pending flag already
        // include the new row.
        AddElement_Internal(QE);

        UpdateNotification();
    }

    // Add a element.
    private static void AddElement_Internal(cQueueManager.cQueueElement QE) {

        // Takes and releases its own lock before the lock below, so each add also trims old
        // finished and error rows.
        PurgueOlderElements();// Purgue All remaining finished&error Tasks

        // Get the next code.
        synchronized (SYNC_ACCESS_OBJECT) {

            // If only one, delete all previous pending.
            if (QE.mOnlyOne) {
                gsGenericDataSource ds = new gsGenericDataSource(null);
                ds.setConnectionId("main");
                ds.ActivateDataConnection(true);
                // Removes earlier rows of the same class in status E, P, R or A, and keeps
                // finished rows. An Unknown kind maps to an empty class code, so it matches only
                // rows stored with that empty code.
                ds.Delete("t0_Tasks", "(Class = '" + GetClassFromItemKind(QE.mItemKind) + "') and (Status = 'E' or Status = 'P' or Status = 'R' or Status = 'A')", new String[0]);
                ds.CloseDataConnection();
                ds.Destroy();
            }

            // Generate the code
            if (QE.mCode == null || pBasics.isEquals(0, QE.mCode)) {
                gsGenericDataSource ds = new gsGenericDataSource(null);
                ds.setConnectionId("main");
                ds.setQuery("SELECT MAX (Code) from t0_Tasks");
                ds.ActivateDataConnection(true);

                int NextCode = 0;

                if (ds.GetCursor().getCount() > 0) {
                    ds.GetCursor().moveToFirst();
                    // MAX returns null on an empty table, so the first code is 0. Otherwise the
                    // code is one more than the highest, for example 41 becomes 42.
                    NextCode = ds.GetCursor().isNull(0) ? 0 : ds.GetCursor().getInt(0) + 1;
                }

                QE.mCode = NextCode;
                ds.CloseDataConnection();
                ds.Destroy();
            }

            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            ContentValues CV = new ContentValues();
            CV.put("Code", QE.mCode);
            CV.put("Class", GetClassFromItemKind(QE.mItemKind));
            CV.put("Status", GetStatusFromItemStatus(QE.mItemStatus));
            CV.put("Priority", QE.mPriority);
            // Defaults are written back into QE, so the caller's object holds the same values as
            // the stored row.
            if (QE.mCreationDate == null) QE.mCreationDate = new Date();
            CV.put("CreationDate", pBasics.getFieldFromDate(QE.mCreationDate));

            if (QE.mFinalizationDate == null) {
                CV.putNull("FinalizationDate");
            } else {
                CV.put("FinalizationDate", pBasics.getFieldFromDate(QE.mFinalizationDate));
            }

            // With no schedule given, the row is dated one minute in the past so it is due at
            // once.
            if (QE.mNextExecutionDate == null) QE.mNextExecutionDate = OneMinuteAgo(new Date());
            CV.put("NextExecutionDate", pBasics.getFieldFromDate(QE.mNextExecutionDate));

            CV.put("OriginID", QE.mOriginID);
            CV.put("DestinationNode", QE.mDestinationNode);
            CV.put("Description", QE.mDescription);
            CV.put("NumRetries", QE.mNumRetries);
            CV.put("LastError", QE.mLastError);
            CV.put("Data", QE.mItemData);

            ds.Insert("t0_Tasks", CV);

            // Close DBHelper
            ds.CloseDataConnection();
            ds.Destroy();

            // Initialize queue.
            cQueueManager.InitializeCloudQueue();
        }
    }

    /**
     * Set the status of a element.
     *
     * @param QE         the QE
     * @param NewStatus  the status
     * @param LastErrMsg the message of the last error
     */
    public static void SetQueueElementStatus(cQueueManager.cQueueElement QE, cQueueManager.ItemStatus NewStatus, String LastErrMsg) {
        // The row is updated first and the cache cleared next, so the next GetNextPendingElement
        // call queries again instead of returning this element. Then pending rows are recounted.
        SetQueueElementStatus_Internal(QE, NewStatus, LastErrMsg);
        ResetCachedElement();

        UpdateNotification();
    }

    // Set the status of an element.
    private static void SetQueueElementStatus_Internal(cQueueManager.cQueueElement QE, cQueueManager.ItemStatus NewStatus, String LastErrMsg) {
        // Update the database.
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            ContentValues CV = new ContentValues();

            // QE itself is changed too (status, retries and dates), keeping the caller's object in
            // step with the row.
            QE.mItemStatus = NewStatus;

            CV.put("Status", GetStatusFromItemStatus(QE.mItemStatus));

            // Unknown has no case, so for it only the Status column is written, with an empty
            // code.
            switch (QE.mItemStatus) {
                case Pending:
                    // Pending and Running clear the finalization date and last error but leave
                    // NextExecutionDate as it is.
                    CV.putNull("FinalizationDate");
                    CV.putNull("LastError");
                    break;

                case Running:
                    CV.putNull("FinalizationDate");
                    CV.putNull("LastError");
                    break;

                case Error:
                    // An Error row gets no NextExecutionDate and, being in status E, is no longer
                    // picked by GetNextPendingElement.
                    QE.mNumRetries++;
                    CV.put("NumRetries", QE.mNumRetries);
                    // The finalization date is set to now, so the row is purged a month later.
                    QE.mFinalizationDate = new Date();
                    CV.put("FinalizationDate", pBasics.getFieldFromDate(QE.mFinalizationDate));
                    CV.putNull("NextExecutionDate");
                    CV.put("LastError", LastErrMsg);

                    try {
                        // Logging failures are ignored so that the status update below is still
                        // written.
                        pMessage.AddErrorLog("TASK_QUEUE_ERROR", LastErrMsg, null);
                    } catch (Exception ex) {
                    }

                    break;

                case Retriying:
                    QE.mNumRetries++;
                    CV.put("NumRetries", QE.mNumRetries);
                    CV.putNull("FinalizationDate");
                    // The count is raised before this test. A row with NumRetries 4 becomes 5 and
                    // is rescheduled one hour ahead, while one with 5 becomes 6 and is rescheduled
                    // four hours ahead.
                    if (QE.mNumRetries <= 5) { // 1 hour for the first 5 retries
                        QE.mNextExecutionDate = AddHours(new Date(), 1);
                    } else { // 4 hours for all next.
                        QE.mNextExecutionDate = AddHours(new Date(), 4);
                    }
                    CV.put("NextExecutionDate", pBasics.getFieldFromDate(QE.mNextExecutionDate));
                    CV.put("LastError", LastErrMsg);

                    try {
                        pMessage.AddErrorLog("TASK_QUEUE_RETRYING", LastErrMsg, null);
                    } catch (Exception ex) {
                    }

                    break;

                case Finished:
                    // Finished rows are stamped with the current time, so an AddElement call made
                    // more than three days later purges them.
                    QE.mFinalizationDate = new Date();
                    CV.put("FinalizationDate", pBasics.getFieldFromDate(QE.mFinalizationDate));
                    CV.putNull("NextExecutionDate");
                    CV.putNull("LastError");
                    break;
            }

            // Update the register.
            String whereClause = "Code = ?";
            // The row is matched by its code, passed as a bound string argument.
            String[] whereArgs = {String.valueOf(QE.mCode)};
            ds.Modify("t0_Tasks", CV, whereClause, whereArgs);

            // Close DBHelper
            ds.CloseDataConnection();
            ds.Destroy();
        }

    }

    /**
     * Put all the tasks on a state to retrying QE.
     */
    public static void RetryAllNow() {
        RetryAllNow_Internal();
    }

    // Put for all the Tasks a NextExecution to One minute ago, so they will be retried.
    private static void RetryAllNow_Internal() {
        // Update the database.
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            ContentValues CV = new ContentValues();
            CV.put("NextExecutionDate", pBasics.getFieldFromDate(OneMinuteAgo(new Date())));

            // Only P and R rows are made due. Status and retry count are left as they are, and the
            // cached element and notification are not refreshed here.
            ds.Modify("t0_Tasks", CV, "Status = 'P' or Status = 'R'", new String[0]);

            // Close DBHelper
            ds.CloseDataConnection();
            ds.Destroy();
        }

        // Initialize queue.
        cQueueManager.InitializeCloudQueue();
    }

    /**
     * Put the task with a specific code on a state to retrying.
     */
    public static void RetryNow(int TaskCode) {
        RetryNow_Internal(TaskCode);
    }

    // Put for the Task a NextExecution to One minute ago, so it will be retried.
    private static void RetryNow_Internal(int TaskCode) {
        // Update the database.
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            ContentValues CV = new ContentValues();
            CV.put("NextExecutionDate", pBasics.getFieldFromDate(OneMinuteAgo(new Date())));

            // Reschedules the row with this code whatever its status. A row in E, F or A still
            // stays unpicked, since GetNextPendingElement selects only P and R rows.
            ds.Modify("t0_Tasks", CV, "Code = " + TaskCode, new String[0]);

            // Close DBHelper
            ds.CloseDataConnection();
            ds.Destroy();
        }

        // Initialize queue.
        cQueueManager.InitializeCloudQueue();
    }

    /**
     * Delete a task with a specific code QE.
     */
    public static void DeleteTask(int TaskCode) {
        DeleteTask_Internal(TaskCode);
    }

    // Delete a task with a specific code
    private static void DeleteTask_Internal(int TaskCode) {
        // Update the database.
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");

            // Removes the row with this code whatever its status.
            ds.Delete("t0_Tasks", "Code = " + TaskCode, new String[0]);

            // Close DBHelper
            ds.CloseDataConnection();
            ds.Destroy();
        }

        // Initialize queue.
        cQueueManager.InitializeCloudQueue();
    }

    // Update the notification.
    public static void UpdateNotification() {
        UpdateNotification_Internal();
    }

    // Get the current pending items and update the notification.
    private static void UpdateNotification_Internal() {
        int PendingItems = 0;
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery("SELECT count(*) FROM t0_Tasks where (Status = 'P' or Status = 'R')");
            ds.ActivateDataConnection(true);

            // As in the other count queries, an empty cursor leaves the count at 0.
            if (ds.GetCursor().getCount() > 0) {
                ds.GetCursor().moveToFirst();
                PendingItems = ds.GetCursor().isNull(0) ? 0 : ds.GetCursor().getInt(0);
            }

            ds.CloseDataConnection();
            ds.Destroy();

            // The pending flag is refreshed under the lock. For example, 3 pending rows set it
            // true, and 0 rows set it false.
            mPendingElements = PendingItems > 0;
        }

        // The localized QUEUE_STATUS text is used as a format template with the pending count as
        // its argument. Formatting and notifying happen after the lock is released.
        UpdateNotification(String.format(psCommon.getMasterLanguageString("QUEUE_STATUS"), PendingItems));
    }

    // Updates the notification.
    public static void UpdateNotification(CharSequence NotificationText) {
        UpdateNotification_Internal(NotificationText);
    }

    // Updates the notification.
    private static void UpdateNotification_Internal(CharSequence NotificationText) {
        cQueueNotifier.UpdateNotification(null, NotificationText);
    }

    // Get the item kind from the class
    private static cQueueManager.ItemKind GetItemKindFromClass(String Class) {
        // Maps the four-letter class codes stored in the Class column. Any other code gives
        // Unknown.
        if (pBasics.isEquals("ZRPT", Class)) {
            return cQueueManager.ItemKind.zReport;
        } else if (pBasics.isEquals("XRPT", Class)) {
            return cQueueManager.ItemKind.xReport;
        } else if (pBasics.isEquals("SCBD", Class)) {
            return cQueueManager.ItemKind.Scoreboard;
        } else if (pBasics.isEquals("CRRY", Class)) {
            return cQueueManager.ItemKind.Currencies;
        } else {
            return cQueueManager.ItemKind.Unknown;
        }
    }

    /**
     * The reverse of GetItemKindFromClass. Unknown is stored as an empty code, which reads back as
     * Unknown.
     */
    private static String GetClassFromItemKind(cQueueManager.ItemKind ItemKind) {
        switch (ItemKind) {
            case zReport:
                return "ZRPT";
            case xReport:
                return "XRPT";
            case Scoreboard:
                return "SCBD";
            case Currencies:
                return "CRRY";
            default:
                return "";
        }
    }

    /**
     * A marks Running and R marks Retriying. Only P and R rows count as pending or get picked as
     * the next element.
     */
    public static cQueueManager.ItemStatus GetItemStatusFromStatus(String Status) {
        if (pBasics.isEquals("P", Status)) {
            return cQueueManager.ItemStatus.Pending;
        } else if (pBasics.isEquals("A", Status)) {
            return cQueueManager.ItemStatus.Running;
        } else if (pBasics.isEquals("F", Status)) {
            return cQueueManager.ItemStatus.Finished;
        } else if (pBasics.isEquals("R", Status)) {
            return cQueueManager.ItemStatus.Retriying;
        } else if (pBasics.isEquals("E", Status)) {
            return cQueueManager.ItemStatus.Error;
        } else {
            return cQueueManager.ItemStatus.Unknown;
        }
    }

    /**
     * The reverse of GetItemStatusFromStatus. Unknown and any unmatched value give an empty code.
     */
    public static String GetStatusFromItemStatus(cQueueManager.ItemStatus ItemStatus) {
        switch (ItemStatus) {
            case Pending:
                return "P";
            case Running:
                return "A";
            case Finished:
                return "F";
            case Error:
                return "E";
            case Retriying:
                return "R";
            default:
                return "";
        }
    }

    private static Date AddHours(Date sourceDate, int AmountHours) {
        // A null date gives null instead of a time.
        if (sourceDate == null) return null;

        Calendar cal = Calendar.getInstance();
        cal.setTime(sourceDate);
        // Calendar.add carries past midnight, so 23:00 plus one hour becomes 00:00 of the next
        // day.
        cal.add(Calendar.HOUR_OF_DAY, AmountHours);

        return cal.getTime();
    }
}
