/*
 * Wipes the program's stored data after the user confirms, from a single settings page. The
 * constructor builds the page frame into the supplied layout and sets its help texts. RefreshView
 * fills the body with one delete-all tile, and tapping it asks a confirmation question before
 * starting cCallDelete. That background task clears each listed table on the "main" connection,
 * and ticket and log tables also on "training". It keeps the ADMIN user rows, deletes images and
 * resets configuration, caches and the connection kind. When it finishes, the progress dialog
 * closes and the callback clears parked tickets, reports the outcome and, on success, fires
 * OnRestartEvent.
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
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBNews;
import com.zenvatix.siodroid.database.cDefaultDevices;

/**
 * Grid-kind page whose only interactive content is the tile built in ManuallyCreateComponents;
 * data actions are routed to a listener that handles none.
 */
public class aBorradoTotal extends gsGenericData {

    protected gsAbstractEditGridView eGV;
    protected String ValorAnterior = "";
    /**
     * Null until setOnRestartEvent is called; it is invoked only after a wipe that reported
     * success.
     */
    protected OnRestartEvent onRestartEvent = null;

    /**
     * Container returned by InstantiatePage, which is the host layout itself; Close empties it and
     * drops the reference.
     */
    private LinearLayout TMP;

    public void setOnRestartEvent(OnRestartEvent onRestartEvent) {
        this.onRestartEvent = onRestartEvent;
    }

