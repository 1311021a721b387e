/*
 * Builds an assistant page for configuring the export of tickets and their transfer over SFTP,
 * loads those settings from client config, and writes them back on close if the user agrees. The
 * page is created in the constructor, then the base class drives CreateFields, and ViewInitialized
 * runs LoadSelection, which fills the editors and calls AjustaEstados to enable or disable fields
 * from the two switches. The test button reads the host, port, user and password editors, shows a
 * busy indicator and calls the static Test method, which connects on a worker thread and reports
 * back on the main thread through toasts and an iSFTPCallback. CanClose validates the fields and
 * asks whether to discard or save, and SaveSelection persists every editor to config.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cSFTPSender;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.forms.inoutBusy;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;

import java.util.ArrayList;

public class aSFTP extends gsGenericData {

    /**
     * Because inflate is called with a non-null root, this holds the parent layout passed to the
     * constructor, not a new child, and Close clears that parent.
     */
    private LinearLayout TMP;

    protected gsAbstractEditGridView eGV;
    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<>();
    /**
     * Static lock shared by every instance; it guards IOB so that only one busy indicator is shown
     * and the same one is destroyed.
     */
    private static final Object IOBOBJECT = new Object();

    private OnCloseActions onCloseActions;
    /**
     * Busy indicator shown while an SFTP test runs; null means none is showing. It is set by the
     * click handler and cleared by the callback or the error path.
     */
    inoutBusy IOB = null;

    public void setOnCloseActions(OnCloseActions ACTION) {
        this.onCloseActions = ACTION;
    }

    public aSFTP(Object parent, android.content.Context _context, cSiodroidActivity form) {
        // The context must be assigned before InstantiatePage, which uses it to get the layout
        // inflater.
        super(null);

        context = _context;
        // Registers "Codigo" as the key field of this data page.
        Claves.add("Codigo");
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.InstantiatePage((LinearLayout) parent, R.string.Configuracion_parametros_envio_tickets);

        form.setHelpCaption(R.string.Ayuda___Parametos_envio_tickets);
        form.setHelpMessage(R.string.HELPENVIOTICKETS);

        pEnum.pageLayout pl = PageLayout;
        PageLayout = pEnum.pageLayout.Single;
        // ActivityForm must be set here because the test button later passes it to inoutBusy.show.
        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        //dataAction
        setOnDataActionAlternative(ODAEL_MODULE);
    }
    
    /**
     * Inflates the shared assistant page layout into root, points viewRoot at its body so editors
     * are placed there, and sets the caption text in bold and on the card from the same language
     * string.
     */
    public void InstantiatePage(LinearLayout root, int caption) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) layoutInflater.inflate(R.layout.assistpage, root);

        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(caption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(caption));
    }
    
    @Override
    public void Close() {

        // The base class closes first; only then are the views removed from the parent and the
        // reference dropped so the layout can be released.
        super.Close();

        if (this.TMP != null) {
            this.TMP.removeAllViews();
            this.TMP.removeAllViewsInLayout();
            this.TMP = null;
        }
    }
    
    @Override
    public void ViewInitialized() {
        // Loading happens here rather than in the constructor because the editors only exist once
        // the view has been initialized.
        LoadSelection();
    }

    @Override
    public void CreateActions() {

    }

    @Override
    public void CreateFields() {
        // The three switches store "A" or "I" (the mode switch "A" or "M"), the values
        // LoadSelection normalizes to and CanClose and AjustaEstados test.
        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Activo", null, 10, 60, 350, 70, cCommon.getLanguageString("Permitir_exportacion"), null, "JSON_EXPORT_ESTADO", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_SFTPActivo", null, 10, 61, 350, 70, cCommon.getLanguageString("Transferencia_sftp"), null, "JSON_EXPORT_SFTP_ESTADO", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_SFTPAutomatico", null, 10, 61, 350, 70, cCommon.getLanguageString("Transferencia_automatica"), null, "JSON_EXPORT_SFTP_MODO", 0);
        // The panel must be added before the host, port, user, password and test editors, since
        // each of them looks it up by name as its parent.
        EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel", null, 10, 62, -1, -2, null, null, "DM_NOMBRE_50", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Host", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel"), 10, 190, 350, 60, cCommon.getLanguageString("SFTP_HOST"), null, "DM_NOMBRE_50", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Port", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel"), 11, 190, 350, 60, cCommon.getLanguageString("SFTP_PORT"), null, "DM_NUMERIC_0DEC", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_User", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel"), 10, 290, 350, 60, cCommon.getLanguageString("SFTP_USER"), null, "DM_NOMBRE_50", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Pass", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel"), 11, 290, 350, 60, cCommon.getLanguageString("SFTP_PASS"), null, "DM_PASSWORD_100A", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_Test", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel"), 11, 390, 350, 65, cCommon.getLanguageString("TEST_SFTP"), null, "DM_NUMERIC_0DEC", 0);

        //Añadimos estilo para el label que usará el panel
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel").setLabelClass("RowOddPadding");

        // Any change to the export switch re-evaluates which dependent fields may be edited; the
        // automatic-mode switch has no listener because no field depends on it.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Activo").addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object oldValue, Object newValue) {
                AjustaEstados();
            }
        });

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPActivo").addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object oldValue, Object newValue) {
                AjustaEstados();
            }
        });

        // Tests the typed connection data without saving it to config.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_Test").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object onobject, gsEditor onEditor) {
                try {

                    // The lock is static while IOB belongs to the instance, so repeated clicks
                    // reuse the indicator already showing instead of opening a second one.
                    synchronized (IOBOBJECT) {

                        if (IOB == null) {
                            IOB = inoutBusy.show(ActivityForm, true);
                        }
                    }

                    String SERVER = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Host").GetCurrentValue();
                    String PORT = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port").GetCurrentValue();
                    String USER = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_User").GetCurrentValue();
                    String PASSWORD = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Pass").GetCurrentValue();

                    // Integer.valueOf throws NumberFormatException for a null, empty or
                    // non-numeric port, for example "22a", which lands in the catch below, clears
                    // the busy indicator and shows the invalid-data alert.
                    Test(SERVER, Integer.valueOf(PORT), USER, PASSWORD, new iSFTPCallback() {
                        @Override
                        public void completed(boolean estado) {

                            // Runs on the main thread because SendCompletedCallback posts it
                            // there; it hides the busy indicator whatever the test result, and the
                            // result itself is shown by Test through toasts.
                            try {

                                synchronized (IOBOBJECT) {
                                    inoutBusy.destroy(IOB);
                                    IOB = null;
                                }

                            } catch (Exception ignore) {
                            }

                        }
                    });


                } catch (Exception ex) {

                    // Clears the busy indicator shown just above before alerting, so a bad input
                    // does not leave the page blocked.
                    try {

                        synchronized (IOBOBJECT) {
                            inoutBusy.destroy(IOB);
                            IOB = null;
                        }

                    } catch (Exception ignore) {
                    }

                    gsAbstractMessage msg = new gsAbstractMessage(context);
                    msg.setKind(pEnum.MensajeKind.Alert);
                    msg.setMessage(cCommon.getLanguageString(R.string.SFTP_DATOS_NO_VALIDOS));
                    msg.setExtendedInfo("");
                    msg.Run();
                }
            }
        });
    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateFooterBar() {
    }

    /**
     * Enables fields in a cascade from the two switches. Export "I" disables everything else;
     * otherwise the SFTP switch is enabled, and SFTP "I" disables the mode switch, connection
     * fields and test button. Any value other than "I", including null, counts as on here, whereas
     * CanClose requires "A". Example: export "A", SFTP "I" leaves only the two switches editable.
     */
    private void AjustaEstados() {

        String EXP_SFTP_ACTIVE = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPActivo").GetCurrentValue();
        String EXP_ACTIVE = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Activo").GetCurrentValue();

        if (pBasics.isEquals("I", EXP_ACTIVE)) {

            ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPActivo").getComponentReference()).setEnabled(false);
            ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").getComponentReference()).setEnabled(false);
            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Host").getComponentReference()).setEnabled(false);
            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port").getComponentReference()).setEnabled(false);
            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_User").getComponentReference()).setEnabled(false);
            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Pass").getComponentReference()).setEnabled(false);
            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_Test").getComponentReference()).setEnabled(false);

        } else {

            ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPActivo").getComponentReference()).setEnabled(true);

            // Reached only when export is not "I", so the SFTP switch is already enabled and only
            // its dependents change.
            if (pBasics.isEquals("I", EXP_SFTP_ACTIVE)) {

                ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").getComponentReference()).setEnabled(false);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Host").getComponentReference()).setEnabled(false);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port").getComponentReference()).setEnabled(false);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_User").getComponentReference()).setEnabled(false);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Pass").getComponentReference()).setEnabled(false);
                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_Test").getComponentReference()).setEnabled(false);

            } else {

                ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").getComponentReference()).setEnabled(true);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Host").getComponentReference()).setEnabled(true);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port").getComponentReference()).setEnabled(true);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_User").getComponentReference()).setEnabled(true);
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Pass").getComponentReference()).setEnabled(true);
                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Bt_Test").getComponentReference()).setEnabled(true);
            }
        }
    }

    /**
     * Reads each setting from the "CLNT" config group and shows it in its editor. The three
     * switches are normalized first, so anything but "A", including null, becomes "I" (or "M" for
     * mode), and that normalized value is written back to config straight away, even if the page
     * is closed without saving. Host, port, user and password are shown exactly as stored.
     */
    private void LoadSelection() {

        String value;

        //  EXP_JSON_ESTADO
        value = gsConfigData.GetConfig("CLNT", "EXP_JSON_ESTADO");
        if (!pBasics.isEquals("A", value)) {
            value = "I";
        }
        gsConfigData.SetConfig("CLNT", "EXP_JSON_ESTADO", value);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Activo").SetCurrentValue(value);

        //  EXP_JSON_SFTP_ESTADO
        value = gsConfigData.GetConfig("CLNT", "EXP_JSON_SFTP_ESTADO");
        if (!pBasics.isEquals("A", value)) {
            value = "I";
        }
        gsConfigData.SetConfig("CLNT", "EXP_JSON_SFTP_ESTADO", value);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPActivo").SetCurrentValue(value);

        //  EXP_JSON_SFTP_MODO
        value = gsConfigData.GetConfig("CLNT", "EXP_JSON_SFTP_MODO");
        if (!pBasics.isEquals("A", value)) {
            value = "M";
        }
        gsConfigData.SetConfig("CLNT", "EXP_JSON_SFTP_MODO", value);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").SetCurrentValue(value);

        //  EXP_SFTP_HOST
        value = gsConfigData.GetConfig("CLNT", "EXP_SFTP_HOST");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Host").SetCurrentValue(value);

        //  EXP_SFTP_PORT
        value = gsConfigData.GetConfig("CLNT", "EXP_SFTP_PORT");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port").SetCurrentValue(value);

        //  EXP_SFTP_USER
        value = gsConfigData.GetConfig("CLNT", "EXP_SFTP_USER");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_User").SetCurrentValue(value);

        //  EXP_SFTP_PASS
        value = gsConfigData.GetConfig("CLNT", "EXP_SFTP_PASS");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Pass").SetCurrentValue(value);

        // Called after every editor has its value, so the enabled states match all loaded settings
        // regardless of when the change listeners fired during loading.
        AjustaEstados();
    }

    /**
     * Writes every editor value back to the same "CLNT" keys LoadSelection reads; it does no
     * validation of its own, since CanClose checks the fields first, and it returns true on every
     * path.
     */
    private Boolean SaveSelection() {
        gsConfigData.SetConfig("CLNT", "EXP_JSON_ESTADO", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Activo").GetCurrentValue());
        gsConfigData.SetConfig("CLNT", "EXP_JSON_SFTP_ESTADO", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPActivo").GetCurrentValue());
        gsConfigData.SetConfig("CLNT", "EXP_JSON_SFTP_MODO", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPAutomatico").GetCurrentValue());
        gsConfigData.SetConfig("CLNT", "EXP_SFTP_HOST", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Host").GetCurrentValue());
        gsConfigData.SetConfig("CLNT", "EXP_SFTP_PORT", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port").GetCurrentValue());
        gsConfigData.SetConfig("CLNT", "EXP_SFTP_USER", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_User").GetCurrentValue());
        gsConfigData.SetConfig("CLNT", "EXP_SFTP_PASS", (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Pass").GetCurrentValue());
        return true;
    }

    /**
     * Returns true to let the page close and false to keep it open. When export and SFTP are both
     * "A" and any of host, port, user or password is empty, the user is asked whether to discard:
     * yes closes without saving, no stays open. Otherwise the user is asked whether to save: yes
     * saves and closes, no closes without saving.
     */
    @Override
    public Boolean CanClose() {

        Boolean resp = true;
        Boolean msgResp = false;

        String EXP_SFTP_ACTIVE = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SFTPActivo").GetCurrentValue();
        String EXP_ACTIVE = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Activo").GetCurrentValue();

        // Connection fields are only required when both export and SFTP transfer are on; with
        // either switch off they may be empty.
        if (pBasics.isEquals("A", EXP_ACTIVE) && pBasics.isEquals("A", EXP_SFTP_ACTIVE)) {

            if (!pBasics.isNotNullAndEmpty((String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Host").GetCurrentValue())) {
                resp = false;
            }

            if (!pBasics.isNotNullAndEmpty((String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port").GetCurrentValue())) {
                resp = false;
            }

            if (!pBasics.isNotNullAndEmpty((String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_User").GetCurrentValue())) {
                resp = false;
            }

            if (!pBasics.isNotNullAndEmpty((String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Pass").GetCurrentValue())) {
                resp = false;
            }
        }

        // Returns in both branches, so the save question below is never asked when required fields
        // are missing.
        if (!resp) {
            gsAbstractMessage msgFinal = new gsAbstractMessage(context);
            msgFinal.setKind(pEnum.MensajeKind.Question);
            msgFinal.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            msgFinal.setExtendedInfo("");

            msgResp = msgFinal.Run();

            if (msgResp) {
                return true;
            } else {
                return false;
            }

        }

        gsAbstractMessage msgFinal = new gsAbstractMessage(context);
        msgFinal.setKind(pEnum.MensajeKind.Question);
        msgFinal.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
        msgFinal.setExtendedInfo("");

        msgResp = msgFinal.Run();

        // SaveSelection returns true on every path, so a yes here always closes the page.
        if (msgResp) {
            if (SaveSelection()) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }


    private static boolean isValidValue(String target) {
        if (!pBasics.isNotNullAndEmpty(target)) {
            return false;
        }

        if (target.contains(",")) {
            return true;
        }

        return false;
    }

    private static Integer getLeftValue(String target) {
        try {
            return Integer.parseInt(target.substring(0, target.indexOf(",")));
        } catch (Exception ex) {
            return 0;
        }
    }

    private static Integer getRightValue(String target) {
        try {
            return Integer.parseInt(target.substring(target.indexOf(",") + 1));
        } catch (Exception ex) {
            return 0;
        }
    }

    public interface OnCloseActions {
        void onClose();
    }

    /**
     * Receives the test result: true only when both connecting and closing the connection
     * succeeded.
     */
    public interface iSFTPCallback {
        void completed(boolean estado);
    }

    /**
     * Runs the connection test only when called from the main thread; from any other thread it
     * returns at once without starting anything or calling the callback. The work happens on a new
     * thread so the network calls stay off the UI thread, and every result goes back through the
     * main looper.
     */
    public static void Test(final String SERVER, final int PORT, final String USER, final String PASSWORD, final iSFTPCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread th = new Thread() {
                @Override
                public void run() {
                    // Gives the worker thread its own Looper; loop() is never called, so nothing
                    // is dispatched on it.
                    Looper.prepare();

                    cSFTPSender sender = new cSFTPSender(SERVER, PORT);
                    sender.setUserName(USER);
                    sender.setPassword(PASSWORD);
                    // A failed connect ends the test at once with an error toast and false,
                    // without trying to close.
                    if (!sender.Connect()) {
                        // NO CONECTA ....

                        ShowErrorMessage("SFTP_UNABLE_CONNECT_HOST");
                        SendCompletedCallback(callback, false);

                        return;
                    }
                    // The test counts as passed only if the connection also closes cleanly; a
                    // failure here reports false even though connecting worked.
                    if (!sender.CloseConnection()) {
                        // NO CIERRA LA CONEXION ...

                        ShowErrorMessage("SFTP_UNABLE_CLOSE_CONNECTION");
                        SendCompletedCallback(callback, false);

                        return;
                    }

                    // The success toast is posted before the callback, so on the main queue it is
                    // shown before the caller hides its busy indicator.
                    ShowInformationMessage("SFTP_CONNECTION_SUCCESS");

                    SendCompletedCallback(callback, true);
                }
            };
            th.start();
        }
    }

    /**
     * Can be called from any thread: it posts to the main looper through the application context,
     * and the message key is translated only when the post runs.
     */
    public static void ShowErrorMessage(final String message) {
        new Handler(psCommon.context.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        gsSioToast.ShowErrorLongToast(cCommon.getLanguageString(message));
                    }
                });
    }

    /**
     * Same posting as ShowErrorMessage but shows an information toast; the argument is a language
     * key, not display text.
     */
    public static void ShowInformationMessage(final String message) {
        new Handler(psCommon.context.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(message));
                    }
                });
    }

    /**
     * Delivers the result on the main thread so callers can touch views; a null callback is
     * skipped, which lets Test run without a listener.
     */
    public static void SendCompletedCallback(final iSFTPCallback callback, final boolean estado) {
        new Handler(psCommon.context.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.completed(estado);
                        }
                    }
                });
    }

    //DataAction
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        // Registered as the alternative data-action handler in the constructor; Custom actions
        // report true as handled and every other action reports false.
        @Override
        public Boolean OnDataActionExecute(gsAction actual) {
            switch (actual.getAction()) {
                case Custom:
                    if (pBasics.isEquals(actual.getCodigo(), "testButton"))
                    {

                    }
                    return true;
            }

            return false;
        }
    };
}
