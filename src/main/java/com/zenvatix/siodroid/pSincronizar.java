/*
 * Downloads data sets from the configured server through the sy* classes and writes each into
 * local tables through the matching db* classes, showing progress as numbered steps on a bar and a
 * status line. The sync button (or the boolean "auto" intent extra) calls ExecuteMain, which
 * starts a cSincronizarN on a new Thread; its run method calls onPreExecute, RunThread and
 * onPostExecute in that order. RunThread runs on the worker thread, while every view change is
 * posted to a Handler on the main looper. The activity keeps the button state, status text and
 * progress in persistence fields, so SetScreenView can rebuild the layout after a configuration
 * change without losing what the worker last reported. Cancelling goes through a confirmation
 * dialog that sets the worker's flag, and the worker stops at its next poll of that flag.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.parsingstructs.sVersion;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposTicket;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dbArticulos;
import com.zenvatix.siodroid.commons.persistence.dbArticulosDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.dbArticulosModificadores;
import com.zenvatix.siodroid.commons.persistence.dbArticulosPacks;
import com.zenvatix.siodroid.commons.persistence.dbArticulosPad;
import com.zenvatix.siodroid.commons.persistence.dbArticulosPropiedades;
import com.zenvatix.siodroid.commons.persistence.dbArticulosSuplementos;
import com.zenvatix.siodroid.commons.persistence.dbClientes;
import com.zenvatix.siodroid.commons.persistence.dbConfiguracion;
import com.zenvatix.siodroid.commons.persistence.dbDataInfoEmpresa;
import com.zenvatix.siodroid.commons.persistence.dbDescuentos;
import com.zenvatix.siodroid.commons.persistence.dbDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.dbDiferenciacionesValores;
import com.zenvatix.siodroid.commons.persistence.dbDivisas;
import com.zenvatix.siodroid.commons.persistence.dbFamilias;
import com.zenvatix.siodroid.commons.persistence.dbFamiliasPad;
import com.zenvatix.siodroid.commons.persistence.dbFees;
import com.zenvatix.siodroid.commons.persistence.dbGruposProduccion;
import com.zenvatix.siodroid.commons.persistence.dbIdiomas;
import com.zenvatix.siodroid.commons.persistence.dbIdiomasPadTextos;
import com.zenvatix.siodroid.commons.persistence.dbIdiomasTextos;
import com.zenvatix.siodroid.commons.persistence.dbImpuestos;
import com.zenvatix.siodroid.commons.persistence.dbMediosPago;
import com.zenvatix.siodroid.commons.persistence.dbModificadores;
import com.zenvatix.siodroid.commons.persistence.dbModificadoresValores;
import com.zenvatix.siodroid.commons.persistence.dbMonitors;
import com.zenvatix.siodroid.commons.persistence.dbOrders;
import com.zenvatix.siodroid.commons.persistence.dbPacks;
import com.zenvatix.siodroid.commons.persistence.dbPacksValores;
import com.zenvatix.siodroid.commons.persistence.dbPermisos;
import com.zenvatix.siodroid.commons.persistence.dbPropiedades;
import com.zenvatix.siodroid.commons.persistence.dbPropiedadesValores;
import com.zenvatix.siodroid.commons.persistence.dbProveedores;
import com.zenvatix.siodroid.commons.persistence.dbPuestos;
import com.zenvatix.siodroid.commons.persistence.dbTarifas;
import com.zenvatix.siodroid.commons.persistence.dbTarifasArticulos;
import com.zenvatix.siodroid.commons.persistence.dbTiposServicio;
import com.zenvatix.siodroid.commons.persistence.dbTiposTicket;
import com.zenvatix.siodroid.commons.persistence.dbZonas;
import com.zenvatix.siodroid.commons.persistence.sdArticulo;
import com.zenvatix.siodroid.commons.persistence.sdArticuloDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.sdArticuloModificadores;
import com.zenvatix.siodroid.commons.persistence.sdArticuloPacks;
import com.zenvatix.siodroid.commons.persistence.sdArticuloPad;
import com.zenvatix.siodroid.commons.persistence.sdArticuloPropiedades;
import com.zenvatix.siodroid.commons.persistence.sdArticuloSuplementos;
import com.zenvatix.siodroid.commons.persistence.sdCliente;
import com.zenvatix.siodroid.commons.persistence.sdConfiguracion;
import com.zenvatix.siodroid.commons.persistence.sdDataInfoEmpresa;
import com.zenvatix.siodroid.commons.persistence.sdDescuento;
import com.zenvatix.siodroid.commons.persistence.sdDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.sdDiferenciacionesValores;
import com.zenvatix.siodroid.commons.persistence.sdDivisa;
import com.zenvatix.siodroid.commons.persistence.sdFamilia;
import com.zenvatix.siodroid.commons.persistence.sdFamiliaPad;
import com.zenvatix.siodroid.commons.persistence.sdFee;
import com.zenvatix.siodroid.commons.persistence.sdGrupoProduccion;
import com.zenvatix.siodroid.commons.persistence.sdIdioma;
import com.zenvatix.siodroid.commons.persistence.sdIdiomaTextos;
import com.zenvatix.siodroid.commons.persistence.sdImpuesto;
import com.zenvatix.siodroid.commons.persistence.sdMedioPago;
import com.zenvatix.siodroid.commons.persistence.sdModificadores;
import com.zenvatix.siodroid.commons.persistence.sdModificadoresValores;
import com.zenvatix.siodroid.commons.persistence.sdMonitor;
import com.zenvatix.siodroid.commons.persistence.sdOrder;
import com.zenvatix.siodroid.commons.persistence.sdPacks;
import com.zenvatix.siodroid.commons.persistence.sdPacksValores;
import com.zenvatix.siodroid.commons.persistence.sdPermiso;
import com.zenvatix.siodroid.commons.persistence.sdPermisoUsuario;
import com.zenvatix.siodroid.commons.persistence.sdPropiedades;
import com.zenvatix.siodroid.commons.persistence.sdPropiedadesValores;
import com.zenvatix.siodroid.commons.persistence.sdProveedor;
import com.zenvatix.siodroid.commons.persistence.sdPuesto;
import com.zenvatix.siodroid.commons.persistence.sdTarifa;
import com.zenvatix.siodroid.commons.persistence.sdTarifaArticulos;
import com.zenvatix.siodroid.commons.persistence.sdTiposServicio;
import com.zenvatix.siodroid.commons.persistence.sdTiposTicket;
import com.zenvatix.siodroid.commons.persistence.sdUsuario;
import com.zenvatix.siodroid.commons.persistence.sdZona;
import com.zenvatix.siodroid.commons.syncro.syArticulos;
import com.zenvatix.siodroid.commons.syncro.syArticulosPad;
import com.zenvatix.siodroid.commons.syncro.syCli;
import com.zenvatix.siodroid.commons.syncro.syClientes;
import com.zenvatix.siodroid.commons.syncro.syConfiguraciones;
import com.zenvatix.siodroid.commons.syncro.syDataInfoEmpresa;
import com.zenvatix.siodroid.commons.syncro.syDescuentos;
import com.zenvatix.siodroid.commons.syncro.syDiferenciaciones;
import com.zenvatix.siodroid.commons.syncro.syDivisas;
import com.zenvatix.siodroid.commons.syncro.syFamilias;
import com.zenvatix.siodroid.commons.syncro.syFamiliasPad;
import com.zenvatix.siodroid.commons.syncro.syFees;
import com.zenvatix.siodroid.commons.syncro.syGruposProduccion;
import com.zenvatix.siodroid.commons.syncro.syIdiomas;
import com.zenvatix.siodroid.commons.syncro.syIdiomasTextos;
import com.zenvatix.siodroid.commons.syncro.syImpuestos;
import com.zenvatix.siodroid.commons.syncro.syMediosPago;
import com.zenvatix.siodroid.commons.syncro.syModificadores;
import com.zenvatix.siodroid.commons.syncro.syMonitors;
import com.zenvatix.siodroid.commons.syncro.syOrders;
import com.zenvatix.siodroid.commons.syncro.syPacks;
import com.zenvatix.siodroid.commons.syncro.syPermisos;
import com.zenvatix.siodroid.commons.syncro.syPermisosUsuarios;
import com.zenvatix.siodroid.commons.syncro.syPropiedades;
import com.zenvatix.siodroid.commons.syncro.syProveedores;
import com.zenvatix.siodroid.commons.syncro.syPuestos;
import com.zenvatix.siodroid.commons.syncro.syTarifas;
import com.zenvatix.siodroid.commons.syncro.syTiposServicio;
import com.zenvatix.siodroid.commons.syncro.syTiposTicket;
import com.zenvatix.siodroid.commons.syncro.syUsuarios;
import com.zenvatix.siodroid.commons.syncro.syVersion;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.database.cPersistMedios;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class pSincronizar extends cSiodroidActivity {

    /**
     * Set to the activity itself in onCreate; dialogs, messages and the worker all receive this
     * reference.
     */
    private Context context = null;

    protected Button btSincronizar;
    protected TextView tvTexto;
    protected ProgressBar pbProgreso;

    //Parametros guardados para restaurar la pantalla
    protected Boolean btSincronizarPersistence = true;
    /**
     * Initial status text before any sync. publishProgress overwrites it with each text it shows,
     * so a layout rebuilt in the middle of a sync shows the latest message rather than this one.
     */
    protected String tvTextoPersistence = cCommon.getLanguageString(R.string.PS300);
    /**
     * Starts at -1 before any sync has posted progress; publishProgress stores the step index
     * here, and every failure or cancel path resets it to 0.
     */
    protected int pbProgresoPersistence = -1;
    /**
     * Bar maximum restored by SetScreenView; 0 until onPreExecute sets it to StatusMax, so a
     * layout built before any sync shows an empty bar.
     */
    protected int pbMaxProgresoPersistence = 0;
    /**
     * Read from the "auto" intent extra in onCreate. When true, SetScreenView clicks the sync
     * button itself whenever the restored button is enabled, so the sync starts without user
     * input.
     */
    protected boolean mAUTOSYNC = false;

    /**
     * Set only when the user confirms cancellation. The message callback that Cancel registers
     * with pMessage checks it after the cancel notice and calls finish when it is true.
     */
    private Boolean mustExit = false;

    /**
     * The button's normal listener. onPreExecute swaps in onClickPerformCancel while a sync runs,
     * and SetScreenView, onPostExecute and Cancel each put this one back.
     */
    View.OnClickListener onClickPerformSync = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ExecuteMain();
        }
    };

    /**
     * Listener used while a sync runs. Confirming sets mustExit, flags the worker and disables the
     * button, so the user cannot start a second sync while the worker winds down.
     */
    View.OnClickListener onClickPerformCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no worker yet, or a worker whose isFinished is already true, the click does
            // nothing and no dialog appears.
            if (CSIN != null) {
                if (!CSIN.isFinished()) {
                    // The dialog is non-modal and reports its answer through the callback. Only
                    // the OK answer acts; any other answer leaves the sync running untouched.
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.PS301), cCommon.getLanguageString(R.string.PS302), context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object o, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                //Salimos
                                mustExit = true;
                                // Cancel posts its own view updates to the main looper, so the two
                                // lines after it run first; the posted runnable later replaces the
                                // Cancelando text with PS203 and enables the button again.
                                CSIN.Cancel();
                                tvTexto.setText(cCommon.getLanguageString(R.string.Cancelando));
                                btSincronizar.setEnabled(false);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Most recent worker, replaced on every ExecuteMain call and null until the first sync starts.
     * The back key and cancel button use it, through isFinished, to decide whether a sync is still
     * running.
     */
    protected cSincronizarN CSIN = null;

    /**
     * Reads the "auto" extra before SetScreenView, because SetScreenView uses mAUTOSYNC to decide
     * whether to click the sync button straight away.
     */
    public void onCreate(Bundle savedInstanceState) {
        TAG = "Sincronizar";
        Log.d(TAG, "Activity State: onCreate()");
        this.context = this;

        super.onCreate(savedInstanceState);

        mAUTOSYNC = this.getIntent().getBooleanExtra("auto", false);

        SetTitle(R.string.sincronizarlainformacion);
        SetScreenView();
    }

    /**
     * Only the back key is intercepted. Without a worker, or with a finished one, the default
     * handling runs and the screen can close. While a worker runs, the key opens the same
     * confirmation as the cancel button and is consumed by returning true, so the screen stays
     * open until the user answers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (CSIN != null) {
                if (CSIN.isFinished()) {
                    return super.onKeyDown(keyCode, event);
                }

                // Same confirmation and OK handling as onClickPerformCancel; confirming flags the
                // worker, and mustExit then lets the cancel notice close the activity.
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.PS301), cCommon.getLanguageString(R.string.PS302), context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object o, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            //Salimos
                            mustExit = true;
                            CSIN.Cancel();
                            tvTexto.setText(cCommon.getLanguageString(R.string.Cancelando));
                            btSincronizar.setEnabled(false);
                        }
                    }
                });

                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Rebuilds the whole layout. The worker's posted runnables read the view fields when they run,
     * not when they are created, so after this call they update the new views.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SetScreenView();
    }

    /**
     * Inflates the layout, picks a background by orientation, mounts the header and restores the
     * status text, the button's enabled state and the progress from the persistence fields. The
     * button always gets the sync label and listener here, even while a sync runs; it comes back
     * disabled in that case because onPreExecute cleared btSincronizarPersistence.
     */
    private void SetScreenView() {
        setContentView(R.layout.sincronizar);

        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = cMain.context.getResources().getConfiguration().orientation;

        RelativeLayout rl = ((RelativeLayout) findViewById(R.layout.sincronizar));
        rl.setBackgroundColor(0xFF000080);

        float value;
        // Orientations other than portrait and square take this branch; portrait and square take
        // the else branch.
        if ((orientation != Configuration.ORIENTATION_PORTRAIT) && (orientation != Configuration.ORIENTATION_SQUARE)) {
            rl.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main", ""));

            RelativeLayout content = (RelativeLayout) findViewById(R.id.sincronizar_panel_central);

            // Screens up to 4 inches high use their height minus 0.3 inch, e.g. 3.5 gives 3.2;
            // larger screens use a fixed 3.7 inches.
            if (pBasics.getScreenHeightInches(this) <= 4) {
                value = pBasics.getScreenHeightInches(this) - 0.3f;
                pBasics.convertDimmension(TypedValue.COMPLEX_UNIT_IN, value);
            } else {
                value = 3.7f;
                pBasics.convertDimmension(TypedValue.COMPLEX_UNIT_IN, value);
            }

        } else {

            rl.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main_landscape", ""));

            RelativeLayout content = (RelativeLayout) findViewById(R.id.sincronizar_panel_central);

            // Same sizing rule as above, applied to the screen width: up to 4 inches, e.g. 3.9
            // gives 3.6, otherwise 3.7.
            if (pBasics.getScreenWidthInches(this) <= 4) {
                value = pBasics.getScreenWidthInches(this) - 0.3f;
                pBasics.convertDimmension(TypedValue.COMPLEX_UNIT_IN, value);
            } else {
                value = 3.7f;
                pBasics.convertDimmension(TypedValue.COMPLEX_UNIT_IN, value);
            }
        }

        LinearLayout l = (LinearLayout) findViewById(R.id.sincronizar_cabecera);
        MountCabecera(context, l);

        tvTexto = (TextView) findViewById(R.id.sincronizar_avance);
        tvTexto.setTypeface(psCommon.tf_Normal);
        tvTexto.setText(tvTextoPersistence);

        btSincronizar = (Button) findViewById(R.id.sincronizar_aceptar);
        // Restored from btSincronizarPersistence, which onPreExecute sets to false and
        // onPostExecute or Cancel set back to true.
        btSincronizar.setEnabled(btSincronizarPersistence);

        btSincronizar.setTypeface(psCommon.tf_Bold);
        btSincronizar.setText(cCommon.getLanguageString(R.string.Sincronizar));
        btSincronizar.setBackgroundResource(R.drawable.btn_siodroid_blue);
        btSincronizar.setTextColor(Color.WHITE);
        btSincronizar.setOnClickListener(this.onClickPerformSync);

        pbProgreso = (ProgressBar) findViewById(R.id.sincronizar_progressbar);

        // The max is set before the progress so the restored value is clamped against the right
        // range; before any sync the max is 0 and the stored -1 is clamped to 0.
        pbProgreso.setMax(pbMaxProgresoPersistence);
        pbProgreso.setProgress(pbProgresoPersistence);
        pbProgreso.invalidate();

        // This runs on every call, including the one from onConfigurationChanged, so with the auto
        // extra set any rebuild that finds the button enabled clicks it and starts a new sync.
        if (this.mAUTOSYNC && this.btSincronizar.isEnabled()) {
            this.btSincronizar.performClick();
        }
    }

    /**
     * Chooses the server setting by connection kind: the sioges kind reads SERVIDORSIOGES and the
     * siodroid kind reads SERVIDORSIODROID; any other kind keeps the initial value. When
     * pBasics.isNotNullAndEmpty rejects the value, the user sees the SERVIDORNODEFINIDO message
     * and no worker starts. The value is only checked here; the sy* classes called later do not
     * receive it from this method.
     */
    protected void ExecuteMain() {
        String servidor = "";
        if (cCore.ConnectionKind == cCore.ConnectionKindEnum.sioges) {
            servidor = gsConfigData.GetConfig("CAJA", "SERVIDORSIOGES");
        }
        if(cCore.ConnectionKind == cCore.ConnectionKindEnum.siodroid){
            servidor = gsConfigData.GetConfig("CAJA", "SERVIDORSIODROID");
        }
        if (!pBasics.isNotNullAndEmpty(servidor)) {

            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.SERVIDORNODEFINIDO));
            return;
        }

        // Each call builds a fresh worker and overwrites CSIN, then runs it on a new plain Thread;
        // the button only switches to its cancel role once onPreExecute's posted runnable runs.
        CSIN = new cSincronizarN(context);

        new Thread(CSIN).start();

    }

    /**
     * One sync run. run executes on the worker thread; onPreExecute, publishProgress,
     * onPostExecute and Cancel never touch views directly but post Runnables to a Handler on the
     * main looper. That looper runs posted Runnables in posting order, so every progress update
     * reaches the screen before the final result handling.
     */
    public class cSincronizarN implements Runnable {

        /**
         * Number of the last step, STEP_53. It is the bar's maximum, so the bar is full when
         * RunThread publishes its final step.
         */
        private int StatusMax = 53;
        /**
         * Step texts indexed by step number: 54 entries with index 0 unused, so Status[n] is the
         * text for STEP_n. The client and supplier loops also read entries 34 to 37 directly to
         * build their page labels.
         */
        private String[] Status = new String[]{
                "",//Posición 0 Reservada
                cCommon.getLanguageString(R.string.PS1),
                cCommon.getLanguageString(R.string.PS2),
                cCommon.getLanguageString(R.string.PS3),
                cCommon.getLanguageString(R.string.PS4),
                cCommon.getLanguageString(R.string.PS5),
                cCommon.getLanguageString(R.string.PS6),
                cCommon.getLanguageString(R.string.PS7),
                cCommon.getLanguageString(R.string.PS8),
                cCommon.getLanguageString(R.string.PS9),
                cCommon.getLanguageString(R.string.PS10),
                cCommon.getLanguageString(R.string.PS11),
                cCommon.getLanguageString(R.string.PS12),
                cCommon.getLanguageString(R.string.PS13),
                cCommon.getLanguageString(R.string.PS14),
                cCommon.getLanguageString(R.string.PS15),
                cCommon.getLanguageString(R.string.PS16),
                cCommon.getLanguageString(R.string.PS17),
                cCommon.getLanguageString(R.string.PS18),
                cCommon.getLanguageString(R.string.PS19),
                cCommon.getLanguageString(R.string.PS20),
                cCommon.getLanguageString(R.string.PS21),
                cCommon.getLanguageString(R.string.PS22),
                cCommon.getLanguageString(R.string.PS23),
                cCommon.getLanguageString(R.string.PS24),
                cCommon.getLanguageString(R.string.PS25),
                cCommon.getLanguageString(R.string.PS26),
                cCommon.getLanguageString(R.string.PS27),
                cCommon.getLanguageString(R.string.PS28),
                cCommon.getLanguageString(R.string.PS29),
                cCommon.getLanguageString(R.string.PS30),
                cCommon.getLanguageString(R.string.PS31),
                cCommon.getLanguageString(R.string.PS32),
                cCommon.getLanguageString(R.string.PS33),
                cCommon.getLanguageString(R.string.PS34),
                cCommon.getLanguageString(R.string.PS35),
                cCommon.getLanguageString(R.string.PS36),
                cCommon.getLanguageString(R.string.PS37),
                cCommon.getLanguageString(R.string.PS38),
                cCommon.getLanguageString(R.string.PS39),
                cCommon.getLanguageString(R.string.PS40),
                cCommon.getLanguageString(R.string.PS41),
                cCommon.getLanguageString(R.string.PS42),
                cCommon.getLanguageString(R.string.PS43),
                cCommon.getLanguageString(R.string.PS44),
                cCommon.getLanguageString(R.string.PS45),
                cCommon.getLanguageString(R.string.PS46),
                cCommon.getLanguageString(R.string.PS47),
                cCommon.getLanguageString(R.string.PS48),
                cCommon.getLanguageString(R.string.PS49),
                cCommon.getLanguageString(R.string.PS50),
                cCommon.getLanguageString(R.string.PS51),
                cCommon.getLanguageString(R.string.PS52),
                cCommon.getLanguageString(R.string.PS53)
        };
        private Context context;
        private cSincronizarCallback sincronizarCallback = null;
        /**
         * Written by Cancel on the main thread and polled by RunThread between steps. A request
         * already in progress is not interrupted; cancellation only takes effect at the next poll.
         */
        private boolean isCancelled = false;
        /**
         * Reset to false when run starts and set to true only inside the runnable posted by
         * onPostExecute, so it stays false until that runnable has rebuilt the caches.
         */
        private boolean isFinished = false;

        /**
         * True only for a String equal to "IOERROR". Null and arrays give false, so a null result
         * passes on to the cast and the database call. Any other String, or an object of the wrong
         * type, fails at the following cast and ends in the generic catch as crOTHERERROR.
         */
        private boolean isIOERROR(Object val) {
            if (val == null) return false;
            if (val instanceof String) {
                return (val.equals("IOERROR"));
            }

            return false;
        }

        public cSincronizarN(Context context) {
            this.context = context;
        }

        public void setSincronizarCallback(cSincronizarCallback calback) {
            this.sincronizarCallback = calback;
        }

        protected boolean isCancelled() {
            return this.isCancelled;
        }

        protected boolean isFinished() {
            return this.isFinished;
        }

        /**
         * Resets both flags, then runs the three phases in order on the calling thread;
         * ExecuteMain always calls this on a new Thread, which keeps the network and database work
         * off the main thread.
         */
        @Override
        public void run() {

            isFinished = false;
            isCancelled = false;

            this.onPreExecute();

            this.onPostExecute(this.RunThread());

        }

        /**
         * Runs every step in a fixed order, each one a fetch from a sy* class followed by a store
         * through a db* class, with cancel polls in between. It returns at the first IOERROR or
         * cancel poll that fires. Tables written before that point keep their new data, and
         * nothing is rolled back. Any exception, such as a null array reaching a loop or a failed
         * cast, is logged and becomes crOTHERERROR.
         */
        private cSincronizarResult RunThread(){
            try {
                Object res;
                sdDataInfoEmpresa[] Empresa = null;
                byte[] ImagenEmpresa = null;
                res = syVersion.getVersion();

                // Three cases stop the sync before anything is written: a null reply gives
                // crSERVERNOTSUPPORTED; a String reply gives crIOERROR when it is the IOERROR
                // marker and crSERVERNOTSUPPORTED otherwise.
                if (res == null) {
                    return cSincronizarResult.crSERVERNOTSUPPORTED;
                }

                if (res instanceof String) {
                    if (pBasics.isEquals("IOERROR", (String) res)) {
                        return cSincronizarResult.crIOERROR;
                    }

                    return cSincronizarResult.crSERVERNOTSUPPORTED;
                }
                if (res instanceof sVersion) {
                    sVersion version = (sVersion) res;
                }

                //Comprobar si el cli está licenciado
                if (cMain.currentPragma.ISCLI) {

                    if (!syCli.IsValidCli(cMain.currentPragma.getPragmaId(), new pUniqueID(context).getHardwareId())) {
                        return cSincronizarResult.crCLINOTLICENSED;
                    }

                }

                //Comprobar las versiones servidor y cliente
                if (!syVersion.areVersionsMatched()) {
                    return cSincronizarResult.crSERVERVERSIONMISMATCH;
                }

                // Register code read before any configuration is downloaded. After
                // dbConfiguracion.ToDatabase stores the new configuration, this value is written
                // back to the same key, provided cCore.isValidCaja accepts it.
                String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");

                // publishProgress maps STEP_n to Status[n] and to progress n out of StatusMax; for
                // example, STEP_1 shows Status[1] with the bar at 1 of 53.
                publishProgress("STEP_1");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                res = syDataInfoEmpresa.getDataInfoEmpresa();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }


                Empresa = (sdDataInfoEmpresa[]) res;
                res = syDataInfoEmpresa.getImage();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                ImagenEmpresa = (byte[]) res;

                // The image is attached only to the first company record. An empty array stores
                // with no image, and a null array throws here and ends as crOTHERERROR.
                if (Empresa.length > 0) {
                    Empresa[0].Imagen = ImagenEmpresa;
                }

                // The company record and its image are stored before the user list is requested,
                // so an IOERROR on the users step still leaves the new company data in place.
                dbDataInfoEmpresa.ToDatabase(Empresa);

                res = syUsuarios.getUsuarios();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdUsuario[] oUsuarios = (sdUsuario[]) res;

                publishProgress("STEP_2");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                cSecuence.UsuariosToDatabase(oUsuarios);

                publishProgress("STEP_3");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                //Sacamos la info de los permisos del usuario
                cSecuence.ClearPermisosUsuarioDatabase();

                // Permissions are cleared once and then refilled with one request per downloaded
                // user. An IOERROR partway through leaves permissions only for the users handled
                // so far. A null user array throws at the loop and ends as crOTHERERROR.
                for (sdUsuario oUsuario : oUsuarios) {
                    res = syPermisosUsuarios.getPermisosUsuario(oUsuario.Codigo);

                    if (isIOERROR(res)) {
                        return cSincronizarResult.crIOERROR;
                    }
                    cSecuence.PermisosUsuarioToDatabase((sdPermisoUsuario[]) res);
                }

                publishProgress("STEP_4");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                // Both arrays are fetched before either one is stored, so an IOERROR on the second
                // request leaves both tables as they were. The modifier, pack and property steps
                // below follow the same fetch-fetch-store pattern.
                res = syDiferenciaciones.getDiferenciaciones();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdDiferenciaciones[] oDiferenciaciones = (sdDiferenciaciones[]) res;
                res = syDiferenciaciones.getDiferenciacionesValores();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdDiferenciacionesValores[] oDiferenciacionesValores = (sdDiferenciacionesValores[]) res;

                publishProgress("STEP_5");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                // Stored only after both fetches succeed and the cancel poll passes. The values
                // table is written right after its parent table, with no poll between them.
                dbDiferenciaciones.ToDatabase(oDiferenciaciones);
                dbDiferenciacionesValores.ToDatabase(oDiferenciacionesValores);

                publishProgress("STEP_6");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                res = syModificadores.getModificadores();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdModificadores[] oModificadores = (sdModificadores[]) res;
                res = syModificadores.getModificadoresValores();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdModificadoresValores[] oModificadoresValores = (sdModificadoresValores[]) res;

                publishProgress("STEP_7");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbModificadores.ToDatabase(oModificadores);
                dbModificadoresValores.ToDatabase(oModificadoresValores);

                publishProgress("STEP_8");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                res = syPacks.getPacks();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdPacks[] oPacks = (sdPacks[]) res;

                res = syPacks.getPacksValores();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdPacksValores[] oPacksValores = (sdPacksValores[]) res;

                publishProgress("STEP_9");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbPacks.ToDatabase(oPacks);
                dbPacksValores.ToDatabase(oPacksValores);

                publishProgress("STEP_10");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                res = syPropiedades.getPropiedades();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdPropiedades[] oPropiedades = (sdPropiedades[]) res;
                res = syPropiedades.getPropiedadesValores();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdPropiedadesValores[] oPropiedadesValores = (sdPropiedadesValores[]) res;

                publishProgress("STEP_11");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbPropiedades.ToDatabase(oPropiedades);
                dbPropiedadesValores.ToDatabase(oPropiedadesValores);

                publishProgress("STEP_12");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                res = syFamilias.getFamilias();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdFamilia[] oFamilias = (sdFamilia[]) res;

                publishProgress("STEP_13");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbFamilias.ToDatabase(oFamilias);

                publishProgress("STEP_14");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                // Family images are written inside a Begin/End pair. Every early return in the
                // loop calls EndImagesFamilias first, so the batch is always closed. The
                // per-family text, PS100 followed by the code, is not a STEP value, so the bar
                // stays at 14 while the images load.
                if (oFamilias != null) {
                    dbFamilias.BeginImagesFamilias();

                    for (sdFamilia oFamilia : oFamilias) {
                        byte[] oImage;
                        String oCodigo;
                        oCodigo = oFamilia.Codigo;

                        publishProgress(cCommon.getLanguageString(R.string.PS100) + oCodigo);

                        if (isCancelled()) {
                            dbFamilias.EndImagesFamilias();
                            return cSincronizarResult.crCANCELLED;
                        }

                        res = syFamilias.getFamiliaImage(oCodigo);

                        if (isIOERROR(res)) {
                            dbFamilias.EndImagesFamilias();
                            return cSincronizarResult.crIOERROR;
                        }

                        oImage = (byte[]) res;

                        dbFamilias.FamiliaImageToDatabase(oCodigo, oImage);
                    }

                    dbFamilias.EndImagesFamilias();
                }

                publishProgress("STEP_15");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                String[] oArticulosKeys;
                res = syArticulos.getArticulos();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                // A null key list skips the whole article block and keeps the existing article
                // tables and images. A non-null list, even an empty one, first deletes every image
                // in the image directory and clears all six article tables.
                if (res != null) {
                    oArticulosKeys = (String[]) res;

                    pImageDir.DeleteAllImages();

                    dbArticulos.ClearDatabase(null, dbArticulos.DataTable);
                    dbArticulosDiferenciaciones.ClearDatabase(null, dbArticulosDiferenciaciones.DataTable);
                    dbArticulosModificadores.ClearDatabase(null, dbArticulosModificadores.DataTable);
                    dbArticulosPacks.ClearDatabase(null, dbArticulosPacks.DataTable);
                    dbArticulosPropiedades.ClearDatabase(null, dbArticulosPropiedades.DataTable);
                    dbArticulosSuplementos.ClearDatabase(null, dbArticulosSuplementos.DataTable);

                    //Los articulos se procesan en bloques de 30
                    for (int i = 0; i < (oArticulosKeys.length + 29) / 30; i++) {
                        int FIN = ((i + 1) * 30 - 1);
                        if (FIN >= oArticulosKeys.length) {
                            FIN = oArticulosKeys.length;
                        }

                        // The enclosing loop runs (length + 29) / 30 times, which rounds up: 65
                        // keys give 94 / 30 = 3 blocks, 60 keys give 2, and 0 keys give none.
                        String[] arts;
                        arts = pBasics.getSubArray(oArticulosKeys, i, 30);

                        sdArticulo[] oArticulos;

                        // For each block, the records, the per-key images and the five related
                        // tables are fetched and stored in turn. A cancel poll follows each fetch
                        // and each store, so a cancel mid-block can leave some related tables
                        // filled for that block and others not.
                        res = syArticulos.getArticuloFicha(arts);

                        if (isIOERROR(res)) {
                            return cSincronizarResult.crIOERROR;
                        }

                        oArticulos = (sdArticulo[]) res;

                        if (isCancelled()) {
                            return cSincronizarResult.crCANCELLED;
                        }

                        if (oArticulos != null) {
                            dbArticulos.ToDatabase(oArticulos);
                        }

                        // The image batch is opened for every block, even when the record fetch
                        // returned null. Each early return inside the key loop closes it before
                        // returning.
                        dbArticulos.BeginImagesArticulos();

                        for (String s : arts) {

                            // Each key shows PS101 followed by the key. Like other free-text
                            // updates, this changes only the status line and leaves the bar at
                            // step 15.
                            publishProgress(cCommon.getLanguageString(R.string.PS101) + s);

                            if (isCancelled()) {
                                dbArticulos.EndImagesArticulos();
                                return cSincronizarResult.crCANCELLED;
                            }

                            res = syArticulos.getArticuloImage(s);

                            if (isIOERROR(res)) {
                                dbArticulos.EndImagesArticulos();
                                return cSincronizarResult.crIOERROR;
                            }

                            byte[] oImage;
                            oImage = (byte[]) res;

                            dbArticulos.ArticuloImageToDatabase(s, oImage);
                        }

                        dbArticulos.EndImagesArticulos();

                        if (isCancelled()) {
                            return cSincronizarResult.crCANCELLED;
                        }

                        sdArticuloDiferenciaciones[] oArticulosDiferenciaciones;

                        res = syArticulos.getArticulosDiferenciaciones(arts);

                        if (isIOERROR(res)) {
                            return cSincronizarResult.crIOERROR;
                        }

                        oArticulosDiferenciaciones = (sdArticuloDiferenciaciones[]) res;

                        if (isCancelled()) {
                            return cSincronizarResult.crCANCELLED;
                        }

                        dbArticulosDiferenciaciones.ToDatabase(oArticulosDiferenciaciones);

                        if (isCancelled()) {
                            return cSincronizarResult.crCANCELLED;
                        }

                        sdArticuloModificadores[] oArticulosModificadores;

                        res = syArticulos.getArticulosModificadores(arts);

                        if (isIOERROR(res)) {
                            return cSincronizarResult.crIOERROR;
                        }

                        oArticulosModificadores = (sdArticuloModificadores[]) res;

                        if (isCancelled()) {
                            return cSincronizarResult.crCANCELLED;
                        }

                        dbArticulosModificadores.ToDatabase(oArticulosModificadores);

                        if (isCancelled()) {
                            return cSincronizarResult.crCANCELLED;
                        }

                        sdArticuloPacks[] oArticulosPacks;

                        res = syArticulos.getArticulosPacks(arts);

                        if (isIOERROR(res)) {
                            return cSincronizarResult.crIOERROR;
                        }

                        oArticulosPacks = (sdArticuloPacks[]) res;

                        if (isCancelled()) {
                            return cSincronizarResult.crCANCELLED;
                        }

                        dbArticulosPacks.ToDatabase(oArticulosPacks);

                        if (isCancelled()) {
                            return cSincronizarResult.crCANCELLED;
                        }

                        sdArticuloPropiedades[] oArticulosPropiedades;

                        res = syArticulos.getArticulosPropiedades(arts);

                        if (isIOERROR(res)) {
                            return cSincronizarResult.crIOERROR;
                        }

                        oArticulosPropiedades = (sdArticuloPropiedades[]) res;

                        if (isCancelled()) {
                            return cSincronizarResult.crCANCELLED;
                        }

                        dbArticulosPropiedades.ToDatabase(oArticulosPropiedades);

                        if (isCancelled()) {
                            return cSincronizarResult.crCANCELLED;
                        }

                        sdArticuloSuplementos[] oArticulosSuplementos;

                        res = syArticulos.getArticulosSuplementos(arts);

                        if (isIOERROR(res)) {
                            return cSincronizarResult.crIOERROR;
                        }

                        oArticulosSuplementos = (sdArticuloSuplementos[]) res;

                        if (isCancelled()) {
                            return cSincronizarResult.crCANCELLED;
                        }

                        dbArticulosSuplementos.ToDatabase(oArticulosSuplementos);
                    }
                }

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                if (psCommon.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.neo_cli_market) {
                    res = syIdiomas.getIdiomas();

                    if (isIOERROR(res)) {
                        return cSincronizarResult.crIOERROR;
                    }

                    sdIdioma[] oIdiomas = (sdIdioma[]) res;

                    if (isCancelled()) {
                        return cSincronizarResult.crCANCELLED;
                    }

                    dbIdiomas.ToDatabase(oIdiomas);

                    if (isCancelled()) {
                        return cSincronizarResult.crCANCELLED;
                    }

                    if (oIdiomas != null) {
                        dbIdiomas.BeginImagesIdiomas();

                        for (sdIdioma oIdioma : oIdiomas) {
                            byte[] oImage;
                            int oCodigo;
                            oCodigo = oIdioma.Codigo;

                            if (isCancelled()) {
                                dbIdiomas.EndImagesIdiomas();
                                return cSincronizarResult.crCANCELLED;
                            }

                            // Language codes are ints, but the image request and the store both
                            // take their decimal string form; for example, code 3 becomes "3".
                            res = syIdiomas.getIdiomaImage(String.valueOf(oCodigo));

                            if (isIOERROR(res)) {
                                dbIdiomas.EndImagesIdiomas();
                                return cSincronizarResult.crIOERROR;
                            }

                            oImage = (byte[]) res;

                            dbIdiomas.IdiomaImageToDatabase(String.valueOf(oCodigo), oImage);
                        }

                        dbIdiomas.EndImagesIdiomas();

                    }

                    res = syIdiomasTextos.getIdiomasTextos();

                    if (isIOERROR(res)) {
                        return cSincronizarResult.crIOERROR;
                    }

                    sdIdiomaTextos[] oIdiomasTextos = (sdIdiomaTextos[]) res;

                    if (isCancelled()) {
                        return cSincronizarResult.crCANCELLED;
                    }

                    dbIdiomasTextos.ToDatabase(oIdiomasTextos);

                    res = syIdiomasTextos.getIdiomasPadTextos();

                    if (isIOERROR(res)) {
                        return cSincronizarResult.crIOERROR;
                    }

                    sdIdiomaTextos[] oIdiomasPadTextos = (sdIdiomaTextos[]) res;

                    if (isCancelled()) {
                        return cSincronizarResult.crCANCELLED;
                    }

                    dbIdiomasPadTextos.ToDatabase(oIdiomasPadTextos);
                }

                publishProgress("STEP_28");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                res = syTarifas.getTarifas();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdTarifa[] oTarifas = (sdTarifa[]) res;

                // Tariffs are stored before the null check, so a null array is passed to
                // dbTarifas.ToDatabase unchanged; only the per-tariff article paging below is
                // skipped in that case.
                dbTarifas.ToDatabase(oTarifas);

                publishProgress("STEP_29");

                if (oTarifas != null) {

                    // The tariff-article table is cleared once, then each tariff's articles are
                    // requested from page 0 upward. A page with fewer than 100 rows ends that
                    // tariff, so with pages of 100 a tariff of 250 rows takes three requests (100,
                    // 100, 50) and one of exactly 200 takes a third, empty request. A null page
                    // throws at tas.length and ends as crOTHERERROR.
                    dbTarifasArticulos.ClearDatabase(null, dbTarifasArticulos.DataTable);

                    //Paginar el recuperar tarifas artículos

                    for (sdTarifa t : oTarifas) {
                        int fin = 1;
                        int contador = 0;

                        while (fin != 0) {
                            sdTarifaArticulos[] tas;

                            res = syTarifas.getTarifasArticulos(t.Codigo, contador);

                            if (isIOERROR(res)) {
                                return cSincronizarResult.crIOERROR;
                            }

                            tas = (sdTarifaArticulos[]) res;

                            if (isCancelled()) {
                                return cSincronizarResult.crCANCELLED;
                            }

                            dbTarifasArticulos.ToDatabase(tas);

                            contador++;

                            if (tas.length < 100) {
                                fin = 0;
                            }
                        }
                    }
                }

                publishProgress("STEP_30");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                res = syImpuestos.getImpuestos();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdImpuesto[] oImpuestos = (sdImpuesto[]) res;

                publishProgress("STEP_31");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbImpuestos.ToDatabase(oImpuestos);

                publishProgress("STEP_32");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                res = syPuestos.getZonas();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdZona[] oZonas = (sdZona[]) res;

                res = syPuestos.getPuestos();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdPuesto[] oPuestos = (sdPuesto[]) res;

                publishProgress("STEP_33");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbZonas.ToDatabase(oZonas);
                dbPuestos.ToDatabase(oPuestos);

                publishProgress("STEP_34");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                // Clients are cleared once and then fetched page by page from 0. The label shows
                // the page's row range, e.g. page 2 reads "(400 ... 599)", using Status[34] before
                // the request and Status[35] before storing.
                dbClientes.ClearDatabase(null);

                boolean FIN = true;
                int PAGINA = 0;

                while (FIN) {
                    publishProgress(Status[34] + " (" + String.valueOf((PAGINA * 200)) + " ... " + String.valueOf(((PAGINA + 1) * 200) - 1) + ")");

                    res = syClientes.getClientes(PAGINA);

                    if (isIOERROR(res)) {
                        return cSincronizarResult.crIOERROR;
                    }

                    sdCliente[] oClientes = (sdCliente[]) res;

                    if (isCancelled()) {
                        return cSincronizarResult.crCANCELLED;
                    }

                    publishProgress(Status[35] + " (" + String.valueOf((PAGINA * 200)) + " ... " + String.valueOf(((PAGINA + 1) * 200) - 1) + ")");

                    dbClientes.ToDatabase(oClientes);

                    // A null or short page ends the loop. With pages of 200, 450 clients come as
                    // 200, 200 and 50, while exactly 400 need a third request that returns fewer
                    // than 200 rows.
                    if ((oClientes == null) || (oClientes.length < 200)) {
                        FIN = false;
                    }

                    PAGINA++;
                }

                // STEP_35 and STEP_36 are posted back to back, so the bar moves straight to 36
                // before the supplier download starts.
                publishProgress("STEP_35");

                publishProgress("STEP_36");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbProveedores.ClearDatabase(null);

                FIN = true;
                PAGINA = 0;

                while (FIN) {
                    // Same shape as the client loop, but the loop always stops after page 0, so
                    // the label only ever reads "(0 ... 199)" and only the first page is stored.
                    publishProgress(Status[36] + " (" + String.valueOf((PAGINA * 200)) + " ... " + String.valueOf(((PAGINA + 1) * 200) - 1) + ")");

                    res = syProveedores.getProveedores(PAGINA);

                    if (isIOERROR(res)) {
                        return cSincronizarResult.crIOERROR;
                    }

                    sdProveedor[] oProveedores = (sdProveedor[]) res;

                    if (isCancelled()) {
                        return cSincronizarResult.crCANCELLED;
                    }

                    publishProgress(Status[37] + " (" + String.valueOf((PAGINA * 200)) + " ... " + String.valueOf(((PAGINA + 1) * 200) - 1) + ")");

                    dbProveedores.ToDatabase(oProveedores);

                    //Solo se pide una pagina de proveedores
                    FIN = false;

                    PAGINA++;
                }

                // STEP_37 and STEP_38 are also posted together, moving the bar straight to 38.
                publishProgress("STEP_37");

                publishProgress("STEP_38");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                res = syDescuentos.getDescuentos();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdDescuento[] oDescuentos = (sdDescuento[]) res;

                publishProgress("STEP_39");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbDescuentos.ToDatabase(oDescuentos);

                publishProgress("STEP_40");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                res = syMediosPago.getMediosPago();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdMedioPago[] oMediosPago = (sdMedioPago[]) res;

                publishProgress("STEP_41");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbMediosPago.ToDatabase(oMediosPago);

                // Codes are copied before the image batch opens. A null payment array throws at
                // this loop and ends as crOTHERERROR.
                ArrayList<String> medios = new ArrayList<String>();

                for (sdMedioPago m : oMediosPago) {
                    medios.add(m.Codigo);
                }

                // This image loop has no cancel poll, so a cancel requested now takes effect only
                // after every payment image has been fetched. The batch is still closed before the
                // IOERROR return.
                dbMediosPago.BeginImagesMediosPago();

                for (String s : medios) {
                    res = syMediosPago.getMedioPagoImage(s);

                    if (isIOERROR(res)) {
                        dbMediosPago.EndImagesMediosPago();
                        return cSincronizarResult.crIOERROR;
                    }

                    byte[] im;
                    im = (byte[]) res;

                    dbMediosPago.MedioPagoImageToDatabase(s, im);
                }

                dbMediosPago.EndImagesMediosPago();

                publishProgress("STEP_42");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                res = syDivisas.getDivisas();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdDivisa[] oDivisas = (sdDivisa[]) res;

                publishProgress("STEP_43");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbDivisas.ToDatabase(oDivisas);

                // The currency image batch is opened even when the currency array is null, and
                // closed after the loop either way. This loop has no cancel poll either.
                dbDivisas.BeginImagesDivisas();

                if (oDivisas != null) {

                    String s;
                    byte[] im;

                    for (sdDivisa d : oDivisas) {
                        s = d.Codigo;

                        res = syDivisas.getDivisaImage(s);

                        if (isIOERROR(res)) {
                            dbDivisas.EndImagesDivisas();
                            return cSincronizarResult.crIOERROR;
                        }

                        im = (byte[]) res;
                        dbDivisas.DivisaImageToDatabase(s, im);
                    }
                }

                dbDivisas.EndImagesDivisas();

                publishProgress("STEP_44");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                res = syGruposProduccion.getGruposProduccion();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdGrupoProduccion[] oGruposProduccion = (sdGrupoProduccion[]) res;

                publishProgress("STEP_45");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbGruposProduccion.ToDatabase(oGruposProduccion);

                publishProgress("STEP_46");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                res = syPermisos.getPermisos();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdPermiso[] oPermisos = (sdPermiso[]) res;

                publishProgress("STEP_47");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbPermisos.ToDatabase(oPermisos);

                publishProgress("STEP_48");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                res = syConfiguraciones.getConfiguraciones();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdConfiguracion[] oConfiguraciones = (sdConfiguracion[]) res;

                publishProgress("STEP_49");

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbConfiguracion.ToDatabase(oConfiguraciones);

                // Writes back the register code read at the start, after the downloaded
                // configuration has been stored, as long as cCore.isValidCaja accepts it.
                if (cCore.isValidCaja(CAJA)) {
                    gsConfigData.SetConfig("CAJA", "CAJA", CAJA);
                }

                // Monitors, orders and fees publish no STEP, so the bar stays at 49 while they
                // load, and only cancel polls separate them.
                res = syMonitors.getMonitors();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdMonitor[] oMonitors = (sdMonitor[]) res;

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbMonitors.ToDatabase(oMonitors);

                res = syOrders.getOrders();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdOrder[] oOrders = (sdOrder[]) res;

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbOrders.ToDatabase(oOrders);

                res = syFees.getFees();

                if (isIOERROR(res)) {
                    return cSincronizarResult.crIOERROR;
                }

                sdFee[] oFees = (sdFee[]) res;

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                dbFees.ToDatabase(oFees);

                //Recargar la cache de la configuracion
                gsConfigData.Clear();
                // REGION is read after the cache is cleared, so it comes from the configuration
                // just stored. For region "23", ticket types are set up locally by
                // cPersistTiposTicket.Initialize with that region and nothing is downloaded; any
                // other value fetches them from the server.
                String mRegion = gsConfigData.GetConfig("CLNT", "REGION");

                if (pBasics.isEquals("23", mRegion)) {
                    cPersistTiposTicket.Initialize(mRegion);
                } else {
                    res = syTiposTicket.getTiposTicket();

                    if (isIOERROR(res)) {
                        return cSincronizarResult.crIOERROR;
                    }

                    sdTiposTicket[] oTiposTicket = (sdTiposTicket[]) res;

                    if (isCancelled()) {
                        return cSincronizarResult.crCANCELLED;
                    }

                    dbTiposTicket.ToDatabase(oTiposTicket);
                }

                // Service types and their images are skipped for neo_cli_market. Otherwise their
                // images use the same Begin/End batch, with the batch closed before each early
                // return.
                if (psCommon.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.neo_cli_market) {
                    res = syTiposServicio.getTiposServicio();

                    if (isIOERROR(res)) {
                        return cSincronizarResult.crIOERROR;
                    }

                    sdTiposServicio[] lstSdTiposServicio = (sdTiposServicio[]) res;

                    if (isCancelled()) {
                        return cSincronizarResult.crCANCELLED;
                    }

                    dbTiposServicio.ToDatabase(lstSdTiposServicio);

                    if (isCancelled()) {
                        return cSincronizarResult.crCANCELLED;
                    }

                    if (lstSdTiposServicio != null) {
                        String codigo;
                        byte[] im;

                        dbTiposServicio.BeginImagesTiposServicio();

                        for (sdTiposServicio ts : lstSdTiposServicio) {
                            codigo = ts.Codigo;

                            if (isCancelled()) {
                                dbTiposServicio.EndImagesTiposServicio();
                                return cSincronizarResult.crCANCELLED;
                            }

                            res = syTiposServicio.getTiposServicioImage(codigo);

                            if (isIOERROR(res)) {
                                dbTiposServicio.EndImagesTiposServicio();
                                return cSincronizarResult.crIOERROR;
                            }

                            im = (byte[]) res;

                            dbTiposServicio.TiposServicioImageToDatabase(codigo, im);
                        }

                        dbTiposServicio.EndImagesTiposServicio();

                    }
                }

                if (psCommon.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.neo_cli_market) {
                    //Familias padre
                    ArrayList<sdFamiliaPad> arrFPad = new ArrayList<>();

                    res = syFamiliasPad.getFamiliasPadInfo();

                    if (isIOERROR(res)) {
                        return cSincronizarResult.crIOERROR;
                    }

                    if (res != null) {
                        String[] lstInfoFamiliaPad = (String[]) res;
                        for (String s : lstInfoFamiliaPad) {
                            publishProgress(cCommon.getLanguageString(R.string.PS102) + s);

                            if (isCancelled()) return cSincronizarResult.crCANCELLED;

                            res = syFamiliasPad.getFamiliaPadInfo(s);

                            if (isIOERROR(res)) {
                                return cSincronizarResult.crIOERROR;
                            }

                            // Each code's info arrives as bytes and is turned into text with the
                            // platform default charset. A null info still adds a record with only
                            // its code. Records are collected in a list and stored in one call
                            // after the loop, so a cancel or IOERROR during the loop stores none
                            // of them.
                            byte[] info = (byte[]) res;

                            sdFamiliaPad iFP = new sdFamiliaPad();
                            iFP.Codigo = s;

                            if (info != null) {
                                iFP.Info = new String(info);
                            }

                            arrFPad.add(iFP);
                        }
                    }

                    if (isCancelled()) {
                        return cSincronizarResult.crCANCELLED;
                    }

                    dbFamiliasPad.ToDatabase(arrFPad);

                    //ARTICULOS PAD

                    ArrayList<sdArticuloPad> arrAPad = new ArrayList<>();

                    res = syArticulosPad.getArticulosPadInfo();

                    if (isIOERROR(res)) {
                        return cSincronizarResult.crIOERROR;
                    }

                    if (res != null) {
                        String[] lstInfoArticuloPad = (String[]) res;
                        for (String s : lstInfoArticuloPad) {
                            publishProgress(cCommon.getLanguageString(R.string.PS102) + s);

                            if (isCancelled()) return cSincronizarResult.crCANCELLED;

                            res = syArticulosPad.getArticuloPadInfo(s);

                            if (isIOERROR(res)) {
                                return cSincronizarResult.crIOERROR;
                            }

                            byte[] info = (byte[]) res;

                            sdArticuloPad iAP = new sdArticuloPad();
                            iAP.Codigo = s;

                            if (info != null) {
                                iAP.Info = new String(info);
                            }

                            arrAPad.add(iAP);
                        }
                    }

                    // Published after both pad info lists are collected, but before the pad
                    // articles are stored and before any pad images are fetched.
                    publishProgress("STEP_50");

                    if (isCancelled()) {
                        return cSincronizarResult.crCANCELLED;
                    }

                    dbArticulosPad.ToDatabase(arrAPad);

                    // Pad family images go through dbFamiliasPad's BeginImagesArticulos,
                    // ArticuloImageToDatabase and EndImagesArticulos. As in the other image loops,
                    // each early return closes the batch first.
                    res = syFamiliasPad.getFamiliasPadImage();

                    if (isIOERROR(res)) {
                        return cSincronizarResult.crIOERROR;
                    }

                    if (res != null) {
                        String[] arrCFPad = (String[]) res;

                        dbFamiliasPad.BeginImagesArticulos();

                        for (String codigoFPad : arrCFPad) {
                            publishProgress(cCommon.getLanguageString(R.string.PS103) + codigoFPad);

                            if (isCancelled()) {
                                dbFamiliasPad.EndImagesArticulos();
                                return cSincronizarResult.crCANCELLED;
                            }

                            res = syFamiliasPad.getFamiliaPadImage(codigoFPad);

                            if (isIOERROR(res)) {
                                dbFamiliasPad.EndImagesArticulos();
                                return cSincronizarResult.crIOERROR;
                            }

                            byte[] img = (byte[]) res;

                            dbFamiliasPad.ArticuloImageToDatabase(codigoFPad, img);
                        }

                        dbFamiliasPad.EndImagesArticulos();
                    }

                    res = syArticulosPad.getArticulosPadImage();

                    if (isIOERROR(res)) {
                        return cSincronizarResult.crIOERROR;
                    }

                    if (res != null) {
                        String[] arrCAPad = (String[]) res;
                        dbArticulosPad.BeginImagesArticulos();

                        for (String codigoAPad : arrCAPad) {
                            publishProgress(cCommon.getLanguageString(R.string.PS103) + codigoAPad);

                            if (isCancelled()) {
                                dbArticulosPad.EndImagesArticulos();
                                return cSincronizarResult.crCANCELLED;
                            }

                            res = syArticulosPad.getArticuloPadImage(codigoAPad);

                            if (isIOERROR(res)) {
                                dbArticulosPad.EndImagesArticulos();
                                return cSincronizarResult.crIOERROR;
                            }

                            byte[] img = (byte[]) res;
                            dbArticulosPad.ArticuloImageToDatabase(codigoAPad, img);
                        }

                        dbArticulosPad.EndImagesArticulos();
                    }

                    publishProgress("STEP_52");
                }

                if (isCancelled()) {
                    return cSincronizarResult.crCANCELLED;
                }

                // Final step; because StatusMax is 53, this leaves the bar full just before crOK
                // is returned.
                publishProgress("STEP_53");

                return cSincronizarResult.crOK;

            } catch (Exception e) {
                // Reached on any exception thrown by the steps. STEP_-1 posts the PS204 text and
                // resets the bar, and the main looper runs that update before onPostExecute's
                // runnable, which is posted after it.
                Log.e("SIODROID", "Error al sincronizar: " + e.getMessage());
                pMessage.AddErrorLog("Sincronizacion", e.getMessage(), e.getCause());
                e.printStackTrace();

                publishProgress("STEP_-1");

                return cSincronizarResult.crOTHERERROR;
            }
        }

        /**
         * Posted rather than run directly, because run executes on the worker thread. It turns the
         * button into a cancel button with its own listener and records that a rebuilt layout must
         * show the button disabled. The live button stays enabled so the user can still cancel.
         */
        protected void onPreExecute() {

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                public void run() {

                    pbProgreso.setMax(StatusMax);
                    pbProgreso.setProgress(0);

                    btSincronizar.setText(cCommon.getLanguageString(R.string.Cancelar));
                    btSincronizar.setBackgroundResource(R.drawable.btn_siodroid_orange);
                    btSincronizar.setOnClickListener(onClickPerformCancel);
                    btSincronizarPersistence = false;
                    pbMaxProgresoPersistence = StatusMax;
                }
            };

            mainHandler.post(myRunnable);

        }

        /**
         * Runs for every result, success or not. It restores the sync button, empties the image
         * directory and the config cache, then rebuilds the permission table check and the
         * currency, region, payment, family, tax, tariff and InitializeMarcajes state from
         * whatever the tables now hold, including a partial download after a failure or cancel.
         */
        protected void onPostExecute(final cSincronizarResult result) {

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                public void run() {
                    android.util.Log.i("cSincronizar", "onPostExecute() with value " + String.valueOf(result));
                    btSincronizar.setText(cCommon.getLanguageString(R.string.Sincronizar));
                    btSincronizar.setBackgroundResource(R.drawable.btn_siodroid_blue);
                    btSincronizar.setOnClickListener(onClickPerformSync);
                    btSincronizar.setEnabled(true);
                    btSincronizarPersistence = true;

                    if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas()) {
                        gsConfigData.SetConfig("CLNT", "USUARIOSINO", "S");
                    }

                    //Cuando sincronizamos vaciamos el directorio de imagenes
                    pImageDir.DeleteAllImages();
                    //Erease the getConfig cache
                    gsConfigData.Clear();

                    cDBUsuarios.CheckPermissionTable();

                    cSecuence.InitializeDivisa();
                    cSecuence.InitializeRegion();

                    cPersistMedios.Initialize();
                    cPersistFamilias.Initialize();

                    cCacheImpuestos.IntializeCache();
                    cCacheTarifa.IntializeCache();

                    cSecuence.InitializeMarcajes();

                    String mRegionSel = gsRegionData.getSelectedRegion();

                    // When the selected region is "18", four CAJA keys are written. The "00"
                    // pattern pads the index to two digits, so format(1) gives "01" and the first
                    // key is FSC_TAX_01 with value "1", through FSC_TAX_04 with "4".
                    if (pBasics.isEquals(mRegionSel, "18")) {

                        DecimalFormat formatter = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

                        gsConfigData.SetConfig("CAJA", "FSC_TAX_" + formatter.format(1), "1");
                        gsConfigData.SetConfig("CAJA", "FSC_TAX_" + formatter.format(2), "2");
                        gsConfigData.SetConfig("CAJA", "FSC_TAX_" + formatter.format(3), "3");
                        gsConfigData.SetConfig("CAJA", "FSC_TAX_" + formatter.format(4), "4");
                    }

                    // From this point the back key closes the screen normally and the cancel
                    // listener no longer asks for confirmation.
                    isFinished = true;

                    // Only crOK shows the success toast, creates both Create_Parte_Caja variants
                    // and closes the screen. Every other result resets the bar to 0 of StatusMax,
                    // stores that reset for a rebuilt layout, and shows its own message, leaving
                    // the screen open for another attempt.
                    if (result == cSincronizarResult.crOK) {
                        gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.PS200));
                        cTicket.Create_Parte_Caja(true);
                        cTicket.Create_Parte_Caja(false);
                        finish();
                    }

                    if (result == cSincronizarResult.crOTHERERROR) {
                        pbProgreso.setProgress(0);
                        pbProgresoPersistence = 0;
                        pbMaxProgresoPersistence = StatusMax;
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.PS201));
                    }
                    if (result == cSincronizarResult.crCANCELLED) {
                        pbProgreso.setProgress(0);
                        pbProgresoPersistence = 0;
                        pbMaxProgresoPersistence = StatusMax;
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.sincronizacioncancelada));
                    }
                    if (result == cSincronizarResult.crIOERROR) {
                        pbProgreso.setProgress(0);
                        pbProgresoPersistence = 0;
                        pbMaxProgresoPersistence = StatusMax;
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.falloconexionsincronizacion));
                    }
                    if (result == cSincronizarResult.crSERVERNOTSUPPORTED) {
                        pbProgreso.setProgress(0);
                        pbProgresoPersistence = 0;
                        pbMaxProgresoPersistence = StatusMax;
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_compatible_con_el_servidor_utilizado_));
                    }
                    if (result == cSincronizarResult.crSERVERVERSIONMISMATCH) {
                        pbProgreso.setProgress(0);
                        pbProgresoPersistence = 0;
                        pbMaxProgresoPersistence = StatusMax;
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Version_servidor_incompatible));
                    }
                    if (result == cSincronizarResult.crCLINOTLICENSED) {
                        pbProgreso.setProgress(0);
                        pbProgresoPersistence = 0;
                        pbMaxProgresoPersistence = StatusMax;

                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.CLI_NOT_LICENSED));
                    }
                }
            };

            mainHandler.post(myRunnable);

        }

        /**
         * Only values[0] is read. A value starting with STEP_ in any case must have an integer
         * after the prefix, e.g. "STEP_12" parses to 12, shows Status[12] and sets the bar to 12.
         * -1 and -2 show error texts and reset the bar, and a number outside 0 to 53 throws inside
         * the posted runnable on the main thread. Text without the prefix replaces only the status
         * line and leaves the bar unchanged.
         */
        protected void publishProgress(final String... values) {

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                public void run() {
                    android.util.Log.d("cSincronizar", "onProgressUpdate(): " + String.valueOf(values[0]));

                    if (values[0].toUpperCase().startsWith("STEP_")) {
                        int indice = Integer.valueOf(values[0].toUpperCase().substring(5));

                        if (indice == -2) {
                            tvTexto.setText(cCommon.getLanguageString("No compatible con el servidor utilizado."));
                            tvTextoPersistence = cCommon.getLanguageString("No compatible con el servidor utilizado.");

                            pbProgreso.setProgress(0);
                            pbProgresoPersistence = 0;
                            pbMaxProgresoPersistence = StatusMax;
                        } else if (indice == -1) {
                            tvTexto.setText(cCommon.getLanguageString(R.string.PS204));
                            tvTextoPersistence = cCommon.getLanguageString(R.string.PS204);

                            pbProgreso.setProgress(0);
                            pbProgresoPersistence = 0;
                            pbMaxProgresoPersistence = StatusMax;
                        } else {
                            tvTexto.setText(Status[indice]);
                            tvTextoPersistence = Status[indice];

                            pbProgreso.setProgress(indice);
                            pbProgresoPersistence = indice;
                            pbMaxProgresoPersistence = StatusMax;
                        }
                    } else {
                        tvTexto.setText(values[0]);
                        tvTextoPersistence = values[0];
                    }
                }
            };

            mainHandler.post(myRunnable);

        }

        /**
         * Sets the flag first, so the worker's next poll returns crCANCELLED, then posts a view
         * reset and a notice. The callback registered with pMessage before the notice is shown
         * clears the config cache, rebuilds the currency, region, tax and tariff caches, and
         * finishes the activity when mustExit is set. The worker's own onPostExecute later posts
         * its crCANCELLED handling as well.
         */
        public void Cancel() {
            isCancelled = true;

            Handler mainHandler;
            mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                public void run() {
                    tvTexto.setText(cCommon.getLanguageString(R.string.PS203));
                    btSincronizar.setText(cCommon.getLanguageString(R.string.Sincronizar));
                    btSincronizar.setBackgroundResource(R.drawable.btn_siodroid_blue);
                    btSincronizar.setOnClickListener(onClickPerformSync);
                    btSincronizar.setEnabled(true);
                    pbProgreso.setProgress(0);
                    pbProgresoPersistence = 0;
                    btSincronizarPersistence = true;

                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {

                        @Override
                        public void MessageCallback() {
                            //Recargando la caché de las Divisas y Configuración
                            gsConfigData.Clear();
                            cSecuence.InitializeDivisa();
                            cSecuence.InitializeRegion();

                            cCacheImpuestos.IntializeCache();
                            cCacheTarifa.IntializeCache();

                            if (mustExit)
                                finish();
                        }
                    });

                    pMessage.ShowMessage(context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.sincronizacioncancelada));
                }
            };
            mainHandler.post(myRunnable);
        }

    }


    public interface cSincronizarCallback {
        void onFinish();
    }

    /**
     * Outcome returned by RunThread. onPostExecute maps each value to its own message, and only
     * crOK closes the activity.
     */
    protected enum cSincronizarResult {
        crOK,
        crCANCELLED,
        crIOERROR,
        crOTHERERROR,
        crSERVERNOTSUPPORTED,
        crCLINOTLICENSED,
        crSERVERVERSIONMISMATCH
    }
}
