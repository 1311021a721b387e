/*
 * Wraps the SQLite database reached through a gsGenericDataConnection with helpers for querying,
 * inserting, updating, deleting and transactions, which report failure by returning false or null
 * rather than throwing. Database work goes through static gsGenericDataConnection methods given
 * Connection.Database, so Connection must be set first. Errors are written to the pMessage error
 * log and, unless silenced is true, shown to the user as modal or non-modal messages. Writes can
 * be grouped by calling StartTransaction and then CommitTransaction or RollbackTransaction.
 * GetTableTypes fills a cursor's field-type list from the table schema.
 */
package com.zenvatix.siobase.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pFabric;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;

public class gsGenericDataTable {

    /**
     * Must be assigned before any call except GetEmptyCursor; ExecuteSQL, Insert and Modify return
     * false when it or its Database is null, while the other methods use it directly.
     */
    public gsGenericDataConnection Connection;

//region Fabric Report
    public Boolean fabric = false;
    /**
     * When true, user-facing error messages are skipped but errors are still logged; the
     * constraint branches of Insert and Modify show their message regardless of this flag.
     */
    public Boolean silenced = false;
//endregion

    public static final Object DataSource = null;

    /**
     * Returns false on a missing connection or SQLiteException, writing the message and SQL only
     * to logcat, with no error log or user message.
     */
    public Boolean ExecuteSQL(String SQL) {

        if (Connection == null) return false;
        if (Connection.Database == null) return false;

        try {
            gsGenericDataConnection.execSQL(Connection.Database, SQL);
            return true;
        } catch (SQLiteException ex) {
            Log.d("ExecuteSQL", ex.getMessage());
            Log.d("ExecuteSQL", SQL);
            return false;
        }
    }

    public pCursor GetCursor(String SQL) {

        try {

            if (psCommon.isExtendedLog) Log.d("gsGenericDataTable->GetCursor(query)", SQL);

            // Drops every "%%" pair, so "LIKE '%%abc%%'" becomes "LIKE 'abc'"; "%" has no special
            // regex meaning, so replaceAll removes the pairs literally.
            if (SQL.contains("%%")) SQL = SQL.replaceAll("%%", "");

            advCursor c;
            // A "?" anywhere in the text, even inside a string literal, selects an empty argument
            // array; otherwise null is passed as the arguments.
            if (SQL.contains("?")) {
                String[] t = new String[]{};
                c = new advCursor(gsGenericDataConnection.rawQuery(Connection.Database, SQL, t),
                        null);
            } else {
                c = new advCursor(gsGenericDataConnection.rawQuery(Connection.Database, SQL, null),
                        null);
            }

            return new pCursor(c);

        } catch (SQLiteException ex) {

            // Both catch branches act the same way: log, report to pFabric only when fabric is
            // true, show a non-modal message unless silenced, then fall through to return null.
            pMessage.AddErrorLog("gsGenericDataTable.GetCursor()", ex.getMessage(),
                    ex.getCause());

            if (fabric) {
                pFabric.reportEvent(ex);
            }

            if (!silenced) {
                gsGenericCommon.ShowMessageNoModal(pEnum.MensajeKind.Error,
                        "gsGenericDataTable.GetCursor() : ERROR\n" + ex.getMessage(),
                        ex.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context); }

        } catch (Exception ex) {

            pMessage.AddErrorLog("gsGenericDataTable.GetCursor()", ex.getMessage(),
                    ex.getCause());

            if (fabric) {
                pFabric.reportEvent(ex);
            }

            if (!silenced) {
                gsGenericCommon.ShowMessageNoModal(pEnum.MensajeKind.Error,
                        "gsGenericDataTable.GetCursor() : ERROR\n" + ex.getMessage(),
                        ex.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context); }

        }
        // Null signals failure, so callers must check it; GetEmptyCursor is the way to get a
        // non-null wrapper with no data.
        return null;

    }

