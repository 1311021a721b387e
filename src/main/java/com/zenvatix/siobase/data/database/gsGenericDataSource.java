/*
 * Turns one SQL query on a named database connection into a data source with a cursor, field
 * definitions, write hooks and filter binding. CreateTableConnection lazily builds DT, a
 * gsGenericDataTable, over the gsGenericDataConnection whose DatabaseName equals the connection
 * id, and every read or write goes through DT. GetCursor and the two refresh methods share
 * internalCursor and lastQuery. They register this object's handlers on the cursor, so edits come
 * back as Modify calls and position moves push row values to binding listeners, and they attach
 * computed columns for unbound fields. Insert, Modify and Delete run vetoing before hooks, then
 * the DT call, then after hooks. Connection id and query must be set before the first data call.
 */
package com.zenvatix.siobase.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import com.zenvatix.siobase.persistence.gsField;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorFieldMap;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siobase.persistence.gsUnbound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class gsGenericDataSource {

    /**
     * Action_Delete calls this with a null cursor and null values after the delete path runs, even
     * when no table name could be parsed from the query.
     */
    public interface OnAfterDeleteAction {
        void onAfterDeleteAction(pCursor cursor, ContentValues oldValues);
    }

    /**
     * Returning false stops Delete from touching the table, yet every registered hook is still
     * called. oldValues is the first row that matched the delete's where clause, read before
     * deletion.
     */
    public interface OnBeforeDelete {
        Boolean onBeforeDelete(pCursor cursor, ContentValues oldValues);
    }

    /**
     * Returning false stops Insert, but the remaining hooks still run. values is the same map
     * later handed to DT.Insert, so entries a hook puts into it are what gets written.
     */
    public interface OnBeforeInsert {
        Boolean onBeforeInsert(pCursor cursor, ContentValues values);
    }

    /**
     * oldValues is the first row matching the update's where clause, read through a temporary data
     * source before the change. A false return cancels the update.
     */
    public interface OnBeforeModify {
        Boolean onBeforeModify(pCursor cursor, ContentValues values, ContentValues oldValues);
    }

    /**
     * Shared by Insert and Modify: oldValues is null for an insert and the pre-update row for a
     * modify. Delete never calls these hooks.
     */
    public interface OnBeforePost {
        Boolean onBeforePost(pCursor cursor,ContentValues values, ContentValues oldValues);
    }

    /**
     * Runs after DT.Delete whenever no before hook vetoed, whatever DT returned. It gets the same
     * oldValues as the before hooks.
     */
    public interface OnAfterDelete {
        void onAfterDelete(pCursor cursor, ContentValues oldValues);
    }

    /**
     * Runs after DT.Insert whenever no before hook vetoed, even if the insert itself reported
     * failure.
     */
    public interface OnAfterInsert {
        void onAfterInsert(pCursor cursor,ContentValues values);
    }

    /**
     * Runs after DT.Modify when not vetoed, with the same values and oldValues maps the before
     * hooks saw.
     */
    public interface OnAfterModify {
        void onAfterModify(pCursor cursor,ContentValues values, ContentValues oldValues);
    }

    /**
     * Runs last in Insert and Modify, after the specific after hooks. oldValues is null for
     * inserts.
     */
    public interface OnAfterPost {
        void onAfterPost(pCursor cursor,ContentValues values, ContentValues oldValues);
    }

    /**
     * ColumnChange passes each column change of the internal cursor on to these listeners.
     */
    public interface OnColumnChange {
        void onColumnChange(pCursor cursor,ContentValues values);
    }

    public interface OnRowChanged {
        Boolean onRowChanged(pCursor cursor, ContentValues result, gsGenericDataSource.DataRowState state);
    }

    public enum DataRowState
    {
        Added,
        Modified
    }

    /**
     * Holds one map per field, matched by FieldOrigen against the field name.
     * CursorPositionChanged fills it lazily and updates it in place, and the same list instance
     * goes to every OnBindingValueChanged listener on each move.
     */
    protected ArrayList<gsSubscriptorFieldMap> ValuesCollection;

    public static class MultiLayout
    {
        public Boolean hasToolbar = true;
        public Boolean isScrollable = false;

        public int layout_params;
    }

    private enum HasUnboundColumnsEnum
    {
        NA,
        YES,
        NO
    }

    private HasUnboundColumnsEnum HasUnboundColumns = HasUnboundColumnsEnum.NA;

    /**
     * Parent may be null, as the throwaway instances in Modify and Delete show. FieldAdd and the
     * cursor callbacks rely on both lists created here.
     */
    public gsGenericDataSource(Object Parent)
    {
        setParent(Parent);
        FieldCollection = new ArrayList<gsField>();
        ValuesCollection = new ArrayList<gsSubscriptorFieldMap>();
    }

    /**
     * silenced and fabric are copied into DT only when CreateTableConnection first builds it, so
     * setting them after the first data call does not reach the existing table object.
     */
    public Boolean getSilenced() { return silenced; }
    public void setSilenced(Boolean silenced) {
        this.silenced = silenced;
    }

    public Boolean getFabric() {
        return fabric;
    }
    public void setFabric(Boolean fabric) {
        this.fabric = fabric;
    }

    /**
     * ActivateDataConnection matches this against gsGenericDataConnection.DatabaseName. Set it
     * before the first cursor or write call, because DT keeps the connection it was built with.
     */
    public String getConnectionId() {
        return connectionId;
    }
    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Only this setter writes the flag; ActivateDataConnection leaves it untouched.
     */
    public Boolean getIsConnectionActivated() {
        return isConnectionActivated;
    }

    public void setIsConnectionActivated(Boolean IsConnectionActivated) {
        isConnectionActivated = IsConnectionActivated;
    }

    public Object getParent() {
        return parent;
    }
    public void setParent(Object parent) {
        this.parent = parent;
    }

    /**
     * After a subscriptor filter this returns the filtered text, while QueryOriginal keeps the
     * base query.
     */
    public String getQuery() {
        return query;
    }
    /**
     * Also resets QueryOriginal, the base the subscriptor filter is rebuilt from. The next
     * GetCursor sees the text differ from lastQuery and refreshes the existing cursor instead of
     * building a new one.
     */
    public void setQuery(String query) {
        this.query = query;
        this.QueryOriginal = query;
    }

    public pEnum.RecordStatEnum getRecordStat() {
        return recordStat;
    }
    public void setRecordStat(pEnum.RecordStatEnum recordStat) {
        this.recordStat = recordStat;
    }

    public Boolean getIsSubscripted() {
        return isSubscripted;
    }
    public void setIsSubscripted(Boolean isSubscripted) {
        this.isSubscripted = isSubscripted;
    }

    public ArrayList<String> getBBDDKeys() {
        return bBDDKeys;
    }
    public void setBBDDKeys(ArrayList<String> bBDDKeys) {
        this.bBDDKeys = bBDDKeys;
    }

    /**
     * This stored name is separate from the static getTableName(String). Action_Delete and
     * CursorUpdateRecord parse the table from the query text instead.
     */
    public String getTableName() {
        return tableName;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Boolean getIsReadOnly() {
        return isReadOnly;
    }
    public void setIsReadOnly(Boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    /**
     * Case-sensitive linear scan that returns the first field with an equal name, or null.
     * FieldAdd does not reject duplicate names, so a later duplicate is never found here.
     */
    public gsField FieldCollectionFindByName(String FieldName)
    {
        for (gsField f : FieldCollection)
        {
            if (f.getFieldName().equals(FieldName))
                return f;
        }
        return null;
    }

    /**
     * Adds a bound field with no default and the code flag off. Field order in FieldCollection is
     * the order Action_Edit, Fill_Unbound_Fields and CursorPositionChanged walk.
     */
    public gsField FieldAdd(String FieldName, String FieldDomain, Boolean FieldRequired, Boolean FieldOnlyRead) {
        gsField f = new gsField();
        f.setFieldName(FieldName);
        f.setFieldDomain(FieldDomain);
        f.setFieldRequired(FieldRequired);
        f.setFieldOnlyRead(FieldOnlyRead);
        f.setFieldDefaultValue(null);
        f.setDataSource(this);
        f.setFieldIsCode(false);
        FieldCollection.add(f);
        return f;
    }

    /**
     * Same as the plain overload, but sets the code flag from FieldIsCode.
     */
    public gsField FieldAdd(String FieldName, String FieldDomain, Boolean FieldRequired, Boolean FieldOnlyRead, Boolean FieldIsCode) {
        gsField f = new gsField();
        f.setFieldName(FieldName);
        f.setFieldDomain(FieldDomain);
        f.setFieldRequired(FieldRequired);
        f.setFieldOnlyRead(FieldOnlyRead);
        f.setFieldDefaultValue(null);
        f.setDataSource(this);
        f.setFieldIsCode(FieldIsCode);
        FieldCollection.add(f);
        return f;
    }

    /**
     * Bound field with a default value stored on the gsField. Nothing in this class reads the
     * default back.
     */
    public gsField FieldAdd(String FieldName, String FieldDomain, Boolean FieldRequired, Boolean FieldOnlyRead, Object DefaultValue) {
        gsField f = new gsField();
        f.setFieldName(FieldName);
        f.setFieldDomain(FieldDomain);
        f.setFieldRequired(FieldRequired);
        f.setFieldOnlyRead(FieldOnlyRead);
        f.setFieldDefaultValue(DefaultValue);
        f.setDataSource(this);
        f.setFieldIsCode(false);
        FieldCollection.add(f);
        return f;
    }

    /**
     * An unbound field has no table column. origin names the column whose text Fill_Unbound_Fields
     * passes to the field's domain, and that domain object is created lazily there.
     */
    public gsField FieldAdd(String FieldName, String FieldDomain, Boolean FieldRequired, Boolean FieldOnlyRead, Boolean FieldIsUnbound, String origin) {
        gsField f = new gsField();
        f.setFieldName(FieldName);
        f.setFieldDomain(FieldDomain);
        f.setFieldRequired(FieldRequired);
        f.setFieldOnlyRead(FieldOnlyRead);
        f.setFieldDefaultValue(null);
        f.setDataSource(this);
        f.setFieldIsCode(false);
        f.setIsUnbound(FieldIsUnbound);
        if (FieldIsUnbound)
        {
            f.setUnboundInfo(new gsUnbound());
            f.getUnboundInfo().setOriginField(origin);
        }
        FieldCollection.add(f);
        return f;
    }

    /**
     * Besides the origin, this overload builds a domain into UnboundInfo. That object is separate
     * from the FieldDomainObject that Fill_Unbound_Fields creates and Destroy releases.
     */
    public gsField FieldAdd(String FieldName, String FieldDomain, Boolean FieldRequired, Boolean FieldOnlyRead, Boolean FieldIsUnbound, String origin, Object DefaultValue) {
        gsField f = new gsField();
        f.setFieldName(FieldName);
        f.setFieldDomain(FieldDomain);
        f.setFieldRequired(FieldRequired);
        f.setFieldOnlyRead(FieldOnlyRead);
        f.setFieldDefaultValue(DefaultValue);
        f.setDataSource(this);
        f.setFieldIsCode(false);
        f.setIsUnbound(FieldIsUnbound);
        if (FieldIsUnbound)
        {
            f.setUnboundInfo(new gsUnbound());
            f.getUnboundInfo().setOriginField(origin);
            f.getUnboundInfo().setDomain(gsDataDomainWrapper.InstanciaDomain(FieldDomain));
        }
        FieldCollection.add(f);
        return f;
    }

    /**
     * Linear scan of the shared connection registry that returns the first entry whose
     * DatabaseName equals the id, or null when none matches.
     */
    private gsGenericDataConnection GetDataConnectionById(String DatabaseName)
    {
        for (gsGenericDataConnection item : gsGenericDataConnections.DataConnections) {
            if (pBasics.isEquals(item.DatabaseName,DatabaseName))
                return item;
        }
        return null;
    }

    /**
     * When no connection matches, ConnectionStuff keeps its previous value, possibly null, and
     * nothing is opened. A matched connection is opened only once and is then shared with every
     * source that uses the same registry entry.
     */
    public void ActivateDataConnection()
    {
        gsGenericDataConnection idc = GetDataConnectionById(getConnectionId());

        if (idc != null) {
            ConnectionStuff = idc;

            if (!ConnectionStuff.IsConnectionOpened)
            {
                ConnectionStuff.OpenDataConnection();
            }
        }
    }

    /**
     * The Boolean argument is ignored; this overload behaves exactly like the parameterless one.
     */
    public void ActivateDataConnection(Boolean p)
    {
        ActivateDataConnection();
    }

    /**
     * Does nothing while DT exists. On the first call it activates the connection only if
     * ConnectionStuff is still null, so changing the connection id afterwards has no effect here.
     * silenced and fabric are snapshotted at this moment.
     */
    private void CreateTableConnection()
    {
        if (DT == null) {
            if (ConnectionStuff == null) ActivateDataConnection();

            DT = new gsGenericDataTable();
            DT.silenced = getSilenced();
            DT.fabric = getFabric();
            DT.Connection = ConnectionStuff;
        }
    }

    /**
     * Only drops the DT reference. ConnectionStuff and the opened connection stay as they are, and
     * the cursor is not closed. The next data call builds a fresh DT over the same
     * ConnectionStuff. The return value is true in every case.
     */
    public Boolean CloseDataConnection()
    {
        // Cerrar conexiones
        if (DT != null)
        {
            DT = null;
        }

        return true;
    }

    /**
     * Runs the current query text, including any subscriptor filter, as a statement through DT.
     */
    public Boolean ExecuteSQL()
    {
        CreateTableConnection();

        return DT.ExecuteSQL(getQuery());
    }

    public pCursor GetCursor()
    {
        // A cursor built for an earlier query is reloaded, not rebuilt, when setQuery or a
        // subscriptor filter changed the text since the last load.
        if (pBasics.isNotNullAndEmpty(lastQuery) && this.internalCursor != null && !pBasics.isEquals(lastQuery,getQuery()))
        {
            return RefreshCursor();
        }

        if (this.internalCursor == null) {
            CreateTableConnection();

            // A subscripted source starts with an empty cursor. Its rows arrive once
            // subscriptorItem_OnSubscriptorOriginChanged builds a filter and calls RefreshCursor.
            if (isSubscripted)
                internalCursor = DT.GetEmptyCursor();
            else
                internalCursor = DT.GetCursor(getQuery());

            // Recording lastQuery before Fill_Unbound_Fields matters. That method calls GetCursor
            // again, and with an unchanged query that call returns this same cursor instead of
            // starting a refresh.
            lastQuery = getQuery();

            // When pBasics.isPlus30() is false, column types for the table parsed from the query
            // are loaded into the cursor.
            if (!pBasics.isPlus30() && internalCursor != null)
            {
                DT.GetTableTypes(getTableName(getQuery()), internalCursor);
            }

            Fill_Unbound_Fields();

            if (internalCursor != null) {
                //Referencia a la query
                if (internalCursor.getCursor() != null)
                    internalCursor.getCursor().QUERY = getQuery();

                //Declaracion del evento OnColumnChange
                internalCursor.addOnColumnChange(new pCursor.OnColumnChange() {
                    @Override
                    public void onColumnChange(pCursor cursor, ContentValues values) {
                        ColumnChange(cursor,values);
                    }
                });

                //Evento OnCursorPositionChanged
                internalCursor.addOnCursorPositionChange(CursorPositionChanged);

                //Evento para tema de actualización de registros
                internalCursor.addOnUpdateRecord(CursorUpdateRecord);

                //Evento OnRefreshCursor
                internalCursor.addOnRefreshCursor(new pCursor.OnRefreshCursor() {
                    @Override
                    public void onRefresh() {
                        RefreshCursor();
                    }

                    @Override
                    public void onRefreshNoMove() {
                        RefreshCursorNoMove();
                    }
                });
            }
        }

        return this.internalCursor;
    }

    public pCursor RefreshCursor()
    {
        // reloadpositions is true only when the query text changed since the last load, for
        // example after a subscriptor filter.
        Boolean reloadpositions = !pBasics.isEquals(lastQuery,getQuery());

        // The old underlying cursor is closed before the new one is fetched. The pCursor wrapper
        // itself is kept.
        if (internalCursor != null && internalCursor.getCursor() != null)
            internalCursor.getCursor().close();

        lastQuery = getQuery();
        CreateTableConnection();

        // The wrapper is created only once, so listeners registered on it survive later refreshes.
        if (internalCursor == null) {
            //Primera creación del cursor
            internalCursor = DT.GetEmptyCursor();

            //Declaracion del evento OnColumnChange
            internalCursor.addOnColumnChange(new pCursor.OnColumnChange() {
                @Override
                public void onColumnChange(pCursor cursor, ContentValues values) {
                    ColumnChange(cursor,values);
                }
            });

            //Evento OnCursorPositionChanged
            internalCursor.addOnCursorPositionChange(CursorPositionChanged);

            //Evento para tema de actualización de registros
            internalCursor.addOnUpdateRecord(CursorUpdateRecord);

            //Evento OnRefreshCursor
            internalCursor.addOnRefreshCursor(new pCursor.OnRefreshCursor() {
                @Override
                public void onRefresh() {
                    RefreshCursor();
                }

                @Override
                public void onRefreshNoMove() {
                    RefreshCursorNoMove();
                }
            });
        }

        //Refresco del cursor
        internalCursor.setCursor(DT.RefreshCursor(getQuery()));

        if (!pBasics.isPlus30() && internalCursor != null)
        {
            DT.GetTableTypes(getTableName(getQuery()), internalCursor);
        }

        // Attaches the unbound-field join to the new underlying cursor; the closed one no longer
        // needs it.
        Fill_Unbound_Fields();

        //aqui toca reajustar
        if (reloadpositions) {
            // internalPosition is the wrapper's remembered row. With position 7 and a new count of
            // 5 the cursor goes before the first row; with position 3 it moves back to row 3. If
            // the move throws, it also falls back to before-first.
            if (internalCursor.internalPosition >= internalCursor.getCount()) {
                //Manda a plantar el cursor al inicio
                internalCursor.moveToPosition(-1);
            } else {
                try {
                    internalCursor.moveToPosition(internalCursor.internalPosition);
                } catch (Exception ex) {
                    //En caso de null
                    internalCursor.moveToPosition(-1);
                }
            }
            internalCursor.NotifyCursorRefreshed();
        } else {
            // With an unchanged query the cursor always returns to before-first, the same reset
            // used as the fallback above.
            internalCursor.moveToPosition(-1);
            internalCursor.NotifyCursorRefreshed();
        }

        return internalCursor;
    }

    /*
    Refresco del cursor sin mover puntero al inicio
     */
    public pCursor RefreshCursorNoMove()
    {
        // Same reload as RefreshCursor, but no moveToPosition call follows. Both branches only
        // notify listeners, so reloadpositions does not change the outcome here.
        Boolean reloadpositions = !pBasics.isEquals(lastQuery,getQuery());

        if (internalCursor != null && internalCursor.getCursor() != null)
            internalCursor.getCursor().close();

        lastQuery = getQuery();
        CreateTableConnection();

        if (internalCursor == null) {
            //Primera creación del cursor
            internalCursor = DT.GetEmptyCursor();

            //Declaracion del evento OnColumnChange
            internalCursor.addOnColumnChange(new pCursor.OnColumnChange() {
                @Override
                public void onColumnChange(pCursor cursor, ContentValues values) {
                    ColumnChange(cursor,values);
                }
            });

            //Evento OnCursorPositionChanged
            internalCursor.addOnCursorPositionChange(CursorPositionChanged);

            //Evento para tema de actualización de registros
            internalCursor.addOnUpdateRecord(CursorUpdateRecord);

            //Evento OnRefreshCursor
            internalCursor.addOnRefreshCursor(new pCursor.OnRefreshCursor() {
                @Override
                public void onRefresh() {
                    RefreshCursor();
                }

                @Override
                public void onRefreshNoMove() {
                    RefreshCursorNoMove();
                }
            });
        }

        //Refresco del cursor
        internalCursor.setCursor(DT.RefreshCursor(getQuery()));

        if (!pBasics.isPlus30() && internalCursor != null)
        {
            DT.GetTableTypes(getTableName(getQuery()), internalCursor);
        }

        Fill_Unbound_Fields();

        if (reloadpositions) {
            internalCursor.NotifyCursorRefreshed();
        } else {
            internalCursor.NotifyCursorRefreshed();
        }

        return internalCursor;
    }

    public void RefreshCursorDelayed()
    {
        // Only flags the cursor for a later reload instead of reloading now. Does nothing when no
        // cursor exists yet.
        if (internalCursor != null)
            internalCursor.pendingrefresh = true;
    }

    public Boolean Insert(String tableName, ContentValues data)
    {
        Boolean result = false;
        Boolean permite_continuar = true;

        // Every before hook runs even after one has vetoed. Each GetCursor call may create the
        // cursor or refresh it if the query changed.
        for (OnBeforeInsert item : onBeforeInsert) {
            if (!item.onBeforeInsert(GetCursor(),data)) permite_continuar = false;
        }

        // Passing null as oldValues is how post hooks tell an insert from a modify.
        for (OnBeforePost item : onBeforePost) {
            if (!item.onBeforePost(GetCursor(),data,null)) permite_continuar = false;
        }

        // The after hooks run whenever no hook vetoed, even if DT.Insert returned false.
        if (permite_continuar) {
            CreateTableConnection();
            result = DT.Insert(tableName, data);

            for (OnAfterInsert item : onAfterInsert) {
                item.onAfterInsert(GetCursor(),data);
            }

            for (OnAfterPost item : onAfterPost) {
                item.onAfterPost(GetCursor(),data,null);
            }
        }

        // false both for a vetoed insert and for one that DT reported as failed.
        return result;
    }

    public Boolean Clear(String tableName)
    {
        // Delegates to DT for the named table. ClearData further down uses the same pattern with a
        // different DT method.
        CreateTableConnection();
        return DT.Clear(tableName);
    }

    /**
     * Reads only the first row matching where and whereArgs as ContentValues, then closes the
     * temporary cursor. Returns null when DT yields no cursor.
     */
    public ContentValues getRecord(String tableName, String where, String[] whereArgs)
    {
        CreateTableConnection();
        advCursor advCursor = DT.GetCursor(tableName, where, whereArgs);
        ContentValues result = null;

        if (advCursor != null) {
            advCursor.moveToFirst();
            result = pBasics.getRecord(advCursor);
            advCursor.close();
        }

        return result;
    }

    public Boolean Modify(String tableName, ContentValues data, String where, String[] whereArgs) {
        Boolean result = false;
        Boolean permite_continuar = true;
        ContentValues oldValues = null;

        // The old row is read only if some modify or post hook is registered, through a separate
        // instance on the same connection id, so this source's DT and cursor are not disturbed.
        // Otherwise oldValues stays null.
        if (onBeforeModify.size() > 0 || onAfterModify.size() > 0 || onBeforePost.size() > 0 || onAfterPost.size() > 0)
        {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId(getConnectionId());
            ds.ActivateDataConnection();

            oldValues = ds.getRecord(tableName, where,whereArgs);
            ds.CloseDataConnection();
            ds.Destroy();
        }

        for (OnBeforeModify item : onBeforeModify) {
            if (!item.onBeforeModify(GetCursor(),data,oldValues)) permite_continuar = false;
        }

        for (OnBeforePost item : onBeforePost) {
            if (!item.onBeforePost(GetCursor(),data,oldValues)) permite_continuar = false;
        }

        // A single false from any before hook cancels the update. The after hooks then never run
        // and the result stays false.
        if (permite_continuar) {
            CreateTableConnection();
            result = DT.Modify(tableName, data, where, whereArgs);

            for (OnAfterModify item : onAfterModify) {
                item.onAfterModify(GetCursor(),data,oldValues);
            }

            for (OnAfterPost item : onAfterPost) {
                item.onAfterPost(GetCursor(),data,oldValues);
            }
        }

        return result;
    }

    public Boolean Delete(String tableName, String where, String[] whereArgs) {
        Boolean result = false;
        Boolean permite_continuar = true;
        ContentValues oldValues = null;

        // Only delete hooks trigger the pre-read of the row. Post hooks play no part in Delete.
        if (onBeforeDelete.size() > 0 || onAfterDelete.size() > 0)
        {
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId(getConnectionId());
            ds.ActivateDataConnection();
            oldValues = ds.getRecord(tableName, where, whereArgs);
            ds.CloseDataConnection();
            ds.Destroy();
        }

        for (OnBeforeDelete item : onBeforeDelete) {
            if (!item.onBeforeDelete(GetCursor(),oldValues)) permite_continuar = false;
        }

        // After hooks receive the row as it was before deletion, because it was read before
        // DT.Delete ran.
        if (permite_continuar) {
            CreateTableConnection();
            result = DT.Delete(tableName, where, whereArgs);

            for (OnAfterDelete item : onAfterDelete) {
                item.onAfterDelete(GetCursor(),oldValues);
            }
        }


        return result;
    }

    /**
     * Each transaction call goes through CreateTableConnection, so it can be the first data call
     * on this source.
     */
    public Boolean StartTransaction()
    {
        CreateTableConnection();
        return DT.StartTransaction();
    }

    public Boolean CommitTransaction()
    {
        CreateTableConnection();
        return DT.CommitTransaction();
    }

    public Boolean RollbackTransaction()
    {
        CreateTableConnection();
        return DT.RollbackTransaction();
    }

    public void Action_Insert(){}
    /**
     * Copies the current row into the value of each bound field, choosing the getter by the SQLite
     * column type. REAL comes back as Float, INTEGER as Long and NULL as null. Unbound fields are
     * skipped.
     */
    public void Action_Edit(){
        if (GetCursor() != null && GetCursor().getCursor() != null)
        {
            for (gsField item : FieldCollection) {
                if (item.getIsUnbound()) continue;

                int FieldPosition = GetCursor().getCursor().getColumnIndex(item.getFieldName());
                com.zenvatix.siobase.common.advCursor locCursor = GetCursor().getCursor();

                if (pBasics.isPlus30())
                {
                    int fieldType = locCursor.getType(FieldPosition);

                    switch (fieldType) {
                        case Cursor.FIELD_TYPE_FLOAT:
                            item.setValue(locCursor.getFloat(FieldPosition));
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            item.setValue(locCursor.getLong(FieldPosition));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            item.setValue(locCursor.getString(FieldPosition));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            item.setValue(locCursor.getBlob(FieldPosition));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            item.setValue(null);
                            break;
                    }
                } else {
                    // When pBasics.isPlus30() is false, a failing string read of a text column
                    // falls back to reading the column as a blob.
                    int fieldType = locCursor.getType(FieldPosition);
                    switch (fieldType) {
                        case Cursor.FIELD_TYPE_FLOAT:
                            item.setValue(locCursor.getFloat(FieldPosition));
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            item.setValue(locCursor.getLong(FieldPosition));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            try {
                                item.setValue(locCursor.getString(FieldPosition));
                            } catch(Exception ex){
                                item.setValue(locCursor.getBlob(FieldPosition));
                            }
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            item.setValue(locCursor.getBlob(FieldPosition));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            item.setValue(null);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Cancel, OK and the navigation actions do nothing in this class.
     */
    public void Action_Cancel(){};
    public void Action_OK(){};

    public void Action_First(){};
    public void Action_Prior(){};
    public void Action_Next(){};
    public void Action_Last(){};

    public void Action_Delete(final ArrayList<String> Claves, final Context _this,final OnAfterDeleteAction onAfterDeleteActionResult)
    {
        // No cursor, no underlying cursor or a position before the first row means there is no
        // current row to delete.
        if (GetCursor() == null) return;
        if (GetCursor().getCursor() == null) return;
        if (GetCursor().getCursor().getPosition() < 0) return;

        pBasics.getRecord(GetCursor().getCursor());

        if (GetCursor() != null && GetCursor().getCursor() != null && GetCursor().getCursor().getPosition() >= 0) {
            // Given a context, the user is asked first and the deletion runs inside the dialog
            // callback only on OK. Key values are then read from whatever row is current when the
            // user answers.
            if (_this != null) {
                pQuestion.RunNoModal(gsGenericCommon.getMasterLanguageString("Informacion_al_usuario"), gsGenericCommon.getMasterLanguageString("_Desea_eliminar_el_elemento_"), _this, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            // Builds an AND of placeholders in key order. With Claves [id, line]
                            // Where becomes "id=? and line=?" and whereArgs holds the current
                            // row's id and line as strings. An empty key list leaves Where empty.
                            final String[] whereArgs = new String[Claves.size()];
                            String Where = "";
                            int ClauseCount = 0;

                            //Lanzamos el borrado basado en el where
                            for (String clave : Claves) {
                                if ("".equals(Where))
                                    Where += clave + "=?";
                                else
                                    Where += " and " + clave + "=?";

                                whereArgs[ClauseCount] = GetCursor().getCursor().getString(GetCursor().getCursor().getColumnIndex(clave));

                                ClauseCount++;
                            }

                            // The table is parsed from the current query. When no FROM is found
                            // nothing is deleted, but the completion callback below still fires.
                            String TableName = getTableName(getQuery());

                            if (TableName != null) {
                                // Delete runs the delete hooks and its result is ignored. The
                                // deletion is logged and the cursor reloaded, and a failing
                                // refresh is swallowed so the callback is still reached.
                                Delete(TableName, Where, whereArgs);
                                pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,
                                        "Deleted from " + TableName, pLogger.ConvertKeys(Where, whereArgs));
                                try {
                                    RefreshCursor();
                                } catch (Exception e) {

                                }
                            }

                            if (onAfterDeleteActionResult != null)
                                onAfterDeleteActionResult.onAfterDeleteAction(null, null);
                        }
                    }
                });
            }else {
                // Without a context the same key-based delete runs at once, with no confirmation.
                final String[] whereArgs = new String[Claves.size()];
                String Where = "";
                int ClauseCount = 0;


                    //Lanzamos el borrado basado en el where
                    for (String clave : Claves) {
                        if ("".equals(Where))
                            Where += clave + "=?";
                        else
                            Where += " and " + clave + "=?";

                        whereArgs[ClauseCount] = GetCursor().getCursor().getString(GetCursor().getCursor().getColumnIndex(clave));

                        ClauseCount++;
                    }

                    String TableName = getTableName(getQuery());

                    if (TableName != null) {
                        Delete(TableName, Where, whereArgs);
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Programming,
                                "Deleted from " + TableName, pLogger.ConvertKeys(Where, whereArgs));
                        try {
                            RefreshCursor();
                        } catch (Exception e) {

                        }
                    }

                    if (onAfterDeleteActionResult != null)
                        onAfterDeleteActionResult.onAfterDeleteAction(null, null);



            }
        }
    }

    public void Destroy()
    {
        // Releases the lazily created domain objects of unbound fields and clears them, so a later
        // Fill_Unbound_Fields would create new ones.
        for (gsField item : FieldCollection) {
            if (item.getIsUnbound() && item.getFieldDomainObject() != null) {
                ((gsDataDomain)item.getFieldDomainObject()).Destroy();
                item.setFieldDomainObject(null);
            }
        }

        if (internalCursor != null)
        {
            // Four cursor listener lists are cleared before the cursor is destroyed. Dropping the
            // reference makes the next GetCursor build a brand-new wrapper and register the
            // handlers again.
            internalCursor.clearOnCursorChanged();
            internalCursor.clearOnColumnChange();
            internalCursor.clearOnCursorPositionChange();
            internalCursor.clearOnCursorRefreshed();

            internalCursor.Destroy();
            internalCursor = null;
        }

        // DT is dropped, but ConnectionStuff and the opened connection are left alone.
        if (DT != null)
        {
            DT = null;
        }
    }

    /**
     * The hook lists are also public fields, so these helpers and direct list access change the
     * same collections. Removal uses the listener's equals.
     */
    public void addOnBeforeDelete(OnBeforeDelete onBeforeDelete) {
        this.onBeforeDelete.add(onBeforeDelete);
    }

    public void removeOnBeforeDelete(OnBeforeDelete onBeforeDelete) {
        this.onBeforeDelete.remove(onBeforeDelete);
    }

    public void clearOnBeforeDelete() {
        this.onBeforeDelete.clear();
    }

    public void addOnBeforeInsert(OnBeforeInsert onBeforeInsert) {
        this.onBeforeInsert.add(onBeforeInsert);
    }

    public void removeOnBeforeInsert(OnBeforeInsert onBeforeInsert) {
        this.onBeforeInsert.remove(onBeforeInsert);
    }

    public void clearOnBeforeInsert() {
        this.onBeforeInsert.clear();
    }

    public void addOnBeforeModify(OnBeforeModify onBeforeModify) {
        this.onBeforeModify.add(onBeforeModify);
    }

    public void removeOnBeforeModify(OnBeforeModify onBeforeModify) {
        this.onBeforeModify.remove(onBeforeModify);
    }

    public void clearOnBeforeModify() {
        this.onBeforeModify.clear();
    }

    public void addOnBeforePost(OnBeforePost onBeforePost) {
        this.onBeforePost.add(onBeforePost);
    }

    public void removeOnBeforePost(OnBeforePost onBeforePost) {
        this.onBeforePost.remove(onBeforePost);
    }

    public void clearOnBeforePost() {
        this.onBeforePost.clear();
    }

    public void addOnAfterDelete(OnAfterDelete onAfterDelete) {
        this.onAfterDelete.add(onAfterDelete);
    }

    public void removeOnAfterDelete(OnAfterDelete onAfterDelete) {
        this.onAfterDelete.remove(onAfterDelete);
    }

    public void clearOnAfterDelete() {
        this.onAfterDelete.clear();
    }

    public void addOnAfterInsert(OnAfterInsert onAfterInsert) {
        this.onAfterInsert.add(onAfterInsert);
    }

    public void removeOnAfterInsert(OnAfterInsert onAfterInsert) {
        this.onAfterInsert.remove(onAfterInsert);
    }

    public void clearOnAfterInsert() {
        this.onAfterInsert.clear();
    }

    public void addOnAfterModify(OnAfterModify onAfterModify) {
        this.onAfterModify.add(onAfterModify);
    }

    public void removeOnAfterModify(OnAfterModify onAfterModify) {
        this.onAfterModify.remove(onAfterModify);
    }

    public void clearOnAfterModify() {
        this.onAfterModify.clear();
    }

    public void addOnAfterPost(OnAfterPost onAfterPost) {
        this.onAfterPost.add(onAfterPost);
    }

    public void removeOnAfterPost(OnAfterPost onAfterPost) {
        this.onAfterPost.remove(onAfterPost);
    }

    public void clearOnAfterPost() {
        this.onAfterPost.clear();
    }

    public void addOnColumnChange(OnColumnChange onColumnChange) {
        this.onColumnChange.add(onColumnChange);
    }

    public void removeOnColumnChange(OnColumnChange onColumnChange) {
        this.onColumnChange.remove(onColumnChange);
    }

    public void clearOnColumnChange() {
        this.onColumnChange.clear();
    }

    /**
     * Passes the cursor's column change to each listener in registration order.
     */
    public void ColumnChange(pCursor cursor,ContentValues values) {
        if (onColumnChange != null) {
            for (OnColumnChange item : onColumnChange) {
                item.onColumnChange(cursor, values);
            }
        }
    }

    public void addOnRowChanged(OnRowChanged onRowChanged) {
        this.onRowChanged.add(onRowChanged);
    }

    public void removeOnRowChanged(OnRowChanged onRowChanged) {
        this.onRowChanged.remove(onRowChanged);
    }

    public void clearOnRowChanged() {
        this.onRowChanged.clear();
    }

    public static String getTableName(String Query)
    {
        // Returns null both for a null query and for a query without a FROM keyword.
        if (Query == null) return null;
        String UpperQuery = Query.toUpperCase();
        // The word-boundary pattern matches FROM as a whole word in the upper-cased copy, so a
        // column such as fromdate is not taken for the keyword.
        Matcher fromMatcher = Pattern.compile("\\bFROM\\b").matcher(UpperQuery);
        int pos = fromMatcher.find() ? fromMatcher.start() : -1;

        if (pos >= 0)
        {
            // Skips the four letters of FROM and one more character, then cuts from the original,
            // case-preserving text. "SELECT * FROM clients WHERE id=1" has FROM at 9, so the cut
            // starts at 14 and yields "clients WHERE id=1".
            int CurrentPos = pos + 5;
            String TableName = Query.substring(CurrentPos).trim();

            // Only a space ends the name, so from the example above the result is "clients".
            // Without a later space the whole trimmed rest is returned.
            pos = TableName.indexOf(" ");
            if (pos >= 0)
            {
                TableName = TableName.substring(0,pos);
            }

            return TableName;
        } else
            return null;
    }

    /**
     * Receives the sender and the shared ValuesCollection list after each cursor move.
     */
    public interface OnBindingValueChanged {
        void BindingValueChanged(Object sender, ArrayList<gsSubscriptorFieldMap> values);
    }

    /*
    Para rellenar el contenido con valores pendientes de ser consultados
     */
    protected void Fill_Unbound_Fields()
    {
        final ArrayList<String> UnboundFields = new ArrayList<String>();

        //Recorrido de los campos de la fuente de datos y definición del dominio (mas emperifollo)
        //Definición #1 de los campos unbound
        for (gsField item : FieldCollection) {
            if (item.getIsUnbound()) {
                UnboundFields.add(item.getFieldName());
            }
        }

        // Without unbound fields no computed-column join is attached to the cursor.
        if (UnboundFields.size() <= 0)
            return;

        com.zenvatix.siobase.common.pCalcColumns miJoin = new com.zenvatix.siobase.common.pCalcColumns() {
            String[] columns = null;

            {
                // The column names are captured once, when the join is created. Fields added later
                // are not part of this join.
                columns = UnboundFields.toArray(new String[0]);
            }

            @Override
            public String[] getColumnNames()
            {
                return columns;
            }

            @Override
            public String getCacheKey(android.database.Cursor cursor)
            {
                // Cached rows are keyed by cursor position, for example "4" for the fifth row.
                String[] result = new String[1];
                result[0] = String.valueOf(cursor.getPosition());
                return result[0];
            }

            @Override
            public ContentValues getJoin(android.database.Cursor cursor) {
                ContentValues result = null;

                getCacheKey(cursor);

                result = new ContentValues();
                //Definición #2 de los campos
                for (gsField item : FieldCollection) {
                    if (item.getIsUnbound()) {
                        //Referencia al objeto domain del campo
                        if (item.getFieldDomainObject() == null) {
                            gsDataDomain itemDomain = gsDataDomainWrapper.InstanciaDomain(item.getFieldDomain());
                            item.setFieldDomainObject(itemDomain);
                        }

                        // Numeric, money and percent domains resolve the origin column's text to a
                        // Float; every other kind resolves it to a String. For a Money_2_Dec field
                        // with origin amount, the row's amount text goes to ResolveValue and the
                        // Float it returns is stored under the unbound field's name.
                        switch (((gsDataDomain)item.getFieldDomainObject()).getDomain_InfoKind()) {
                            case Money_0_Dec:
                            case Money_1_Dec:
                            case Money_2_Dec:
                            case Money_3_Dec:
                            case Percent_0_Dec:
                            case Percent_1_Dec:
                            case Percent_2_Dec:
                            case Percent_3_Dec:
                            case Numeric_0_Dec:
                            case Numeric_1_Dec:
                            case Numeric_2_Dec:
                            case Numeric_3_Dec:
                            case Numeric_Custom:

                                Float calculatedvalue = (Float)((gsDataDomain)item.getFieldDomainObject()).ResolveValue(cursor.getString(cursor.getColumnIndex(item.getUnboundInfo().getOriginField())));
                                result.put(item.getFieldName(), calculatedvalue);
                                break;

                            default:
                                String stringvalue = (String) ((gsDataDomain)item.getFieldDomainObject()).ResolveValue(cursor.getString(cursor.getColumnIndex(item.getUnboundInfo().getOriginField())));
                                result.put(item.getFieldName(), stringvalue);
                                break;
                        }
                    }
                }

                return result;
            }
        };

        // GetCursor returns the current wrapper here, so the join attaches to whichever underlying
        // cursor is current. Every refresh calls this method again for its new cursor.
        if (GetCursor() != null && GetCursor().getCursor() != null)
            GetCursor().getCursor().addJoin(miJoin);
    }

    public void subscriptorItem_OnSubscriptorOriginChanged(Object sender,
                                                           gsSubscriptor subscriptor) {
        String wherecondition = "";

        // The subscriptor is kept so BindingSource_OnNewRowSubscriptedValues can later supply its
        // values as defaults for a new row.
        this.Subscriptor = subscriptor;

        for (gsSubscriptorSource source : subscriptor.getSourceCollection())
        {
            for (gsSubscriptorFieldMap map : source.getFieldMaps())
            {
                if (map.getValueOrigen() != null) {
                    // A String becomes a quoted, Normalize-processed comparison, a Number is
                    // written inline with toString, and null becomes "is null". A value of any
                    // other type adds no condition.
                    if (map.getValueOrigen() instanceof String) {
                        String AddCondition = map.getFieldDestino() + " = '"
                                + pBasics.Normalize((String) map.getValueOrigen()) + "'";

                        if (pBasics.isEquals("", wherecondition))
                            wherecondition += AddCondition;
                        else
                            wherecondition += " AND " + AddCondition;
                    } else if (map.getValueOrigen() instanceof Number) {
                        String AddCondition = map.getFieldDestino() + " = " + map.getValueOrigen();

                        if (pBasics.isEquals("", wherecondition))
                            wherecondition += AddCondition;
                        else
                            wherecondition += " AND " + AddCondition;
                    }
                } else {
                    String AddCondition = map.getFieldDestino() + " is null";
                    if (pBasics.isEquals("", wherecondition))
                        wherecondition += AddCondition;
                    else
                        wherecondition += " AND " + AddCondition;
                }
            }
        }

        if (!pBasics.isEquals("", wherecondition)) {
            // The base query is searched for the text WHERE anywhere in its upper-cased form; if
            // found, the new conditions are joined with AND.
            if (QueryOriginal.toUpperCase().indexOf("WHERE") >= 0)
                wherecondition = " AND " + wherecondition;
            else
                wherecondition = "WHERE " + wherecondition;
        }

        //Calculamos la condición order
        int pos = QueryOriginal.toUpperCase().indexOf("ORDER");
        // query is assigned directly rather than through setQuery, so QueryOriginal stays
        // unfiltered and each call rebuilds from it. QueryOriginal must have been set by setQuery
        // first.
        if (pos >= 0)
            query = QueryOriginal.substring(0, pos) + " " + wherecondition + " "
                + QueryOriginal.substring(pos);
        else
            query = QueryOriginal + " " + wherecondition;

        Log.d("QUERY", query);

        // Because the text now differs from lastQuery, RefreshCursor treats this as a changed
        // query and tries to keep the current row position.
        this.RefreshCursor();
    }

    public void addOnBindingValueChanged(OnBindingValueChanged onBindingValueChanged) {
        this.onBindingValueChanged.add(onBindingValueChanged);
    }

    /**
     * This removeOnColumnChange overload takes an OnBindingValueChanged and removes it from the
     * binding listener list.
     */
    public void removeOnColumnChange(OnBindingValueChanged onBindingValueChanged) {
        this.onBindingValueChanged.remove(onBindingValueChanged);
    }

    public void clearOnBindingValueChanged() {
        this.onBindingValueChanged.clear();
    }

    /**
     * Función para atender los eventos de filtrado del binding_source
     * @param values
     */
    public void BindingValueChanged(Object sender, ArrayList<gsSubscriptorFieldMap> values) {
        if (onBindingValueChanged != null) {
            for (OnBindingValueChanged item : onBindingValueChanged) {
                item.BindingValueChanged(sender, values);
            }
        }
    }


    /**
     * Collects the subscriptor's current filter values as defaults for a new row, all as strings.
     * Map doc=5 yields "doc" to "5". Null values are left out, unlike the filter, which turns them
     * into "is null". Without a subscriptor the result is empty.
     */
    public ContentValues BindingSource_OnNewRowSubscriptedValues()
    {
        ContentValues result = new ContentValues();

        if (this.Subscriptor != null) {
            for (gsSubscriptorSource source : this.Subscriptor.getSourceCollection())
            {
                for (gsSubscriptorFieldMap map : source.getFieldMaps())
                {
                    if (map.getValueOrigen() != null) {
                        if (map.getValueOrigen() instanceof String) {
                            result.put(map.getFieldDestino(),(String)map.getValueOrigen());
                        } else if (map.getValueOrigen() instanceof Number) {
                            result.put(map.getFieldDestino(),map.getValueOrigen().toString());
                        }
                    }
                }
            }
        }

        return result;
    }

    public Boolean ClearData(String tableName)
    {
        CreateTableConnection();
        return DT.ClearData(tableName);
    }

    private String connectionId;
    private String id;
    private Object parent;
    private String query;
    private String tableName;
    private pEnum.RecordStatEnum recordStat = pEnum.RecordStatEnum.rsNone;
    private Boolean isConnectionActivated = false;
    private Boolean isSubscripted = false;
    private ArrayList<String> bBDDKeys = new ArrayList<String>();
    private Boolean isReadOnly = false;

    /**
     * Created by GetCursor or a refresh and kept across refreshes. Only Destroy sets it back to
     * null.
     */
    private pCursor internalCursor = null;
    private Boolean silenced = false;
    private Boolean fabric = false;


    public Boolean ModificationsPending = false;
    public Boolean RecordLoaded = false;
    public gsSubscriptor Subscriptor;
    /**
     * Built lazily by CreateTableConnection; CloseDataConnection and Destroy drop it.
     */
    private gsGenericDataTable DT = null;
    /**
     * Set by ActivateDataConnection and never cleared in this class, so it outlives
     * CloseDataConnection.
     */
    public gsGenericDataConnection ConnectionStuff;
    public gsGenericDataTable DatabaseTable;
    /**
     * The query text the cursor was last loaded with; starts empty. GetCursor and the refresh
     * methods compare it with getQuery to detect a change.
     */
    private String lastQuery = "";

    public ArrayList<OnBeforeDelete> onBeforeDelete = new ArrayList<OnBeforeDelete>();
    public ArrayList<OnBeforeInsert> onBeforeInsert = new ArrayList<OnBeforeInsert>();
    public ArrayList<OnBeforeModify> onBeforeModify = new ArrayList<OnBeforeModify>();
    public ArrayList<OnBeforePost> onBeforePost = new ArrayList<OnBeforePost>();
    public ArrayList<OnAfterDelete> onAfterDelete = new ArrayList<OnAfterDelete>();
    public ArrayList<OnAfterInsert> onAfterInsert = new ArrayList<OnAfterInsert>();
    public ArrayList<OnAfterModify> onAfterModify = new ArrayList<OnAfterModify>();
    public ArrayList<OnAfterPost> onAfterPost = new ArrayList<OnAfterPost>();

    public ArrayList<OnColumnChange> onColumnChange = new ArrayList<OnColumnChange>();
    public ArrayList<OnRowChanged> onRowChanged= new ArrayList<gsGenericDataSource.OnRowChanged>();

    /**
     * Written only by setQuery. It is the unfiltered base for subscriptor filters and the source
     * of the table name for cursor updates.
     */
    private String QueryOriginal;

    public pCursor.OnUpdateRecord CursorUpdateRecord = new pCursor.OnUpdateRecord() {
        @Override
        public void onUpdate(ContentValues originalvalues, ContentValues values) {
            //Tema de actualización con clave
            for (gsField item : FieldCollection) {
                if (item.getIsUnbound()) {
                    originalvalues.remove(item.getFieldName());
                }
            }

            // Sized after that removal; null columns use no placeholder, so the array is trimmed
            // to i when Modify is called.
            String[] ClauseValues = new String[originalvalues.size()];
            String ClauseWhere = "";

            ArrayList<String> helper = new ArrayList<String>();

            for (Map.Entry<String, Object> entry: originalvalues.valueSet())
            {
                helper.add(entry.getKey());
            }

            String aArrayHelper[] = new String[helper.size()]; //will return String array
            helper.toArray(aArrayHelper);

            int i = 0;
            for (String column : aArrayHelper) {
                // Every remaining original column becomes a condition. {id=3, note=null} gives
                // "id=? and note is null" with arguments ["3"].
                String condition = originalvalues.getAsString(column) == null ? " is null" : "=?";
                if ("".equals(ClauseWhere))
                    ClauseWhere += column + condition;
                else
                    ClauseWhere += " and " + column + condition;

                if (originalvalues.getAsString(column) != null) {
                    ClauseValues[i] = originalvalues.getAsString(column);
                    i++;
                }
            }

            //LLAMADA A MODIFY
            Modify(gsGenericDataSource.getTableName(QueryOriginal),values, ClauseWhere, Arrays.copyOf(ClauseValues, i));
        }
    };

    public pCursor.OnCursorPositionChange CursorPositionChanged = new pCursor.OnCursorPositionChange() {
        @Override
        public void onPositionChange(pCursor cursor)
        {
            try {
                // Without binding listeners nothing is read, so ValuesCollection is neither
                // created nor updated.
                if (onBindingValueChanged.size() <= 0)
                    return;

                //Actualizamos el ValuesCollection y luego hacemos el binding
                for (gsField field : FieldCollection) {
                    Boolean found = false;

                    for (gsSubscriptorFieldMap map : ValuesCollection) {
                        if (pBasics.isEquals(field.getFieldName(), map.getFieldOrigen())) {
                            // Before the first row, an existing map keeps its previous value,
                            // while a newly created one gets none.
                            if (GetCursor().getCursor().getPosition() >= 0) {
                                int fieldType = cursor.getCursor().getType(cursor.getCursor().getColumnIndex(field.getFieldName()));

                                //Cálculo del tipo de campo para el cursor
                                switch (fieldType) {
                                    case Cursor.FIELD_TYPE_FLOAT:
                                        map.setValueOrigen(GetCursor().getCursor().getFloat(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                        break;

                                    case Cursor.FIELD_TYPE_INTEGER:
                                        // INTEGER columns are read with getInt here, whereas
                                        // Action_Edit reads them with getLong.
                                        map.setValueOrigen(GetCursor().getCursor().getInt(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                        break;

                                    case Cursor.FIELD_TYPE_BLOB:
                                        map.setValueOrigen(GetCursor().getCursor().getBlob(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                        break;

                                    case Cursor.FIELD_TYPE_NULL:
                                        map.setValueOrigen(null);
                                        break;

                                    case Cursor.FIELD_TYPE_STRING:
                                        map.setValueOrigen(GetCursor().getCursor().getString(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                        break;
                                }
                            }
                            found = true;
                            break;
                        }
                    }

                    // A field seen for the first time gets its own map, appended to
                    // ValuesCollection, so the list grows in field order across moves.
                    if (!found) {
                        gsSubscriptorFieldMap map = new gsSubscriptorFieldMap();
                        map.setFieldOrigen(field.getFieldName());

                        //Ahora toca el resolver el valor con posibles casuisticas de que no tengamos valor codificado
                        if (GetCursor().getCursor().getPosition() >= 0) {
                            int fieldType = cursor.getCursor().getType(cursor.getCursor().getColumnIndex(field.getFieldName()));

                            //Cálculo del tipo de campo para el cursor
                            switch (fieldType) {
                                case Cursor.FIELD_TYPE_FLOAT:
                                    map.setValueOrigen(GetCursor().getCursor().getFloat(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                    break;

                                case Cursor.FIELD_TYPE_INTEGER:
                                    map.setValueOrigen(GetCursor().getCursor().getInt(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                    break;

                                case Cursor.FIELD_TYPE_BLOB:
                                    map.setValueOrigen(GetCursor().getCursor().getBlob(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                    break;

                                case Cursor.FIELD_TYPE_NULL:
                                    map.setValueOrigen(null);
                                    break;

                                case Cursor.FIELD_TYPE_STRING:
                                    map.setValueOrigen(GetCursor().getCursor().getString(GetCursor().getCursor().getColumnIndex(field.getFieldName())));
                                    break;
                            }
                        }
                        ValuesCollection.add(map);
                    }
                }

                BindingValueChanged(gsGenericDataSource.this, ValuesCollection);
            } catch (Exception ex) {
                Log.d("gsGenericDataSource.CursorPositionChanged", String.valueOf(ex.getMessage()), ex);
            }
        }
    };

    public ArrayList<OnBindingValueChanged> onBindingValueChanged = new ArrayList<OnBindingValueChanged>();

    /**
     * Public and filled by FieldAdd. It is walked in insertion order by Action_Edit,
     * Fill_Unbound_Fields, CursorUpdateRecord, CursorPositionChanged and Destroy.
     */
    public ArrayList<gsField> FieldCollection;
}
