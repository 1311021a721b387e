/*
 * Wraps an advCursor, tracks its current row in internalPosition, and sends events to listener
 * lists. Each move method first replays a deferred refresh when pendingrefresh is set. It then
 * moves the underlying cursor and notifies position listeners. setCursor swaps in a new cursor and
 * closes the old one. Column, update and refresh events go out through public dispatch methods
 * that callers invoke, and the typed getters fall back to null, zero or true when no cursor is
 * held.
 */
package com.zenvatix.siobase.common;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Iterator;

public class pCursor
{
	public interface OnCursorPositionChange {
		public void onPositionChange(pCursor x);
	}

	public interface OnCursorRefreshed {
		public void onRefreshed(pCursor x);
	}

	public interface OnCursorChanged {
		public void onChanged(pCursor x);
	}

	/**
	 * Copy of the underlying cursor's row as last seen here; -2 means no move has happened since
	 * construction, which forces the first moveToPosition through.
	 */
	public int internalPosition;
	private advCursor cursor;
	/**
	 * Counts setCursor calls, including the one in the constructor, so it is at least 1 after
	 * construction.
	 */
	public int nCursores;
    public int nCloses;

    /**
     * When true, the next move calls RefreshCursorNoMove first and then clears it; nothing in this
     * class sets it to true.
     */
    public boolean pendingrefresh;

    /**
     * Six separate listener lists, one per event kind; each has add, remove and clear methods and
     * its own dispatch method.
     */
    public ArrayList<OnCursorPositionChange> onCursorPositionChange;
	public ArrayList<OnCursorRefreshed> onCursorRefreshed;
	public ArrayList<OnCursorChanged> onCursorChanged;
    public ArrayList<OnColumnChange> onColumnChange;
    public ArrayList<OnUpdateRecord> onUpdateRecord;
    public ArrayList<OnRefreshCursor> onRefreshCursor;

    /**
     * Decides whether moveToPosition should act: false with no cursor; true before the first move
     * or when the cursor has drifted from internalPosition; otherwise true only if the target
     * differs. Example: internalPosition 3, cursor at 3, target 3 gives false, so there is no move
     * and no notification.
     */
    protected Boolean mustReposition(int newposition)
    {
        Boolean toret = false;

        if (getCursor()==null)
            return false;

        if (internalPosition==-2){
            return true;
        }
        else{
            if (internalPosition!=getCursor().getPosition())
                return true;
        }

        if (internalPosition!=newposition)
            return true;

        return toret;
    }

    /**
     * Closes and drops the cursor; later getters return their defaults and the move methods return
     * false, while internalPosition keeps its last value.
     */
    public void Destroy(){
        if (this.cursor!=null)
            this.cursor.close();
        this.cursor = null;
    }

    /**
     * Creates all six listener lists before setCursor so they are never null, and starts
     * internalPosition at the -2 sentinel.
     */
    public pCursor(advCursor _cursor)
	{
		internalPosition=-2;
        pendingrefresh=false;
		nCursores=0;
        nCloses=0;
		onCursorPositionChange = new ArrayList<OnCursorPositionChange>();
		onCursorRefreshed  = new ArrayList<OnCursorRefreshed>();
		onCursorChanged = new ArrayList<OnCursorChanged>();
        onColumnChange = new ArrayList<OnColumnChange>();
        onUpdateRecord = new ArrayList<OnUpdateRecord>();
        onRefreshCursor = new ArrayList<OnRefreshCursor>();

		setCursor(_cursor);
	}

	/**
	 * Closes the previous cursor only when a different one replaces it, so passing the same cursor
	 * again leaves it open; the new cursor is parked before the first row, and internalPosition is
	 * not reset here.
	 */
	public void setCursor(advCursor _cursor)
	{
		nCursores++;
        if ((_cursor!=this.cursor)&&(this.cursor!=null))
            this.cursor.close();

		this.cursor = _cursor;
        if (this.cursor!=null)
		    this.cursor.moveToPosition(-1);
	}
	public advCursor getCursor()
	{
		return cursor;
	}

