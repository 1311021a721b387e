/*
 * Creates, saves and deletes sales documents through syDocumentos on AsyncTask background threads,
 * and fills document lines with names and prices from the local article tables. Each task stores
 * its input holder in doInBackground and does the remote or local work there. Then, in
 * onPostExecute on the UI thread, it reports failure through a static *Completed method that shows
 * an error toast, and notifies an optional listener. Creation asks for the next document number,
 * builds the header from the session values in cMain, and saves it before handing the document
 * back. FillLinea runs synchronously and reads the main database directly.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistDocArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdDocumento;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoCabecera;
import com.zenvatix.siodroid.commons.persistence.sdDocumentoLinea;
import com.zenvatix.siodroid.commons.syncro.syAdmin;
import com.zenvatix.siodroid.commons.syncro.syDocumentos;
import com.zenvatix.siodroid.commons.syncro.syDocumentos.syResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class cDBDocumento {

    /**
     * Callback used by the save and delete tasks; it gets the task's result plus the saved
     * document, while deletes always pass null for the document.
     */
    public interface OncCommCompleted
    {
        void onCompleted(syDocumentos.syResult oPResult, sdDocumento Documento);
    }

    /**
     * Input for cCommCreateDocumento: TRAINING is passed to every syDocumentos call and CLASE
     * becomes the new header's class.
     */
    public static class cCommCreateDocumentoData
    {
        public Boolean TRAINING;
        public String CLASE;

        public cCommCreateDocumentoData()
        {

        }
    }

    /**
     * Background task that numbers, builds and saves a new document, keeping the built document in
     * DOCUMENTO for the listener and for callers.
     */
    public static class cCommCreateDocumento extends AsyncTask<cCommCreateDocumentoData, String, syDocumentos.syResult> {

        //Listener que notifica cuando se ha creado un Documento
        public interface OnNewDocumentoListener {
            void onNewDocumentoCreated(syDocumentos.syResult oPResult, sdDocumento Documento);
        }

        OnNewDocumentoListener onNewDocumentoListener = null;

        /**
         * Optional; when left null, onPostExecute only runs CreateDocumentoCompleted.
         */
        public void setOnNewDocumentoListener(OnNewDocumentoListener listener){
            this.onNewDocumentoListener = listener;
        }

        private cCommCreateDocumentoData DATA;
        public sdDocumento DOCUMENTO;
        private syDocumentos.syResult OPResult;

        /**
         * Runs on the worker thread. With a siodroid or sioges connection the server version is
         * checked first, so a failing server stops creation before a number is requested: "ERROR"
         * gives syERROR and "IOERROR" gives syIOERROR, compared without case. Other connection
         * kinds skip this check.
         */
        private syDocumentos.syResult RunThread() {

            switch (cCore.ConnectionKind) {
                case siodroid:
                case sioges:

                    String VERSION = syAdmin.getJsonServerVersion();

                    if ("ERROR".equalsIgnoreCase(VERSION))
                    {
                        OPResult = syDocumentos.syResult.syERROR;
                        return OPResult;
                    }
                    else
                    if ("IOERROR".equalsIgnoreCase(VERSION))
                    {
                        OPResult = syDocumentos.syResult.syIOERROR;
                        return OPResult;
                    }
                    break;
            }

            //Generamos el ID del Documento
            String JSONResult = syDocumentos.nextDocumento(DATA.TRAINING, DATA.CLASE);

            // A null reply or the quoted ERROR token with its trailing newline means no number was
            // issued, so no document is built and DOCUMENTO keeps its previous value, null on a
            // fresh task.
            if (JSONResult == null) {
                OPResult = syDocumentos.syResult.syERROR;
                return OPResult;
            }
            if (JSONResult.equals("\"ERROR\"\n")) {
                OPResult = syDocumentos.syResult.syERROR;
                return OPResult;
            }

            // The reply is a JSON string, so quotes and newlines are stripped before parsing:
            // "\"42\"\n" becomes "42" and then 42. Any other non-numeric text makes
            // Integer.parseInt throw NumberFormatException.
            String newNumDoc = JSONResult;
            newNumDoc = newNumDoc.replaceAll("\"","");
            newNumDoc = newNumDoc.replaceAll("\n","");

            //Creamos el objeto Documento
            DOCUMENTO = new sdDocumento();
            DOCUMENTO.GetCabecera().setClase(DATA.CLASE);
            DOCUMENTO.GetCabecera().setNumDocumento(Integer.parseInt(newNumDoc));
            // New documents start in state "A", and the creation stamp is local time as 14 digits,
            // year first down to seconds.
            DOCUMENTO.GetCabecera().setEstado("A");
            //Rellenamos el campo FechaCreacion de la Cabecera con la fecha actual
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            DOCUMENTO.GetCabecera().setFechaCreacion(formatter.format(new Date()));
            DOCUMENTO.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
            DOCUMENTO.GetCabecera().setUsuarioCreacion_Nombre(cMain.USUARIO_NOMBRE);
            // The header takes the logged-in user and the current tariff from cMain as they are
            // when the task runs.
            DOCUMENTO.GetCabecera().setTarifa(cMain.TARIFAACTUAL);

            // Saving covers siodroid, sioges and local connections; for any other kind OPResult is
            // not assigned here and keeps its previous value.
            switch (cCore.ConnectionKind) {
                case siodroid:
                case sioges:
                case local:

                    OPResult = syDocumentos.saveDocumento(DATA.TRAINING, DATA.CLASE, DOCUMENTO);
                    break;
            }

            // The user photo and UnFreeze are applied after the save call, to the in-memory
            // document that is returned.
            DOCUMENTO.GetCabecera().setUsuarioCreacion_Foto(cMain.USUARIO_FOTO);
            DOCUMENTO.UnFreeze();

            return OPResult;
        }

        @Override
        protected syDocumentos.syResult doInBackground(cCommCreateDocumentoData... data) {
            // Only the first argument is used; execute must be given at least one data object or
            // data[0] throws.
            DATA = data[0];
            return RunThread();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(syDocumentos.syResult s) {
            super.onPostExecute(s);
            // On syOK the listener gets the document. Otherwise CreateDocumentoCompleted gets null
            // and shows its toast, while the listener still receives DOCUMENTO, which is null when
            // the failure came before the document was built.
            if (s == syDocumentos.syResult.syOK)
            {
                cDBDocumento.CreateDocumentoCompleted(OPResult, DOCUMENTO);
                if (onNewDocumentoListener != null)
                    onNewDocumentoListener.onNewDocumentoCreated(OPResult, DOCUMENTO);
            }
            else
            {
                cDBDocumento.CreateDocumentoCompleted(OPResult, null);
                if (onNewDocumentoListener != null)
                    onNewDocumentoListener.onNewDocumentoCreated(OPResult, DOCUMENTO);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Input for cCommSaveDocumento; DOCUMENTO must be non-null because onPostExecute reads its
     * header.
     */
    public static class cCommSaveDocumentoData
    {
        public Boolean TRAINING;
        public String CLASE;
        public sdDocumento DOCUMENTO;

        public cCommSaveDocumentoData()
        {

        }
    }

    /**
     * Task that sends an existing document through syDocumentos.saveDocumento and reports the
     * result on the UI thread.
     */
    public static class cCommSaveDocumento extends AsyncTask<cCommSaveDocumentoData, String, syDocumentos.syResult> {

        private cCommSaveDocumentoData DATA;
        private syDocumentos.syResult OPResult;
        private OncCommCompleted oncCommCompleted = null;

        private syDocumentos.syResult RunThread() {

            OPResult = syDocumentos.saveDocumento(DATA.TRAINING, DATA.CLASE, DATA.DOCUMENTO);

            return OPResult;
        }

        @Override
        protected syDocumentos.syResult doInBackground(cCommSaveDocumentoData... data) {
            DATA = data[0];
            return RunThread();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Set before execute; the callback fires after any error toast.
         */
        public void SetOncCommCompleted(OncCommCompleted oncCommCompleted) {
            this.oncCommCompleted = oncCommCompleted;
        }
        @Override
        protected void onPostExecute(syDocumentos.syResult s) {
            super.onPostExecute(s);

            // The toast label is the class, a slash and the document number formatted by
            // cMain.dFormat. It is built even on success, where SaveDocumentoCompleted shows
            // nothing.
            cDBDocumento.SaveDocumentoCompleted(OPResult, DATA.DOCUMENTO.GetCabecera().getClase() + "/" + cMain.dFormat.format(Double.valueOf(DATA.DOCUMENTO.GetCabecera().getNumDocumento())), DATA.DOCUMENTO.GetCabecera());
            if (oncCommCompleted!=null){
                oncCommCompleted.onCompleted(s, DATA.DOCUMENTO);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Shows a "not sent" error toast naming the document for every result except syOK; Cabecera is
     * accepted but not read.
     */
    public static void SaveDocumentoCompleted(syDocumentos.syResult oPResult, String theDocumentoID, sdDocumentoCabecera Cabecera) {

        switch (oPResult) {
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Documento) + " " + theDocumentoID + " " + cCommon.getLanguageString(R.string.noenviado));
                break;
            case syOK:
                break;
        }
    }

    /**
     * Input for cCommDeleteDocumento; CODIGO is the document number within CLASE and is formatted
     * in onPostExecute whenever the delete did not return a String.
     */
    public static class cCommDeleteDocumentoData
    {
        public Boolean TRAINING;
        public String CLASE;
        public Integer CODIGO;

        public cCommDeleteDocumentoData()
        {

        }
    }

    public static class cCommDeleteDocumento extends AsyncTask<cCommDeleteDocumentoData, String, syResult> {

        private cCommDeleteDocumentoData DATA;
        /**
         * Raw reply from deleteDocumento, kept so onPostExecute can tell a String error reply from
         * other outcomes.
         */
        private Object RESULT_TMP;
        private syResult OPResult;
        private OncCommCompleted oncCommCompleted = null;

        private syResult RunThread() {

             RESULT_TMP =  syDocumentos.deleteDocumento(DATA.TRAINING, DATA.CLASE, DATA.CODIGO);

             // Mapping: null gives syERROR, the String "IOERROR" in any case gives syIOERROR, any
             // other String gives syERROR, and any non-String object counts as syOK.
             if (RESULT_TMP == null)
                 OPResult = syResult.syERROR;
             else if (RESULT_TMP instanceof String) { //Si viene un String analiza si es un IOERROR
                 if ("IOERROR".equalsIgnoreCase((String) RESULT_TMP)) {
                     OPResult = syResult.syIOERROR;
                 }
                 else OPResult = syResult.syERROR;
             }
             else
                 OPResult = syResult.syOK;

            return OPResult;
        }

        @Override
        protected syResult doInBackground(cCommDeleteDocumentoData... data) {
            DATA = data[0];
            return RunThread();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public void SetOncCommCompleted(OncCommCompleted oncCommCompleted) {
            this.oncCommCompleted = oncCommCompleted;
        }
        @Override
        protected void onPostExecute(syResult oPResult) {
            super.onPostExecute(oPResult);

            // A String reply skips DeleteDocumentoCompleted, so those errors raise no toast and
            // only reach the callback. A null or object reply goes through it, so a null reply
            // shows the "not deleted" toast. The callback always gets a null document.
            if (RESULT_TMP instanceof String)
                {

                if (oncCommCompleted!=null)
                    oncCommCompleted.onCompleted(oPResult, null);
            }
            else {
                cDBDocumento.DeleteDocumentoCompleted(OPResult, DATA.CLASE + "/" + cMain.dFormat.format(Double.valueOf(DATA.CODIGO)), DATA.CLASE, DATA.CODIGO);
                
                if (oncCommCompleted != null) {
                    oncCommCompleted.onCompleted(oPResult, null);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Shows a "not deleted" toast with the document label for every result other than syOK;
     * theClase and theCodigo are not read.
     */
    public static void DeleteDocumentoCompleted(syDocumentos.syResult oResult, String theDocumentoID, String theClase,Integer theCodigo) {

        switch (oResult) {
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Documento) + " " + theDocumentoID + " " + cCommon.getLanguageString(R.string.noeliminado));
                break;
            case syOK:
                break;
        }
    }

    /**
     * Shows the generic "not sent" toast for any result other than syOK; theDocumento is not read.
     */
    public static void CreateDocumentoCompleted(syDocumentos.syResult oResult, sdDocumento theDocumento) {

        switch (oResult) {
            default:
                gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.noenviado));
                break;
            case syOK:
                break;
        }
    }

    /**
     * Sets a line's article name and unit price; the line's article code and units must already be
     * set. oArticulo is an optional cached article, a non-null theDescription overrides the name,
     * and a non-null theImporteArticulo is a price to adapt to theTarifa instead of looking one
     * up.
     */
    public static void FillLinea(sdDocumentoLinea theLinea, String theTarifa, String theDescription, cPersistDocArticulos.cArticulo oArticulo, Float theImporteArticulo, sdDocumentoCabecera Cabecera, String theClase) {

        String pIVA1 = "";
        String pIVA2 = "";

        // With no cached article, the name and tax codes are read from tm_Articulos. Quotes in the
        // code are doubled to keep it inside the SQL literal. If no row matches, only a non-null
        // theDescription changes the line's name.
        if (oArticulo == null) {
            final gsGenericDataSource innergs = new gsGenericDataSource(null);
            innergs.setConnectionId("main");
            String Query = "SELECT Nombre, IVA, IVA2, Tipo, TipoPack, UnidadCodigo, UnidadValor from tm_Articulos where Codigo = '" + String.valueOf(theLinea.getCodigoArticulo()).replace("'", "''") + "'";
            innergs.setQuery(Query);
            innergs.ActivateDataConnection();
            Cursor c = innergs.GetCursor().getCursor();

            if (c.getCount() > 0) {
                c.moveToFirst();

                if (theDescription == null)
                    theLinea.setNombreArticulo(c.getString(c.getColumnIndex("Nombre")));
                else
                    theLinea.setNombreArticulo(theDescription);

                pIVA1 = c.getString(c.getColumnIndex("IVA"));
                pIVA2 = c.getString(c.getColumnIndex("IVA2"));
            } else if (theDescription != null) {
                theLinea.setNombreArticulo(theDescription);
            }

            innergs.CloseDataConnection();
            innergs.Destroy();
        } else {

            if (theDescription == null) {
                theLinea.setNombreArticulo(oArticulo.nombre);
            } else {
                theLinea.setNombreArticulo(theDescription);
            }

            pIVA1 = oArticulo.IVA1;
            pIVA2 = oArticulo.IVA2;
        }

        // Documents of class "IN" always get a zero price, whatever was passed.
        if (pBasics.isEquals("IN",theClase))
            theLinea.setImporteArticulo(0f);
        else {
            // Without a given price, the price comes from the tariff for unit type "1" and the
            // line's units. A cached article with a non-empty pertenecea is priced under that code
            // instead of its own. With no cached article, PerteneceA and UnidadValor are read
            // through cTicket.GetArticuloByCodigo.
            if (theImporteArticulo == null) {
                if (oArticulo != null) {
                    if ((pBasics.isNotNullAndEmpty(oArticulo.pertenecea))) {
                        theLinea.setImporteArticulo(cTicket.GetImporteArticulo(theTarifa, oArticulo.pertenecea, "1", theLinea.getUnidades(), oArticulo.pertenecea, oArticulo.unidadvalor));
                    } else {
                        theLinea.setImporteArticulo(cTicket.GetImporteArticulo(theTarifa, theLinea.getCodigoArticulo(), "1", theLinea.getUnidades(), oArticulo.pertenecea, oArticulo.unidadvalor));
                    }
                } else {

                    ContentValues article = cTicket.GetArticuloByCodigo(theLinea.getCodigoArticulo());

                    theLinea.setImporteArticulo(cTicket.GetImporteArticulo(theTarifa, theLinea.getCodigoArticulo(), "1", theLinea.getUnidades(), article.getAsString("PerteneceA"), article.getAsFloat("UnidadValor")));
                }
            } else {
                //IMPORTE Realizamos el cálculo de su importe en la tarifa actual
                if (cCacheTarifa.GetTarifaIVAINCLUIDO(theTarifa)) { //Si con el IVA incluido...

                    theLinea.setImporteArticulo(theImporteArticulo);
                } else {
                    // When GetTarifaIVAINCLUIDO is false, the given price goes through
                    // cCacheImpuestos.getImporteConImpuestos with the article's UnidadValor, taken
                    // from the cached article or looked up by code.
                    if (oArticulo != null) {
                        theLinea.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(theLinea.getCodigoArticulo(), theTarifa, theImporteArticulo, "1", theLinea.getUnidades(), oArticulo.unidadvalor));
                    } else {
                        ContentValues article = cTicket.GetArticuloByCodigo(theLinea.getCodigoArticulo());
                        theLinea.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(theLinea.getCodigoArticulo(), theTarifa, theImporteArticulo, "1", theLinea.getUnidades(), article.getAsFloat("UnidadValor")));
                    }
                }
            }
        }

        if (psCommon.isExtendedLog)
            Log.d("cDBDocumento-FillLines()", "Price setted");
    }
}
