/*
 * Records user actions as rows in ts_Logger, each call on its own new thread so the caller is not
 * blocked. The Training flag picks the "training" connection, otherwise "main". The two overloads
 * differ only in whether InfoExtra and ValueExtra are supplied; the short one stores "" and 0. Any
 * failure, including opening the connection, is printed and dropped, so callers get no sign that
 * an entry was lost. Entries from separate calls may be written in any order.
 */
package com.zenvatix.siobase.data.database;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;

import java.util.Date;

/**
 * Generic Data Logger for sio
 */
public class gsGenericDataLogger {

	public static void addActionLog(final String Class,final String Action,final String User,final boolean Training) {
		new Thread() {
			@Override
			public void run() {
				try {
					gsGenericDataSource BBDD = new gsGenericDataSource(null);
					if (!Training){
						BBDD.setConnectionId("main");
					}else{
						BBDD.setConnectionId("training");
					}
					BBDD.ActivateDataConnection();

					ContentValues values = new ContentValues();
					// The timestamp is taken when the thread runs, not when addActionLog is
					// called.
					values.put("Date", pBasics.getFieldFromDate(new Date()));
					values.put("Class", Class);
					values.put("User", User);
					values.put("Action", Action);
					values.put("InfoExtra", "");
					values.put("ValueExtra", 0);

					// The finally block closes and destroys the source even when the insert
					// throws. The outer catch then prints the error.
					try {
						BBDD.Insert("ts_Logger", values);
					} finally {
			    		BBDD.CloseDataConnection();
			    		BBDD.Destroy();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			    
			}
		}.start();
	}

	public static void addActionLog(final String Class,final String Action,final String User,final boolean Training,final String InfoExtra, final double ValueExtra) {
		new Thread() {
			@Override
			public void run() {
				try {
					gsGenericDataSource BBDD = new gsGenericDataSource(null);
					if (!Training){
						BBDD.setConnectionId("main");
					}else{
						BBDD.setConnectionId("training");
					}
					BBDD.ActivateDataConnection();

					ContentValues values = new ContentValues();
					values.put("Date", pBasics.getFieldFromDate(new Date()));
					values.put("Class", Class);
					values.put("User", User);
					values.put("Action", Action);
					values.put("InfoExtra", InfoExtra);
					values.put("ValueExtra", ValueExtra);

					try {
						BBDD.Insert("ts_Logger", values);
					} finally {
			    		BBDD.CloseDataConnection();
			    		BBDD.Destroy();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			    
			}
		}.start();
	}
}
