/*
 * Opens and closes one named SQLite connection and hides which engine backs it. OpenDataConnection
 * loads the encryption libraries on first need, then opens an in-memory database for the name
 * "internal", or a file at DatabaseFile (prefixed by the external storage path when onSDCARD is
 * set), encrypted through RegularDBOpenHelper when the registered iCheckEncryption says so and
 * plain Android otherwise. Database is typed Object so it can hold either engine's database, and
 * the static helpers test instanceof and cast to dispatch each query, write and transaction call.
 * Open and close return 0 on success and -1 on failure.
 */
package com.zenvatix.siobase.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.sqlitecrypt.database.SQLiteDatabase;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pExternalStorage;
import com.zenvatix.siobase.common.psCommon;

import java.io.File;

public class gsGenericDataConnection {
	/**
	 * True only after the last open found the database open; CloseDataConnection acts only when it
	 * is set.
	 */
	public boolean IsConnectionOpened = false;
	/**
	 * Holds either a com.sqlitecrypt or an android.database.sqlite SQLiteDatabase; callers pass it
	 * to the static helpers below instead of casting it themselves.
	 */
	public Object Database = null;
	/**
	 * Lookup key used by gsGenericDataConnections; the exact value "internal" selects the
	 * in-memory database.
	 */
	public String DatabaseName = "";
	/**
	 * Appended directly to the external storage path with nothing between them, so any separator
	 * must be part of one of the two strings.
	 */
	public String DatabaseFile = "";
	
	public interface iCheckEncryption {
		public boolean check();
	}
	
