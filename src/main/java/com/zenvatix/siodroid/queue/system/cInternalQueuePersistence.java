/*
 * Keeps the internal task queue in the local table t0_InternalTasks, opening a gsGenericDataSource
 * on the "main" connection for each query, insert, update or delete. A worker pattern emerges from
 * the calls: AddElement inserts a row and refreshes the pending flag, GetNextPendingElement picks
 * the next due row and caches it, and SetQueueElementStatus writes the outcome, clears that cache
 * and refreshes the flag. Each row carries a one-letter status that GetItemStatusFromStatus and
 * GetStatusFromItemStatus translate to and from cInternalQueueManager.ItemStatus. The class field
 * is translated to and from ItemKind in the same way. Every method that touches the table does so
 * inside a synchronized block on SYNC_ACCESS_OBJECT, and the two static fields act as in-memory
 * shortcuts around it.
 */
package com.zenvatix.siodroid.queue.system;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.queue.pInternalTasksActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * Clase cInternalQueuePersistence
 * Mantenimiento da la cola de tareas en la BBDD local.
 */
public class cInternalQueuePersistence {

    /**
     * This stays null until the first HasPendingElements call. After that the stored answer is
     * reused, and the pending count taken by UpdateNotification refreshes it.
     */
    private static Boolean mPendingElements;

    // Acceso
    protected static Object SYNC_ACCESS_OBJECT = new Object();
    /**
     * Holds the last row built by GetNextPendingElement, so repeated calls return the same object
     * without a query until ResetCachedElement sets it back to null; SetQueueElementStatus does
     * that after every status write.
     */
    private static cInternalQueueManager.cQueueElement CACHED_NEXT_ELEMENT = null;

    /**
     * Indica si hay elementos pendientes de tramitar o no.
     */
    public static boolean HasPendingElements() {
        // Only the first call, or a call after the flag was left null, reaches the database; later
        // calls return the stored Boolean as unboxed.
        if (mPendingElements != null)
            return mPendingElements;
        else {
            mPendingElements = HasPendingElements_Internal();
            return mPendingElements;
        }
    }

    private static boolean HasPendingElements_Internal() {
        // Counts rows with status 'P' or 'R', the same letters GetItemStatusFromStatus maps to
        // Pending and Retriying, so rows in 'A', 'F' or 'E' never make the answer true.
        synchronized (SYNC_ACCESS_OBJECT) {
            boolean rslt = false;
            int NumElems = 0;
            gsGenericDataSource mSql = new gsGenericDataSource(null);
            mSql.setConnectionId("main");
            mSql.setQuery("SELECT count(*) FROM t0_InternalTasks where Status = 'P' or Status = 'R'");
            mSql.ActivateDataConnection(true);
            // A count(*) query yields a single row, but the cursor is still checked for rows and
            // for a null value; either case leaves NumElems at 0, so the result is false.
            if (mSql.GetCursor().getCount() > 0) {
                mSql.GetCursor().moveToFirst();
                if (!mSql.GetCursor().isNull(0)) {
                    NumElems = mSql.GetCursor().getInt(0);
                }
            }
            mSql.CloseDataConnection();
            // The data source is closed and destroyed before the result is returned, so no cursor
            // outlives the lock.
            mSql.Destroy();
            if (NumElems > 0) rslt = true;

            return rslt;
        }
    }

