/*
 * Writes a log row on a new background thread. It opens a source with id "log", inserts the given
 * values into t1_Log, and then closes and destroys the source. Any error is printed, not thrown to
 * the caller.
 */
package com.zenvatix.siobase.data.database;

import android.content.ContentValues;

public class gsGenericDataLog {
	public static void addInsertLog(final String table,final ContentValues newValues,final boolean align){
		new Thread(){
			public void run(){
				gsGenericDataSource BBDD =null;
				try{
		    		BBDD =new gsGenericDataSource(null);
		    		BBDD.setId("log");
		    		BBDD.ActivateDataConnection();

                    getKeyValues();

					BBDD.Insert("t1_Log", newValues);

				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// BBDD is null only if its constructor threw. Errors from closing are caught
					// separately so they cannot escape the thread.
					if(BBDD!=null){
						try{
							BBDD.CloseDataConnection();
							BBDD.Destroy();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

    public static class dataStruct{
        public String table;
    }

    private static dataStruct getKeyValues(){
        dataStruct out=new dataStruct();

        return out;
    }
}