    /**
     * Context must be assigned before InstantiatePage, because that method asks it for the layout
     * inflater.
     */
    public aBorradoTotal(Object _control, Context _context, cSiodroidActivity _Menu) {
        super(null);
        context = _context;
        Claves.add("Codigo");

        // The cast requires _control to be a LinearLayout; any other object throws
        // ClassCastException here.
        InstantiatePage((LinearLayout)_control, R.string.Eliminar_todos_los_datos);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        _Menu.setHelpCaption(R.string.Ayuda);
        _Menu.setHelpMessage(R.string.HELPELIMINARTODO);
        _Menu.setSHelpCaption("Ayuda");
        _Menu.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.DeleteAll));

        pEnum.pageLayout tmp = PageLayout;
        // The page is shown in single layout regardless of the inherited setting.
        PageLayout = pEnum.pageLayout.Single;
        ActivityMenu = _Menu.ActivityMenu;
        ActivityForm = _Menu;

        // Every data action reaches ODAEL_MODULE, which answers false for all of them.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * inflate with a non-null root attaches the assistpage layout to _page and returns _page, so
     * TMP is the host layout and viewRoot is the body found inside it.
     */
    public void InstantiatePage(LinearLayout _page, int captionRes)
    {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout)inflater.inflate(R.layout.assistpage, _page);
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(captionRes));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        // The card caption uses the same localized text as the header.
        setCardCaption(cCommon.getLanguageString(captionRes));
    }

    /**
     * The switch has only a default branch, so res stays false for every action.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        // No action is handled by this page
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            // The result stays false because no case assigns it.
            Boolean res = false;
            switch (action.getAction()) {
                default:
                    break;
            }
            return res;
        }
    };

    /**
     * The base class closes first; afterwards every view is removed from the host layout, and
     * nulling TMP makes a second Close skip this block.
     */
    public void Close()
    {
        super.Close();

        if (TMP!=null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    /**
     * The body is emptied before inflating again, since inflate attaches to viewRoot and a second
     * refresh would otherwise stack a duplicate tile.
     */
    public void RefreshView()
    {
        if (viewRoot != null)
        {
            viewRoot.removeAllViews();
        }
        ManuallyCreateComponents();
    }

    public void ManuallyCreateComponents()
    {
        String thislbl;

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because viewRoot is passed as root, View02 is viewRoot itself and the lookups below
        // search the whole body.
        View View02 = inflater.inflate(R.layout.deleteall, viewRoot);

        LinearLayout ll_delete_all = (LinearLayout)View02.findViewById(R.id.ll_delete_all);
        ll_delete_all.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "stdbtn_siodroid_white", ""));
        // setElevation exists only from API 21, so older devices keep a flat tile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ll_delete_all.setElevation(cInterface.getDimensionElement(psCommon.currentPragma.PRAGMAKIND, "CommonButtonsElevation", ""));
        }

        thislbl = "database_delete";

        ((ImageView) View02.findViewById(R.id.img_all)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND,thislbl,""));
        // Screens below 6 inches cap the icon at 72dp, those from 6 to 8 inches at 110dp, and 8
        // inches or more leave it uncapped.
        if(!pBasics.isPlus8Inch()) {
            if(!pBasics.isPlus6Inch()) {
                ((ImageView) View02.findViewById(R.id.img_all)).setMaxHeight(pBasics.DPtoPixels(72));
            }
            else {
                ((ImageView) View02.findViewById(R.id.img_all)).setMaxHeight(pBasics.DPtoPixels(110));
            }
        }

        ll_delete_all.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOptionClick();
            }
        });
        return;
    }

    /**
     * The task starts only when pQuestion.Run returns true; declining does nothing.
     */
    public void onOptionClick()
    {
        pQuestion pregunta = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_realmente_borrar_toda_la_informacion_del_programa___Este_paso_no_puede_deshacerse_), context);
        if(pregunta.Run()){

            cCallDelete c = new cCallDelete();
            // The task needs a context before execute because onPreExecute builds its progress
            // dialog from it.
            c.theContext = getContext();
            c.setOnTaskCompleted(new OnTaskCompleted() {
                @Override
                public void TaskCompleted(Boolean success) {
                    if (success) {
                        // Parked tickets are cleared in memory for both getzTicket argument
                        // values, since deleting the tables does not touch these lists.
                        if(cTicket.getzTicket(false).TicketsAparcados!=null){
                            cTicket.getzTicket(false).TicketsAparcados.clear();
                        }
                        if(cTicket.getzTicket(true).TicketsAparcados!=null) {
                            cTicket.getzTicket(true).TicketsAparcados.clear();
                        }

                        pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOSUCESS));
                        // The restart event fires only after a successful wipe and only if a
                        // listener was set.
                        if (onRestartEvent!=null)
                            onRestartEvent.OnRestart();
                    } else {
                        pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOFAILURE));
                    }
                }
            });

            // doInBackground ignores its arguments, so a single null is passed.
            c.execute(new Object[]{null});

        }
    }

    /**
     * The toolbar, footer, filter bar, field, action and data connection hooks are intentionally
     * empty; all content comes from ManuallyCreateComponents.
     */
    public void CreateToolBar()
    {

    }

    public void CreateFooterBar()
    {

    }

    public void CreateFilterBar()
    {

    }

    public void CreateFields()
    {
    }

    public void CreateActions()
    {
    }

    public void CreateDataConnection()
    {
    }

    /**
     * Nothing is pending on this page, so closing is always allowed.
     */
    public Boolean CanClose(){
        return  true;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker; progress
     * strings published by the delete helpers update the dialog's message.
     */
    public class cCallDelete extends AsyncTask<Object,String,Boolean> {
        public OnTaskCompleted onTaskCompleted = null;
        public void setOnTaskCompleted(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        public Context theContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute()
        {
            // Indeterminate dialog that stays up until onPostExecute cancels it.
            dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.Procesando___), cCommon.getLanguageString(R.string.Eliminar_todos_los_datos),true);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only the first string is shown; each helper publishes exactly one, such as
            // "Eliminando td_Stocks".
            dialog.setMessage(values[0]);
        }

        @Override
        protected Boolean doInBackground(Object... str) {
            //Hacer el borrado total
            Boolean deleteReturn = true;

            // Tables are cleared in groups by prefix: t0_, then td_, tm_ and finally ts_.
            if(!doDeleteTable("t0_Configuracion")) deleteReturn = false;
            if(!doDeleteTable("t0_Diferenciaciones")) deleteReturn = false;
            if(!doDeleteTable("t0_DiferenciacionesValores")) deleteReturn = false;
            if(!doDeleteTable("t0_Dispositivos")) deleteReturn = false;
            if(!doDeleteTable("t0_Empresa")) deleteReturn = false;
            if(!doDeleteTable("t0_IdiomasTextos")) deleteReturn = false;
            if(!doDeleteTable("t0_Modificadores")) deleteReturn = false;
            if(!doDeleteTable("t0_ModificadoresValores")) deleteReturn = false;
            if(!doDeleteTable("t0_News")) deleteReturn = false;
            if(!doDeleteTable("t0_Packs")) deleteReturn = false;
            if(!doDeleteTable("t0_Tasks")) deleteReturn = false;
            if(!doDeleteTable("t0_InternalTasks")) deleteReturn = false;
            if(!doDeleteTable("t0_Terminales")) deleteReturn = false;
            if(!doDeleteTable("t0_PacksValores")) deleteReturn = false;
            if(!doDeleteTable("t0_Propiedades")) deleteReturn = false;
            if(!doDeleteTable("t0_PropiedadesValores")) deleteReturn = false;

            if(!doDeleteTable("td_CabecerasDocumento")) deleteReturn = false;
            if(!doDeleteTable("td_CabecerasParte")) deleteReturn = false;
            if(!doDeleteTable("td_CabecerasTicket")) deleteReturn = false;
            if(!doDeleteTable("td_CobrosTicket")) deleteReturn = false;
            if(!doDeleteTable("td_DescuentosDocumento")) deleteReturn = false;
            if(!doDeleteTable("td_DescuentosTicket")) deleteReturn = false;
            if(!doDeleteTable("td_ImpuestosDocumento")) deleteReturn = false;
            if(!doDeleteTable("td_ImpuestosTicket")) deleteReturn = false;
            if(!doDeleteTable("td_InfoExtraTicket")) deleteReturn = false;
            // Passing true keeps this td_ table off the training connection, unlike the other td_
            // tables.
            if(!doDeleteTable("td_InformesZ",true)) deleteReturn = false;
            if(!doDeleteTable("td_LineasDocumento")) deleteReturn = false;
            if(!doDeleteTable("td_LineasDocumentoImpuestos")) deleteReturn = false;
            if(!doDeleteTable("td_LineasParte")) deleteReturn = false;
            if(!doDeleteTable("td_LineasTicket")) deleteReturn = false;
            if(!doDeleteTable("td_LineasTicketImpuestos")) deleteReturn = false;
            if(!doDeleteTable("td_LineasTicketModificadores")) deleteReturn = false;
            if(!doDeleteTable("td_MediosParte")) deleteReturn = false;
            if(!doDeleteTable("td_PartesCaja")) deleteReturn = false;
            if(!doDeleteTable("td_Stocks")) deleteReturn = false;
            if(!doDeleteTable("td_StocksMovimientos")) deleteReturn = false;

            if(!doDeleteTable("tm_Articulos")) deleteReturn = false;
            if(!doDeleteTable("tm_ArticulosDiferenciaciones")) deleteReturn = false;
            if(!doDeleteTable("tm_ArticulosModificadores")) deleteReturn = false;
            if(!doDeleteTable("tm_ArticulosPacks")) deleteReturn = false;
            if(!doDeleteTable("tm_ArticulosPropiedades")) deleteReturn = false;
            if(!doDeleteTable("tm_ArticulosSuplementos")) deleteReturn = false;
            if(!doDeleteTable("tm_ArticulosPad")) deleteReturn = false;
            if(!doDeleteTable("tm_Clientes")) deleteReturn = false;
            if(!doDeleteTable("tm_Descuentos")) deleteReturn = false;
            if(!doDeleteTable("tm_Divisas")) deleteReturn = false;
            if(!doDeleteTable("tm_Familias")) deleteReturn = false;
            if(!doDeleteTable("tm_FamiliasPad")) deleteReturn = false;
            if(!doDeleteTable("tm_Fees")) deleteReturn = false;
            if(!doDeleteTable("tm_FicheRepas")) deleteReturn = false;
            if(!doDeleteTable("tm_GruposProduccion")) deleteReturn = false;
            if(!doDeleteTable("tm_Impuestos")) deleteReturn = false;
            if(!doDeleteTable("tm_MediosPago")) deleteReturn = false;
            if(!doDeleteTable("tm_Monitors")) deleteReturn = false;
            if(!doDeleteTable("tm_Orders")) deleteReturn = false;
            if(!doDeleteTable("tm_Presence")) deleteReturn = false;
            if(!doDeleteTable("tm_Proveedores")) deleteReturn = false;
            if(!doDeleteTable("tm_PuestosConsumo")) deleteReturn = false;
            if(!doDeleteTable("tm_Tarifas")) deleteReturn = false;
            if(!doDeleteTable("tm_TarifasArticulos")) deleteReturn = false;
            if(!doDeleteTable("tm_TiposTicket")) deleteReturn = false;
            if(!doDeleteTable("tm_Traducciones")) deleteReturn = false;
            if(!doDeleteTable("tm_TraduccionesPad")) deleteReturn = false;
            if(!doDeleteTable("tm_Zonas")) deleteReturn = false;

            if(!doDeleteTable("ts_Logger")) deleteReturn = false;
            if(!doDeleteTable("ts_ProgrammingLog")) deleteReturn = false;
            // Users and permissions go through dedicated queries that keep the ADMIN account
            // instead of clearing the whole table.
            if(!doDeleteTableUsuarios()) deleteReturn = false;
            if(!doDeleteTablePermisosUsuario()) deleteReturn = false;

            // These reset steps run even when some table failed, and their own outcome does not
            // change the returned result.
            pImageDir.DeleteAllImages();

            cDefaultDevices.createDefaultDevices();
            gsConfigData.Clear();
            gsConfigData.ClearCajaBackup();

            // Both caches are initialized only after their source tables have been emptied.
            cCacheTarifa.IntializeCache();
            cCacheImpuestos.IntializeCache();

            // The connection kind is forced back to local after the wipe.
            cCore.ConnectionKind = cCore.ConnectionKindEnum.local;
            cCommon.ReplicateRegionFromDBToProvider();

            // Clearing the last sync date is the final step before the combined result is
            // returned.
            cDBNews.clearLastSyncDate();
            return deleteReturn;

        }

        protected boolean doDeleteTable(String tablename)
        {
            return doDeleteTable(tablename, false);
        }

        /**
         * The training clear reuses res, so when it runs the returned value is that of the
         * training clear, not the main one.
         */
        protected boolean doDeleteTable(String tablename, boolean onlyonmaintransaction)
        {
            boolean res = false;
            try
            {
                // Progress is published before clearing, so the dialog names the table currently
                // being processed.
                publishProgress(cCommon.getLanguageString(R.string.Eliminando) + " " + tablename);

                // Each connection gets its own data source, destroyed right after its clear.
                gsGenericDataSource q = new gsGenericDataSource(null);
                q.setConnectionId("main");
                res = q.ClearData(tablename);
                q.Destroy();

                // Ticket data and the log are also cleared on the training connection
                if (
                        (pBasics.isEquals(tablename.substring(0,3),"td_") || pBasics.isEquals(tablename,"ts_Logger"))
                                && !onlyonmaintransaction
                )
                {
                    // If this second clear throws, res keeps the main connection's result.
                    q = new gsGenericDataSource(null);
                    q.setConnectionId("training");
                    res = q.ClearData(tablename);
                    q.Destroy();
                }
            }
            catch (Exception e)
            {

            }
            // If the first clear throws, res is still false and is returned without any rethrow.
            return res;
        }

        /**
         * Returns true whenever no exception occurs, whatever number of rows the delete removed.
         */
        protected boolean doDeleteTableUsuarios()
        {
            boolean res = false;
            try
            {
                publishProgress(cCommon.getLanguageString(R.string.Eliminando) + " " + "ts_Usuarios");

                gsGenericDataSource q = new gsGenericDataSource(null);
                q.setConnectionId("main");
                // Only rows whose Codigo is exactly ADMIN match the exclusion; under SQL rules
                // rows with a NULL Codigo also survive, since the comparison yields NULL.
                q.setQuery("delete from ts_Usuarios where Codigo != 'ADMIN'");
                q.ActivateDataConnection();
                // The delete statement is executed by opening a cursor on it, and the connection
                // is closed right after.
                q.GetCursor();
                q.CloseDataConnection();
                q.Destroy();
                res = true;
            }
            catch (Exception e)
            {

            }
            return res;
        }

        protected boolean doDeleteTablePermisosUsuario()
        {
            boolean res = false;
            try
            {
                publishProgress(cCommon.getLanguageString(R.string.Eliminando) + " " + "ts_PermisosUsuario");

                gsGenericDataSource q = new gsGenericDataSource(null);
                q.setConnectionId("main");
                // Permissions are matched by Codigo_Usuario, so the ADMIN account keeps its own
                // permission rows.
                q.setQuery("delete from ts_PermisosUsuario where Codigo_Usuario != 'ADMIN'");
                q.ActivateDataConnection();
                q.GetCursor();
                q.CloseDataConnection();
                q.Destroy();
                res = true;
            }
            catch (Exception e)
            {

            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog is dismissed before the callback, which may show its modal
            // message.
            dialog.cancel();

            // Without a listener the result is dropped and nothing is reported.
            if(onTaskCompleted != null){
                onTaskCompleted.TaskCompleted(result);
            }

        }
    }

    /**
     * Receives the combined result of doInBackground, true only when every table step succeeded.
     */
    public interface OnTaskCompleted {
        void TaskCompleted(Boolean success);
    }

    /**
     * Called with no arguments after a successful wipe, so the host can restart the application
     * state.
     */
    public interface OnRestartEvent {
        void OnRestart();
    }

}
