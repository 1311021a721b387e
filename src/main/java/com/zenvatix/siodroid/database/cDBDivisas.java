/*
 * Reads currency rows from tm_Divisas on the "main" connection and returns one row as
 * ContentValues, or null when nothing matches. Each query opens a gsGenericDataSource, reads the
 * first cursor row, then closes and destroys it.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;

public class cDBDivisas {

	/**
	 * Get first active currency
	 */
	public static ContentValues GetFirstDivisa(){
		ContentValues ret = null;
		
		gsGenericDataSource qds = new gsGenericDataSource(null);
		qds.setConnectionId("main");
		qds.setQuery("SELECT * from tm_Divisas where Estado = 'S'");
		qds.ActivateDataConnection();
		advCursor c = qds.GetCursor().getCursor();
		// The query has no ORDER BY, so with several active currencies the row returned is
		// whichever the cursor yields first.
		if (c.getCount() > 0) {
			c.moveToFirst();
			ret = pBasics.getRecord(c);
		}
		c.close();
		qds.CloseDataConnection();
		qds.Destroy();
		
		return ret;
	}

	/**
	 * Get specific divisa
	 */
	public static ContentValues GetDivisa(String DIVISA_CODE){
		ContentValues ret = null;

		// Escape single quotes so the code cannot break out of the SQL literal
		String safeCode = DIVISA_CODE == null ? null : DIVISA_CODE.replace("'", "''");

		gsGenericDataSource qds = new gsGenericDataSource(null);
		qds.setConnectionId("main");
		qds.setQuery("SELECT * from tm_Divisas where Codigo = '" + safeCode + "'");
		qds.ActivateDataConnection();

		// Any error while reading the cursor is swallowed and the method returns null, the same as
		// for an unknown code.
		try{
			advCursor c = qds.GetCursor().getCursor();
			
			if (c.getCount() > 0) {
				c.moveToFirst();
				ret = pBasics.getRecord(c);
			} // if
			
			c.close();
		}catch(Exception e){}
		
		qds.CloseDataConnection();
		qds.Destroy();

		return ret;
	}

	/**
	 * Get currency by default
	 */
	public static ContentValues GetDefaultDivisa(){
		ContentValues ret = null;

		// Returns null without querying when the CLNT/DIVISA setting is empty or absent.
		String DEFAULT_CURRENCY = gsConfigData.GetConfig("CLNT", "DIVISA");
		if (pBasics.isNotNullAndEmpty(DEFAULT_CURRENCY))
		{
			ret = GetDivisa(DEFAULT_CURRENCY);
		}
		
		return ret;
	}

}
