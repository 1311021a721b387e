/*
 * Runs customer operations against the server as AsyncTasks: fetching the next customer code,
 * updating a customer and inserting one. Each RunThread calls syClientes, treats the text replies
 * "ERROR" and "IOERROR" as syERROR and any other reply as syOK, and stores the status in OPResult.
 * Listeners are called from doInBackground, on the background thread, and onPostExecute adds
 * nothing to the base class. Callers must therefore move to the UI thread themselves.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.commons.syncro.syClientes;

public class cDBClientes {

    public static class cCommNextCode extends AsyncTask<Object, String, syClientes.syResult> {

        private syClientes.syResult OPResult = null;
        /**
         * Stays null unless the reply is accepted, so on error the listener receives a null code.
         */
        private String NEXT_CODE = null;

        OnNextCodeListener onNextCodeListener = null;
        public interface OnNextCodeListener {
            void onResult(syClientes.syResult result, String nextCode);
        }

        public void setOnNextCodeListener(OnNextCodeListener l){
            onNextCodeListener = l;
        }

        private syClientes.syResult RunThread(){

            String next_code = syClientes.getNextServerCode();

            // Quote characters are removed before the sentinel checks, so a quoted "\"ERROR\""
            // still counts as an error, and "\"C00123\"" is delivered as C00123.
            if (pBasics.isNotNullAndEmpty(next_code))
                next_code = next_code.replace("\"", "");

            if (pBasics.isEquals("ERROR", next_code))
                OPResult = syClientes.syResult.syERROR;
            else if (pBasics.isEquals("IOERROR", next_code))
                OPResult = syClientes.syResult.syERROR;
            else {
                NEXT_CODE = next_code;
                OPResult = syClientes.syResult.syOK;
            }

            return OPResult;
        }

        @Override
        protected syClientes.syResult doInBackground(Object... params) {
            syClientes.syResult ret = RunThread();

            // Invoked on the worker thread before returning, not in onPostExecute.
            if (onNextCodeListener != null)
                onNextCodeListener.onResult(ret, NEXT_CODE);

            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    public static class cCommUpdate extends AsyncTask<Object, String, syClientes.syResult> {

        private syClientes.syResult OPResult;
        private ContentValues CV;

        OnUpdateListener onUpdateListener = null;
        public interface OnUpdateListener {
            void onResult(syClientes.syResult result);
        }

        public void setOnUpdateListener(OnUpdateListener l){
            onUpdateListener = l;
        }

        /**
         * The reply is compared as is, with no quote stripping, so only an exact "ERROR" or
         * "IOERROR" counts as failure.
         */
        private syClientes.syResult RunThread(){

            String result = syClientes.updateServerCustomer(CV);

            if (pBasics.isEquals("ERROR", result))
                OPResult = syClientes.syResult.syERROR;
            else if (pBasics.isEquals("IOERROR", result))
                OPResult = syClientes.syResult.syERROR;
            else
                OPResult = syClientes.syResult.syOK;

            return OPResult;
        }

        @Override
        protected syClientes.syResult doInBackground(Object... params) {
            // The customer fields must be passed as a ContentValues in the first execute argument,
            // or the cast throws.
            CV = (ContentValues)params[0];
            syClientes.syResult ret = RunThread();

            if (onUpdateListener != null)
                onUpdateListener.onResult(ret);

            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    public static class cCommInsert extends AsyncTask<Object, String, syClientes.syResult> {

        private syClientes.syResult OPResult;
        private ContentValues CV;

        OnInsertListener onInsertListener = null;
        public interface OnInsertListener {
            void onResult(syClientes.syResult result);
        }

        public void setOnInsertListener(OnInsertListener l){
            onInsertListener = l;
        }

        /**
         * Same reply mapping as cCommUpdate, but the values go to insertServerCustomer.
         */
        private syClientes.syResult RunThread(){

            String result = syClientes.insertServerCustomer(CV);

            if (pBasics.isEquals("ERROR", result))
                OPResult = syClientes.syResult.syERROR;
            else if (pBasics.isEquals("IOERROR", result))
                OPResult = syClientes.syResult.syERROR;
            else
                OPResult = syClientes.syResult.syOK;

            return OPResult;
        }

        @Override
        protected syClientes.syResult doInBackground(Object... params) {
            // Set here rather than in a constructor, so RunThread relies on this assignment
            // happening first.
            CV = (ContentValues)params[0];
            syClientes.syResult ret = RunThread();

            if (onInsertListener != null)
                onInsertListener.onResult(ret);

            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}
