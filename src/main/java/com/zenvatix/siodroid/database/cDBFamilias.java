/*
 * Looks up a product family's name by code in tm_Familias on the main connection, returning an
 * empty string when no row matches.
 */
package com.zenvatix.siodroid.database;

import android.database.Cursor;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cDBFamilias {

    public static String GetFamiliaName(String theFamilia)
    {

        String FamiliaName = "";

        gsGenericDataSource gs = new gsGenericDataSource(null);
        gs.setConnectionId("main");

        //noinspection SpellCheckingInspection
        String query = "SELECT * from tm_Familias where Codigo = '" + String.valueOf(theFamilia).replace("'", "''") + "'";
        gs.setQuery(query);
        gs.ActivateDataConnection();

        Cursor c = gs.GetCursor().getCursor();

        //Si existe la familia, tomamos su nombre
        if (c.getCount() > 0) {
            c.moveToFirst();
            FamiliaName = c.getString(c.getColumnIndex("Nombre"));
        }
        c.close();

        gs.CloseDataConnection();
        gs.Destroy();
        return  FamiliaName;
    }
}
