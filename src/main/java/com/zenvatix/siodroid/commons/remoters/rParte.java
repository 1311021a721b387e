/*
 * Runs receipt and parte printing off the UI thread and then reports the outcome on it. Each
 * AsyncTask takes a data holder through execute, calls the matching syPartes print method in
 * doInBackground, and stores that result in OPResult. In onPostExecute it shows a localized Toast
 * through printReciboCompleted or printParteCompleted, then hands OPResult to an optional
 * OncCommCompleted listener. Set the listener before execute is called, or onPostExecute may find
 * it null and skip it.
 */
package com.zenvatix.siodroid.commons.remoters;

import android.os.AsyncTask;
import android.widget.Toast;

import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.structs.ParteData;
import com.zenvatix.siodroid.commons.structs.TicketData;
import com.zenvatix.siodroid.commons.syncro.syPartes;

public class rParte {
    /**
     * Builds the message from localized pieces: the "Parte" text, the part number and the success
     * or failure text, joined with single spaces. For example, number "123" with Success true
     * gives "<Parte text> 123 <success text>". Toast has to be shown on the UI thread, which is
     * why the tasks call this from onPostExecute.
     */
    public static void printParteCompleted(Boolean Success, String NumParte)
    {

        if (Success) {
            // PRINTS DONE !!!!
            final String Message = cCore.getMasterLanguageString("Parte") + " " + NumParte + " " + cCore.getMasterLanguageString("impresocorrectamente");
            Toast.makeText(cCore.context, Message, Toast.LENGTH_SHORT).show();
        } else {
            final String Message = cCore.getMasterLanguageString("Parte") + " " + NumParte + " " + cCore.getMasterLanguageString("nosehapodidoimprimir");
            Toast.makeText(cCore.context, Message, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same pattern as printParteCompleted, but the message uses only the "RECIBO" text and the
     * outcome text. NumFactura is passed in but is not part of the message.
     */
    public static void printReciboCompleted(Boolean Success, String NumFactura)
    {
        if (Success) {
            // PRINTS DONE !!!!
            final String Message = cCore.getMasterLanguageString("RECIBO") + " " + cCore.getMasterLanguageString("impresocorrectamente");
            Toast.makeText(cCore.context, Message, Toast.LENGTH_SHORT).show();
        } else {
            final String Message = cCore.getMasterLanguageString("RECIBO") + " " + cCore.getMasterLanguageString("nosehapodidoimprimir");
            Toast.makeText(cCore.context, Message, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * execute must receive at least one cCommPrintReciboData, since doInBackground reads data[0]
     * and ignores any further arguments.
     */
    public static class cCommPrintRecibo extends AsyncTask<cCommPrintReciboData, String, Boolean> {

        private cCommPrintReciboData DATA;
        /**
         * Set on the background thread and read later in onPostExecute. AsyncTask orders these two
         * steps, so the value is visible when it is read.
         */
        private Boolean OPResult;

        public cCommPrintRecibo() {
        }

        private OncCommCompleted oncCommCompleted = null;
        /**
         * Always returns true, so the task's own result only signals that the call ran. The print
         * outcome travels in OPResult.
         */
        private Boolean RunThread(){
            OPResult = syPartes.printRecibo(DATA.RECEIPT);
            return true;
        }

        @Override
        protected Boolean doInBackground(cCommPrintReciboData... data) {
            DATA = data[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public void SetOncCommCompleted(OncCommCompleted callback){
            oncCommCompleted = callback;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            super.onPostExecute(success);

            printReciboCompleted(OPResult, DATA.RECEIPT.NumFactura);

            // call the callback
            if (oncCommCompleted != null) {
                oncCommCompleted.onCompleted(OPResult);
            }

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

    public static class cCommPrintReciboData {
        public TicketData RECEIPT = null;
    }
    /**
     * Mirrors cCommPrintRecibo for a ParteData. execute needs at least one cCommPrintParteData,
     * and only data[0] is used.
     */
    public static class cCommPrintParte extends AsyncTask<cCommPrintParteData, String, Boolean> {

        private cCommPrintParteData DATA;
        private Boolean OPResult;

        public cCommPrintParte() {
        }

        private OncCommCompleted oncCommCompleted = null;
        private Boolean RunThread(){
            // The field is named RECEIPT, but here it holds a ParteData, which is handed to
            // syPartes.printParte.
            OPResult = syPartes.printParte(DATA.RECEIPT);
            return true;
        }

        @Override
        protected Boolean doInBackground(cCommPrintParteData... data) {
            DATA = data[0];
            return RunThread();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public void SetOncCommCompleted(OncCommCompleted callback){
            oncCommCompleted = callback;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            super.onPostExecute(success);

            // Reads NumParte from the same DATA that doInBackground stored, so the Toast names the
            // part that was actually sent to print.
            printParteCompleted(OPResult, DATA.RECEIPT.NumParte);

            // call the callback
            if (oncCommCompleted != null) {
                oncCommCompleted.onCompleted(OPResult);
            }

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

    public static class cCommPrintParteData {
        public ParteData RECEIPT = null;
    }

    /**
     * Both tasks share this interface. It is called with OPResult after the Toast has been shown.
     */
    public interface OncCommCompleted {
        // fires when the background work completes
        void onCompleted(boolean opResult);
    }
}