	public int OpenDataConnection(){

		// The libraries are loaded only when the check asks for encryption, and the flag keeps
		// later opens from loading them again.
		if(mustEncrypt() && !gsGenericCommon.databaseEncryptionLoaded) {
			SQLiteDatabase.loadLibs(psCommon.contextMain);
            gsGenericCommon.databaseEncryptionLoaded = true;
        }
		
		if (pBasics.isEquals(DatabaseName, "internal")){
			// Si es la base de datos interna,se abre ahi
			Log.d("siodroid.database", "INTERNAL database OPENED");
			// A null name makes Android create an in-memory database, so its contents last only
			// while this connection stays open.
			RegularHelper = new SQLiteOpenHelper(psCommon.contextMain, null, null, 1) {
				@Override
				public void onConfigure(android.database.sqlite.SQLiteDatabase db)
				{
					// onConfigure runs each time the helper opens the connection, before onCreate
					// or onUpgrade, so write-ahead logging is off from the first statement.
					super.onConfigure(db);
					db.disableWriteAheadLogging();
				}
				@Override
				public void onCreate(android.database.sqlite.SQLiteDatabase db) {}
				@Override
				public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {}
			};
			Database = RegularHelper.getWritableDatabase();
			
			if (((android.database.sqlite.SQLiteDatabase)Database).isOpen()){
				IsConnectionOpened = true;
				return 0;
			}else{
				IsConnectionOpened = false;
				return -1;
			}
		}else{
			// Si no, chequeo si esta en sd o no...
			String vPath = "";
			// When onSDCARD is false vPath stays empty and DatabaseFile is opened as given.
			if (gsGenericCommon.gsGenericCommonValues.onSDCARD){
				vPath = pExternalStorage.getExternalStoragePath();
				// With no external storage path the open returns -1 without touching Database; the
				// user is told at most once while alreadySDCARDALERTED stays set.
				if (vPath == null) { 
					if (gsGenericCommon.alreadySDCARDALERTED == false){
						gsGenericCommon.alreadySDCARDALERTED = true;
						// The Handler posts to the main Looper, so the toast shows from any thread.
						final Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable(){
							@Override
							public void run() {
							    Toast.makeText(psCommon.context, gsGenericCommon.getMasterLanguageString("nosdcard"), Toast.LENGTH_LONG).show();
							}
					    });
					}
					IsConnectionOpened = false;
					return -1;
				}
			}
			
			// Esto es ignorable...
			new File(vPath+this.DatabaseFile);
			Log.v("siodroid.database", vPath+this.DatabaseFile);
			
			// Ahora busco que conexion de base de datos hay que usar...
			if (mustEncrypt()) {
				// An anonymous subclass is needed because the constructor is protected; version 1
				// with empty hooks means nothing is created or migrated on open.
				CryptHelper = new RegularDBOpenHelper(psCommon.contextMain, vPath+this.DatabaseFile, null, 1) {
					@Override
					public void onCreate(SQLiteDatabase db) {}
					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
				};
				Database = CryptHelper.getWritableDatabase("secret");
				((SQLiteDatabase)Database).execSQL("PRAGMA lic='LICENSE-KEY-PLACEHOLDER';");
    			((SQLiteDatabase)Database).execSQL("PRAGMA rekey='secret';");
			} else {
				// Same plain helper as the internal branch, but backed by the file at vPath +
				// DatabaseFile.
				RegularHelper = new SQLiteOpenHelper(psCommon.contextMain, vPath+this.DatabaseFile, null, 1) {
					@Override
					public void onConfigure(android.database.sqlite.SQLiteDatabase db)
					{
						super.onConfigure(db);
						db.disableWriteAheadLogging();
					}
					@Override
					public void onCreate(android.database.sqlite.SQLiteDatabase db) {}
					@Override
					public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {}
				};
				Database = RegularHelper.getWritableDatabase();
			}
			
			// Aseguro conexion abierta...
			if(Database instanceof SQLiteDatabase) {
				if (((SQLiteDatabase)Database).isOpen()){
					IsConnectionOpened = true;
					return 0;
				}else{
					IsConnectionOpened = false;
					return -1;
				}
			} else {
				if (((android.database.sqlite.SQLiteDatabase)Database).isOpen()){
					IsConnectionOpened = true;
					return 0;
				}else{
					IsConnectionOpened = false;
					return -1;
				}
			}
		}
	}
	
	public int CloseDataConnection(){
		// When the connection is not marked open this returns 0 without touching Database, so a
		// second close also returns 0.
		if(IsConnectionOpened){
			try {
				if(Database instanceof SQLiteDatabase) {
					if(Database != null)
						((SQLiteDatabase)Database).close();
					else {
						IsConnectionOpened = false;
						return -1;
					}
				} else {
					if(Database != null)
						((android.database.sqlite.SQLiteDatabase)Database).close();
					else {
						IsConnectionOpened = false;
						return -1;
					}
				}
				IsConnectionOpened = false;
				return 0;
			} catch (Exception e) {
				IsConnectionOpened = false;
				return -1;
			}
		}
		return 0;
	}
	
    private SQLiteOpenHelper RegularHelper;
    private RegularDBOpenHelper CryptHelper;

    /**
     * One check shared by every connection, set by the host through setCheckEncryption.
     */
    private static iCheckEncryption mCheckEncryption;

    private static boolean mustEncrypt() {
        return checkEncryption();
    }

	/**
	 * A null database yields null; any object that is not the encrypted type is cast to the
	 * Android type, so another type would throw ClassCastException.
	 */
	public static Cursor rawQuery(Object pDatabase, String pSql, String pArgs[]) {
		if(pDatabase == null)
			return null;
		if(pDatabase instanceof SQLiteDatabase) {
			return ((SQLiteDatabase)pDatabase).rawQuery(pSql, pArgs);
		} else {
			return ((android.database.sqlite.SQLiteDatabase)pDatabase).rawQuery(pSql, pArgs);
		}
	}

	public static void execSQL(Object pDatabase, String pSql) {
		if(pDatabase == null)
			return;
		if(pDatabase instanceof SQLiteDatabase) {
			((SQLiteDatabase)pDatabase).execSQL(pSql);
		} else {
			((android.database.sqlite.SQLiteDatabase)pDatabase).execSQL(pSql);
		}
	}

	/**
	 * Returns -1 for a null database, otherwise the new row id; insert errors surface as
	 * exceptions.
	 */
	public static long insertOrThrow(Object pDatabase, String pTable, String pNullColumnHack, ContentValues pValues) {
		if(pDatabase == null)
			return -1;
		if(pDatabase instanceof SQLiteDatabase) {
			return ((SQLiteDatabase)pDatabase).insertOrThrow(pTable, pNullColumnHack, pValues);
		} else {
			return ((android.database.sqlite.SQLiteDatabase)pDatabase).insertOrThrow(pTable, pNullColumnHack, pValues);
		}
	}

	public static void delete(Object pDatabase, String pTable, String pWhereClause, String[] pWhereArgs) {
		if(pDatabase == null)
			return;
		if(pDatabase instanceof SQLiteDatabase) {
			((SQLiteDatabase)pDatabase).delete(pTable, pWhereClause, pWhereArgs);
		} else {
			((android.database.sqlite.SQLiteDatabase)pDatabase).delete(pTable, pWhereClause, pWhereArgs);
		}
	}

	/**
	 * Returns the number of affected rows, or -1 when pDatabase is null.
	 */
	public static long update(Object pDatabase, String pTable, ContentValues pValues, String pWhereClause, String[] pWhereArgs) {
		if(pDatabase == null)
			return -1;
		if(pDatabase instanceof SQLiteDatabase) {
			return ((SQLiteDatabase)pDatabase).update(pTable, pValues, pWhereClause, pWhereArgs);
		} else {
			return ((android.database.sqlite.SQLiteDatabase)pDatabase).update(pTable, pValues, pWhereClause, pWhereArgs);
		}
	}

	public static void beginTransaction(Object pDatabase) {
		if(pDatabase == null)
			return;
		if(pDatabase instanceof SQLiteDatabase) {
			((SQLiteDatabase)pDatabase).beginTransaction();
		} else {
			((android.database.sqlite.SQLiteDatabase)pDatabase).beginTransaction();
		}
	}

	public static void endTransaction(Object pDatabase) {
		if(pDatabase == null)
			return;
		if(pDatabase instanceof SQLiteDatabase) {
			((SQLiteDatabase)pDatabase).endTransaction();
		} else {
			((android.database.sqlite.SQLiteDatabase)pDatabase).endTransaction();
		}
	}

	/**
	 * On Android's SQLiteDatabase, endTransaction commits only if this was called after
	 * beginTransaction; otherwise the transaction is rolled back.
	 */
	public static void setTransactionSuccessful(Object pDatabase) {
		if(pDatabase == null)
			return;
		if(pDatabase instanceof SQLiteDatabase) {
			((SQLiteDatabase)pDatabase).setTransactionSuccessful();
		} else {
			((android.database.sqlite.SQLiteDatabase)pDatabase).setTransactionSuccessful();
		}
	}
	
	public static void setCheckEncryption(iCheckEncryption pCheckEncryption)
	{
		mCheckEncryption = pCheckEncryption;
	}
	
	private static boolean checkEncryption()
	{
		// With no check registered, encryption is off and every database opens as a plain file.
		if(mCheckEncryption != null)
			return mCheckEncryption.check();
		else
			return false;
	}
	
	/**
	 * Lets callers tell "no check registered" apart from "check says no", which checkEncryption
	 * reports as the same false.
	 */
	public static boolean isCheckEncryptionConnected()
	{
		return mCheckEncryption != null;
	}
	
}
