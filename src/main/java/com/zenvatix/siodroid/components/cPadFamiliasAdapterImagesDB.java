/*
 * Loads the visible families on a background task and hands the resulting cursor to a
 * cPadFamiliasAdapterImages. StartDB stores the adapter and the activity, then runs
 * SelectDataTask. Its onPreExecute releases any previous cursor and data source through StopDB,
 * and doInBackground opens a new data source and runs the query. onPostExecute puts the cursor
 * under the activity's management, assigns it through AssignDB and tells the listener. THECURSOR
 * and VACT are shared between the background step and the UI-thread steps.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cPadFamiliasAdapterImagesDB {
    public gsGenericDataSource VACT = null;
    public cPadFamiliasAdapterImages THEPADFAMILIASADAPTER;
    public Cursor THECURSOR = null;
    public Activity THEACTIVITY;

    //listener: avisar cuando ha terminado
    public interface OnPadFamiliasAdapterImagesDBListener {
        void onCompleted();
    }
    OnPadFamiliasAdapterImagesDBListener onPadFamiliasAdapterImagesDBListener = null;
    public void setOnPadFamiliasAdapterImagesDBListener(OnPadFamiliasAdapterImagesDBListener l) {
        onPadFamiliasAdapterImagesDBListener = l;
    }

    /**
     * The adapter and activity are stored before the task starts because StopDB, AssignDB and
     * onPostExecute all dereference them.
     */
    public void StartDB(cPadFamiliasAdapterImages thepadfamiliasadapter, Activity theactivity) {
        THEACTIVITY = theactivity;
        THEPADFAMILIASADAPTER = thepadfamiliasadapter;

        //Ejecutamos la tarea
        SelectDataTask SDT = new SelectDataTask();
        SDT.execute("");
    }
    /**
     * A null THECURSOR passes through as is, which makes the adapter report zero items.
     */
    public void AssignDB(){
        THEPADFAMILIASADAPTER.THECURSOR = THECURSOR;
        THEPADFAMILIASADAPTER.notifyDataSetChanged();
    }
    /**
     * The adapter drops the cursor and is notified before the cursor is closed, so the gallery
     * does not read a closed cursor; the activity also stops managing it before the close. Any
     * exception is swallowed.
     */
    public void StopDB() {
        try
        {
            if (THECURSOR!=null){
                THEPADFAMILIASADAPTER.THECURSOR=null;
                THEPADFAMILIASADAPTER.notifyDataSetChanged();
                THEACTIVITY.stopManagingCursor(THECURSOR);
                THECURSOR.close();
                THECURSOR=null;
            }
            if (VACT!=null){
                VACT.CloseDataConnection();
                VACT.Destroy();
                VACT=null;
            }
        }catch (Exception ex){
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Select Data Task
    ///////////////////////////////////////////////////////////////////
    private class SelectDataTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The previous cursor and data source are released and closed before they are replaced.
            StopDB();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                VACT = new gsGenericDataSource(null);
                VACT.setConnectionId("main");
                // Only families with Visible = 'A' are loaded, sorted by Orden and then by Nombre.
                VACT.setQuery("SELECT * from tm_Familias where Visible = 'A' order by Orden, Nombre");
                VACT.ActivateDataConnection();

                THECURSOR = VACT.GetCursor().getCursor();
            } catch (Exception ex) {
                // On a failure the cursor stays null, so onPostExecute assigns an empty list
                // instead of a broken one.
                THECURSOR = null;
            }

            return null;
        }

        /**
         * onCompleted fires on every finish, including when the query failed and the adapter got a
         * null cursor.
         */
        protected void onPostExecute(String result) {
            if (THECURSOR!=null)
                THEACTIVITY.startManagingCursor(THECURSOR);
            AssignDB();

            //avisar de que ha terminado
            if (onPadFamiliasAdapterImagesDBListener!=null)
                onPadFamiliasAdapterImagesDBListener.onCompleted();
        }
    }
}
