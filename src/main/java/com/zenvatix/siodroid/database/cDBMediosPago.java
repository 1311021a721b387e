/*
 * Returns the Tipo of the payment method with the given code from tm_MediosPago, or an empty
 * string when none matches. Quotes in the code are doubled for the SQL literal.
 */
package com.zenvatix.siodroid.database;

import android.database.Cursor;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cDBMediosPago {
    public static String getTipoMedio(String CodigoMedio){
        gsGenericDataSource gssInternal = new gsGenericDataSource(null);
        gssInternal.setConnectionId("main");
        gssInternal.setQuery("SELECT * FROM tm_MediosPago where Codigo ='" + String.valueOf(CodigoMedio).replace("'", "''") + "'");
        gssInternal.ActivateDataConnection();
        Cursor cTipoMedio = gssInternal.GetCursor().getCursor();
        cTipoMedio.moveToFirst();
        String TipoMedio = "";
        if (cTipoMedio.getCount() > 0) {
            // Only the first matching row is read.
            TipoMedio = cTipoMedio.getString(cTipoMedio.getColumnIndex("Tipo"));
        }
        cTipoMedio.close();
        gssInternal.CloseDataConnection();
        gssInternal.Destroy();

        return TipoMedio;
    }
}