	public boolean moveToPosition(int position)
	{
        if (mustReposition(position))
		{
            // The refresh runs before the move, and getCursor() is read again afterwards, so a
            // cursor installed by a listener during the refresh is the one that gets moved.
            if (pendingrefresh) {
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            getCursor().getPosition();
            boolean toret = getCursor().moveToPosition(position);
            // Position listeners fire only when the cursor's row differs from the previous
            // internalPosition.
            if (internalPosition!=getCursor().getPosition())
            {
				internalPosition=getCursor().getPosition();
				NotifyCurrentRecordChange();
			}
            // Moving before the first row counts as success, so moveToPosition(-1) returns true
            // even if the underlying call reported false.
            if (position==-1)
			    toret = true;
            return toret;
		} else
		{
			return false;
		}
	}
	public boolean moveToFirst()
	{
		if (getCursor()!=null)
		{
            if (pendingrefresh) {
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            boolean toret = getCursor().moveToFirst();
			// On an empty cursor moveToFirst fails; the cursor is parked before the first row and
			// internalPosition is set to -1 to match.
			if (toret==false)
			{
				getCursor().moveToPosition(-1);
				internalPosition=-1;
			}
			else
				internalPosition=getCursor().getPosition();
			// Unlike moveToPosition, moveToFirst and the other relative moves notify listeners on
			// every call, even when the row did not change or the move failed.
			NotifyCurrentRecordChange();
			return toret;
		}
		else 
			return false;
	}
	public boolean moveToLast()
	{
		if (getCursor()!=null)
		{
            if (pendingrefresh) {
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            boolean toret = getCursor().moveToLast();
			internalPosition=getCursor().getPosition();
			NotifyCurrentRecordChange();
			return toret;
		}
		else 
			return false;		
	}
	public boolean moveToPrevious()
	{
		if (getCursor()!=null)
		{
            if (pendingrefresh) {
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            boolean toret = getCursor().moveToPrevious();
			// internalPosition is copied from the cursor whether or not the move succeeded, so it
			// follows the cursor past either end.
			internalPosition=getCursor().getPosition();
			NotifyCurrentRecordChange();
			return toret;
		}
		else 
			return false;			
	}
	public boolean moveToNext()
	{
		if (getCursor()!=null)
		{
            if (pendingrefresh) {
                RefreshCursorNoMove();
                pendingrefresh=false;
            }
            boolean toret = getCursor().moveToNext();
			internalPosition=getCursor().getPosition();
			NotifyCurrentRecordChange();
			return toret;
		}
		else 
			return false;		
	}
    /**
     * When index already matches internalPosition, the underlying cursor is moved there without
     * notifying anyone, which resyncs it quietly; any other index goes through moveToPosition with
     * its refresh and notification.
     */
    public void reconcilePosition(int index) {
        if (index == internalPosition) {
            getCursor().moveToPosition(index);
        } else {
            moveToPosition(index);
        }
    }

	/**
	 * Listeners are called in registration order; adding or removing one during the loop makes the
	 * ArrayList iterator throw ConcurrentModificationException.
	 */
	private void NotifyCurrentRecordChange()
	{
		OnCursorPositionChange oi;
		Iterator<OnCursorPositionChange> all = onCursorPositionChange.iterator();
		while (all.hasNext())
		{
            oi=all.next();
            oi.onPositionChange(this);
		}
	}

	public void NotifyCursorRefreshed()
	{
		OnCursorRefreshed oi;
		Iterator<OnCursorRefreshed> all = onCursorRefreshed.iterator();
		while (all.hasNext())
		{
            oi=all.next();
            oi.onRefreshed(this);
		}
	}

	public void NotifyCursorChanged()
	{
		OnCursorChanged oi;
		Iterator<OnCursorChanged> all = onCursorChanged.iterator();
		while (all.hasNext())
		{
            oi=all.next();
            oi.onChanged(this);
		}
	}

	public void addOnCursorPositionChange(OnCursorPositionChange d)
	{
		onCursorPositionChange.add(d);
	}
	public void removeOnCursorPositionChange(OnCursorPositionChange d)
	{
		onCursorPositionChange.remove(d);
	}
	public void clearOnCursorPositionChange()
	{
		onCursorPositionChange.clear();
	}

	public void addOnCursorRefreshed(OnCursorRefreshed d)
	{
		onCursorRefreshed.add(d);
	}
	public void removeOnCursorRefreshed(OnCursorRefreshed d)
	{
		onCursorRefreshed.remove(d);
	}
	public void clearOnCursorRefreshed()
	{
		onCursorRefreshed.clear();
	}

	public void addOnCursorChanged(OnCursorChanged d)
	{
		onCursorChanged.add(d);
	}
	public void removeOnCursorChanged(OnCursorChanged d)
	{
		onCursorChanged.remove(d);
	}
	public void clearOnCursorChanged()
	{
		onCursorChanged.clear();
	}

    public void addOnColumnChange(OnColumnChange d)
    {
        onColumnChange.add(d);
    }
    public void removeOnColumnChange(OnColumnChange d)
    {
        onColumnChange.remove(d);
    }
    public void clearOnColumnChange()
    {
        onColumnChange.clear();
    }

    /**
     * Only passes the given cursor and values unchanged to each column listener; no row or
     * position state is touched.
     */
    public void ColumnChange(pCursor cursor, ContentValues update)
    {
        OnColumnChange oi;
        Iterator<OnColumnChange> all = onColumnChange.iterator();
        while (all.hasNext())
        {
            oi=all.next();
            oi.onColumnChange(cursor, update);
        }
    }

    public void addOnUpdateRecord(OnUpdateRecord d)
    {
        onUpdateRecord.add(d);
    }
    public void removeOnUpdateRecord(OnUpdateRecord d)
    {
        onUpdateRecord.remove(d);
    }
    public void clearOnUpdateRecord()
    {
        onUpdateRecord.clear();
    }

    /**
     * Passes both value sets to each update listener in registration order and changes nothing
     * here.
     */
    public void UpdateRecord(ContentValues xtable, ContentValues update)
    {
        OnUpdateRecord oi;
        Iterator<OnUpdateRecord> all = onUpdateRecord.iterator();
        while (all.hasNext())
        {
            oi=all.next();
            oi.onUpdate(xtable, update);
        }
    }

    public void addOnRefreshCursor(OnRefreshCursor d)
    {
        onRefreshCursor.add(d);
    }
    public void removeOnRefreshCursor(OnRefreshCursor d)
    {
        onRefreshCursor.remove(d);
    }
    public void clearOnRefreshCursor()
    {
        onRefreshCursor.clear();
    }

    /**
     * Calls onRefresh on each listener; the move methods use RefreshCursorNoMove instead when
     * consuming pendingrefresh.
     */
    public void RefreshCursor()
    {
        OnRefreshCursor oi;
        Iterator<OnRefreshCursor> all = onRefreshCursor.iterator();
        while (all.hasNext()){
            oi=all.next();
            oi.onRefresh();
        }
    }
    public void RefreshCursorNoMove(){
        OnRefreshCursor oi;
        Iterator<OnRefreshCursor> all = onRefreshCursor.iterator();
        while (all.hasNext()){
            oi=all.next();
            oi.onRefreshNoMove();
        }
    }

	/**
	 * Resolves the column index by name on every call; with no cursor the getter returns null.
	 */
	public String getString(String columnName)
	{
		if (cursor!=null)
			return cursor.getString(cursor.getColumnIndex(columnName));
		else
			return null;
	}
	public byte[] getBlob(String columnName)
	{
		if (cursor!=null)
			return cursor.getBlob(cursor.getColumnIndex(columnName));
		else
			return null;
	}
	/**
	 * The numeric getters return 0 without a cursor, so a missing cursor cannot be told apart from
	 * a stored zero; check isNull or getCursor first.
	 */
	public double getDouble(String columnName)
	{
		if (cursor!=null)
			return cursor.getDouble(cursor.getColumnIndex(columnName));
		else
			return 0;
	}
	public float getFloat(String columnName)
	{
		if (cursor!=null)
			return cursor.getFloat(cursor.getColumnIndex(columnName));
		else
			return 0;
	}
	public int getInt(String columnName)
	{
		if (cursor!=null)
			return cursor.getInt(cursor.getColumnIndex(columnName));
		else
			return 0;
	}
	public short getShort(String columnName)
	{
		if (cursor!=null)
			return cursor.getShort(cursor.getColumnIndex(columnName));
		else
			return 0;
	}
	/**
	 * Reports true with no cursor, treating an absent cursor like a null column.
	 */
	public boolean isNull(String columnName)
	{
		if (cursor!=null)
			return cursor.isNull(cursor.getColumnIndex(columnName));
		else
			return true;
	}

    /**
     * The index-based overloads skip the name lookup and use the same null, zero and true
     * defaults.
     */
    public String getString(int position)
    {
        if (cursor!=null)
            return cursor.getString(position);
        else
            return null;
    }
    public byte[] getBlob(int position)
    {
        if (cursor!=null)
            return cursor.getBlob(position);
        else
            return null;
    }
    public double getDouble(int position)
    {
        if (cursor!=null)
            return cursor.getDouble(position);
        else
            return 0;
    }
    public float getFloat(int position)
    {
        if (cursor!=null)
            return cursor.getFloat(position);
        else
            return 0;
    }
    public int getInt(int position)
    {
        if (cursor!=null)
            return cursor.getInt(position);
        else
            return 0;
    }
    public short getShort(int position)
    {
        if (cursor!=null)
            return cursor.getShort(position);
        else
            return 0;
    }
    public boolean isNull(int position)
    {
        if (cursor!=null)
            return cursor.isNull(position);
        else
            return true;
    }

	/**
	 * Zero when no cursor is held, as after Destroy.
	 */
	public int getCount()
	{
		if (cursor!=null)
			return cursor.getCount();
		else
			return 0;
	}

    public interface OnColumnChange {
        public void onColumnChange(pCursor cursor, ContentValues update);
    }

    public interface OnUpdateRecord {
        public void onUpdate(ContentValues xtable, ContentValues update);
    }

    /**
     * onRefresh and onRefreshNoMove are sent by RefreshCursor and RefreshCursorNoMove
     * respectively.
     */
    public interface OnRefreshCursor{
        public void onRefresh();
        public void onRefreshNoMove();
    }

}
