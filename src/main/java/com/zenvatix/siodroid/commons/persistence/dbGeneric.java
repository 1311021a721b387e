/*
 * Provides the table-clearing step shared by the persistence classes that extend this class, with
 * the table name passed in.
 */
package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbGeneric {

    /**
     * Clears pTabla on the given connection. When mCFDataSource is null, it uses a temporary
     * "main" connection opened and destroyed here. Any exception is printed and turned into a
     * false result instead of propagating.
     */
    public static Boolean ClearDatabase(gsGenericDataSource mCFDataSource, String pTabla) {
        Boolean result= true;
        try {
            if (mCFDataSource == null) {
                // Without a data source, open a temporary connection just for the clear
                gsGenericDataSource mTempDataSource = new gsGenericDataSource(null);
                mTempDataSource.setConnectionId("main");
                mTempDataSource.ActivateDataConnection();
                mTempDataSource.Clear(pTabla);
                mTempDataSource.CloseDataConnection();
                mTempDataSource.Destroy();
            }
            else
                mCFDataSource.Clear(pTabla);
        } catch (Exception ex) {
            ex.printStackTrace();
            result=false;;
        }

        return result;
    }

}