    public pCursor GetEmptyCursor() {
        // The wrapped cursor is null, which makes GetTableTypes return without doing anything for
        // this object.
        return new pCursor(null);
    }

    /**
     * Builds "SELECT * FROM " + Table with an optional " WHERE " + Where, and Values bind the "?"
     * placeholders in Where; for example "items", "id = ?", {"5"} queries row 5. Unlike the other
     * overload, it returns the bare advCursor, only catches SQLiteException, shows a modal message
     * and never reports to pFabric.
     */
    public advCursor GetCursor(String Table, String Where, String[] Values) {
        try {

            if (psCommon.isExtendedLog)
                Log.d("gsGenericDataTable->GetCursor(table, where, values)","Table:" + Table +
                " Where:" + Where + " Values:" + Values);

            // When pBasics.isNotNullAndEmpty rejects Where, the bare SELECT is run and Values are
            // still passed along.
            if (pBasics.isNotNullAndEmpty(Where))
                return new advCursor(
                        gsGenericDataConnection.rawQuery(Connection.Database,
                                "SELECT * FROM " + Table + " WHERE " + Where, Values),
                        null);
            else
                return new advCursor(gsGenericDataConnection.rawQuery(Connection.Database,
                                "SELECT * FROM " + Table, Values),
                        null);
        } catch (SQLiteException ex) {
            pMessage.AddErrorLog("gsGenericDataTable.GetCursor()", ex.getMessage(),
                    ex.getCause());
            if (!silenced) {
                gsGenericCommon.ShowMessageModal(pEnum.MensajeKind.Error,
                        "gsGenericDataTable.GetCursor() : ERROR\n" + ex.getMessage(),
                        ex.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context); }
        }
        return null;
    }

    /**
     * No try block, so a SQLiteException reaches the caller; the query runs with null arguments.
     */
    public advCursor RefreshCursor(String SQL) {

        if (psCommon.isExtendedLog) Log.d("gsGenericDataTable->RefreshCursor(query)", SQL);

        return new advCursor(gsGenericDataConnection.rawQuery(Connection.Database, SQL, null), null);
    }

