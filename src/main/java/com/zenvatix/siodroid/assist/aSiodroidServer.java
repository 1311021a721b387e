/*
 * Lets the user choose the server the app synchronises with and a caja code, saves both, and
 * closes the page only after checks pass. It can find servers on the local network by listening
 * for UDP broadcasts, and it can ask the chosen server to propose a caja code. CanClose runs local
 * checks first, then an asynchronous caja check on the server (CajaValidationListener), then
 * CanClose_inner. CanClose_inner compares the fields with the values LoadSelection read at start
 * and saves through SaveSelection. When cMain.currentPragma.ISCLI is set, saving also runs the
 * TryToLicenseCli chain. The page closes only through ForceExit, which notifies the registered
 * OnCloseActions.
 */
package com.zenvatix.siodroid.assist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.syncro.syClientes;
import com.zenvatix.siodroid.commons.syncro.syVersion;
import com.zenvatix.siodroid.database.cDBCli;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.pSincronizar;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * A wizard page that is also a gsGenericData. The base class drives CreateFields and
 * ViewInitialized, and all editors live in the data view named "main". Results from the network
 * and from dialogs come back through callbacks, so most decisions are taken inside nested
 * listeners rather than in return values.
 */
public class aSiodroidServer extends gsGenericData{

    /**
     * Holds the container returned by inflate in InstantiatePage. Close empties it and sets it to
     * null.
     */
    private LinearLayout TMP = null;
    protected gsAbstractEditGridView eGV;

    /**
     * Set by the owner through setOnCloseActions. ForceExit reads it, and while it is null,
     * reaching the exit path closes nothing.
     */
    private OnCloseActions onCloseActions = null;

    /**
     * Registered in the constructor as the alternative data-action listener. Its switch has no
     * cases, so it returns false for every action.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            switch (action.getAction()) {

            }

            return false;
        }

    };

    public aSiodroidServer(Object oView, Context context, cSiodroidActivity parent){
        super(null);

        // Must be assigned before InstantiatePage, which uses context to get the LayoutInflater.
        this.context = context;

        this.Claves.add("Codigo");

        // Builds the page inside oView and uses the string resource both as the visible caption
        // and as the card caption.
        InstantiatePage((LinearLayout) oView, R.string._SiodroidServer);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // The help text is given to the parent activity twice: as resource ids, and as a resource
        // key name plus the TipoInstalacion section from cHelpWrapper.
        parent.setHelpCaption(R.string.Ayuda___SIODROIDSERVER);
        parent.setHelpMessage(R.string.HELPSIODROIDSERVER);

        parent.setSHelpCaption("Ayuda___SIODROIDSERVER");
        parent.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.TipoInstalacion));

        pEnum.pageLayout tmp = this.PageLayout;
        this.PageLayout = pEnum.pageLayout.Single;
        this.ActivityMenu = parent.ActivityMenu;
        // ActivityForm is the activity later used to start pSincronizar when the user agrees to
        // synchronise.
        this.ActivityForm = parent;

        // Hands ODAEL_MODULE to the inherited data-action handling.
        this.setOnDataActionAlternative(this.ODAEL_MODULE);

    }

    public void setOnCloseActions(OnCloseActions actions){
        this.onCloseActions = actions;
    }

    /**
     * Inflates the assist page layout into oView, points the inherited viewRoot at its body
     * container, and sets the caption text in bold.
     */
    public void InstantiatePage(LinearLayout oView, int Id) {

        final LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // When LayoutInflater.inflate is given a root, it attaches the layout to that root and
        // returns the root itself. TMP is therefore oView, and the cast to LinearLayout holds
        // because oView is one.
        TMP = (LinearLayout) li.inflate(R.layout.assistpage, (ViewGroup) oView);

        // The lookup runs inside oView, so it finds the body container of the layout just
        // attached.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(Id));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(Id));
    }

    /**
     * Lets the base class close first, then detaches everything inflated into the host container.
     */
    @Override
    public void Close() {

        super.Close();

        // The null check and the reset to null make a second Close call skip the view cleanup.
        if (this.TMP!=null) {
            this.TMP.removeAllViews();
            this.TMP.removeAllViewsInLayout();
            this.TMP = null;
        }

    }

    @Override
    public void CreateActions() {

    }

    @Override
    public void CreateFilterBar() {
    }

