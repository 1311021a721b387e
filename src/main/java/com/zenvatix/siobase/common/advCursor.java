/*
 * Wraps a database cursor and appends extra columns whose values come from a pCalcColumns join.
 * Indices at or past the wrapped cursor's column count map to the join's column names, and each
 * row's join values are fetched through a small least-recently-used cache keyed by the join's
 * cache key. Lookups by name check the join names first, then the wrapped cursor. Each instance is
 * registered in the static CURSORES list until close() is called, so open cursors can be logged. A
 * cursor finalized without close() is reported with the stack from its creation.
 */
package com.zenvatix.siobase.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Advanced Cursor (implements cursors with calculated columns, etc)
 */
public class advCursor extends CursorWrapper {
    //------------------- DEBUG --------------------
    public static ArrayList<advCursor> CURSORES = new ArrayList<advCursor>();

    /**
     * Declared name and SQL type of one column; getType reads these only on the path where
     * pBasics.isPlus30() is false.
     */
    public class FieldType {
        public String field;
        public String type;
    }

    /** Where the join is implemented */
    private pCalcColumns join = null;

    /** To speed up access, cache the results of up to 100 join lookups */
    private JoinCache cache = new JoinCache(100);

    /**
     * Read only for logging, by the constructors of later cursors; it is still empty while this
     * cursor's own constructor runs.
     */
    public String QUERY="";
    public ArrayList<FieldType> fieldTypes=new ArrayList<FieldType>();

    public advCursor(Cursor cursor, pCalcColumns join) {
        super(cursor);
        this.join = join;

        //------------------- DEBUG --------------------
        this.mTrace=new Throwable("Explicit termination method 'close()' not called");
        synchronized (CURSORES) {
            if(psCommon.isExtendedLog){
                // Logs the QUERY of the previously registered cursor before this one is added.
                if(CURSORES.size()>0){
                    Log.d("advCursor CREATOR", "Last query fields ... " + CURSORES.get(CURSORES.size()-1).QUERY);
                }
            }
            CURSORES.add(this);
            if(psCommon.isExtendedLog){
                Log.d("advCursor CREATOR", "Number of active cursors: " + CURSORES.size());
                for (int i = CURSORES.size()-1; i >= 0; i--) {
                    advCursor advCursor = CURSORES.get(i);
                    Log.d("advCursor CREATOR", "      --> Cursor(" + i + ") QUERY = " + advCursor.QUERY);
                }
            }
        }
    }

    /**
     * Add join
     * @param join the join to add
     */
    public void addJoin(pCalcColumns join) {
        this.join = join;
    }

    @Override
    public int getColumnCount() {
        // Example: 5 wrapped columns and a join with names {A, B} give 7 columns.
        if (join != null) {
            return super.getColumnCount() + join.getColumnNames().length;
        } else {
            return super.getColumnCount();
        }
    }

    @Override
    public int getType(int columnIndex) {
        int res = Cursor.FIELD_TYPE_STRING;
        // Join columns are always reported as strings, but the cache lookup still runs, so the
        // current row's join values get fetched and cached here.
        if (join != null && columnIndex>=super.getColumnCount()) {
            // The columns coming from the calculated column are always strings ...
            ContentValues values = cache.get(join.getCacheKey(this));
            res = Cursor.FIELD_TYPE_STRING;
        } else {
            // On this path the type comes from the fieldTypes list, matched by column name, and a
            // name not in the list is treated as a string.
            if (pBasics.isPlus30())
                res = super.getType(columnIndex);
            else {
                String colName = this.getColumnName(columnIndex);
                boolean found = false;
                for (FieldType ft : fieldTypes) {
                    if (pBasics.isEquals(colName, ft.field)) {
                        found = true;
                        // The checks run in this order on the lower-cased type, so the first match
                        // wins: varchar gives string, numeric gives float, any type containing int
                        // (such as integer) gives integer, image gives blob, and anything else
                        // gives null.
                        if (ft.type.toLowerCase().contains("varchar")) {
                            res = FIELD_TYPE_STRING;
                        } else if (ft.type.toLowerCase().contains("numeric")) {
                            res = FIELD_TYPE_FLOAT;
                        } else if (ft.type.toLowerCase().contains("int")) {
                            res = FIELD_TYPE_INTEGER;
                        } else if (ft.type.toLowerCase().contains("image")) {
                            res = FIELD_TYPE_BLOB;
                        } else
                            res = FIELD_TYPE_NULL;
                        break;
                    }
                }
                if (!found)
                    res = Cursor.FIELD_TYPE_STRING;
            }
        }
        return res;
    }


