/*
 * Builds a screen that lets the user erase sales history from the main database, the training
 * database or both, after asking for confirmation. ManuallyCreateComponents inflates three option
 * tiles. Their clicks reach onOptionClick with Btn_1, Btn_2 or Btn_3, which runs a cCallDelete
 * AsyncTask with mode 1, 2 or 3. On a background thread the task clears a fixed list of
 * transaction tables, presence data, numbering config keys for tills 00 to 99, kitchen numbers,
 * logger rows and the outgoing queue, and shows progress in a ProgressDialog. On completion the
 * callback clears parked tickets in memory and shows a result message; after a success the
 * message's callback fires OnRestartEvent.
 */
package com.zenvatix.siodroid.assist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposTicket;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBInOut;
import com.zenvatix.siodroid.queue.system.cInternalQueuePersistence;

import java.text.DecimalFormat;

/**
 * Grid-kind page whose only real work is the delete flow; the gsGenericData build hooks other than
 * ManuallyCreateComponents are left empty.
 */
public class aBorradoParcial extends gsGenericData {

    //region CAMPOS PRIVADOS
    private LinearLayout TMP;

    protected gsAbstractEditGridView eGV;
    //endregion

    protected String ValorAnterior = "";

    //region INFRAESTRUCTURA BASE
    public aBorradoParcial(Object oParent, Context parentContext, cSiodroidActivity parentActivity) {
        super(null);

        // context must be set before InstantiatePage, which uses it to get the inflater.
        context = parentContext;

        this.Claves.add("Codigo");
        InstantiatePage((LinearLayout) oParent, R.string.Eliminar_historicos);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        parentActivity.setHelpCaption(R.string.Ayuda);
        parentActivity.setHelpMessage(R.string.HELPELIMINARHISTORICOS);

        //region CUSTOMIZABLE HELP SETTINGS
        parentActivity.setSHelpCaption("Ayuda");
        parentActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DeleteSales));
        //endregion

        PageLayout = pEnum.pageLayout.Single;

        this.ActivityMenu = parentActivity.ActivityMenu;
        this.ActivityForm = parentActivity;

        // ODAEL_MODULE is an instance field initializer, so it has already run before this
        // constructor body and is non-null here.
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    public void InstantiatePage(LinearLayout oParent, int captionRes){
        LayoutInflater inflater;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a non-null root attaches the page to oParent and returns oParent itself,
        // so TMP is the parent layout; Close later empties that parent.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, oParent);

        // viewRoot is the body container that RefreshView clears and ManuallyCreateComponents
        // fills.
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(captionRes));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(captionRes));
    }

    @Override
    public void Close() {
        super.Close();

        // Guarded so a second Close call after TMP was nulled does nothing.
        if (TMP!=null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }
    //endregion

    @Override
    public void RefreshView() {

        // Clearing first is needed because ManuallyCreateComponents inflates into viewRoot by
        // attaching, so each refresh would otherwise stack another copy of the tiles.
        if (viewRoot != null)
            viewRoot.removeAllViews();

        ManuallyCreateComponents();
    }

    //region CAMPOS PUBLICOS
    protected OnRestartEvent onRestartEvent = null;
    /**
     * Optional listener; when null, a successful delete just shows its message and nothing
     * restarts.
     */
    public void setOnRestartEvent(OnRestartEvent onRestartEvent) {
        this.onRestartEvent = onRestartEvent;
    }
    //endregion

    //region METODOS PUBLICOS


    @Override
    public void ManuallyCreateComponents() {
        // Get component definitions
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v;
        // With viewRoot as root, inflate attaches the layout and returns viewRoot, so v is the
        // container and the lookups below search under it.
        v = inflater.inflate(R.layout.deleteventas, viewRoot);

        final LinearLayout layoutNormal = (LinearLayout)v.findViewById(R.id.ll_delete_normal);
        final LinearLayout layoutTraining = (LinearLayout)v.findViewById(R.id.ll_delete_training);
        final LinearLayout layoutBoth = (LinearLayout)v.findViewById(R.id.ll_delete_both);

        // The same drawable resource id is shared by all three tiles so they look identical.
        int standardBtnId = cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "stdbtn_siodroid_white", "");

        layoutNormal.setBackgroundResource(standardBtnId);
        layoutTraining.setBackgroundResource(standardBtnId);
        layoutBoth.setBackgroundResource(standardBtnId);

        // setElevation exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            layoutNormal.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
            layoutTraining.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
            layoutBoth.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
        }

        ((ImageView)v.findViewById(R.id.img_normal)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "database_delete_ventas", ""));
        ((ImageView)v.findViewById(R.id.img_training)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "database_delete_ventas", ""));
        ((ImageView)v.findViewById(R.id.img_both)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "database_delete_ventas", ""));

        // Image height cap by screen size: under 6 inches 72dp, from 6 up to 8 inches 110dp, 8
        // inches and above no cap.
        if (!pBasics.isPlus8Inch()){
            if (!pBasics.isPlus6Inch()){
                ((ImageView)v.findViewById(R.id.img_normal)).setMaxHeight(pBasics.DPtoPixels(72));
                ((ImageView)v.findViewById(R.id.img_training)).setMaxHeight(pBasics.DPtoPixels(72));
                ((ImageView)v.findViewById(R.id.img_both)).setMaxHeight(pBasics.DPtoPixels(72));
            }else{
                ((ImageView)v.findViewById(R.id.img_normal)).setMaxHeight(pBasics.DPtoPixels(110));
                ((ImageView)v.findViewById(R.id.img_training)).setMaxHeight(pBasics.DPtoPixels(110));
                ((ImageView)v.findViewById(R.id.img_both)).setMaxHeight(pBasics.DPtoPixels(110));
            }
        }

        // With training disabled only the main-database tile remains, since both the training and
        // the combined option touch the training database.
        if (gsRegionData.GetConfigBoolean("NO_TRAINING")){
            layoutTraining.setVisibility(View.GONE);
            layoutBoth.setVisibility(View.GONE);
        }

        // Tile-to-mode mapping: Btn_1 is mode 1 (main), Btn_2 is mode 2 (training), Btn_3 is mode
        // 3 (both), resolved in onOptionClick.
        layoutNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick("Btn_1");
            }
        });
        layoutTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick("Btn_2");
            }
        });
        layoutBoth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick("Btn_3");
            }
        });
    }

    /**
     * Run returns true only when the user confirms; on false nothing is created or executed.
     */
    public void onOptionClick(String option){
        if (new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string._Desea_realmente_borrar_todas_las_ventas_del_programa___Este_paso_no_puede_deshacerse_),context).Run()){
            // llamar en segundo plano a la eliminacion
            cCallDelete tarea = new cCallDelete();
            // theContext must be assigned before execute, because onPreExecute builds the
            // ProgressDialog from it on the UI thread.
            tarea.theContext = getContext();
            tarea.setOnTaskCompleted(new OnTaskCompleted() {
                @Override
                public void TaskCompleted(Boolean result) {
                    // Parked tickets are cleared on both the false and the true ticket objects
                    // whatever mode ran, and the clear happens only when every table delete
                    // succeeded.
                    if (result) {
                        //region Borrar si hay objetos de ticket en memoria
                        if (cTicket.getzTicket(false).TicketsAparcados!=null)
                            cTicket.getzTicket(false).TicketsAparcados.clear();
                        if (cTicket.getzTicket(true).TicketsAparcados!=null)
                            cTicket.getzTicket(true).TicketsAparcados.clear();
                        //endregion

                        pMessage.ShowMessage(context,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.BORRADOSUCESS),
                                pEnum.MensajeKind.Information,
                                new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                // The restart listener is called only after the user dismisses the
                                // success message, never after a failure.
                                if (onRestartEvent != null)
                                    onRestartEvent.OnRestart();
                            }
                        });
                    } else {
                        pMessage.ShowMessage(context,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.BORRADOFAILURE));
                    }
                }
            });
            // A new task is built on every confirmed click because an AsyncTask can be executed
            // only once; at most one of these three lines matches, and any other option string
            // leaves the task unexecuted.
            if (pBasics.isEquals(option, "Btn_1")) tarea.execute(1);
            if (pBasics.isEquals(option, "Btn_2")) tarea.execute(2);
            if (pBasics.isEquals(option, "Btn_3")) tarea.execute(3);
        }
    }

    @Override
    public Boolean CanClose() {
        return true;
    }

    @Override
    public void CreateActions() {

    }

    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateFields() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void CreateToolBar() {

    }
    //endregion

    public interface OnRestartEvent {
        void OnRestart();
    }

    public interface OnTaskCompleted {
        void TaskCompleted(Boolean result);
    }
    /**
     * Registered in the constructor as the alternative data-action listener; it returns false for
     * every action.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){

        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
            }


            return false;
        }
    };

    /**
     * Static nested class, so it holds no reference to the page; all it needs arrives through
     * theContext, onTaskCompleted and the execute argument.
     */
    public static class cCallDelete extends AsyncTask<Integer, String, Boolean> {

        public Context theContext;
        private ProgressDialog dialog;

        public OnTaskCompleted onTaskCompleted = null;
        public void setOnTaskCompleted(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        // 1 = main database, 2 = training database, 3 = both
        Integer MODE;

        //region CONSTRUCTOR
        public cCallDelete() {
        }
        //endregion

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog shown on the UI thread before doInBackground starts;
            // onProgressUpdate rewrites its message and onPostExecute cancels it.
            this.dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.Procesando___), cCommon.getLanguageString(R.string.Eliminar_todos_los_datos), true);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Only the first progress string is used; doDeleteTable publishes one string per
            // table, such as the Eliminando text plus the table name.
            this.dialog.setMessage(progress[0]);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            Boolean result;

            result = true;
            // MODE is read by doDeleteTable, so it must be set before any table is cleared; 1
            // selects main, 2 training, 3 both.
            MODE = params[0];

            // Each table is attempted even after an earlier failure; any single failure turns the
            // final result false.
            if (!doDeleteTable("td_CabecerasDocumento")) result = false;
            if (!doDeleteTable("td_CabecerasParte")) result = false;
            if (!doDeleteTable("td_CabecerasTicket")) result = false;
            if (!doDeleteTable("td_CobrosTicket")) result = false;
            if (!doDeleteTable("td_DescuentosDocumento")) result = false;
            if (!doDeleteTable("td_DescuentosTicket")) result = false;
            if (!doDeleteTable("td_ImpuestosDocumento")) result = false;
            if (!doDeleteTable("td_ImpuestosTicket")) result = false;
            if (!doDeleteTable("td_InfoExtraTicket")) result = false;
            if (!doDeleteTable("td_LineasDocumento")) result = false;
            if (!doDeleteTable("td_LineasDocumentoImpuestos")) result = false;
            if (!doDeleteTable("td_LineasParte")) result = false;
            if (!doDeleteTable("td_LineasTicket")) result = false;
            if (!doDeleteTable("td_LineasTicketImpuestos")) result = false;
            if (!doDeleteTable("td_LineasTicketModificadores")) result = false;
            if (!doDeleteTable("td_MediosParte")) result = false;
            if (!doDeleteTable("td_PartesCaja")) result = false;
            if (!doDeleteTable("td_Stocks")) result = false;
            if (!doDeleteTable("td_StocksMovimientos")) result = false;
            if (!doDeleteTable("ts_Logger")) result = false;

            // Datos generales
            if (!doDeleteTable("tm_Presence", true)) result = false;
            // Like tm_Presence just above, this table passes onlyInMainDB, so it is cleared only
            // when the mode includes main; in mode 2 the call does nothing and counts as a
            // success.
            if (!doDeleteTable("td_InformesZ", true)) result = false;

            // Presence
            cDBInOut.DeletePresence(MODE == 1 || MODE == 3, MODE == 2 || MODE == 3);

            // Delete config values
            for (int i=0;i<=99;i++){
                // Removes the ticket counter key for each till number 00 to 99; for example i = 7
                // gives NTICKET07 for main and NTICKETT07 for training.
                if (MODE == 1 || MODE == 3) gsConfigData.DelConfig("CAJA", getKey("NTICKET", false) + getCaja(i));
                if (MODE == 2 || MODE == 3) gsConfigData.DelConfig("CAJA", getKey("NTICKET", true) + getCaja(i));
            }

            String fiscalNumerationConfigCash;
            String AbonoNumerationConfigCash;

            String mEmpresaId = cTicket.GetEmpresaIdLocal();
            // A null company id becomes an empty string before it goes into the numbering key
            // builders.
            mEmpresaId = pBasics.isNotNullAndEmpty(mEmpresaId) ? mEmpresaId : "";

            String[] series = cPersistTiposTicket.getAllSeries();
            // For every series, both the fiscal and the credit-note numbering keys are removed for
            // tills 00 to 99, on the false ticket object for main and the true one for training,
            // so mode 3 deletes four keys per series and till.
            for (String serie : series) {
                serie = pBasics.isNotNullAndEmpty(serie) ? serie : "";

                for (int i = 0; i <= 99; i++) {
                    if (MODE == 1 || MODE == 3) {
                        fiscalNumerationConfigCash = cTicket.getzTicket(false).ComponeFiscalNumerationConfig(serie, mEmpresaId, getCaja(i));
                        gsConfigData.DelConfig("CAJA", fiscalNumerationConfigCash);
                    }
                    if (MODE == 2 || MODE == 3) {
                        fiscalNumerationConfigCash = cTicket.getzTicket(true).ComponeFiscalNumerationConfig(serie, mEmpresaId, getCaja(i));
                        gsConfigData.DelConfig("CAJA", fiscalNumerationConfigCash);
                    }

                    if (MODE == 1 || MODE == 3) {
                        AbonoNumerationConfigCash = cTicket.getzTicket(false).ComponeAbonoNumerationConfig(serie, mEmpresaId, getCaja(i));
                        gsConfigData.DelConfig("CAJA", AbonoNumerationConfigCash);
                    }
                    if (MODE == 2 || MODE == 3) {
                        AbonoNumerationConfigCash = cTicket.getzTicket(true).ComponeAbonoNumerationConfig(serie, mEmpresaId, getCaja(i));
                        gsConfigData.DelConfig("CAJA", AbonoNumerationConfigCash);
                    }
                }
            }

            /*
             * Eliminar numeros de cocina
             */
            if (MODE == 1 || MODE == 3) gsConfigData.DelConfig("CAJA", getKey("NCOCINA", false));
            // The kitchen counter is removed under both the CAJA and CLNT sections, with the T
            // suffix for training.
            if (MODE == 2 || MODE == 3) gsConfigData.DelConfig("CAJA", getKey("NCOCINA", true));

            if (MODE == 1 || MODE == 3) gsConfigData.DelConfig("CLNT", getKey("NCOCINA", false));
            if (MODE == 2 || MODE == 3) gsConfigData.DelConfig("CLNT", getKey("NCOCINA", true));

            /*
             * Eliminar tbs logger
             */
            if (MODE == 1 || MODE == 3){
                // Deletes only logger rows whose Class is CDRA, opening and closing the main
                // connection around the delete.
                gsGenericDataSource logger = new gsGenericDataSource(null);
                logger.setConnectionId("main");
                logger.ActivateDataConnection();
                logger.Delete("ts_logger", "Class = 'CDRA'", new String[0]);
                logger.CloseDataConnection();
                logger.Destroy();
                logger=null;
            }
            if (MODE == 2 || MODE == 3){
                // Same CDRA logger delete against the training connection.
                gsGenericDataSource logger = new gsGenericDataSource(null);
                logger.setConnectionId("training");
                logger.ActivateDataConnection();
                logger.Delete("ts_logger", "Class = 'CDRA'", new String[0]);
                logger.CloseDataConnection();
                logger.Destroy();
                logger=null;
            }

            /*
             * Eliminar cola de salida (desde directamente la persistencia de datos)
             */
            cInternalQueuePersistence.ClearQueuePersistenceSalesElements();

            // Only the doDeleteTable results feed this value; the presence, config, logger and
            // queue steps above never change it.
            return result;
        }

        /**
         * Suffixes T for training keys: getKey("NCOCINA", true) gives NCOCINAT, and with false the
         * key is unchanged.
         */
        private String getKey(String masterKey, boolean training){
            if (!training) return masterKey;

            return masterKey + "T";
        }

        private String getCaja(){
            String toret = gsConfigData.GetConfig("CAJA", "CAJA");
            if (!pBasics.isNotNullAndEmpty(toret)) toret = "01";

            return toret;
        }
        private String getCaja(int caja){
            // Two-digit zero padding: 5 becomes 05 and 42 stays 42.
            DecimalFormat df = new DecimalFormat("00");
            return df.format(caja);
        }

        protected boolean doDeleteTable(String pTable){
            return doDeleteTable(pTable, false);
        }
        protected boolean doDeleteTable(String pTable, boolean onlyInMainDB){
            boolean result = false;

            try{
                result = true;

                // publishProgress is called from the background thread; the message reaches
                // onProgressUpdate on the UI thread.
                publishProgress(cCommon.getLanguageString(R.string.Eliminando) + " " + pTable);

                if (MODE == 1 || MODE == 3){
                    gsGenericDataSource data = new gsGenericDataSource(null);
                    data.setConnectionId("main");
                    // The main result is assigned outright, and the training step below can only
                    // turn it false, so in mode 3 a failure on either connection gives false.
                    result = data.ClearData(pTable);
                    data.Destroy();
                    data=null;
                }

                // In mode 2 with onlyInMainDB set neither branch runs, so the method returns true
                // without clearing anything.
                if ((MODE == 2 || MODE == 3) && (!onlyInMainDB)){
                    gsGenericDataSource data = new gsGenericDataSource(null);
                    data.setConnectionId("training");
                    if (!data.ClearData(pTable)) result = false;
                    data.Destroy();
                    data=null;
                }
            }catch(Exception ex){
                // Any exception from either connection, or from the language lookup, is swallowed
                // and reported only as false.
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after doInBackground, so the dialog is always dismissed before
            // the completion callback shows its message.
            this.dialog.cancel();
            if (onTaskCompleted != null) {
                onTaskCompleted.TaskCompleted(result);
            }
        }
    }
}