    /**
     * Limpia la cola.
     */
    public static void ClearQueuePersistenceElements () {
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource mSql = new gsGenericDataSource(null);
            mSql.setConnectionId("main");
            mSql.ActivateDataConnection(true);
            // The selection is empty and has no arguments, so no row is filtered out by class or
            // status.
            mSql.Delete("t0_InternalTasks", "", new String[0]);
            mSql.CloseDataConnection();
            mSql.Destroy();
        }
    }

    /**
     * Borra de la cola las tareas de fiscalización de documentos de venta y de abonos.
     */
    public static void ClearQueuePersistenceSalesElements () {
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource mSql = new gsGenericDataSource(null);
            mSql.setConnectionId("main");
            mSql.ActivateDataConnection(true);
            // GetClassFromItemKind turns these two kinds into "PERF" and "PERA", so only rows
            // stored with those class strings are removed, whatever their status; rows of any
            // other class stay.
            mSql.Delete("t0_InternalTasks", "Class=?", new String[]{GetClassFromItemKind(cInternalQueueManager.ItemKind.DocumentPeruFiscalization)});
            mSql.Delete("t0_InternalTasks", "Class=?", new String[]{GetClassFromItemKind(cInternalQueueManager.ItemKind.AbonoPeruFiscalization)});
            mSql.CloseDataConnection();
            mSql.Destroy();
        }
    }

    /**
     * Limpia el reg. cacheado (en memoria) de antiguos procesamientos para que la siguiente llamada al proceso lea contra la BBDD.
     */
    public static void ResetCachedElement() {
        // Without this reset GetNextPendingElement would keep handing back the same element even
        // after its row changed status or was deleted.
        CACHED_NEXT_ELEMENT = null;
    }

    /**
     * Obtiene el siguiente elemento a tramitar y lo devuelve en un objeto cQueueElement.
     */
    public static cInternalQueueManager.cQueueElement GetNextPendingElement() {

        // A cached element is returned as is, even if its row has since changed in the table,
        // until ResetCachedElement runs.
        if (CACHED_NEXT_ELEMENT != null)
            return CACHED_NEXT_ELEMENT;
        else {
            cInternalQueueManager.cQueueElement rslt = null;
            // Null here means no row is currently due, and the null is not cached, so the next
            // call queries again.
            ContentValues recNext = GetNextPendingElement_Internal();
            if (recNext != null) {
                rslt = new cInternalQueueManager.cQueueElement();
                rslt.mCode = recNext.getAsInteger("Code");
                // Class and status strings are mapped back to enums; a string the mappers do not
                // know becomes Unknown rather than failing.
                rslt.mItemKind = GetItemKindFromClass(recNext.getAsString("Class"));
                rslt.mItemStatus = GetItemStatusFromStatus(recNext.getAsString("Status"));
                rslt.mPriority = recNext.getAsInteger("Priority");
                // Each date column is parsed only when non-null and non-empty, leaving the
                // element's date field untouched otherwise.
                if (pBasics.isNotNullAndEmpty(recNext.getAsString("CreationDate")))
                    rslt.mCreationDate = pBasics.getDateFromField(recNext.getAsString("CreationDate"));
                if (pBasics.isNotNullAndEmpty(recNext.getAsString("FinalizationDate")))
                    rslt.mFinalizationDate = pBasics.getDateFromField(recNext.getAsString("FinalizationDate"));
                if (pBasics.isNotNullAndEmpty(recNext.getAsString("NextExecutionDate")))
                    rslt.mNextExecutionDate = pBasics.getDateFromField(recNext.getAsString("NextExecutionDate"));
                rslt.mOriginID = recNext.getAsString("OriginID");
                rslt.mDestinationNode = recNext.getAsString("DestinationNode");
                rslt.mDescription = recNext.getAsString("Description");
                rslt.mNumRetries = recNext.getAsInteger("NumRetries");
                rslt.mLastError = recNext.getAsString("LastError");
                rslt.mItemData = recNext.getAsString("Data");
                // The built element is cached so the worker can call this repeatedly while
                // processing it without another query.
                CACHED_NEXT_ELEMENT = rslt;
                return rslt;
            } else {
                CACHED_NEXT_ELEMENT = null;
                return null;
            }
        }
    }


    private static ContentValues GetNextPendingElement_Internal() {
        // The current time is formatted before taking the lock and compared as text inside the
        // SQL, so a row is due when its NextExecutionDate string is empty, null, or not after this
        // string.
        Date mDate = new Date();
        String sDate = pBasics.getFieldFromDate(mDate);

        synchronized (SYNC_ACCESS_OBJECT) {
            ContentValues recNext = null;
            gsGenericDataSource mSql = new gsGenericDataSource(null);
            mSql.setConnectionId("main");
            // Due rows are ordered by earliest NextExecutionDate first and, among equal dates, by
            // higher Priority; LIMIT 1 keeps only that single winner.
            mSql.setQuery("SELECT * FROM t0_InternalTasks where (Status = 'P' or Status = 'R') and (NextExecutionDate = '' or NextExecutionDate is null or NextExecutionDate <= '" + sDate + "') order by NextExecutionDate ASC, Priority DESC LIMIT 1");
            mSql.ActivateDataConnection(true);
            // A null cursor or an empty result leaves recNext null, which the caller treats as
            // nothing due.
            if (!(mSql.GetCursor() == null) && mSql.GetCursor().getCount() > 0) {
                mSql.GetCursor().moveToFirst();
                // The row is copied into ContentValues through pBasics.getRecordWithoutImages
                // before the connection is closed.
                recNext = pBasics.getRecordWithoutImages(mSql.GetCursor().getCursor());
            }
            mSql.CloseDataConnection();
            mSql.Destroy();
            return recNext;
        }
    }

    /**
     * Obtiene la fecha un minuto anterior a la dada como parámetro.
     */
    private static Date OneMinuteAgo(Date Date) {
        // Used to give a new or retried row a NextExecutionDate already in the past, so the
        // due-row query picks it up at once.
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(Date);
        mCal.add(Calendar.MINUTE, -1);
        return mCal.getTime();
    }

    private static Date OneMonthAgo(Date Date) {
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(Date);
        // Calendar clamps the day when the earlier month is shorter, so March 31 becomes February
        // 28, or 29 in a leap year.
        mCal.add(Calendar.MONTH, -1);
        return mCal.getTime();
    }

    private static Date ThreeDayAgo(Date Date) {
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(Date);
        // Stepping DAY_OF_MONTH back also crosses month boundaries; from the 2nd of a month it
        // lands on the day three days earlier in the previous month.
        mCal.add(Calendar.DAY_OF_MONTH, -3);
        return mCal.getTime();
    }

    private static void PurgueOlderElements() {

        // Both cutoffs are computed before the lock is taken, each from its own new Date, and
        // formatted the same way as the stored FinalizationDate values they are compared with.
        Date mDate = OneMonthAgo(new Date());
        String mOneMonthAgo = pBasics.getFieldFromDate(mDate);

        Date mDate2 = ThreeDayAgo(new Date());
        String mThreeDayAgo = pBasics.getFieldFromDate(mDate2);

        synchronized (SYNC_ACCESS_OBJECT) {
            // Los finalizados con error hace más de un mes
            gsGenericDataSource mSql = new gsGenericDataSource(null);
            mSql.setConnectionId("main");
            mSql.ActivateDataConnection(true);
            // Removes rows with status 'E' (Error) whose FinalizationDate is a month or more old;
            // each delete opens and destroys its own data source.
            mSql.Delete("t0_InternalTasks", "(Status = 'E') and (FinalizationDate  <= '" + mOneMonthAgo + "')", new String[0]);
            mSql.CloseDataConnection();
            mSql.Destroy();

            // Los procesados correctamente hace más de tres días
            mSql = new gsGenericDataSource(null);
            mSql.setConnectionId("main");
            mSql.ActivateDataConnection(true);
            // Rows with status 'F' (Finished) are kept for a shorter time, three days, before
            // being removed.
            mSql.Delete("t0_InternalTasks", "(Status = 'F') and (FinalizationDate  <= '" + mThreeDayAgo + "')", new String[0]);
            mSql.CloseDataConnection();
            mSql.Destroy();
        }
    }

    /**
     * Comprueba si hay elementos pendientes.
     */
    public static boolean ArePendingElements() {

        // Unlike HasPendingElements, this always queries and neither reads nor updates the cached
        // mPendingElements flag.
        synchronized (SYNC_ACCESS_OBJECT) {
            boolean rslt = false;
            gsGenericDataSource mSql = new gsGenericDataSource(null);
            mSql.setConnectionId("main");
            mSql.setQuery("SELECT count(*) FROM t0_InternalTasks where (Status = 'P' or Status = 'R')");
            mSql.ActivateDataConnection(true);
            if (mSql.GetCursor().getCount() > 0) {
                mSql.GetCursor().moveToFirst();
                if (!mSql.GetCursor().isNull(0) && mSql.GetCursor().getInt(0) > 0) {
                    rslt = true;
                }
            }
            mSql.CloseDataConnection();
            mSql.Destroy();

            return rslt;
        }
    }

    /**
     * Añade un elemento a la cola.
     */
    public static void AddElement(cInternalQueueManager.cQueueElement newElement) {
        // The insert happens first so that UpdateNotification counts the new row when it refreshes
        // the pending flag.
        AddElement_Internal(newElement);
        UpdateNotification();
    }

    private static void AddElement_Internal(cInternalQueueManager.cQueueElement newElement) {
        // Old finished and failed rows are purged on every insert, before the lock is taken here;
        // the purge takes the same lock itself.
        PurgueOlderElements();

        synchronized (SYNC_ACCESS_OBJECT) {
            // When mOnlyOne is set, earlier rows of the same class in 'E', 'P', 'R' or 'A' are
            // deleted first; rows in 'F' are kept, so finished history survives.
            if (newElement.mOnlyOne) {
                // Solo puede haber un elemento no finalizado de esta clase en la cola
                gsGenericDataSource mSql = new gsGenericDataSource(null);
                mSql.setConnectionId("main");
                mSql.ActivateDataConnection(true);
                mSql.Delete("t0_InternalTasks", "(Class = '" + GetClassFromItemKind(newElement.mItemKind) + "') and (Status = 'E' or Status = 'P' or Status = 'R' or Status = 'A')", new String[0]);
                mSql.CloseDataConnection();
                mSql.Destroy();
            }

            // A null or zero code means the caller wants one assigned: MAX(Code) plus one, so a
            // table whose highest code is 41 gives 42; an empty table returns a null MAX and the
            // code stays 0.
            if (newElement.mCode == null || pBasics.isEquals(Integer.valueOf(0), newElement.mCode)) {
                int mNewCode = 0;
                gsGenericDataSource mSql = new gsGenericDataSource(null);
                mSql.setConnectionId("main");
                mSql.setQuery("SELECT MAX (Code) from t0_InternalTasks");
                mSql.ActivateDataConnection(true);
                if (mSql.GetCursor().getCount() > 0) {
                    mSql.GetCursor().moveToFirst();
                    if (!mSql.GetCursor().isNull(0)) {
                        mNewCode = mSql.GetCursor().getInt(0) + 1;
                    }
                }
                // The assigned code is written back into the element, so the caller sees the code
                // the row was stored under.
                newElement.mCode = mNewCode;
                mSql.CloseDataConnection();
                mSql.Destroy();
            }

            gsGenericDataSource mSql = new gsGenericDataSource(null);
            mSql.setConnectionId("main");
            ContentValues recData = new ContentValues();

            recData.put("Code", newElement.mCode);
            recData.put("Class", GetClassFromItemKind(newElement.mItemKind));
            recData.put("Status", GetStatusFromItemStatus(newElement.mItemStatus));
            recData.put("Priority", newElement.mPriority);
            if (newElement.mCreationDate == null)
                newElement.mCreationDate = new Date();
            recData.put("CreationDate", pBasics.getFieldFromDate(newElement.mCreationDate));
            if (newElement.mFinalizationDate == null)
                recData.putNull("FinalizationDate");
            else
                recData.put("FinalizationDate", pBasics.getFieldFromDate(newElement.mFinalizationDate));
            if (newElement.mNextExecutionDate == null) {
                // A missing next execution date defaults to one minute in the past, making the row
                // due at once under the due-row query.
                newElement.mNextExecutionDate = OneMinuteAgo(new Date());
            }
            recData.put("NextExecutionDate", pBasics.getFieldFromDate(newElement.mNextExecutionDate));

            recData.put("OriginID", newElement.mOriginID);
            recData.put("DestinationNode", newElement.mDestinationNode);
            recData.put("Description", newElement.mDescription);
            recData.put("NumRetries", newElement.mNumRetries);
            recData.put("LastError", newElement.mLastError);
            recData.put("Data", newElement.mItemData);

            mSql.Insert("t0_InternalTasks", recData);
            mSql.CloseDataConnection();
            mSql.Destroy();

            // The queue manager is reinitialized while the lock is still held, after the insert
            // has been written.
            cInternalQueueManager.InitializeInternalQueue();
        }
    }

    /**
     * Modifica el status de un elemento específico.
     */
    public static void SetQueueElementStatus(cInternalQueueManager.cQueueElement newElement, cInternalQueueManager.ItemStatus newStatus, String ErrorMessage) {
        SetQueueElementStatus_Internal(newElement, newStatus, ErrorMessage);
        // The cache is cleared after the write so the next GetNextPendingElement reads the table
        // and does not return the element just updated.
        ResetCachedElement();
        UpdateNotification();
    }

    private static void SetQueueElementStatus_Internal(cInternalQueueManager.cQueueElement newElement, cInternalQueueManager.ItemStatus newStatus, String ErrorMessage) {
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource mSql = new gsGenericDataSource(null);
            mSql.setConnectionId("main");
            ContentValues recData = new ContentValues();

            // The element object is updated in memory as well as in the row, so the caller's copy
            // matches what is written.
            newElement.mItemStatus = newStatus;
            recData.put("Status", GetStatusFromItemStatus(newElement.mItemStatus));
            switch (newElement.mItemStatus) {
                case Unknown:
                    // No hacemos nada
                    break;
                case Pending:
                    // Pending and Running clear FinalizationDate and LastError but keep
                    // NextExecutionDate as it was.
                    recData.putNull("FinalizationDate");
                    recData.putNull("LastError");
                    break;
                case Running:
                    recData.putNull("FinalizationDate");
                    recData.putNull("LastError");
                    break;
                case Finished:
                    // A finished row gets FinalizationDate set to now, which starts its three-day
                    // purge window, and a null NextExecutionDate.
                    newElement.mFinalizationDate = new Date();
                    recData.put("FinalizationDate", pBasics.getFieldFromDate(newElement.mFinalizationDate));
                    recData.putNull("NextExecutionDate");
                    recData.putNull("LastError");
                    break;
                case Retriying:
                    // The retry count is raised before choosing the delay: counts 1 through 5 wait
                    // one hour and from 6 on wait four hours, so a row arriving with 5 retries
                    // becomes 6 and waits four hours.
                    newElement.mNumRetries++;
                    recData.put("NumRetries", newElement.mNumRetries);
                    recData.putNull("FinalizationDate");
                    if (newElement.mNumRetries <= 5) {
                        newElement.mNextExecutionDate = AddHours(new Date(), 1);
                    } else {
                        newElement.mNextExecutionDate = AddHours(new Date(), 4);
                    }
                    recData.put("NextExecutionDate", pBasics.getFieldFromDate(newElement.mNextExecutionDate));
                    recData.put("LastError", ErrorMessage);

                    // Any exception from the error log is swallowed so that logging cannot stop
                    // the status change from being written.
                    try {
                        pMessage.AddErrorLog("TASK_QUEUE_RETRYING", ErrorMessage, null);
                    } catch (Exception ignored) {
                    }

                    break;
                case Error:
                    // Error also raises the retry count, sets FinalizationDate, which starts its
                    // one-month purge window, and clears NextExecutionDate so the row is never due
                    // again.
                    newElement.mNumRetries++;
                    recData.put("NumRetries", newElement.mNumRetries);
                    newElement.mFinalizationDate = new Date();
                    recData.put("FinalizationDate", pBasics.getFieldFromDate(newElement.mFinalizationDate));
                    recData.putNull("NextExecutionDate");
                    recData.put("LastError", ErrorMessage);

                    try {
                        pMessage.AddErrorLog("TASK_QUEUE_ERROR", ErrorMessage, null);
                    } catch (Exception ignored) {
                    }

                    break;
            }
            // The row is matched by the element's Code, so mCode must be the code the row was
            // inserted under, or nothing is updated.
            mSql.Modify("t0_InternalTasks", recData, "Code = ?", new String[]{String.valueOf(newElement.mCode)});
            mSql.CloseDataConnection();
            mSql.Destroy();
        }
    }

    /**
     * Retransmite todos los pendientes de transmitir.
     */
    public static void RetryAllNow() {
        RetryAllNow_Internal();
    }

    private static void RetryAllNow_Internal() {
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource mSql = new gsGenericDataSource(null);
            mSql.setConnectionId("main");
            ContentValues mData = new ContentValues();
            // Every 'P' or 'R' row gets a NextExecutionDate one minute in the past, so each is due
            // at once, whatever retry delay it had.
            mData.put("NextExecutionDate", pBasics.getFieldFromDate(OneMinuteAgo(new Date())));
            mSql.Modify("t0_InternalTasks", mData, "Status = 'P' or Status = 'R'", new String[]{});
            mSql.CloseDataConnection();
            mSql.Destroy();
        }

        // The queue manager is reinitialized after the lock is released.
        cInternalQueueManager.InitializeInternalQueue();
    }

    /**
     * Retransmite el elemento indicado.
     */
    public static void RetryNow(int code) {
        RetryNow_Internal(code);
    }

    private static void RetryNow_Internal(int code) {
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource mSql = new gsGenericDataSource(null);
            mSql.setConnectionId("main");
            ContentValues mData = new ContentValues();
            mData.put("NextExecutionDate", pBasics.getFieldFromDate(OneMinuteAgo(new Date())));
            // Status is forced to 'R' as well, so a row in 'E', 'F' or 'A' also becomes due again
            // under the due-row query.
            mData.put("Status", "R");
            mSql.Modify("t0_InternalTasks", mData, "Code = " + String.valueOf(code), new String[]{});
            mSql.CloseDataConnection();
            mSql.Destroy();
        }

        cInternalQueueManager.InitializeInternalQueue();
    }

    /**
     * Elimina la tarea especificada
     */
    public static void DeleteTask(int code) {
        DeleteTask_Internal(code);
    }

    private static void DeleteTask_Internal(int code) {
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource mSql = new gsGenericDataSource(null);
            mSql.setConnectionId("main");
            // Deletes exactly the row with this code; an unknown code deletes nothing.
            mSql.Delete("t0_InternalTasks", "Code = " + String.valueOf(code), new String[]{});
            mSql.CloseDataConnection();
            mSql.Destroy();
        }

        cInternalQueueManager.InitializeInternalQueue();
    }

    /**
     * Actualiza la notificacion de informacion detallada del estado de la cola.
     */
    public static void UpdateNotification() {
        UpdateNotification_Internal();
    }

    private static void UpdateNotification_Internal() {

        int mNumPendingTasks = 0;

        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource mSql = new gsGenericDataSource(null);
            mSql.setConnectionId("main");
            mSql.setQuery("SELECT count(*) FROM t0_InternalTasks where (Status = 'P' or Status = 'R')");
            mSql.ActivateDataConnection(true);
            if (mSql.GetCursor().getCount() > 0) {
                mSql.GetCursor().moveToFirst();
                if (!mSql.GetCursor().isNull(0)) {
                    mNumPendingTasks = mSql.GetCursor().getInt(0);
                }
            }
            mSql.CloseDataConnection();
            mSql.Destroy();

            // The flag read by HasPendingElements is refreshed from the same count, inside the
            // lock.
            mPendingElements = mNumPendingTasks > 0;
        }

        // The count is formatted into the master-language "QUEUE_STATUS" template and passed to
        // the CharSequence overload.
        UpdateNotification(String.format(psCommon.getMasterLanguageString("QUEUE_STATUS"), mNumPendingTasks));
    }

    public static void UpdateNotification(CharSequence mSeq) {
        UpdateNotification_Internal(mSeq);
    }

    /**
     * Receives the formatted text and does nothing with it, so the notification path only updates
     * the pending flag.
     */
    private static void UpdateNotification_Internal(CharSequence mSeq) {
        // No se muestra ninguna notificación al usuario.
    }

    private static cInternalQueueManager.ItemKind GetItemKindFromClass(String mClass) {
        // "PERF" and "PERA" are the only class strings recognised; anything else, including null,
        // gives Unknown.
        if (pBasics.isEquals("PERF", mClass))
            return cInternalQueueManager.ItemKind.DocumentPeruFiscalization;
        else if (pBasics.isEquals("PERA", mClass))
            return cInternalQueueManager.ItemKind.AbonoPeruFiscalization;
        else
            return cInternalQueueManager.ItemKind.Unknown;
    }

    private static String GetClassFromItemKind(cInternalQueueManager.ItemKind mKind) {
        // Inverse of GetItemKindFromClass; Unknown and any other kind give an empty string, which
        // GetItemKindFromClass maps back to Unknown.
        switch (mKind) {
            case Unknown:
                return "";
            case DocumentPeruFiscalization:
                return "PERF";
            case AbonoPeruFiscalization:
                return "PERA";
            default:
                return "";
        }
    }

    public static boolean CanDeleteManually(pInternalTasksActivity.TaskData mTask) {
        // Tasks of class "PERF" or "PERA" cannot be deleted by hand; every other class can.
        // mTask.Class must be non-null, since a switch on a null String throws
        // NullPointerException.
        switch (mTask.Class) {
            case "PERF":
                return false;
            case "PERA":
                return false;
            default:
                return true;
        }
    }

    public static void DeleteAllClassTasks(String mClass) {
        // Borra todas las tareas de la clase indicada, salvo las que están en ejecución
        synchronized (SYNC_ACCESS_OBJECT) {
            gsGenericDataSource mSql = new gsGenericDataSource(null);
            mSql.setConnectionId("main");
            // Rows in 'A' keep their place; the class is passed as a bound argument instead of
            // being built into the SQL text.
            mSql.Delete("t0_InternalTasks", "(Status = 'P' or Status = 'R' or Status = 'E' or Status = 'F') and Class = ?", new String[]{mClass});
            mSql.CloseDataConnection();
            mSql.Destroy();
        }
    }

    public static cInternalQueueManager.ItemStatus GetItemStatusFromStatus(String mStatus) {
        // Maps the one-letter codes P, A, F, R and E to Pending, Running, Finished, Retriying and
        // Error; null or any other string gives Unknown.
        if (pBasics.isEquals("P", mStatus))
            return cInternalQueueManager.ItemStatus.Pending;
        else if (pBasics.isEquals("A", mStatus))
            return cInternalQueueManager.ItemStatus.Running;
        else if (pBasics.isEquals("F", mStatus))
            return cInternalQueueManager.ItemStatus.Finished;
        else if (pBasics.isEquals("R", mStatus))
            return cInternalQueueManager.ItemStatus.Retriying;
        else if (pBasics.isEquals("E", mStatus))
            return cInternalQueueManager.ItemStatus.Error;
        else
            return cInternalQueueManager.ItemStatus.Unknown;
    }

    public static String GetStatusFromItemStatus(cInternalQueueManager.ItemStatus mStatus) {
        // Inverse of GetItemStatusFromStatus; Unknown returns an empty string, which reads back as
        // Unknown.
        switch (mStatus) {
            case Pending:
                return "P";
            case Running:
                return "A";
            case Finished:
                return "F";
            case Retriying:
                return "R";
            case Error:
                return "E";
            default:
                return "";
        }
    }

    public static Date AddHours(Date mDate, int hoursToAdd) {
        Date d2 = null;
        // A null date gives a null result instead of an exception.
        if (mDate != null) {
            Calendar r = Calendar.getInstance();
            r.setTime(mDate);
            // Calendar carries over day boundaries, so 23:30 plus one hour gives 00:30 on the next
            // day; negative values move back in time.
            r.add(Calendar.HOUR_OF_DAY, hoursToAdd);
            d2 = r.getTime();
        }
        return d2;
    }

    public static Date AddMinutes(Date mDate, int minsToAdd) {
        Date d2 = null;
        // Same null rule as AddHours: null in gives null out.
        if (mDate != null) {
            Calendar r = Calendar.getInstance();
            r.setTime(mDate);
            // Minutes carry into hours and days, so 10:50 plus 15 gives 11:05.
            r.add(Calendar.MINUTE, minsToAdd);
            d2 = r.getTime();
        }
        return d2;
    }

}
