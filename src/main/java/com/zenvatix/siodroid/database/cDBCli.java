package com.zenvatix.siodroid.database;

import android.os.AsyncTask;

import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.syncro.syCli;
import com.zenvatix.siodroid.commons.syncro.syClientes;
import com.zenvatix.siodroid.commons.syncro.syVersion;

public class cDBCli {

    /**
     * Expects the hardware id as the first execute argument; it must be a String, or the cast in
     * doInBackground throws.
     */
    public static class cCommIsValid extends AsyncTask<Object, String, syClientes.syResult> {

        private syClientes.syResult OPResult;
        String HWID;

        OnListener listener = null;
        public interface OnListener {
            void onResult(syClientes.syResult result, boolean isOK);
        }

        public void setOnListener(OnListener l){
            listener = l;
        }

        private syClientes.syResult RunThread(){
            syClientes.syResult ret = syCli.IsValidCli(cMain.currentPragma.getPragmaId(), HWID) ? syClientes.syResult.syOK : syClientes.syResult.syERROR;
            return ret;
        }

        @Override
        protected syClientes.syResult doInBackground(Object... params) {
            HWID = (String)params[0];
            syClientes.syResult ret = RunThread();
            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);

            // isOK repeats the status as a boolean; with no listener set, the outcome is dropped.
            if (listener != null)
                listener.onResult(result, result == syClientes.syResult.syOK);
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

    /**
     * Takes no execute arguments; the outcome depends on cCore.ConnectionKind as read at run time.
     */
    public static class cCommIsVersionOK extends AsyncTask<Object, String, syClientes.syResult> {

        private syClientes.syResult OPResult;

        OnListener listener = null;
        public interface OnListener {
            void onResult(syClientes.syResult result, boolean isOK);
        }

        public void setOnListener(OnListener l){
            listener = l;
        }

        private syClientes.syResult RunThread(){

            syClientes.syResult ret = syClientes.syResult.syOK;

            // Only siodroid and sioges connections compare versions through syVersion. Every other
            // kind passes as syOK without a check, so a new kind that needs the check must be
            // added to these cases.
            switch (cCore.ConnectionKind) {
                case siodroid:
                case sioges:
                    ret = syVersion.areVersionsMatched() == true ? syClientes.syResult.syOK : syClientes.syResult.syERROR;
                    break;
                default:
                    ret = syClientes.syResult.syOK;
                    break;
            }

            return ret;
        }

        @Override
        protected syClientes.syResult doInBackground(Object... params) {
            syClientes.syResult ret = RunThread();
            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);

            if (listener != null)
                listener.onResult(result, result == syClientes.syResult.syOK);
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

    public static class cCommPragmaSuitable extends AsyncTask<Object, String, syClientes.syResult> {

        private syClientes.syResult OPResult;

        OnListener listener = null;
        public interface OnListener {
            void onResult(syClientes.syResult result, boolean isOK);
        }

        public void setOnListener(OnListener l){
            listener = l;
        }

        private syClientes.syResult RunThread(){
            syClientes.syResult ret = syCli.IsPragmaSuitable(cMain.currentPragma.getPragmaId()) ? syClientes.syResult.syOK : syClientes.syResult.syERROR;
            return ret;
        }

        @Override
        protected syClientes.syResult doInBackground(Object... params) {
            syClientes.syResult ret = RunThread();
            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);

            if (listener != null)
                listener.onResult(result, result == syClientes.syResult.syOK);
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

    /**
     * Same shape as cCommPragmaSuitable, but calls syCli.IsFreeCli; no execute arguments are read.
     */
    public static class cCommIsFree extends AsyncTask<Object, String, syClientes.syResult> {

        private syClientes.syResult OPResult;

        OnListener listener = null;
        public interface OnListener {
            void onResult(syClientes.syResult result, boolean isOK);
        }

        public void setOnListener(OnListener l){
            listener = l;
        }

        private syClientes.syResult RunThread(){
            syClientes.syResult ret = syCli.IsFreeCli(cMain.currentPragma.getPragmaId()) ? syClientes.syResult.syOK : syClientes.syResult.syERROR;
            return ret;
        }

        @Override
        protected syClientes.syResult doInBackground(Object... params) {
            syClientes.syResult ret = RunThread();
            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);

            if (listener != null)
                listener.onResult(result, result == syClientes.syResult.syOK);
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

    public static class cCommAddCli extends AsyncTask<Object, String, syClientes.syResult> {

        private syClientes.syResult OPResult;
        String HWID;

        OnListener listener = null;
        public interface OnListener {
            void onResult(syClientes.syResult result, boolean isOK);
        }

        public void setOnListener(OnListener l){
            listener = l;
        }

        private syClientes.syResult RunThread(){
            syClientes.syResult ret = syCli.AddCli(cMain.currentPragma.getPragmaId(), HWID) ? syClientes.syResult.syOK : syClientes.syResult.syERROR;
            return ret;
        }

        @Override
        protected syClientes.syResult doInBackground(Object... params) {
            HWID = (String)params[0];
            syClientes.syResult ret = RunThread();
            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syClientes.syResult result) {
            super.onPostExecute(result);

            if (listener != null)
                listener.onResult(result, result == syClientes.syResult.syOK);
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
