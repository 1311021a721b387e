package com.zenvatix.siobase.common;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Supplies extra columns that advCursor appends after the real ones. getColumnNames order fixes
 * their indexes, and getCacheKey keys the cached getJoin result.
 */
public interface pCalcColumns {

    /**
     * Returns the join (values)
     * @return ContentValues with values
     */
    abstract ContentValues getJoin(Cursor cursor);
    
    /**
     * Returns the cache key
     */
    abstract String getCacheKey(Cursor cursor);

    /**
     * Returns the add column names
     */
    abstract String[] getColumnNames();
}
