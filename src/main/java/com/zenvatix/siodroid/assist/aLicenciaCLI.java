/*
 * Builds and runs a license-registration page on a generic data grid. It creates editors for a
 * demo/licensed switch, the license number, the device key, the registration key, and activate and
 * history buttons. It fills the device key from the device UUID and copies it to the clipboard,
 * then checks asynchronously whether the license server answers. InitiateLicensingProcess checks
 * the license kind and brand, then goes either online through PreFetchLicense and FetchLicense, or
 * offline through FetchLicenseOffLine. Each path decrypts and checks an activation key before
 * writing it to the "licensedef" shared preferences and to the flags on cMain. IsConnected and
 * LOGINCODE, set by the server check, steer the later calls, and OACCL reapplies which controls
 * are enabled.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.jsonlicense.cCrypt;
import com.zenvatix.siobase.jsonlicense.cJsonAction;
import com.zenvatix.siobase.jsonlicense.cJsonIdentity;
import com.zenvatix.siobase.jsonlicense.cStructs;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * Page object for license registration. Its UI state lives in the editors of the "main" data view,
 * which every method reaches by name through GetDataViewFindById and EditorCollectionFindByName.
 * Licensing state is shared with the rest of the app through cMain.isDemo, cMain.isLicensed and
 * the "licensedef" preferences file.
 */
public class aLicenciaCLI extends gsGenericData {
    /**
     * Container returned by the inflater in InstantiatePage, kept so that Close can empty it.
     * Because inflate is called with a root and attaches to it, this is the caller's layout rather
     * than a new view.
     */
    private LinearLayout TMP;

    protected gsAbstractEditGridView eGV;
    protected String ValorAnterior = "";
    /**
     * Starts false and is set only by the identity task callback in ViewInitialized. Until that
     * task finishes, an activation attempt takes the offline path in InitiateLicensingProcess, and
     * Edit_Contraclave stays enabled in OACCL.
     */
    protected boolean IsConnected = false;
    /**
     * Login code returned by a successful identity call and sent with every online prefetch and
     * fetch request. It is reset to an empty string whenever the identity call does not succeed.
     */
    protected String LOGINCODE = "";

	/*
     * Constructor
	 */

