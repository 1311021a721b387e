/*
 * Loads the products of one family into a cursor and attaches it, with a tarifa, to a
 * cPadProductosAdapter. StartDB only stores the adapter and the activity, and RefreshDB decides
 * whether a new query is needed. SelectDataTask detaches the adapter on the UI thread and closes
 * the old cursor and data source in the background. It then runs the new query and reattaches the
 * result in onPostExecute. Running is set when a task is launched and cleared by that task's
 * onFinish callback.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cPadProductosAdapterDB {
    public gsGenericDataSource VACT = null;
    public cPadProductosAdapter THEPADPRODUCTOSADAPTER;
    public Cursor THECURSOR = null;
    public Activity THEACTIVITY;
    /**
     * Starting at "" rather than null means a first RefreshDB with "" only reattaches, while any
     * other family code starts a query.
     */
    public String THEFAMILIA = "";
    private String TARIFA;
    private SelectDataTask SDT;
    private Boolean Running = false;

    public interface OnDataListener
    {
        void onFinish();
    }

    public void StartDB(cPadProductosAdapter thepadproductos, Activity theactivity) {
        THEACTIVITY = theactivity;
        THEPADPRODUCTOSADAPTER = thepadproductos;
    }
    public void AssignDB(){
        THEPADPRODUCTOSADAPTER.THECURSOR = THECURSOR;
        THEPADPRODUCTOSADAPTER.TARIFA = TARIFA;
        THEPADPRODUCTOSADAPTER.notifyDataSetChanged();
    }
    /**
     * A null or different family starts a new task. The same family only reattaches the existing
     * cursor with the new TARIFA.
     */
    public void RefreshDB(String familia, String tarifa) {
        // TARIFA is stored before the branch, so both the reattach path and a new query pass the
        // new tarifa to the adapter.
        TARIFA = tarifa;
        // The null check keeps equals from being called on null. For example, with THEFAMILIA
        // "01", a call with "02" runs a new task and a call with "01" only calls AssignDB.
        if (THEFAMILIA == null) {
            THEFAMILIA = familia;
            Running = true;
            SDT = new SelectDataTask();
            SDT.setOnDataListener(new OnDataListener() {
                @Override
                public void onFinish() {
                    Running = false;
                }
            });
            SDT.execute("");
        }
        else if (!THEFAMILIA.equals(familia)) {
            THEFAMILIA=familia;
            Running = true;
            SDT = new SelectDataTask();
            SDT.setOnDataListener(new OnDataListener() {
                @Override
                public void onFinish() {
                    Running = false;
                }
            });
            SDT.execute("");
        }
        else {
            AssignDB();
        }
    }
    /**
     * The adapter is cleared and notified before the cursor is closed. Exceptions are swallowed,
     * so a StopDB before StartDB does nothing visible.
     */
    public void StopDB() {
        try
        {
            if (THECURSOR!=null){
                THEPADPRODUCTOSADAPTER.THECURSOR=null;
                THEPADPRODUCTOSADAPTER.notifyDataSetChanged();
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
        OnDataListener onDataListener = null;
        public void setOnDataListener(OnDataListener l) {
            onDataListener = l;
        }

        @Override
        protected void onPreExecute() {
            // The adapter lets go of the old cursor on the UI thread before the background
            // thread closes it.
            THEPADPRODUCTOSADAPTER.THECURSOR = null;
            THEPADPRODUCTOSADAPTER.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            // This close runs on the background thread, after onPreExecute has already detached
            // the adapter on the UI thread.
            if (THECURSOR!=null)
               try {
                   THECURSOR.close();
               } catch (Exception ex){}
            THECURSOR=null;

            if (VACT!=null)
                try {
                    VACT.CloseDataConnection();
                    VACT.Destroy();
                } catch (Exception ex){}
            VACT=null;
            try {
                // escape quotes so the family code cannot break the SQL literal
                String familia = THEFAMILIA == null ? null : THEFAMILIA.replace("'", "''");
                VACT = new gsGenericDataSource(null);
                VACT.setConnectionId("main");
                // This selects active ('A'), visible ('S') articles of type 1 or 2 that have no
                // parent in PerteneceA and belong to the family, ordered by Orden and then Nombre.
                // Only Codigo and Nombre are fetched, the two columns the adapter reads.
                VACT.setQuery("SELECT Codigo, Nombre from tm_Articulos where Estado='A' and Visible='S' and (Tipo='1' or Tipo='2') and (PerteneceA is null or PerteneceA = '') and Familia = '" + familia + "' order by Orden, Nombre");
                VACT.ActivateDataConnection();

                THECURSOR = VACT.GetCursor().getCursor();
            } catch (Exception ex) {
                // On a failure the cursor stays null, which gives an empty grid.
                THECURSOR = null;
            }
            return null;
        }

        protected void onPostExecute(String result) {
            try {
                // A null cursor is assigned as well, leaving the grid empty. The listener then
                // clears Running.
                THEPADPRODUCTOSADAPTER.THECURSOR = THECURSOR;
                THEPADPRODUCTOSADAPTER.TARIFA = TARIFA;
                THEPADPRODUCTOSADAPTER.notifyDataSetChanged();
            } catch (Exception ex) {
            }

            //Avisar al listener de fin de refresco
            if (onDataListener != null)
                onDataListener.onFinish();
        }
    }
}