    @Override
    public int getColumnIndex(String columnName) {
        int res = -1;
        // Join names are searched first, so a join column shadows a wrapped column of the same
        // name. With 5 wrapped columns and join names {A, B}, the name B maps to index 6.
        if (join != null) {
            for (int i = 0; i < join.getColumnNames().length; i++) {
                if (columnName.equals(join.getColumnNames()[i])) {
                    res = super.getColumnCount() + i;
                    break;
                }
            }
        }

        if (res == -1) {
            res = super.getColumnIndex(columnName);
        }

        return res;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        int res = -1;
        if (join != null) {
            for (int i = 0; i < join.getColumnNames().length; i++) {
                if (columnName.equals(join.getColumnNames()[i])) {
                    res = super.getColumnCount() + i;
                    break;
                }
            }
        }

        // Only names absent from the join reach the wrapped cursor, which throws
        // IllegalArgumentException when the name is unknown there too.
        if (res == -1) {
            res = super.getColumnIndexOrThrow(columnName);
        }

        return res;
    }

    @Override
    public String getColumnName(int index) {
        if (join != null && index>=super.getColumnCount()) {
            return join.getColumnNames()[index - super.getColumnCount()];
        } else {
            return super.getColumnName(index);
        }
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        if (join != null && columnIndex>=super.getColumnCount()) {
            // The join supplies the cache key for the current row. A miss computes and stores that
            // row's join values, so the other typed getters reuse them.
            ContentValues values = cache.get(join.getCacheKey(this));
            return values.getAsByteArray(join.getColumnNames()[columnIndex - super.getColumnCount()]);
        }

        return super.getBlob(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) {
        if (join != null && columnIndex>=super.getColumnCount()) {
            ContentValues values = cache.get(join.getCacheKey(this));
            return values.getAsDouble(join.getColumnNames()[columnIndex - super.getColumnCount()]);
        }

        return super.getDouble(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        if (join != null && columnIndex>=super.getColumnCount()) {
            ContentValues values = cache.get(join.getCacheKey(this));
            return values.getAsFloat(join.getColumnNames()[columnIndex - super.getColumnCount()]);
        }

        return super.getFloat(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        if (join != null && columnIndex>=super.getColumnCount()) {
            ContentValues values = cache.get(join.getCacheKey(this));
            // The Integer from ContentValues is unboxed, so the join must supply a value for this
            // column that converts to a number.
            return values.getAsInteger(join.getColumnNames()[columnIndex - super.getColumnCount()]);
        }

        return super.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        if (join != null && columnIndex>=super.getColumnCount()) {
            ContentValues values = cache.get(join.getCacheKey(this));
            return values.getAsLong(join.getColumnNames()[columnIndex - super.getColumnCount()]);
        }

        return super.getLong(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) {
        if (join != null && columnIndex>=super.getColumnCount()) {
            ContentValues values = cache.get(join.getCacheKey(this));
            return values.getAsShort(join.getColumnNames()[columnIndex - super.getColumnCount()]);
        }

        return super.getShort(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        if (join != null && columnIndex>=super.getColumnCount()) {
            ContentValues values = cache.get(join.getCacheKey(this));
            return values.getAsString(join.getColumnNames()[columnIndex - super.getColumnCount()]);
        }

        return super.getString(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        if (join != null && columnIndex>=super.getColumnCount()) {
            ContentValues values = cache.get(join.getCacheKey(this));
            // A join column counts as null when its key is absent or holds null.
            return values.get(join.getColumnNames()[columnIndex - super.getColumnCount()]) == null;
        }

        return super.isNull(columnIndex);
    }

    @Override
    public boolean requery() {
        // Cached join values belong to the old result set, so they are dropped before the wrapped
        // cursor requeries.
        if (cache!=null && cache.size()>0) {
            cache.clear();
        }

        return super.requery();
    }

    //------------------- DEBUG --------------------
    private boolean mIsClosed = false;
    private Throwable mTrace;

    @Override
    public void close(){
        mIsClosed = true;
        synchronized (CURSORES) {
            CURSORES.remove(this);
        }
        // The wrapped cursor is closed only once, even if close() is called again.
        if(getWrappedCursor()!=null && !isClosed())
            super.close();
    }

    @Override
    public void finalize() throws Throwable
    {
        try
        {
            // A cursor that reaches finalization unclosed is closed here and logged with the stack
            // captured in the constructor.
            if (!mIsClosed)
            {
                close();
                Log.e("advCursor", "Cursor leaks", mTrace);
            }
        }
        finally
        {
            super.finalize();
        }
    }

    /** Quick join cache */
    class JoinCache extends LinkedHashMap<String, ContentValues> {
        private int capacity = 100;

        JoinCache(int capacity) {
            // Access order is on, so each read moves an entry to the end and the eldest entry is
            // the least recently used.
            super(capacity+1, 1.1f, true);
            this.capacity = capacity;
        }

        @Override
        protected boolean removeEldestEntry(java.util.Map.Entry<String, ContentValues> eldest) {
            // Evicts after any insert that pushes the size past capacity. With capacity 100,
            // adding the 101st entry removes the least recently used one.
            return size() > capacity;
        }

        ContentValues get(String key) {
            ContentValues rdo = super.get(key);

            if (rdo == null) {
                // On a miss the join computes the values from this cursor's current row, and the
                // result is stored under the key.
                rdo = join.getJoin(advCursor.this);
                put(key, rdo);
            }

            return rdo;
        }
    }
}