    public Boolean Insert(String Table, ContentValues Values) {

        // These guards return false before the database is touched, and they produce no log or
        // message.
        if (!pBasics.isNotNullAndEmpty(Table)) return false;
        if (Values == null) return false;

        if (Connection == null) return false;
        if (Connection.Database == null) return false;

        try {
            // A non-negative result counts as success, and only then is the row recorded through
            // gsGenericDataLog.addInsertLog.
            if (gsGenericDataConnection.insertOrThrow(Connection.Database, Table, null, Values) >= 0) {
                gsGenericDataLog.addInsertLog(Table, Values, false);
                return true;
            }

            // A negative result gives an error log with empty text and, unless silenced, a modal
            // message.
            pMessage.AddErrorLog("gsGenericDataTable.Insert()",
                    "");
            if (!silenced) {
                pMessage.ShowMessageModal(gsGenericCommon.gsGenericCommonValues.context,
                        "gsGenericDataTable.Insert() : ERROR\n", "");
            }
            return false;
        } catch (SQLiteConstraintException ex) {
            pMessage.AddErrorLog("gsGenericDataTable.Insert()", ex.getMessage(),
                    ex.getCause());
            Log.e("Table.Insert",ex.getMessage() + "\n" + ex.getStackTrace().toString());

            // Constraint failures on tables whose name contains "TICKET" in any case, such as
            // "sale_tickets", are also sent to pFabric along with the table name; the user message
            // below ignores silenced.
            if (Table != null) if (Table.toUpperCase().contains("TICKET")) {
                pFabric.reportEvent("Database is " + Table);
                pFabric.reportEvent(ex);
            }

            gsGenericCommon.ShowMessageNoModal(pEnum.MensajeKind.Error,
                    gsGenericCommon.getMasterLanguageString("INSERT_DUPLICATE") + "\n" +
                            ex.getMessage(), "", gsGenericCommon.gsGenericCommonValues.context);

            return false;
        } catch (SQLiteException ex) {
            // This catch must follow the SQLiteConstraintException one, since that is a subclass
            // and Java rejects a subclass catch placed after its superclass.
            pMessage.AddErrorLog("gsGenericDataTable.Insert()", ex.getMessage(),
                    ex.getCause());
            // Sent to pFabric without checking the fabric flag.
            if (Table != null) pFabric.reportEvent(ex);
            if (!silenced) {
                // The message UI is shown directly on the main thread; from any other thread it is
                // posted to a Handler bound to the main looper.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    gsGenericCommon.ShowMessageNoModal(pEnum.MensajeKind.Error,
                            "gsGenericDataTable.Insert() : ERROR\n" + ex.getMessage(),
                            ex.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context);
                } else {

                    try {
                        // Looper.prepare throws if this thread already has a looper, and the empty
                        // catch ignores that.
                        Looper.prepare();
                    } catch (Exception e) { }
                    // Show the message on the UI thread
                    Handler h = new Handler(Looper.getMainLooper());
                    // post returns at once, so Insert returns false before the message appears; ex
                    // can be captured because it is effectively final.
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            gsGenericCommon.ShowMessageNoModal(pEnum.MensajeKind.Error,
                                    "gsGenericDataTable.Insert() : ERROR\n" + ex.getMessage(),
                                    ex.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context);
                            return;
                        }
                    });


                }
            }
            return false;
        }
    }

    /**
     * Same delete as ClearData, removing every row via null Where and Args, but failures only
     * return false, with no log or message.
     */
    public Boolean Clear(String Table) {
        try {
            gsGenericDataConnection.delete(Connection.Database, Table, null, null);
            return true;
        } catch (SQLiteException ex) {
            return false;
        }

    }

    public Boolean ClearData(String Table) {
        try {
            gsGenericDataConnection.delete(Connection.Database, Table, null, null);
            return true;
        } catch (SQLiteException ex) {
            pMessage.AddErrorLog("gsGenericDataTable.ClearData()", ex.getMessage(),
                    ex.getCause());
            if (!silenced) {
                gsGenericCommon.ShowMessageModal(pEnum.MensajeKind.Error,
                        "gsGenericDataTable.ClearData() : ERROR\n" + ex.getMessage(),
                        ex.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context); }
            return false;
        }
    }

    /**
     * Args bind the "?" placeholders in Where; the delete's row count is ignored, so matching zero
     * rows still returns true.
     */
    public Boolean Delete(String Table, String Where, String[] Args) {
        try {
            gsGenericDataConnection.delete(Connection.Database, Table, Where, Args);
            return true;
        } catch (SQLiteException ex) {
            pMessage.AddErrorLog("gsGenericDataTable.Delete()", ex.getMessage(),
                    ex.getCause());
            if (!silenced) {
                gsGenericCommon.ShowMessageModal(pEnum.MensajeKind.Error,
                        "gsGenericDataTable.Delete() : ERROR\n" + ex.getMessage(),
                        ex.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context); }
        }
        // Reached only after a caught SQLiteException.
        return false;
    }

    /**
     * Values is not null-checked here, unlike in Insert.
     */
    public Boolean Modify(String Table, ContentValues Values, String Where, String[] Args) {

        if (!pBasics.isNotNullAndEmpty(Table)) return false;

        if (Connection == null) return false;
        if (Connection.Database == null) return false;


        try {

            long modified = gsGenericDataConnection.update(Connection.Database, Table, Values, Where, Args);

            // Zero updated rows is still counted as success; only a negative count fails.
            if (modified >= 0) {
                return true;
            } else {
                if (!silenced) {
                    gsGenericCommon.ShowMessageModal(pEnum.MensajeKind.Error,
                            "gsGenericDataTable.Modify() : ERROR\n", "",
                            gsGenericCommon.gsGenericCommonValues.context);
                }
                return false;
            }

        } catch (SQLiteConstraintException ex) {
            pMessage.AddErrorLog("gsGenericDataTable.Insert()", ex.getMessage(),
                    ex.getCause());
            // Shown as a modal message even when silenced is true.
            gsGenericCommon.ShowMessageModal(pEnum.MensajeKind.Error,
                    gsGenericCommon.getMasterLanguageString("MODIFY_DUPLICATE"), "",
                    gsGenericCommon.gsGenericCommonValues.context);

            return false;
        } catch (SQLiteException ex) {
            pMessage.AddErrorLog("gsGenericDataTable.Modify()", "Table: " + Table + "\n" + ex.getMessage(),
                    ex.getCause());
            if (!silenced) {
                gsGenericCommon.ShowMessageModal(pEnum.MensajeKind.Error,
                        "gsGenericDataTable.Modify() : ERROR\nTable: " + Table + "\n" + ex.getMessage(),
                        ex.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context); }
        }

        return false;
    }

    /**
     * Must be followed by CommitTransaction or RollbackTransaction on the same Connection so the
     * transaction is ended.
     */
    public Boolean StartTransaction() {
        try {
            gsGenericDataConnection.beginTransaction(Connection.Database);

            return true;
        } catch (SQLiteException ex) {
            pMessage.AddErrorLog("gsGenericDataTable.StartTransaction()", ex.getMessage(),
                    ex.getCause());
            if (!silenced) {
                gsGenericCommon.ShowMessageModal(pEnum.MensajeKind.Error,
                        "gsGenericDataTable.StartTransaction() : ERROR\n" + ex.getMessage(),
                        ex.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context); }
            return false;
        }
    }

    public Boolean CommitTransaction() {
        try {
            // Commit marks the transaction successful before ending it; RollbackTransaction only
            // ends it, and that missing mark is the only difference between the two. Any failure,
            // including IllegalStateException, returns false without logging.
            gsGenericDataConnection.setTransactionSuccessful(Connection.Database);
            gsGenericDataConnection.endTransaction(Connection.Database);

            return true;
        } catch (SQLiteException ex) {
            return false;
        } catch (IllegalStateException ig_is) {

            return false;

        }
    }

    public Boolean RollbackTransaction() {
        try {
            gsGenericDataConnection.endTransaction(Connection.Database);
            return true;
        } catch (SQLiteException ex) {
            pMessage.AddErrorLog("gsGenericDataTable.RollbackTransaction()", ex.getMessage(),
                    ex.getCause());
            if (!silenced) {
                gsGenericCommon.ShowMessageModal(pEnum.MensajeKind.Error,
                        "gsGenericDataTable.RollbackTransaction() : ERROR\n" + ex.getMessage(),
                        ex.getStackTrace(), gsGenericCommon.gsGenericCommonValues.context); }
            return false;
        }
    }

    public void GetTableTypes(String Table, pCursor Cursor) {

        if (Cursor == null) return;
        if (Cursor.getCursor() == null) return;

        Cursor cursor = gsGenericDataConnection.rawQuery(Connection.Database,
                "pragma table_info (" + Table + ")", null);
        cursor.moveToFirst();

        // Cleared first so that repeated calls do not append duplicate entries.
        Cursor.getCursor().fieldTypes.clear();
        while (!cursor.isAfterLast()) {
            // FieldType is an inner class, so each instance is created through the owning
            // advCursor.
            advCursor.FieldType ft = Cursor.getCursor().new FieldType();
            ft.field = cursor.getString(cursor.getColumnIndex("name"));
            ft.type = cursor.getString(cursor.getColumnIndex("type"));
            Cursor.getCursor().fieldTypes.add(ft);
            cursor.moveToNext();
        }

        cursor.close();

    }

}
