/*
 * Records and reads user presence events in tm_Presence on the main connection. AddInOut appends
 * one event per call. The two getters read a user's newest event by sorting Fecha_Evento
 * descending. DeletePresence clears all events of every normal and/or training user listed in
 * ts_Usuarios, through one DeletePresenceForUser call per user. Every method opens its own data
 * source and closes and destroys it before returning.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.cCommon;

import java.util.Date;

public class cDBInOut {

    public cDBInOut() {}

    /**
     * Inserts one row with the user code, the current time in cCommon.getFieldFromDate form and
     * the event type, then returns true on every path that reaches the end.
     */
    public static boolean AddInOut( String CodigoUsuario, String TipoEvento) {

        gsGenericDataSource gs = new gsGenericDataSource(null);
        gs.setConnectionId("main");

        ContentValues oneobj = new ContentValues();
        oneobj.put("Codigo_Usuario", CodigoUsuario);
        oneobj.put("Fecha_Evento", cCommon.getFieldFromDate(new Date()));
        oneobj.put("Tipo_Evento", TipoEvento);

        //AGREGAR EL OBJETO
        gs.Insert("tm_Presence", oneobj);

        gs.CloseDataConnection();
        gs.Destroy();

        return true;
    }

    /**
     * Returns the Tipo_Evento of the user's newest row, or "O" when the user has none. The newest
     * row is found by sorting Fecha_Evento as stored, so that field's format decides the order.
     */
    public static String GetLastInOut(String theUserID) {

        String laststate = "O";

        gsGenericDataSource gs = new gsGenericDataSource(null);

        String query = "SELECT * FROM tm_presence where Codigo_Usuario = '" + String.valueOf(theUserID).replace("'", "''") + "' ORDER BY Fecha_Evento DESC";
        gs.setQuery(query);
        gs.setConnectionId("main");
        gs.ActivateDataConnection();

        gs.GetCursor().moveToFirst();

        if (gs.GetCursor().getCount() > 0)
            laststate = gs.GetCursor().getString("Tipo_Evento");

        gs.CloseDataConnection();
        gs.Destroy();

        return laststate;
    }

    /**
     * Formats the newest Fecha_Evento as date and time, or returns "N/A" when there are no rows or
     * when parsing or formatting throws. pBasics.isPlus8Inch chooses a single line joined by " @ "
     * over a date and a time on two lines.
     */
    public static String GetLastInOutDateTime(String theUserID)  {

        String lastdate = "N/A";

        gsGenericDataSource gs = new gsGenericDataSource(null);

        String query = "SELECT * FROM tm_presence where Codigo_Usuario = '" + String.valueOf(theUserID).replace("'", "''") + "' ORDER BY Fecha_Evento DESC";
        gs.setQuery(query);
        gs.setConnectionId("main");
        gs.ActivateDataConnection();

        gs.GetCursor().moveToFirst();

        if (gs.GetCursor().getCount() > 0)  {
            try {
                String refIn = gs.GetCursor().getString("Fecha_Evento");
                if (pBasics.isPlus8Inch())
                    lastdate = pBasics.getStringFromDate(pBasics.getDateFromField(refIn)) + " @ " + pBasics.getStringFromTime(pBasics.getDateFromField(refIn));
                else
                    lastdate = pBasics.getStringFromDate(pBasics.getDateFromField(refIn)) + "\n" + pBasics.getStringFromTime(pBasics.getDateFromField(refIn));
            } catch (Exception ignored) {}
        }

        gs.CloseDataConnection();
        gs.Destroy();

        return lastdate;

    }

    /**
     * Each flag selects one access type in ts_Usuarios, 'N' for normal and 'T' for training; with
     * both false nothing is read or deleted.
     */
    public static void DeletePresence(boolean Normal,  boolean Training){

        if (Normal) {
            //Recorremos los registros de ts_Usuarios y borramos
            gsGenericDataSource gsNormal = new gsGenericDataSource(null);

            String query = "SELECT * FROM ts_Usuarios where TipoAcceso = 'N'";
            gsNormal.setQuery(query);
            gsNormal.setConnectionId("main");
            gsNormal.ActivateDataConnection();

            //Ir al primer registro del cursor
            gsNormal.GetCursor().moveToFirst();
            if (gsNormal.GetCursor().getCount() > 0) {
                //Recorremos todos los registros de usuarios del modo normal
                while (!gsNormal.GetCursor().getCursor().isAfterLast()) {

                    // Each user code gets its own delete connection while this cursor stays open.
                    DeletePresenceForUser(gsNormal.GetCursor().getString("Codigo"));

                    gsNormal.GetCursor().moveToNext();
                }
            }

            gsNormal.CloseDataConnection();
            gsNormal.Destroy();

        }

        if (Training) {
            //Recorremos los registros de ts_Usuarios y borramos
            gsGenericDataSource gsTraining = new gsGenericDataSource(null);

            String query = "SELECT * FROM ts_Usuarios where TipoAcceso = 'T'";
            gsTraining.setQuery(query);
            gsTraining.setConnectionId("main");
            gsTraining.ActivateDataConnection();

            //Ir al primer registro del cursor
            gsTraining.GetCursor().moveToFirst();
            if (gsTraining.GetCursor().getCount() > 0) {
                //Recorremos todos los registros de usuarios del modo entrenamiento
                while (!gsTraining.GetCursor().getCursor().isAfterLast()) {

                    DeletePresenceForUser(gsTraining.GetCursor().getString("Codigo"));

                    gsTraining.GetCursor().moveToNext();
                }
            }

            gsTraining.CloseDataConnection();
            gsTraining.Destroy();

        }
    }
    /**
     * Deletes every tm_presence row for one user code; the code is bound as a ? argument, so no
     * quoting is done here.
     */
    public static void DeletePresenceForUser(String CodeUser){

        gsGenericDataSource gsDelete = new gsGenericDataSource(null);
        gsDelete.setConnectionId("main");

        //ACTIVAR LA CONEXION
        gsDelete.ActivateDataConnection(false);

        String parameter = "Codigo_Usuario = ?";
        String[] args = new String[]{CodeUser};
        gsDelete.Delete("tm_presence", parameter, args);

        gsDelete.CloseDataConnection();
        gsDelete.Destroy();
    }
}