    @SuppressWarnings("deprecation")
    public aLicenciaCLI(Object layout, Context _context, cSiodroidActivity form){
        super(null);

        // The context must be assigned before InstantiatePage runs, because that method asks it
        // for the layout inflater service.
        context = _context;

        Claves.add("Codigo");

        //Create Page
        InstantiatePage((LinearLayout) layout, R.string.Registro_de_la_aplicacion);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Help texts for the host form are set here in two forms: as resource ids, and as a
        // caption string plus a section text taken from the licensing help index.
        form.setHelpCaption(R.string.Ayuda___Registro_de_la_aplicacion);
        form.setHelpMessage(R.string.HELPREGISTRODROID);
        form.setSHelpCaption("Ayuda___Registro_de_la_aplicacion");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Licensing));

        //Layer Control
        AddLayer(false, -1, true);

        // PageLayout is switched to Manual after AddLayer has run. The value it held before is
        // copied into a local first.
        pEnum.pageLayout pl = PageLayout;
        PageLayout = pEnum.pageLayout.Manual;

        // The host form is kept in ActivityForm because ViewInitialized uses it to reach the
        // clipboard service, and OnRegisterComplete passes it to RestartApp.
        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;

        // Registers ODAEL_MODULE as the alternative handler for data actions on this page.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Inflates the assistpage layout into the given layout and points viewRoot at its body area.
     * It then shows the localized caption in bold in the page header, and sets the same text as
     * the card caption.
     */
    @SuppressWarnings("deprecation")
    public void InstantiatePage(LinearLayout layout, int Caption) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a non-null root, LayoutInflater.inflate attaches the new views and returns that
        // root, so TMP ends up as the same object as the layout argument.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, layout);

        // viewRoot is the body area of the inflated page, which the base class uses as the parent
        // for the editors.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(Caption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(Caption));
    }


    /**
     * The superclass closes first, then the page container is emptied and released. The null check
     * means a second call to Close does nothing more.
     */
    public void Close(){
        super.Close();

        // Both remove calls run so that the views are detached from the container and its layout
        // before the reference is dropped.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }


    /**
     * The hooks below are left empty, so this page adds no value lists, filter bar, footer bar,
     * actions or toolbar of its own.
     */
    protected void CreateValores(){}

    public void CreateFilterBar(){}
    public void CreateFooterBar(){}
    public void CreateActions(){}
    public void CreateToolBar(){}

    /**
     * No data connection is opened. Every value shown lives in the editors, the preferences file
     * or the license manager.
     */
    public void CreateDataConnection(){
    }

    /**
     * Runs once the view exists. It prepares the editors from stored state, publishes the device
     * key, and then starts an asynchronous check of the license server. That check updates
     * IsConnected and LOGINCODE and refreshes the enabled states.
     */
    public void ViewInitialized(){
        CreateValores();
        // LoadSelection must come before the server check. The callback calls OACCL, which reads
        // the Switch_Demo value set here.
        LoadSelection();

        pUniqueID pui = new pUniqueID(getContext());
        pui.getDeviceUuid();

        // The device key is the decimal absolute value of the UUID's high 64 bits followed by that
        // of its low 64 bits. For example, high bits -5 and low bits 12 give "512".
        String result = String.valueOf(Math.abs(pui.getDeviceUuid().getMostSignificantBits())) + String.valueOf(Math.abs(pui.getDeviceUuid().getLeastSignificantBits()));

        // The computed key is written into the device-key editor. InitiateLicensingProcess and the
        // fetch methods read it back from there.
        GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(result);

        // Clipboard API chosen by SDK level: before Honeycomb, the text-only ClipboardManager with
        // setText; from Honeycomb on, a ClipData primary clip.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ActivityForm.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(result);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ActivityForm.getSystemService(Context.CLIPBOARD_SERVICE);
            // "Hardware KEY" is only the clip's label. The clip's text is the same device key
            // shown in Edit_Hardware.
            android.content.ClipData clip = android.content.ClipData.newPlainText("Hardware KEY", result);
            clipboard.setPrimaryClip(clip);
        }

        // The identity request runs as a task with its own context. Its info object is created
        // empty and passed unchanged to execute.
        cJsonIdentity CJI = new cJsonIdentity();
        CJI.theContext = getContext();

        cJsonIdentity.cInfo info = CJI.new cInfo();

        CJI.setOnTaskCompleted(
                new cJsonIdentity.OnTaskCompleted() {
                    @Override
                    public void TaskCompleted(final cJsonIdentity.cInfo info, cJsonIdentity.ResultCode result, Object QResult) {
                        // Only Successful counts as connected: it stores the returned login code
                        // and shows a server-reachable toast. Every other result code clears the
                        // code, clears IsConnected and warns that the server is unreachable.
                        switch (result) {
                            case Successful: {
                                // QResult is cast to cStructs.Data without a check, so the
                                // Successful result must carry that type.
                                LOGINCODE = ((cStructs.Data)QResult).loginCode;
                                gsSioToast.ShowServerLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_accesible));
                                IsConnected = true;
                                break;
                            }
                            default: {
                                LOGINCODE = "";
                                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_inaccesible));
                                IsConnected = false;
                                break;
                            }
                        }

                        // Runs OACCL again so that Edit_Contraclave is enabled or disabled to
                        // match the new IsConnected value. OACCL ignores both of its arguments, so
                        // passing nulls is enough.
                        OACCL.onClick(null,null);
                    }
                }
        );

        CJI.execute(info);
    }


    /**
     * Adds the page's editors to the "main" data view. The names given here ("Switch_Demo",
     * "Edit_Licencia", "Edit_Hardware", "Edit_Contraclave", "Btn_", "Btn_Historial",
     * "Label_Until") are the keys every other method uses to find them.
     */
    public void CreateFields(){
        EditorAdd ("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.TextoLicenciar), null, true, "", 0);

        // The switch's current value is "D" for demo. LoadSelection sets "D" or "L", and OACCL and
        // CanClose compare the value against "D".
        EditorAdd ("main", pEnum.EditorKindEnum.Switch, "Switch_Demo", null, 50, 95, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_licencia), null, false, "DM_DEMO", 0);
        EditorAdd ("main", pEnum.EditorKindEnum.Edit, "Edit_Licencia", null, 50, 100, 380, 65, cCommon.getLanguageString(R.string.Numero_de_licencia_), null, false, "", 0);
        EditorAdd ("main", pEnum.EditorKindEnum.Edit, "Edit_Hardware", null, 50, 110, -1, -2, cCommon.getLanguageString(R.string.Clave_del_Equipo_), null, true, "", 0);
        EditorAdd ("main", pEnum.EditorKindEnum.Edit, "Edit_Contraclave", null, 50, 120, 300, 65, cCommon.getLanguageString(R.string.Clave_de_Registro_), null, false, "", 0);
        // Btn_ is the activation button. OACCL turns it on or off, and relabels it for renewal in
        // some licensed states.
        EditorAdd ("main", pEnum.EditorKindEnum.Button, "Btn_", null, 50, 140, -2, 65, cCommon.getLanguageString(R.string.Activar), null, false, "", 0);

        EditorAdd ("main", pEnum.EditorKindEnum.Button, "Btn_Historial", null, 50, 140, -2, 65, cCommon.getLanguageString("Historial"), null, false, "", 0);
        // Label_Until starts empty. OACCL fills it with the expiry or perpetual text once a
        // license is present.
        EditorAdd ("main", pEnum.EditorKindEnum.Label, "Label_Until", null, 50, 141, -2, 35, "", null, false, "", 0);

        // Listeners are attached after all editors exist, because the lookups by name need the
        // editors to be registered first.
        GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
        GetDataViewFindById("main").EditorCollectionFindByName("Btn_").setOnControlClickListener(OCCL_LICENSEKIND);
        GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").setOnControlClickListener(OCCL_LICENSEKIND_HISTORIAL);

    }


    /**
     * Handles the activation button. When IsRegionBelgica is true and the CLNT/ASISTENTEFINALIZADO
     * setting equals "S", all sales must first be deleted after the user confirms. Otherwise the
     * licensing process starts at once.
     */
    gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND = new gsEditor.OnEditorControlClickListener() {
        @Override
        public void onClick(Object view, gsEditor Editor) {
            // The setting is read on every click, so a change to it takes effect without
            // rebuilding the page.
            final String CLNTASSISTENTEFINALIZADO=gsConfigData.GetConfig("CLNT", "ASISTENTEFINALIZADO");

            // In the Belgian region, once the assistant has finished, all sales
            // have to be deleted before the license can be registered
            if (cCommon.IsRegionBelgica() && pBasics.isEquals("S", CLNTASSISTENTEFINALIZADO)) {
                // The question dialog reports its answer through a callback. Only the OK result is
                // handled, so any other answer leaves data and license untouched.
                pQuestion DialogoPregunta = new pQuestion(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getLanguageString(R.string._Desea_realmente_borrar_todas_las_ventas_del_programa___Este_paso_no_puede_deshacerse_), context);
                DialogoPregunta.setOnDialogResult(
                        new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                switch (result) {
                                    case OK: {

                                        // The delete task is created and started from a Runnable
                                        // posted to the main looper, so that work starts on the UI
                                        // thread.
                                        new Handler(context.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The delete task reports only a Boolean. Licensing
                                                // starts only when that Boolean is true.
                                                aBorradoParcial.cCallDelete cCallDelete = new aBorradoParcial.cCallDelete();

                                                cCallDelete.theContext = getContext();
                                                cCallDelete.setOnTaskCompleted(
                                                        new aBorradoParcial.OnTaskCompleted() {
                                                            @Override
                                                            public void TaskCompleted(final Boolean Result) {
                                                                // After a successful delete, a modal message is
                                                                // shown and then InitiateLicensingProcess runs. A
                                                                // failed delete shows a failure message, and the
                                                                // license process is not started.
                                                                if (Result) {
                                                                    pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOSUCESSCONTINUE));
                                                                    InitiateLicensingProcess();
                                                                } else {
                                                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOFAILURE));
                                                                }
                                                            }
                                                        }
                                                );

                                                cCallDelete.execute(3);
                                            }
                                        });

                                        break;
                                    }
                                }
                            }
                        });
                // Run shows the dialog. The actual deletion happens later, inside the OK branch of
                // the callback.
                DialogoPregunta.Run();
            } else {
                // This branch covers every other region, and Belgium when the setting is not "S".
                InitiateLicensingProcess();
            }
        }
    };

    /**
     * Opens the activation history as a separate unbound card. The card shares this page's window
     * parent and builds its own "main" layout.
     */
    gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND_HISTORIAL = new gsEditor.OnEditorControlClickListener() {
        @Override
        public void onClick(Object view, gsEditor Editor) {
            aLicenciasJSONHistorial lCon = new aLicenciasJSONHistorial(getWindowParent(), context);
            lCon.setCardCaption(cCommon.getLanguageString("Detalle Activaciones"));
            lCon.setCardKind(pEnum.CardKind.Unbound);
            lCon.setCardParent(getWindowParent());
            lCon.CreateLayout("main");
        }
    };


    /**
     * Reads the license and device-key editors, trims them, and writes the trimmed values back. It
     * accepts only the four license kinds in the case list, and only when their brand passes
     * isBrandSuitable. It then fetches online when the server answered earlier, or offline with
     * the typed registration key. Any other kind, or an unsuitable brand, only shows an
     * invalid-code toast.
     */
    protected void InitiateLicensingProcess() {
        String LXX = (String)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HXX = (String)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        //Gets rid of surrounding whitespace
        if (LXX != null) {
            // The trimmed value is written back so that PreFetchLicense, FetchLicense and
            // FetchLicenseOffLine, which read the editor again, see the same text. For example, "
            // ABC " becomes "ABC" both here and in the field.
            LXX = LXX.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LXX);
        }
        if (HXX != null) {
            HXX = HXX.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HXX);
        }

        // The license kind is derived from the license text alone, before any server call.
        cJsonAction.LicenseKind kind = cJsonAction.getLicenseKind(LXX);

        switch (kind) {
            case SiodroidServer:
            case SiodroidPro:
            case SiodroidOne:
            case SiodroidCli: {
                // The brand is also derived from the license text. Both the kind and the brand
                // check must pass before any network or decrypt work starts.
                if (cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(LXX))) {
                    // The path is chosen by the result of the earlier server check, not by a new
                    // request.
                    if (IsConnected) {
                        PreFetchLicense();
                    } else {
                        // Offline activation takes its key from the registration-key editor the
                        // user typed into, since no server reply is available.
                        FetchLicenseOffLine((String)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").GetCurrentValue());
                    }
                } else {
                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                    return;
                }
            }
            break;
            // Any license kind not listed above, including one derived from empty input, only
            // produces a warning toast.
            default: {
                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
            }
            break;
        }
    }

    /**
     * Alternative data-action handler. It inspects the action and returns false for every action.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
        @Override
        public Boolean OnDataActionExecute(gsAction gsAction) {
            gsAction.getAction().ordinal();

            return false;
        }
    };

    /**
     * Recomputes which controls are usable from the switch value, cMain.isLicensed and
     * IsConnected. Demo mode locks every input and the activation button. Unlicensed mode opens
     * the license field and the activation button. Licensed mode locks the inputs and shapes the
     * buttons and the expiry label by persistence kind. It runs from LoadSelection, from the
     * switch click and after the server check.
     */
    gsAbstractEditBaseControl.OnAbstractControlClickListener OACCL = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object o, gsEditor gsEditor) {

            try {
                // A switch value of "D" means demo. Any other value, including null, falls into
                // the license branch.
                if (pBasics.isEquals((String) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue(), "D")) {
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                } else {
                    // Not yet licensed: the license number is editable. The device key stays
                    // locked because it comes from the device UUID.
                    if (!cMain.isLicensed) {
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);

                        // The registration key can be typed only when the server is unreachable,
                        // because online activation receives its key from the server.
                        if (!IsConnected)
                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(true);
                        else
                            ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);

                        ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                    } else {
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);

                        // Once licensed, every input field is locked. Only the buttons and the
                        // Until label change by persistence kind.
                        Date dFechaHasta;
                        boolean bIndefinida;

                        // Uses the persistence kind of the current license, as held by the license
                        // manager, not the one typed in the field.
                        switch (cLicenseManager.getLicensePersistence()) {
                            // EXPIRATION: activation is disabled, the history button is shown, and
                            // the label shows the monthly until date in locale format.
                            case EXPIRATION:

                                dFechaHasta = cLicenseManager.getMontlyUntilDate();

                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                                ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + dFechaHasta.toLocaleString());

                                break;
                            // SAAS: the activation button is relabeled "Renovar" and stays
                            // enabled, so a new activation can be requested. The history button
                            // and the until date are shown.
                            case SAAS:
                                dFechaHasta = cLicenseManager.getMontlyUntilDate();

                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                                ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + dFechaHasta.toLocaleString());

                                break;
                            // INICIAL: the button is handled as for SAAS. The label shows either
                            // the perpetual text or the until date, depending on
                            // isLicensePerpetual.
                            case INICIAL: {
                                dFechaHasta = cLicenseManager.getMontlyUntilDate();

                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);

                                // dFechaHasta is read before this check but is shown only when the
                                // license is not perpetual.
                                bIndefinida = cLicenseManager.isLicensePerpetual();
                                if (bIndefinida) {
                                    ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa indefinidamente"));
                                } else {
                                    ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + dFechaHasta.toLocaleString());
                                }
                            }
                            break;
                            // Any other persistence kind disables activation and hides the history
                            // button, and leaves Label_Until unchanged.
                            default: {
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(false);
                            }
                            break;
                        }
                    }
                }
            }
            catch (Exception exc) {

            }
        }
    };


    /**
     * First online step. It sends a PrefetchLicense request with the trimmed license, device key
     * and login code. On success it decrypts the returned activation code, checks that it matches
     * what was sent, and applies the date rules for SAAS and INICIAL licenses. Only then does it
     * hand the still-encrypted code to FetchLicense. Every failure ends with a toast.
     */
    protected void PreFetchLicense () {
        cJsonAction CJA = new cJsonAction();
        CJA.theContext = getContext();

        // The request info is an inner instance of this cJsonAction, so it must be created from
        // CJA itself.
        cJsonAction.cInfo info = CJA.new cInfo();

        // The operation field tells the task which request to make. FetchLicense reuses the same
        // class with FetchLicense instead.
        info.operation = cJsonAction.LicenseOperation.PrefetchLicense;

        // The editors are read and trimmed again here, rather than passed in, so the request
        // always carries what the fields show.
        String LXX = (String)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HXX = (String)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        //Gets rid of surrounding whitespace
        if (LXX != null) {
            LXX = LXX.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LXX);
        }
        if (HXX != null) {
            HXX = HXX.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HXX);
        }

        // These three fields are what the server reply is checked against, through info.license
        // and info.hKey in the callback.
        info.license = LXX;
        info.hKey =HXX;
        // LOGINCODE is empty when the server check failed. This method is reached only when
        // IsConnected is true, which means a code was stored.
        info.loginCode = LOGINCODE;

        CJA.setOnTaskCompleted(
                new cJsonAction.OnTaskCompleted() {
                    @Override
                    public void TaskCompleted(final cJsonAction.cInfo info, cJsonAction.ResultCode result, Object QResult) {

                        // A null QResult gets the invalid-code toast whatever the result code is,
                        // so the switch below always has a reply object.
                        if (QResult != null) {
                            switch (result) {
                                case Successful: {
                                    try {
                                        cCrypt CC = new cCrypt();
                                        String CLAVE = CC.Decrypt(((cStructs.Data)QResult).activationCode);
                                        // The decrypted text is parsed into license, hardwareKey,
                                        // since and until. A null parse result leads to the
                                        // invalid-code toast.
                                        cJsonAction.ParseActivationKey APK = cJsonAction.getActivation(CLAVE);

                                        if (APK != null) {

                                            // The license and the hardware key must both match
                                            // exactly what was sent. A reply for another license
                                            // or device stops the process with a mismatch warning.
                                            if (!pBasics.isEquals(APK.license, info.license) || !pBasics.isEquals(APK.hardwareKey, info.hKey)) {
                                                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
                                                return;
                                            }

                                            // Date checks apply only to SAAS and INICIAL licenses.
                                            // Any other persistence kind goes straight to
                                            // FetchLicense.
                                            switch (cLicenseManager.getLicensePersistence(APK.license)) {
                                                case SAAS:
                                                case INICIAL: {
                                                    // When this exact activation is already stored, the
                                                    // process always stops. An until date in the past
                                                    // gets the contact-distributor message, and a future
                                                    // one gets "no pending activations".
                                                    if (cLicenseManager.isAlreadyInserted(APK.license, APK.hardwareKey, APK.since, APK.until)) {
                                                        Date dFechaHasta = cLicenseManager.convertToDateTime(APK.until);

                                                        // compareTo returns a negative value when the until
                                                        // date is before now, which marks the activation as
                                                        // expired.
                                                        if (dFechaHasta.compareTo(new Date()) < 0 ) {
                                                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
                                                            return;
                                                        }
                                                        else {
                                                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
                                                            return;
                                                        }
                                                    }
                                                    else {
                                                        // A new activation whose until date has already
                                                        // passed is refused, with a hint to check the system
                                                        // date. A future until date lets the code reach
                                                        // FetchLicense.
                                                        Date dFechaHasta = cLicenseManager.convertToDateTime(APK.until);

                                                        // The same past-date test as above, applied to an
                                                        // activation that is not stored yet.
                                                        if (dFechaHasta.compareTo(new Date()) < 0 ) {
                                                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
                                                            return;
                                                        }
                                                    }
                                                }
                                                break;
                                                default: {
                                                }
                                                break;
                                            }

                                            // The encrypted code from the reply is passed on, not
                                            // the decrypted CLAVE. FetchLicense sends it to the
                                            // server and stores it in that form.
                                            FetchLicense(((cStructs.Data)QResult).activationCode);
                                        } else {
                                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                        }
                                    } catch (NoSuchAlgorithmException e){
                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                    }
                                }
                                break;
                                // Result-code mapping. Error, InvalidUsrPwd, Timeout,
                                // ErrorNoLicense and any unlisted code all show the invalid-code
                                // message.
                                case Error: {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                }
                                break;
                                case InvalidUsrPwd: {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                }
                                break;
                                case Timeout: {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                }
                                break;
                                case ErrorNoLicense: {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                }
                                break;
                                // Both ErrorLimitActivations and ErrorAlreadyLicensed show the
                                // "already used" message.
                                case ErrorLimitActivations: {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                                }
                                break;
                                case ErrorAlreadyLicensed: {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                                }
                                break;
                                // Covers any result code not named above.
                                default: {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                }
                                break;
                            }
                        } else {
                            // Shown when the task returns no result object at all.
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                        }
                    }
                }
        );

        // The task runs asynchronously, so this method returns before the callback decides
        // anything.
        CJA.execute(info);
    }


    /**
     * Second online step. It sends a FetchLicense request with the activation key from the
     * prefetch, repeats the same match and date checks on the code the server returns, and on
     * success stores the license. The stored values are the trimmed license, the device key and
     * the key passed in, written to preferences, the global flags and the license manager.
     * OnRegisterComplete runs last.
     */
    protected void FetchLicense(final String ActivationKey) {
        cJsonAction CJA = new cJsonAction();
        CJA.theContext = getContext();

        cJsonAction.cInfo info = CJA.new cInfo();

        // Same request class as PreFetchLicense with a different operation. This one also carries
        // the activation key.
        info.operation = cJsonAction.LicenseOperation.FetchLicense;

        String LXX = (String)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HXX = (String)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        //Gets rid of surrounding whitespace
        if (LXX != null) {
            LXX = LXX.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LXX);
        }
        if (HXX != null) {
            HXX = HXX.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HXX);
        }

        // The activation key received from the prefetch is shown in the registration-key field
        // before the request is sent.
        GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").SetCurrentValue(ActivationKey);

        info.license = LXX;
        info.hKey =HXX;
        // The activation field is set only here. The prefetch request leaves it unassigned.
        info.activation = ActivationKey;
        info.loginCode = LOGINCODE;

        // Final copies of the trimmed values, so the anonymous callback can use them when it
        // persists the license.
        final String LL = LXX;
        final String HH = HXX;

        CJA.setOnTaskCompleted(
                new cJsonAction.OnTaskCompleted() {
                    @Override
                    public void TaskCompleted(final cJsonAction.cInfo info, cJsonAction.ResultCode result, Object QResult) {
                        // The checks below mirror PreFetchLicense. Every failing check returns
                        // before anything is persisted.
                        if (QResult != null) {
                            switch (result) {
                                case Successful: {
                                    try {
                                        cCrypt CC = new cCrypt();
                                        String CLAVE = CC.Decrypt(((cStructs.Data)QResult).activationCode);

                                        cJsonAction.ParseActivationKey APK = cJsonAction.getActivation(CLAVE);

                                        if (APK != null) {

                                            // Both the license and the hardware key in the
                                            // decrypted reply must equal exactly the values this
                                            // request sent.
                                            if (!pBasics.isEquals(APK.license, info.license) || !pBasics.isEquals(APK.hardwareKey, info.hKey)) {
                                                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
                                                return;
                                            }

                                            // For SAAS and INICIAL licenses, an activation that is
                                            // already stored, or one whose until date has passed,
                                            // stops here. Other kinds go straight to persisting.
                                            switch (cLicenseManager.getLicensePersistence(APK.license)) {
                                                case SAAS:
                                                case INICIAL: {
                                                    if (cLicenseManager.isAlreadyInserted(APK.license, APK.hardwareKey, APK.since, APK.until)) {
                                                        Date dFechaHasta = cLicenseManager.convertToDateTime(APK.until);

                                                        if (dFechaHasta.compareTo(new Date()) < 0 ) {
                                                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
                                                            return;
                                                        }
                                                        else {
                                                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
                                                            return;
                                                        }
                                                    }
                                                    else {
                                                        Date dFechaHasta = cLicenseManager.convertToDateTime(APK.until);

                                                        if (dFechaHasta.compareTo(new Date()) < 0 ) {
                                                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
                                                            return;
                                                        }
                                                    }
                                                }
                                                break;
                                                default: {
                                                }
                                                break;
                                            }
                                        } else {
                                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                            return;
                                        }
                                    } catch (NoSuchAlgorithmException e){
                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                        return;
                                    }

                                    // Persists the activation under "licensedef": LICENSED true,
                                    // LICENSE, HARDWAREID and KEY. KEY holds the activation key
                                    // passed into this method, not the code returned by the
                                    // server.
                                    SharedPreferences.Editor editor = context.getSharedPreferences("licensedef", context.MODE_PRIVATE).edit();
                                    editor.putBoolean("LICENSED", true);
                                    editor.putString("LICENSE", LL);
                                    editor.putString("HARDWAREID", HH);
                                    editor.putString("KEY", ActivationKey);
                                    // commit writes synchronously, so the preferences are saved
                                    // before the global flags change and the success toast
                                    // appears.
                                    editor.commit();

                                    // These global flags are what OACCL, LoadSelection and
                                    // CanClose read, so after this point the page counts as
                                    // licensed.
                                    cMain.isDemo = false;
                                    cMain.isLicensed = true;

                                    // The license manager records the activation. Its later
                                    // lookups, such as getLicensePersistence in
                                    // OnRegisterComplete, use the stored state.
                                    cLicenseManager.addActivationInfo(LL, HH, ActivationKey);

                                    gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SIODROID_ha_sido_licenciado_correctamente_));

                                    // Shows the expiry message and may trigger the Belgium
                                    // listener or an app restart.
                                    OnRegisterComplete(ActivationKey);
                                }
                                break;
                                // Error mapping identical to PreFetchLicense. Only the limit and
                                // already-licensed codes get the "already used" message.
                                case Error: {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                }
                                break;
                                case InvalidUsrPwd: {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                }
                                break;
                                case Timeout: {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                }
                                break;
                                case ErrorNoLicense: {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                }
                                break;
                                // Both of these codes mean the license number cannot be activated
                                // again.
                                case ErrorLimitActivations: {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                                }
                                break;
                                case ErrorAlreadyLicensed: {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                                }
                                break;
                                default: {
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                }
                                break;
                            }
                        } else {
                            // Shown when the task returns no result object.
                            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                        }
                    }
                }
        );

        CJA.execute(info);
    }


    /**
     * Activates without the server, using the key typed into the registration field. The key is
     * decrypted and parsed locally. The license must equal the field exactly, and the device-key
     * field must start with the key's hardwareKey. On success it stores the license the same way
     * FetchLicense does.
     */
    protected void FetchLicenseOffLine (String ActivationKey) {
        String LXX = (String)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HXX = (String)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        //Gets rid of surrounding whitespace
        if (LXX != null) {
            LXX = LXX.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LXX);
        }
        if (HXX != null) {
            HXX = HXX.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HXX);
        }

        // Decryption runs inside the try, so a NoSuchAlgorithmException shows the invalid-code
        // toast instead of propagating.
        try {
            cCrypt CC = new cCrypt();
            String CLAVE = CC.Decrypt(ActivationKey);
            cJsonAction.ParseActivationKey APK = cJsonAction.getActivation(CLAVE);

            if (APK != null) {
                // The device-key check is a prefix match. For example, a key holding hardwareKey
                // "5124" is accepted for the field value "51247788". The license must match in
                // full.
                if (pBasics.isEquals(APK.license, LXX) && HXX.startsWith(APK.hardwareKey)) {

                    // Same preference keys and values as the online path. HARDWAREID stores the
                    // full trimmed field, not the shorter hardwareKey from the key.
                    SharedPreferences.Editor editor = context.getSharedPreferences("licensedef", context.MODE_PRIVATE).edit();
                    editor.putBoolean("LICENSED", true);
                    editor.putString("LICENSE", LXX);
                    editor.putString("HARDWAREID", HXX);
                    editor.putString("KEY", ActivationKey);
                    editor.commit();

                    // After this the page and the rest of the app treat the device as licensed,
                    // exactly as after an online activation.
                    cMain.isDemo = false;
                    cMain.isLicensed = true;

                    // The activation is recorded before the completion messages, so
                    // OnRegisterComplete sees the new license.
                    cLicenseManager.addActivationInfo(LXX, HXX, ActivationKey);

                    gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SIODROID_ha_sido_licenciado_correctamente_));

                    // The same completion step as the online path, with the typed key.
                    OnRegisterComplete(ActivationKey);
                }
            } else {
                // Shown when the typed key decrypts but cannot be parsed as an activation.
                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
            }
        } catch (NoSuchAlgorithmException e){
            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
        }
    }

    /**
     * Decrypts and parses the key and returns true only when its until field equals "2999-12-31
     * 23:59:59" exactly. A decrypt exception or an unparsable key yields false.
     */
    private boolean getIndefinida (String ActivationKey) {
        try {
            cCrypt CC = new cCrypt();
            String CLAVE = CC.Decrypt(ActivationKey);
            cJsonAction.ParseActivationKey APK = cJsonAction.getActivation(CLAVE);

            if (APK != null) {
                // The comparison is on the raw text, so an equal date written in another format
                // does not count.
                if (pBasics.isEquals(APK.until, "2999-12-31 23:59:59")) {
                    return true;
                }
            }
        } catch (NoSuchAlgorithmException e){

        }

        // Reached on any mismatch or failure, so any doubt yields "not perpetual".
        return false;
    }


    /**
     * Decrypts and parses the key and converts its until field to a Date with the license manager.
     * A NoSuchAlgorithmException falls back to the converted "1900-01-01 00:00:00".
     */
    private Date getUntilDate (String ActivationKey) {
        try {
            cCrypt CC = new cCrypt();
            String CLAVE = CC.Decrypt(ActivationKey);
            cJsonAction.ParseActivationKey APK = cJsonAction.getActivation(CLAVE);
            // APK is dereferenced directly. The callers run this only after the key has already
            // parsed successfully in FetchLicense or FetchLicenseOffLine.
            return cLicenseManager.convertToDateTime(APK.until);
        } catch (NoSuchAlgorithmException e){

        }

        // The fallback date is converted by the same routine, so callers always get a Date to
        // format.
        return cLicenseManager.convertToDateTime("1900-01-01 00:00:00");
    }

    /**
     * Completion step shared by the online and offline paths. It reports how long the new license
     * lasts, tells the listener when IsRegionBelgica is true, and asks for an app restart for the
     * server license kind. The three parts run in that order.
     */
    void OnRegisterComplete(String ActivationKey) {
        // Uses the persistence kind now held by the license manager, which addActivationInfo has
        // just updated.
        switch (cLicenseManager.getLicensePersistence()) {
            case SAAS:
            case EXPIRATION: {
                // SAAS and EXPIRATION always show the until date decoded from the key.
                Date dFechaHasta = getUntilDate(ActivationKey);
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa hasta el") + " " + dFechaHasta.toLocaleString(), "");
            }
            break;
            case INICIAL: {
                // INICIAL shows the permanent message only when the until field matches the fixed
                // perpetual text, and otherwise the date. Any other persistence kind shows no
                // message.
                boolean bEsIndefinida = getIndefinida(ActivationKey);
                if (bEsIndefinida) {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa permanentemente."), "");
                } else {
                    Date dFechaHasta = getUntilDate(ActivationKey);
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa hasta el") + " " + dFechaHasta.toLocaleString(), "");
                }
            }
            break;
        }

        // The listener is optional. When no listener is set, the Belgium step is skipped.
        if (cCommon.IsRegionBelgica()) {
            if (onLicenseCompletedListener != null)
                onLicenseCompletedListener.onLicensedOnBelgiumRegion(this);
        }

        // Only the server license kind restarts the app, and only after the user dismisses the
        // message, because RestartApp runs in the message callback.
        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER) {
            pMessage.ShowMessage (context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_programa_se_reiniciara), pEnum.MensajeKind.Information, new pMessage.OnMessageCallback() {
                public void MessageCallback(){
                    // The application object is cast to cMain, which provides RestartApp for the
                    // host form.
                    cMain Main = (cMain)context.getApplicationContext();
                    Main.RestartApp(ActivityForm);
                }
            });
        }
    }

    /**
     * Puts the editors in their starting state from the global flags and the stored preferences,
     * then applies the enable rules once through OACCL.
     */
    private void LoadSelection() {
        //Primero, con independencia de lo que pondremos por defecto, necesitamos establecer el comportamiento del switch
        ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").getComponentReference()).setOnControlClickListener(OACCL);

        // A demo session starts with the switch on "D" and stays editable, so the user can move to
        // license mode.
        if (cMain.isDemo) {
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").SetCurrentValue("D");
        }
        else {
            // A non-demo session shows "L" and makes the switch read-only, so the page cannot go
            // back to demo mode.
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").SetCurrentValue("L");
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").setEditorReadOnly(true);
        }

        // When already licensed, the switch control is also disabled, and the stored license
        // number is shown in its field.
        if (cMain.isLicensed) {
            //Si ya ha sido licensiado, bloquearemos el switch
            ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").getComponentReference()).setEnabled(false);

            // Reads the same "licensedef" file the activation paths write. A missing LICENSE entry
            // shows as an empty string.
            SharedPreferences appPrefs = context.getSharedPreferences("licensedef", context.MODE_PRIVATE);
            String LXX =  appPrefs.getString("LICENSE", "");

            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LXX);
        }

        // Applies the enable and disable rules for the state just loaded. The nulls are ignored by
        // OACCL.
        OACCL.onClick(null, null);
    }

    /**
     * Returns true and has no side effects.
     */
    private Boolean SaveSelection() {
        Boolean Result = true;

        return Result;
    }

    /**
     * Decides whether the page may be left, and persists the demo or licensed choice on the way
     * out. Demo mode always closes. License mode closes only when cMain.isLicensed is already
     * true, and otherwise an alert is shown and false is returned.
     */
    @Override
    public Boolean CanClose () {
        Boolean Result = true;

        // Choosing demo stores LICENSED false and sets the globals to demo. The stored license,
        // hardware id and key entries stay in the file.
        if (pBasics.isEquals((String) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue(), "D")) {
            SharedPreferences.Editor editor = context.getSharedPreferences("licensedef", context.MODE_PRIVATE).edit();
            editor.putBoolean("LICENSED", false);
            editor.commit();

            cMain.isDemo = true;
            cMain.isLicensed = false;
        }
        else {
            // License mode without a completed activation shows the alert and blocks closing, so
            // the user has to activate or switch back to demo.
            if (!cMain.isLicensed) {
                gsAbstractMessage Msg = new gsAbstractMessage(context);
                Msg.setKind(pEnum.MensajeKind.Alert);
                Msg.setMessage(cCommon.getLanguageString(R.string.ParaPoderContinuar));
                Msg.setExtendedInfo("");
                Msg.Run();

                Result = false;
            }
            else {
                // Confirms LICENSED true and clears the demo flag. cMain.isLicensed is already
                // true in this branch.
                SharedPreferences.Editor editor = context.getSharedPreferences("licensedef", context.MODE_PRIVATE).edit();
                editor.putBoolean("LICENSED", true);
                editor.commit();

                cMain.isDemo = false;
            }
        }

        return Result;
    }

    /**
     * Optional callback, null by default, set through setOnLicenseCompletedListener.
     * OnRegisterComplete calls it only when IsRegionBelgica is true.
     */
    public OnLicenseCompletedListener onLicenseCompletedListener = null;

    /**
     * The single callback receives this page as its argument.
     */
    public interface OnLicenseCompletedListener {
        public void onLicensedOnBelgiumRegion (Object o);
    }

    /**
     * Replaces any listener set before. Passing null turns the Belgium callback off.
     */
    public void setOnLicenseCompletedListener(OnLicenseCompletedListener listener) {
        onLicenseCompletedListener = listener;
    }
}