    /**
     * Adds a label, then two rows, each an edit field paired with a button, to the "main" data
     * view. The names given here (Edt_Servidor, Edt_Caja, Bt_Servidor, Bt_Caja) are the keys every
     * later lookup uses.
     */
    @Override
    public void CreateFields() {
        // Shared height value for the two edit fields and the two buttons.
        int height = 65;

        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOSIODROIDSERVER), null, true, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Servidor", null, 50, 130,  200, height, cCommon.getLanguageString(R.string.Servidor_de_BBDD_), null, "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_Servidor", null, 51, 130,  250, height, cCommon.getLanguageString(R.string.List_Siodroid_Servers), null, "DM_NOMBRE_60", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Caja", null, 50, 150, 200, height, cCommon.getLanguageString(R.string.codigo_de_caja), null, "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_Caja", null, 51, 150, 250, height, cCommon.getLanguageString(R.string.Get_Proposed_Caja), null, "DM_NOMBRE_60", 0);

        // Aqui es donde conectamos todo a la vista ...
        GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
        // Each press creates a new BroadcastListener, stores it in the Listener field and starts
        // it. The scan result comes back through its onPostExecute into Edt_Servidor.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_Servidor").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object ctrl, gsEditor editor) {
                Listener = new BroadcastListener();
                Listener.execute();
            }
        });

        // Starts a CajaListener that asks the server in Edt_Servidor for a proposed caja code and
        // writes it into Edt_Caja.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_Caja").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object ctrl, gsEditor editor) {
                new CajaListener().execute();
            }
        });

    }

    /**
     * Baseline values filled by LoadSelection. CanClose_inner compares the fields against them to
     * detect changes, and TryToLicenseCli uses them to decide whether to offer a synchronisation.
     */
    protected String SERVIDOR_ANTERIOR = "";
    protected String CAJA_ANTERIOR = "";

    /**
     * Reads the saved server and caja from config into the fields and into the two baseline
     * fields.
     */
    private void LoadSelection() {

        SERVIDOR_ANTERIOR = gsConfigData.GetConfig("CAJA", "SERVIDORSIODROID");
        this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").SetCurrentValue(SERVIDOR_ANTERIOR);

        // When no usable server is stored, the caja is reset in config to "02" and used as the
        // baseline. For example, an empty SERVIDORSIODROID gives Edt_Caja = "02" even if a
        // different caja was stored before.
        if (!pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR))
        {
            gsConfigData.SetConfig("CAJA", "CAJA", "02");
            CAJA_ANTERIOR="02";
        } else {
            CAJA_ANTERIOR = gsConfigData.GetConfig("CAJA", "CAJA");
        }
        this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").SetCurrentValue(CAJA_ANTERIOR);
    }

    private String getCurrentEnteredServer(){

        String ret = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();

        if ((ret!=null) && (ret.trim().length()>0))
        {
            ret=ret.trim();
            // Compares just the last character, so a value that already ends in "/" is left as it
            // is, and no double slash is added.
            String lastChar = ret.substring(ret.length()-1);
            if (!"/".equals(lastChar))
                ret +="/";
        }

        return ret;
    }

    /**
     * Saves the server and the normalised caja to config and to the shared sync settings, then
     * reports through loopback. The report is true, or, in the client build, the outcome of the
     * licence check.
     */
    private void SaveSelection(final iSavedLoopback loopback) {

        final String SERVIDOR_NUEVO = getCurrentEnteredServer();
        gsConfigData.SetConfig("CAJA", "SERVIDORSIODROID", SERVIDOR_NUEVO);
        // The static URL and SyncKind on the syncro cCommon are set here, so later synchronisation
        // uses the new server without reading config again.
        com.zenvatix.siobase.syncro.cCommon.URL=SERVIDOR_NUEVO;
        com.zenvatix.siobase.syncro.cCommon.SyncKind= com.zenvatix.siobase.syncro.cCommon.SyncKindEnum.SIODROID;

        final String vCaja_nuevo = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").GetCurrentValue();
        // The caja text goes through pBasics.normalizeCaja with "02" as the second argument. The
        // normalised value is written back to the field, so the user sees what was stored.
        final String vCaja_Normalizada = pBasics.normalizeCaja(vCaja_nuevo, "02");

        this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").SetCurrentValue(vCaja_Normalizada);
        gsConfigData.SetConfig("CAJA", "CAJA", vCaja_Normalizada);

        // Licencia  ?
        if (cMain.currentPragma.ISCLI) {
            // In the client build, the save counts as done only once TryToLicenseCli reports. Its
            // result is passed on to loopback unchanged.
            TryToLicenseCli(new iSavedLoopback() {
                @Override
                public void onSaved(boolean b) {
                    if (loopback!=null)
                        loopback.onSaved(b);
                }
            });
        } else {
            // Without the client build, the save always succeeds straight away.
            if (loopback!=null)
                loopback.onSaved(true);
        }

    }

    /**
     * Licenses this device with the server through a chain of three asynchronous calls. First it
     * asks whether the hardware id is already valid. If not, it asks whether a free licence
     * remains, and if so, it adds this device. A busy indicator is shown for the whole chain and
     * dismissed before each outcome. loopback gets true when the device ends up licensed, and
     * false when no licence is free or adding fails.
     */
    protected void TryToLicenseCli(final iSavedLoopback loopback) {

        // The same hardware id is sent to both the validity check and the add call.
        final String HWID = new pUniqueID(getContext()).getHardwareId();
        final inoutBusy IOB = inoutBusy.show(context, true);

        cDBCli.cCommIsValid cciv = new cDBCli.cCommIsValid();

        cciv.setOnListener(new cDBCli.cCommIsValid.OnListener() {
            @Override
            public void onResult(syClientes.syResult response, boolean success) {

                // Already licensed: nothing more is asked, and no success message is shown.
                if (success)
                {
                    // el client tiene licencia
                    if (IOB!=null)
                        IOB.dismiss();
                    if (loopback!=null)
                        loopback.onSaved(true);

                } else {

                    // el cliente no tiene licencia, ver si quedan libres
                    cDBCli.cCommIsFree ccf = new cDBCli.cCommIsFree();

                    // The free-licence check is created only after the validity check fails, and
                    // it is executed with no arguments.
                    ccf.setOnListener(new cDBCli.cCommIsFree.OnListener() {
                        @Override
                        public void onResult(syClientes.syResult response, boolean success) {

                            if (success) {

                                // quedan libres, añadir
                                cDBCli.cCommAddCli ccac = new cDBCli.cCommAddCli();

                                // Adding the device succeeds only when a licence was reported free
                                // just before.
                                ccac.setOnListener(new cDBCli.cCommAddCli.OnListener() {
                                    @Override
                                    public void onResult(syClientes.syResult response, boolean success) {

                                        if (success) {

                                            if (IOB!=null)
                                                IOB.dismiss();

                                            // The information message shows the licence result.
                                            // Its dialog result starts the next step, which
                                            // depends on the baseline values.
                                            gsAbstractMessage MESSAGE = new gsAbstractMessage(context);
                                            MESSAGE.setKind(pEnum.MensajeKind.Information);
                                            MESSAGE.setMessage(cCommon.getLanguageString(R.string.CLI_LICENSED_OK));
                                            MESSAGE.setExtendedInfo("");

                                            MESSAGE.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {

                                                @Override
                                                public void onResult(Object oDialog, Boolean Result) {
                                                    // pedir syncro ???
                                                    if (pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR) && pBasics.isNotNullAndEmpty(CAJA_ANTERIOR)) {
                                                        // A synchronisation is offered only when both a
                                                        // server and a caja were already saved before this
                                                        // page opened. On a first setup, the page only
                                                        // reports success.
                                                        Handler handler = new Handler(context.getMainLooper());
                                                        Runnable runnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                pQuestion.RunNoModal(
                                                                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                                                        cCommon.getLanguageString("Main_Mensaje_Sincronizar"),
                                                                        context,
                                                                        cCommon.getLanguageString("Main_Sincronizar"),
                                                                        cCommon.getLanguageString("Main_NoSincronizar"),
                                                                        new pQuestion.OnDialogResult() {

                                                                            @Override
                                                                            public void onResult(Object oDialog, final pQuestion.DialogResult RESULTADO) {
                                                                                // The answer is posted to the main looper, so
                                                                                // starting pSincronizar and the loopback run on the
                                                                                // main thread after the question dialog's callback
                                                                                // returns.
                                                                                Handler handler2 = new Handler(context.getMainLooper());
                                                                                handler2.post(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {

                                                                                        // Only an OK answer opens the synchronisation
                                                                                        // activity. Any other answer just continues.
                                                                                        if (RESULTADO== pQuestion.DialogResult.OK) {
                                                                                            Intent i = new Intent(ActivityForm, pSincronizar.class);
                                                                                            ActivityForm.startActivity(i);
                                                                                        }

                                                                                        // loopback gets true whatever the answer, because
                                                                                        // the licence is already granted at this point.
                                                                                        if (loopback!=null)
                                                                                            loopback.onSaved(true);
                                                                                    }
                                                                                });

                                                                            }
                                                                        }
                                                                );
                                                            }
                                                        };
                                                        handler.post(runnable);
                                                    } else
                                                    {
                                                        // No earlier configuration exists, so no question is
                                                        // asked. The success result is still posted to the
                                                        // main looper.
                                                        Handler handler = new Handler(context.getMainLooper());
                                                        Runnable runnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (loopback!=null)
                                                                    loopback.onSaved(true);
                                                            }
                                                        };
                                                        handler.post(runnable);
                                                    }
                                                }
                                            });

                                            MESSAGE.RunNoModal();

                                        } else {

                                            if (IOB!=null)
                                                IOB.dismiss();

                                            // Adding the device failed. The alert is shown, and
                                            // loopback gets false once it is dismissed, which
                                            // keeps the page open.
                                            gsAbstractMessage MESSAGE = new gsAbstractMessage(context);
                                            MESSAGE.setKind(pEnum.MensajeKind.Alert);
                                            MESSAGE.setMessage(cCommon.getLanguageString(R.string.CLI_LICENSED_KO));
                                            MESSAGE.setExtendedInfo("");

                                            MESSAGE.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {

                                                @Override
                                                public void onResult(Object oDialog, Boolean Result) {

                                                    // The failure result is posted to the main looper,
                                                    // like the success paths.
                                                    Handler handler = new Handler(context.getMainLooper());
                                                    Runnable runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (loopback!=null)
                                                                loopback.onSaved(false);
                                                        }
                                                    };
                                                    handler.post(runnable);

                                                }
                                            });

                                            MESSAGE.RunNoModal();

                                        }

                                    }
                                });

                                ccac.execute(HWID);

                            } else {

                                // No free licence remains. This alert also ends with
                                // loopback(false), but that call is made directly from the dialog
                                // callback, not posted.
                                if (IOB!=null)
                                    IOB.dismiss();

                                gsAbstractMessage MESSAGE = new gsAbstractMessage(context);
                                MESSAGE.setKind(pEnum.MensajeKind.Alert);
                                MESSAGE.setMessage(cCommon.getLanguageString(R.string.NO_FREE_LIC));
                                MESSAGE.setExtendedInfo("");

                                MESSAGE.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {

                                    @Override
                                    public void onResult(Object oDialog, Boolean Result) {

                                        if (loopback!=null)
                                            loopback.onSaved(false);
                                    }
                                });
                                MESSAGE.RunNoModal();
                            }
                        }
                    });
                    ccf.execute();
                }
            }
        });

        // Starts the chain. Every later step is started from inside the previous step's listener.
        cciv.execute(HWID);
    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateDataConnection() {

    }

    /**
     * The only path that closes the page. It hands control to the owner's OnCloseActions, if one
     * is registered.
     */
    protected void ForceExit() {

        if (this.onCloseActions!=null)
            this.onCloseActions.onClose();

    }

    /**
     * Fills the fields from config once the base class reports the view is ready.
     */
    @Override
    public void ViewInitialized() {
        LoadSelection();

    }


    /**
     * Always returns false, because the real decision is asynchronous. It blocks on empty fields
     * and on a caja outside 01 to 99, then asks the server about the caja. If the page may close,
     * that happens later through CanClose_inner and ForceExit.
     */
    @Override
    public Boolean CanClose() {

        Boolean ret = false;
        final String vServidor_nuevo = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();
        final String vCaja_nuevo = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").GetCurrentValue();


        // An empty server or caja shows a modal alert and stops. Nothing is saved.
        if (!pBasics.isNotNullAndEmpty(vServidor_nuevo) || !pBasics.isNotNullAndEmpty(vCaja_nuevo)){
            gsAbstractMessage MESSAGE = new gsAbstractMessage(context);
            MESSAGE.setKind(pEnum.MensajeKind.Alert);
            MESSAGE.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_));
            MESSAGE.setExtendedInfo("");
            MESSAGE.Run();
            return ret;
        }

        // Validate CAJA value first
        if (!isValidCajaValue(vCaja_nuevo)) {
            // The caja must parse as an integer from 1 to 99 (see isValidCajaValue). This check
            // runs before any network call.
            gsAbstractMessage MESSAGE = new gsAbstractMessage(context);
            MESSAGE.setKind(pEnum.MensajeKind.Alert);
            MESSAGE.setMessage(cCommon.getLanguageString(R.string.El_campo_caja_ha_de_contener_un_valor_numerico_entre_01_y_99_));
            MESSAGE.setExtendedInfo("");
            MESSAGE.Run();
            return ret;
        }

        // Asks the server whether this caja is free. The listener picks the next step once the
        // check finishes.
        CajaValidationListener sl = new CajaValidationListener();

        sl.setOnValidationActions(new OnValidationActions() {
            @Override
            public void onFinished(boolean isValid) {

                if (isValid) {
                    CanClose_inner();
                }else {
                    gsAbstractMessage MESSAGE = new gsAbstractMessage(context);
                    MESSAGE.setKind(pEnum.MensajeKind.Alert);
                    MESSAGE.setMessage(cCommon.getLanguageString(R.string.Caja_En_Uso));
                    MESSAGE.setExtendedInfo("");
                    MESSAGE.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {

                        @Override
                        public void onResult(Object oDialog, Boolean Result) {
                            // Even when the server reports the caja in use, a positive answer to
                            // the alert continues with the save and close. A negative answer
                            // leaves the page open.
                            if(Result) {
                                CanClose_inner();
                            }
                        }
                    });
                    MESSAGE.RunNoModal();
                }
            }
        });

        // The raw Edt_Caja text is passed, not a normalised value. The server lookup inside the
        // task reads Edt_Servidor on its own.
        sl.execute((String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").GetCurrentValue());

        return ret;
    }

    /**
     * Decides what to save after the caja check. With no earlier configuration, it saves directly.
     * If nothing changed, it exits, relicensing first in the client build. If something changed,
     * it asks whether to save.
     */
    public void CanClose_inner() {

        final String vServidor_nuevo = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();
        final String vCaja_nuevo = (String) this.GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Caja").GetCurrentValue();

        // Ya habia información previa ??
        if (!pBasics.isNotNullAndEmpty(SERVIDOR_ANTERIOR) && !pBasics.isNotNullAndEmpty(CAJA_ANTERIOR)) {
            // no habia información previa
            SaveSelection(new iSavedLoopback() {
                // First setup: the page exits only when the save, and licensing in the client
                // build, report true. A false result leaves the page open so the user can try
                // again.
                @Override
                public void onSaved(boolean result) {
                    if (result){
                        // ForceExit is posted to the main looper, because the result may arrive
                        // from a licensing callback.
                        Handler handler = new Handler(context.getMainLooper());
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                ForceExit();
                            }
                        };
                        handler.post(runnable);
                    }
                }
            });
        } else  {
            // ya habia información previa
            if (pBasics.isEquals(SERVIDOR_ANTERIOR, vServidor_nuevo) && pBasics.isEquals(CAJA_ANTERIOR, vCaja_nuevo)){
                // no ha cambiado
                if (cMain.currentPragma.ISCLI) {
                    // Nothing changed, but the client build still rewrites the slash-normalised
                    // server into config and the sync settings, and it checks or acquires the
                    // licence again before exiting.
                    final String SERVIDOR_NUEVO = getCurrentEnteredServer();
                    gsConfigData.SetConfig("CAJA", "SERVIDORSIODROID", SERVIDOR_NUEVO);
                    com.zenvatix.siobase.syncro.cCommon.URL=SERVIDOR_NUEVO;
                    com.zenvatix.siobase.syncro.cCommon.SyncKind= com.zenvatix.siobase.syncro.cCommon.SyncKindEnum.SIODROID;
                    TryToLicenseCli(new iSavedLoopback() {
                        @Override
                        public void onSaved(boolean b) {
                            if (b)
                                ForceExit();
                        }
                    });
                } else {
                    // Nothing changed in the non-client build, so the page exits without writing
                    // anything.
                    ForceExit();
                }
            } else {
                // ha cambiado, preguntar por salvar
                gsAbstractMessage MESSAGE = new gsAbstractMessage(context);
                MESSAGE.setKind(pEnum.MensajeKind.Alert);
                MESSAGE.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                MESSAGE.setExtendedInfo("");

                MESSAGE.setOnDialogResult(new gsAbstractMessage.OnDialogResult() {

                    @Override
                    public void onResult(Object oDialog, Boolean Result) {
                        // Saving is posted to the main looper, so SaveSelection runs after the
                        // question dialog's callback returns.
                        if (Result){
                            Handler handler = new Handler(context.getMainLooper());
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    SaveSelection(new iSavedLoopback() {
                                        @Override
                                        public void onSaved(boolean result) {
                                            if (result){

                                                // After a successful save, the user is asked whether
                                                // to synchronise now. Either answer exits, and OK
                                                // first opens pSincronizar. A failed save shows no
                                                // question and does not exit.
                                                pQuestion.RunNoModal(
                                                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                                        cCommon.getLanguageString("Main_Mensaje_Sincronizar"),
                                                        context,
                                                        cCommon.getLanguageString("Main_Sincronizar"),
                                                        cCommon.getLanguageString("Main_NoSincronizar"),
                                                        new pQuestion.OnDialogResult() {

                                                            @Override
                                                            public void onResult(Object oDialog, final pQuestion.DialogResult resultado) {

                                                                Handler handler2 = new Handler(context.getMainLooper());
                                                                Runnable runnable2 = new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (resultado == pQuestion.DialogResult.OK){
                                                                            Intent i = new Intent(ActivityForm, pSincronizar.class);
                                                                            ActivityForm.startActivity(i);
                                                                        }
                                                                        ForceExit();
                                                                    }
                                                                };
                                                                handler2.post(runnable2);
                                                            }
                                                        }
                                                );
                                            }
                                        }
                                    });
                                }
                            };
                            handler.post(runnable);
                        } else {
                            // no guardar
                            Handler handler = new Handler(context.getMainLooper());
                            // The user declined to save. The page exits and leaves config as it
                            // was loaded.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    ForceExit();
                                }
                            };
                            handler.post(runnable);
                        }

                    }
                });

                MESSAGE.RunNoModal();


            }

        }

        return;

    }

    /**
     * Scans the local network for servers. On the UI thread it shows a list dialog. On a
     * background thread it receives UDP broadcasts and adds each new sender address that sent the
     * expected text to the list. It ends when the user picks an address or cancels, and the picked
     * address, plus a trailing "/", goes into Edt_Servidor.
     */
    private class BroadcastListener extends AsyncTask<Void, String, String> {

        private String TAG = "BroadcastListener";
        /**
         * The loop flag. It is cleared by Cancel, by a valid pick, by socket setup failure and by
         * cancelProcess, and the receive loop in doInBackground stops on its next check.
         */
        private boolean client_running = true;
        /**
         * Fixed UDP port that the socket binds to for receiving broadcasts.
         */
        private int BroadcastPort = 55128;
        private int BufferSize = 1024;
        /**
         * It also limits how long a Cancel or a pick takes to end the loop: the flag is checked
         * again after each receive times out, at least once every 1000 ms.
         */
        private int TimeOut = 1000; // This is useful to prevent the device to wait forever if there is no data available
        /**
         * After each accepted broadcast, the background thread sleeps this many milliseconds
         * before listening again.
         */
        private long TimeRefresh = 1000; // This is useful not to spam too much the user`s UI


        private InetAddress LocalIP;
        private DatagramSocket ds;

        private ArrayAdapter<String> adapter;
        private List<String> listIPs;

        private Dialog listServersDialog;
        private View titleDialog;

        /**
         * A packet's payload must equal this text exactly, compared case-sensitively, to be listed
         * as a server.
         */
        private String BroadcastMessage = "SIODROID/Server";
        /**
         * Set when the user picks a real list entry, and returned from doInBackground. It stays
         * null if the user cancels before picking anything.
         */
        private String serverAddress;

        public boolean isRunning() {
            return client_running;
        }

        public void stopListener() {
            this.client_running = false;
        }

        /**
         * The order matters: LoadListener creates listIPs, setServerDialog binds an adapter to
         * that list, and initUI adds the placeholder entry and shows the dialog.
         */
        @Override
        protected void onPreExecute() {
            LoadListener();
            listServersDialog = setServerDialog();
            initUI();
        }

        /**
         * Creates the list, finds the local address used to ignore the device's own broadcasts,
         * and opens a broadcast-enabled socket with a receive timeout. If this fails, the loop
         * flag is cleared, so doInBackground returns without receiving anything.
         */
        private void LoadListener() {
            try {
                listIPs = new ArrayList<String>();

                LocalIP = getLocalAddress();
                // Binding the fixed port can fail while another socket holds it. cancelProcess
                // closes this socket so a later scan can bind the port again.
                ds = new DatagramSocket(BroadcastPort);
                ds.setBroadcast(true);
                ds.setSoTimeout(TimeOut); // just to prevent the thread to wait forever for Broacasted packages

                listIPs = new ArrayList<String>();
            } catch (SocketException e) {
                Log.e(TAG, "Couldn't set socket timeout", e);
                stopListener();
            } catch (IOException e) {
                Log.e(TAG, "Couldn't create socket", e);
                stopListener();
            }
        }

        /**
         * Builds a non-cancelable single-choice dialog over listIPs. It is rebuilt each time a new
         * address arrives, so its click handlers always refer to the current listServersDialog
         * field.
         */
        private Dialog setServerDialog() {
            adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, listIPs);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogForPopup);
            titleDialog = ((Activity)context).getLayoutInflater().inflate(R.layout.select_server_title, null);

            builder.setCustomTitle(titleDialog).setCancelable(false)
                    .setNegativeButton(cCommon.getLanguageString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel stops the loop without setting serverAddress, so
                            // onPostExecute writes nothing unless an address was picked earlier.
                            stopListener();
                            listServersDialog.dismiss();
                        }
                    }).setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    serverAddress = adapter.getItem(which);
                    // Picking the waiting placeholder is ignored, and the dialog stays open. Any
                    // other entry ends the scan with that address.
                    if(!serverAddress.equals(cCommon.getLanguageString(R.string.waiting_servers))) {
                        stopListener();
                        listServersDialog.dismiss();
                    }
                }
            });

            return builder.create();
        }

        /**
         * The placeholder is the first entry until the first server replaces it in
         * onProgressUpdate.
         */
        private void initUI() {
            listIPs.add(cCommon.getLanguageString(R.string.waiting_servers));
            listServersDialog.show();
        }

        /**
         * Receives packets until the flag is cleared. A timeout just loops again to check the
         * flag, and other receive errors are logged without ending the loop.
         */
        @Override
        protected String doInBackground(Void... params) {

            byte[] message = new byte[BufferSize];
            while (isRunning()) {
                try {
                    DatagramPacket p = new DatagramPacket(message, message.length);
                    // Blocks for at most TimeOut ms. The 1024-byte buffer is reused for every
                    // packet, and the packet's length marks how much of it is valid.
                    ds.receive(p);

                    // Packets from the address returned by getLocalAddress are skipped, so the
                    // device does not list itself. If that lookup returned null, no sender is
                    // skipped.
                    if (!p.getAddress().equals(LocalIP)) {
                        updateUI(p);
                    }
                    // When the task is cancelled, the socket is closed and the flag is cleared.
                    // The loop then ends on its next check.
                    if(isCancelled()) {
                        cancelProcess();
                    }
                }
                catch (SocketTimeoutException e) {}
                catch (IOException e) {
                    Log.e(TAG, "Couldn't receive packet", e);
                }
            }

            // Handed to onPostExecute on the UI thread.
            return serverAddress;
        }

        /**
         * Runs on the background thread. It decodes the payload with the platform default charset
         * and passes matching senders to the UI thread through publishProgress.
         */
        private void updateUI(DatagramPacket p) {
            try {
                String message_broadcasted = new String(p.getData(), 0, p.getLength());
                String IP = p.getAddress().toString();
                if (isSiodroidMessage(message_broadcasted)) {
                    publishProgress("on", message_broadcasted, IP);
                    // Matching packets make the loop pause TimeRefresh ms, so packets that arrive
                    // during the pause wait to be received until it ends. The following "off"
                    // update is ignored by onProgressUpdate.
                    Thread.sleep(TimeRefresh);
                    publishProgress("off");
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Couldn't sleep the thread", e);
            }
        }

        /**
         * Runs on the UI thread. values is {"on", payload, sender}, and only the sender is used.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            if (values[0].equals("on")) {
                String IP = values[2].substring(1, values[2].length());
                if (!listIPs.contains(IP)) {
                    // The first server overwrites the placeholder at index 0, and later ones are
                    // appended. An address already in the list is skipped.
                    if (listIPs.get(0).toString().equals(cCommon.getLanguageString(R.string.waiting_servers))) {
                        listIPs.set(0, IP);
                    } else {
                        listIPs.add(IP);
                    }
                    // A dialog the user has already closed is not rebuilt or shown again.
                    if (listServersDialog.isShowing()) {
                        updateDialog();
                    }
                }
            }
        }

        /**
         * Replaces the shown dialog with a newly built one, so the list shows the new entries.
         */
        private void updateDialog() {
            listServersDialog.dismiss();
            listServersDialog = setServerDialog();
            listServersDialog.show();
        }

        private boolean isSiodroidMessage(String message) {
            return message.equals(BroadcastMessage);
        }

        @Override
        protected void onPostExecute(String result) {
            cancelProcess();
            if (result != null
                    && !result.equals(cCommon.getLanguageString(R.string.waiting_servers))){
                gsSioToast.ShowInformationToast(result);
                GetDataViewFindById("main").EditorCollectionFindByName("Edt_Servidor").SetCurrentValue(result+"/");
            }
        }

        /**
         * Safe to call twice: a closed or missing socket is skipped, and clearing the flag again
         * has no effect.
         */
        private void cancelProcess() {
            if(ds != null && !ds.isClosed()) {
                ds.close();
            }
            stopListener();
        }

        /**
         * Returns the first non-loopback address found while looping through the network
         * interfaces, which may be an IPv4 or IPv6 address. It returns null when there is none, or
         * when listing the interfaces fails.
         */
        private InetAddress getLocalAddress() throws IOException {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress;
                        }
                    }
                }
            } catch (SocketException ex) {
                Log.e(TAG, ex.toString());
            }
            return null;
        }

    }


    /**
     * Asks the server in Edt_Servidor for a caja code and shows a blocking, non-cancelable dialog
     * meanwhile. A result that is neither null nor "KO" is written into Edt_Caja, and anything
     * else shows an error toast.
     */
    private class CajaListener extends AsyncTask<Void, String, String> {

        private String TAG = "CajaListener";
        private boolean client_running = true;

        private Dialog listServersDialog;
        private View titleDialog;

        public boolean isRunning() {
            return client_running;
        }

        public void stopListener() {
            this.client_running = false;
        }

        @Override
        protected void onPreExecute() {
            listServersDialog = setServerDialog();
            initUI();
        }

        /**
         * The dialog has only a custom title and no buttons, so it can be closed only by
         * cancelProcess.
         */
        private Dialog setServerDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogForPopup);
            titleDialog = ((Activity)context).getLayoutInflater().inflate(R.layout.select_caja_title, null);

            builder.setCustomTitle(titleDialog).setCancelable(false);

            return builder.create();
        }

        private void initUI() {
            listServersDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Uses the slash-normalised server text. The static SyncKind is set before the
            // request, without changing the stored URL.
            String vServer = getCurrentEnteredServer();
            com.zenvatix.siobase.syncro.cCommon.SyncKind= com.zenvatix.siobase.syncro.cCommon.SyncKindEnum.SIODROID;
            // Passes the licence from cLicenseManager and "00" as the third argument. This is the
            // same call CajaValidationListener makes with the caja the user entered.
            return syVersion.getFreeCaja(vServer, cLicenseManager.getLicense(), "00");
        }

        @Override
        protected void onPostExecute(String result) {
            cancelProcess();
            // "KO" is compared with pBasics.isEquals, and null is checked first. For example, a
            // result of "03" fills Edt_Caja with "03" and shows it in the toast.
            if (result != null
                    && !pBasics.isEquals("KO", result)){
                gsSioToast.ShowInformationToast(cCommon.getLanguageString("Get_Caja_OK") + " " + result);
                GetDataViewFindById("main").EditorCollectionFindByName("Edt_Caja").SetCurrentValue(result);
            }else{
                gsSioToast.ShowInformationToast(cCommon.getLanguageString("Get_Caja_Error"));
            }
        }

        /**
         * Dismisses the waiting dialog. Clearing the flag has no other effect in this task.
         */
        private void cancelProcess() {
            stopListener();
            listServersDialog.dismiss();
        }
    }


    /**
     * Checks the entered caja against the server before CanClose continues, and shows the same
     * kind of blocking dialog as CajaListener. It reports the outcome through OnValidationActions:
     * false for a null or "KO" answer, true otherwise.
     */
    private class CajaValidationListener extends AsyncTask<String, String, String> {

        private String TAG = "CajaListener";
        private boolean client_running = true;

        private Dialog listServersDialog;
        private View titleDialog;

        private OnValidationActions onValidationActions;

        public void setOnValidationActions(OnValidationActions actions) {
            this.onValidationActions = actions;
        }

        public boolean isRunning() {
            return client_running;
        }

        public void stopListener() {
            this.client_running = false;
        }

        @Override
        protected void onPreExecute() {
            listServersDialog = setServerDialog();
            initUI();
        }

        private Dialog setServerDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogForPopup);
            titleDialog = ((Activity)context).getLayoutInflater().inflate(R.layout.select_caja_title, null);

            builder.setCustomTitle(titleDialog).setCancelable(false);

            return builder.create();
        }

        private void initUI() {
            listServersDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the raw Edt_Caja text passed by CanClose.
            String vCaja = params[0];
            String vServer = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue();

            if ((vServer!=null) && (vServer.trim().length()>0))
            {
                vServer=vServer.trim();
                String lastChar = vServer.substring(vServer.length()-1);
                if (!"/".equals(lastChar))
                    vServer +="/";
            }
            // The server's answer for this specific caja decides validity in onPostExecute.
            return syVersion.getFreeCaja(vServer, cLicenseManager.getLicense(), vCaja);
        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed before the callback runs, so any alert raised by the
            // callback is not hidden behind it.
            cancelProcess();

            // A null result, such as when the server cannot be reached, is treated the same as
            // "KO". In both cases the user sees the in-use alert, and may still choose to
            // continue.
            if ((result == null) || (pBasics.isEquals("KO", result))){
                // caja existe y está en uso
                if (onValidationActions!=null) {
                    onValidationActions.onFinished(false);
                }
            }else{
                // caja no existe o no está en uso
                if (onValidationActions!=null){
                    onValidationActions.onFinished(true);
                }
            }
        }

        private void cancelProcess() {
            stopListener();
            listServersDialog.dismiss();
        }
    }


    /**
     * Accepts text that, once trimmed, parses as an integer from 1 to 99. For example, " 07 "
     * gives 7 and is accepted, "100" gives false, and "abc" throws NumberFormatException, which
     * gives false.
     */
    protected boolean isValidCajaValue(String value) {
        if (!pBasics.isNotNullAndEmpty(value)) {
            return false;
        }
        try {
            // Leading zeros are allowed by parseInt, so "01" and "1" both pass. The stored form is
            // decided later by normalizeCaja.
            int numValue = Integer.parseInt(value.trim());
            return numValue >= 1 && numValue <= 99;
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Holds the most recent scan started by Bt_Servidor. Each new press replaces it.
     */
    BroadcastListener Listener;

    /**
     * Implemented by the owner of the page. onClose is the only signal that the page has finished,
     * and it is sent from ForceExit.
     */
    public interface OnCloseActions {
        public void onClose();
    }

    /**
     * Result of a save or licensing step. true means the values are stored and, in the client
     * build, the device holds a licence.
     */
    interface iSavedLoopback {

        public void onSaved(boolean result);

    }

    /**
     * Result of the server-side caja check that CanClose waits for.
     */
    interface OnValidationActions{

        public void onFinished(boolean isValid);
    }

}
