/*
 * Runs the application's license registration page: it builds the form, shows this device's
 * hardware key, and activates a license either through the license server or from an activation
 * key the user types in. After the page is shown, an asynchronous identity request sets
 * IsConnected and LOGINCODE, and these choose between the online and offline paths. The online
 * path calls PreFetchLicense and then FetchLicense, and the offline path calls
 * FetchLicenseOffLine. On success, each path writes the "licensedef" shared preferences and the
 * static flags in cMain, then calls OnRegisterComplete. OACCL re-derives which inputs are enabled
 * from the demo switch, cMain.isLicensed and IsConnected, and CanClose refuses to close while a
 * non-demo choice is still unlicensed.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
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
 * A gsGenericData page drawn inside a parent LinearLayout that the caller supplies. Every editor
 * is looked up by name in the "main" data view, so the names given in CreateFields are the keys
 * used by all the other methods.
 */
public class aLicenciaJSON extends gsGenericData {

    //region Propiedades
    protected String ValorAnterior = "";
    protected gsAbstractEditGridView eGV;
    /**
     * False until the identity request in ViewInitialized reports Successful. It decides whether
     * InitiateLicensingProcess goes online or offline, and whether Edit_Contraclave can be edited.
     */
    protected boolean IsConnected = false;
    /**
     * Login code taken from the identity response and sent as info.loginCode in both server
     * requests. It is reset to empty when the server cannot be reached.
     */
    protected String LOGINCODE = "";
    //endregion

    //region Eventos
    gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND = new gsEditor.OnEditorControlClickListener() {
        // Click handler for Btn_. In the Belgica region, once the assistant has been marked
        // finished, the user must confirm a deletion of sales before licensing starts. In every
        // other case licensing starts at once.
        @Override
        public void onClick(Object sender, gsEditor abstractEditControl) {
            // Reads the ASISTENTEFINALIZADO value of the CLNT configuration group. Only the exact
            // value "S" together with the Belgica region leads to the confirmation question.
            String asistenteFinalizado = gsConfigData.GetConfig("CLNT","ASISTENTEFINALIZADO");
            if(cCommon.IsRegionBelgica() && pBasics.isEquals("S",asistenteFinalizado)){
                // The question asks whether all sales should be deleted. Only an OK result
                // continues, and any other answer leaves licensing unstarted with no further
                // message.
                pQuestion question = new pQuestion(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getLanguageString(R.string._Desea_realmente_borrar_todas_las_ventas_del_programa___Este_paso_no_puede_deshacerse_), aLicenciaJSON.this.context);
                question.setOnDialogResult(new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult DialogResult) {
                        if (DialogResult == pQuestion.DialogResult.OK){
                            // The deletion task is created and executed inside a runnable posted
                            // to the context's main looper, so it always starts from the main
                            // thread.
                            Handler mainHandler = new Handler(aLicenciaJSON.this.context.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Runs the deletion of aBorradoParcial and reports back
                                    // through TaskCompleted. True shows a modal success message
                                    // and then starts licensing. False shows only a failure
                                    // message, and licensing is not attempted.
                                    aBorradoParcial.cCallDelete d = new aBorradoParcial.cCallDelete();
                                    d.theContext = aLicenciaJSON.this.getContext();
                                    d.setOnTaskCompleted(new aBorradoParcial.OnTaskCompleted() {
                                        @Override
                                        public void TaskCompleted(Boolean result) {
                                            if (result){
                                                pMessage.ShowMessageModal(aLicenciaJSON.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOSUCESSCONTINUE));
                                                // Licensing is reached on this branch only after the
                                                // deletion has reported success.
                                                aLicenciaJSON.this.InitiateLicensingProcess();
                                            }
                                            else
                                                pMessage.ShowMessage(aLicenciaJSON.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BORRADOFAILURE));
                                        }
                                    });
                                    // The argument 3 is passed unchanged to the deletion task.
                                    d.execute(3);
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    }
                });
                // Run only shows the question. The answer arrives later through onResult, so
                // onClick returns before the user has decided.
                question.Run();
            }
            else
                InitiateLicensingProcess();
        }
    };

    /**
     * Click handler for Btn_Historial. It opens the activation history as an unbound card under
     * the same window parent as this page.
     */
    gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND_HISTORIAL = new gsEditor.OnEditorControlClickListener() {
        @Override
        public void onClick(Object editor, gsEditor abstractEditControl) {
            aLicenciasJSONHistorial historial = new aLicenciasJSONHistorial(aLicenciaJSON.this.getWindowParent(), aLicenciaJSON.this.context);
            historial.setCardCaption(cCommon.getLanguageString("Detalle Activaciones"));
            historial.setCardKind(pEnum.CardKind.Unbound);
            historial.setCardParent(aLicenciaJSON.this.getWindowParent());
            // Building the "main" layout is what makes the history view appear.
            historial.CreateLayout("main");
        }
    };
    /**
     * Recomputes the enabled state of the inputs and the text of the validity label. It is called
     * when the switch is clicked, at the end of LoadSelection, and again once the identity request
     * answers. The sender and control arguments are ignored, which is why the internal calls pass
     * null.
     */
    gsAbstractEditBaseControl.OnAbstractControlClickListener OACCL = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {

        @Override
        public void onClick(Object editor, gsEditor abstractEditControl) {

            // Any exception raised inside, such as a missing editor or a null until date, ends the
            // remaining updates without any message.
            try {
                // "D" means demo mode. All inputs and Btn_ are disabled, because nothing can be
                // activated in demo mode.
                if (pBasics.isEquals("D",(String)GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue())) {
                    ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                } else if (!cMain.isLicensed) {
                    ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                    // Without a server connection the activation key has to be typed by hand, so
                    // the field is editable. When online, the key comes from the server and the
                    // field stays locked.
                    if(!IsConnected) {
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(true);
                    } else {
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
                    }

                    ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                } else {
                    ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
                    // Licensed branch. The three inputs are read-only, and the button and label
                    // depend on the stored persistence mode of the license.
                    Date until;
                    switch (cLicenseManager.getLicensePersistence()){
                        // SAAS: the button becomes "Renovar" and stays enabled, the history is
                        // shown, and the label gives the date the license runs until.
                        case SAAS:
                            until = cLicenseManager.getMontlyUntilDate();
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                            ((gsAbstractEditLabel)GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " +until.toLocaleString());
                            break;
                        // INICIAL behaves like SAAS, except that a perpetual license shows the
                        // "indefinitely" text in place of a date.
                        case INICIAL:
                            until = cLicenseManager.getMontlyUntilDate();
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                            if (cLicenseManager.isLicensePerpetual()){
                                ((gsAbstractEditLabel)GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa indefinidamente"));
                            }
                            else
                                ((gsAbstractEditLabel)GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " +until.toLocaleString());
                            break;
                        // EXPIRATION shows the until date and the history, but disables the
                        // button, so no renewal can be started here.
                        case EXPIRATION:
                            until = cLicenseManager.getMontlyUntilDate();
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                            ((gsAbstractEditLabel)GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue( cCommon.getLanguageString("Licencia activa hasta ...") + " " +until.toLocaleString());
                            break;
                        // Any other mode disables the button and hides the history without
                        // changing the label.
                        default:
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(false);
                            break;
                    }
                }
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Installed in the constructor through setOnDataActionAlternative. No action is matched, so it
     * always returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()){
            }
            return false;
        }
    };

    /**
     * Holds the value returned by inflate in InstantiatePage, and is released and set to null in
     * Close.
     */
    private LinearLayout TMP;

    /**
     * Optional. It is consulted only in OnRegisterComplete, and only when the region is Belgica.
     */
    public OnLicenseCompletedListener onLicenseCompletedListener = null;
    //endregion

    //region Implementación Gestor
    @Override
    public void CreateActions() {
    }

    /**
     * Relies on the editors added in CreateFields, because every step looks them up by name. It
     * fills the fields first and then starts the asynchronous server check.
     */
    @Override
    public void ViewInitialized() {
        // An empty hook in this class, called before the fields are loaded.
        CreateValores();
        // Runs OACCL once while IsConnected is still false, so the first layout assumes offline
        // until the identity callback runs it again.
        LoadSelection();

        pUniqueID device_uuid = new pUniqueID(getContext());
        device_uuid.getDeviceUuid();
        // Builds the hardware key as the decimal absolute values of the UUID's two 64-bit halves,
        // joined together. For example, halves of -5 and 12 give "5" + "12" = "512". Math.abs
        // returns Long.MIN_VALUE unchanged, so a half with that value keeps its minus sign.
        String KEY = String.valueOf(Math.abs(device_uuid.getDeviceUuid().getMostSignificantBits()))+String.valueOf(Math.abs(device_uuid.getDeviceUuid().getLeastSignificantBits()));
        // The key is shown in Edit_Hardware, and every licensing method reads it back from there
        // rather than from the UUID.
        GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(KEY);

        // Below HONEYCOMB only the older android.text.ClipboardManager exists. Newer versions
        // store a ClipData labelled "Hardware KEY". Either way the key is left on the clipboard so
        // the user can paste it elsewhere.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ActivityForm.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(KEY);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ActivityForm.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Hardware KEY", KEY);
            clipboard.setPrimaryClip(clip);
        }

        // Asynchronous identity request to the license server. It gets a fresh cInfo with no
        // fields set here, and its answer sets the connection state.
        cJsonIdentity loadJSONOrders = new cJsonIdentity();
        loadJSONOrders.theContext = getContext();
        cJsonIdentity.cInfo info = loadJSONOrders.new cInfo();
        loadJSONOrders.setOnTaskCompleted(new cJsonIdentity.OnTaskCompleted() {

            @Override
            public void TaskCompleted(cJsonIdentity.cInfo info, cJsonIdentity.ResultCode resultCode, Object pObject) {
                // Successful stores the returned login code and marks the page as connected. Every
                // other result clears the login code and marks it offline, with a warning toast.
                switch(resultCode){
                    case Successful:
                        cStructs.Data DATA = (cStructs.Data) pObject;
                        LOGINCODE = DATA.loginCode;
                        gsSioToast.ShowServerLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_accesible));
                        IsConnected = true;
                        break;
                    default:
                        LOGINCODE = "";
                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_inaccesible));
                        IsConnected = false;
                        break;
                }
                // Re-runs the enable logic now that IsConnected is known. This is what locks or
                // unlocks Edit_Contraclave.
                OACCL.onClick(null, null);
            }
        });
        // Starts the request and returns at once. Until the callback runs, a click on Btn_ takes
        // the offline path.
        loadJSONOrders.execute(info);
    }

    @Override
    public void CreateDataConnection() {
    }

    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateFilterBar() {
    }

    /**
     * Inflates the assist page frame into parent, sets its caption text in bold, and uses the same
     * text as the card caption.
     */
    public void InstantiatePage(LinearLayout parent, int caption){

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The two-argument inflate attaches to a non-null parent and returns that parent, so TMP
        // is the parent LinearLayout itself. The following findViewById calls search it.
        TMP = (LinearLayout) inflater.inflate(
                R.layout.assistpage, parent);

        // The inherited viewRoot is pointed at the page body container from the inflated layout.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(caption));

        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(caption));
    }

    /**
     * Context must be assigned before InstantiatePage, because inflating uses
     * context.getSystemService. The parent must be a LinearLayout, since it is cast to one.
     */
    public aLicenciaJSON(Object parent, Context context, cSiodroidActivity Activity) {
        super(null);

        this.context = context;
        // Registers "Codigo" as a key field of this data page.
        Claves.add("Codigo");
        InstantiatePage((LinearLayout)parent, R.string.Registro_de_la_aplicacion);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Points the hosting activity's help, both the resource and the string forms, at the
        // registration and licensing help.
        Activity.setHelpCaption(R.string.Ayuda___Registro_de_la_aplicacion);
        Activity.setHelpMessage(R.string.HELPREGISTRODROID);
        Activity.setSHelpCaption("Ayuda___Registro_de_la_aplicacion");
        Activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Licensing));

        AddLayer(false, -1, true);
        pEnum.pageLayout tb = PageLayout;
        // The page layout mode is switched to Manual after AddLayer has created the layer.
        PageLayout = pEnum.pageLayout.Manual;

        this.ActivityMenu = Activity.ActivityMenu;

        // ActivityForm is used later for the clipboard service and as the argument to RestartApp.
        this.ActivityForm = Activity;

        // Connects the do-nothing action listener, so the base class's alternative action hook has
        // a handler.
        setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Adds the editors of the "main" view. Their names are the strings every other method uses to
     * find them, so renaming one here breaks those lookups.
     */
    @Override
    public void CreateFields() {
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,cCommon.getLanguageString(R.string.TextoLicenciar) , null, true, "", 0);
        // The switch is bound to the DM_DEMO domain. The code reads its values as "D" for demo and
        // "L" for licensed.
        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Switch_Demo", null, 50, 95, 200, 65,cCommon.getLanguageString(R.string.Tipo_de_licencia) , null, false, "DM_DEMO", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Licencia", null, 50, 100, 380, 65,cCommon.getLanguageString(R.string.Numero_de_licencia_) , null, false, "", 0);
        // The hardware field is filled in ViewInitialized. It is never enabled by OACCL, so the
        // user cannot edit it.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Hardware", null, 50, 110, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,cCommon.getLanguageString(R.string.Clave_del_Equipo_) , null, true, "", 0);
        // Holds the activation key. Offline the user types it, and online FetchLicense writes the
        // server's key into it.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Contraclave", null, 50, 120, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,cCommon.getLanguageString(R.string.Clave_de_Registro_) , null, false, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Btn_", null, 50, 140, ViewGroup.LayoutParams.WRAP_CONTENT, 65,cCommon.getLanguageString(R.string.Activar) , null, false, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Btn_Historial", null, 50, 140, ViewGroup.LayoutParams.WRAP_CONTENT, 65,cCommon.getLanguageString("Historial") , null, false, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Label_Until", null, 50, 141, ViewGroup.LayoutParams.WRAP_CONTENT, 35,"" , null, false, "", 0);

        // The intro label is styled with the CENTER label class.
        GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");

        GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").setTextMaxLines(2);
        GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").setTextMaxLines(2);

        // Only the buttons get click handlers here. The switch handler is attached later, in
        // LoadSelection.
        GetDataViewFindById("main").EditorCollectionFindByName("Btn_").setOnControlClickListener(OCCL_LICENSEKIND);
        GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").setOnControlClickListener(OCCL_LICENSEKIND_HISTORIAL);
    }

    /**
     * Empty here, and called first from ViewInitialized.
     */
    protected void CreateValores(){
    }

    /**
     * Runs the base close first and then empties the page container. TMP is set to null, so a
     * second Close skips the cleanup.
     */
    @Override
    public void Close() {
        super.Close();
        if (TMP != null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    /**
     * Validates the typed license before any activation. It trims both fields and writes them
     * back, checks the license kind, checks the core/non-core rule for this build, and checks the
     * brand. It then goes online or offline depending on IsConnected. Each rejection shows a toast
     * and stops.
     */
    protected void InitiateLicensingProcess(){
        String LICENSE = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HARDWAREID = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        // A null field value is passed on as null and is not trimmed or written back.
        if (LICENSE != null){
            LICENSE = LICENSE.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LICENSE);
        }
        if (HARDWAREID != null){
            HARDWAREID = HARDWAREID.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HARDWAREID);
        }

        // Only the six Siodroid kinds listed can continue. Any other kind gets the invalid-code
        // toast.
        cJsonAction.LicenseKindExtended licenseKind = cJsonAction.getLicenseKindExtended(LICENSE);
        switch (licenseKind){
            case SiodroidOne:
            case SiodroidPro :
            case SiodroidServer3:
            case SiodroidServer6:
            case SiodroidServer :
            case SiodroidCli :
                // Core builds accept only core licenses, and non-core builds reject core licenses,
                // so the two can never be mixed.
                if(psCommon.currentPragma.ISCORE){
                    if (!cJsonAction.isLicenseCore(LICENSE)){
                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.ONLY_CORE_LICENSE_ALLOWED));
                        return;
                    }
                } else  if (cJsonAction.isLicenseCore(LICENSE)){
                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.CORE_LICENSE_NOT_ALLOWED));
                    return;
                }
                // The brand encoded in the license must suit this application before any
                // activation is attempted.
                if (cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(LICENSE))){
                    // Online, the server supplies the activation key. Offline, whatever the user
                    // typed in Edit_Contraclave is decrypted and checked locally.
                    if(IsConnected) {
                        PreFetchLicense();
                    } else {
                        FetchLicenseOffLine((String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").GetCurrentValue());
                    }
                } else{
                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                }
                break;
            default:
                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                break;
        }
    }

    /**
     * First of the two server steps. It sends the license, hardware key and login code with the
     * PrefetchLicense operation. If the server returns an activation code that decrypts to this
     * license and hardware key, and passes the persistence checks, it calls FetchLicense with that
     * code. Nothing is stored in this step.
     */
    protected void PreFetchLicense(){
        cJsonAction doPing = new cJsonAction();
        doPing.theContext = getContext();
        cJsonAction.cInfo info = doPing.new cInfo();
        info.operation = cJsonAction.LicenseOperation.PrefetchLicense;

        String LICENSE = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HARDWAREID = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (LICENSE != null){
            LICENSE = LICENSE.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LICENSE);
        }
        if (HARDWAREID != null){
            HARDWAREID = HARDWAREID.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HARDWAREID);
        }

        // The trimmed values are sent. The server's answer is later compared against these same
        // fields, because the callback receives this info back.
        info.license = LICENSE;
        info.hKey = HARDWAREID;
        info.loginCode = LOGINCODE;

        doPing.setOnTaskCompleted(new cJsonAction.OnTaskCompleted() {
            @Override
            public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode resultCode, Object pObject) {
                // When the response object is a cStructs, the server's respond code is put before
                // the message. For example, respondCode 17 gives "17. " followed by the warning
                // text.
                String errorCode = "";
                // A null response object always gives the invalid-code toast, whatever the result
                // code.
                if(pObject != null) {
                    switch (resultCode) {
                        case Error:
                            if(pObject instanceof cStructs){
                                cStructs.Data DATA = (cStructs.Data) pObject;
                                errorCode = DATA.respondCode + ". ";
                            }
                            gsSioToast.ShowWarningLongToast(errorCode + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case Timeout:
                            if(pObject instanceof cStructs){
                                cStructs.Data DATA = (cStructs.Data) pObject;
                                errorCode = DATA.respondCode + ". ";
                            }
                            gsSioToast.ShowWarningLongToast(errorCode + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case InvalidUsrPwd:
                            if(pObject instanceof cStructs){
                                cStructs.Data DATA = (cStructs.Data) pObject;
                                errorCode = DATA.respondCode + ". ";
                            }
                            gsSioToast.ShowWarningLongToast(errorCode + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        // Decrypts the server's activation code, parses it, and requires the
                        // parsed license and hardware key to equal exactly what was sent.
                        case Successful: {
                            String Activacion = "";
                            cStructs.Data DATA = (cStructs.Data) pObject;
                            try {
                                cCrypt c = new cCrypt();
                                Activacion = c.Decrypt(DATA.activationCode);
                                cJsonAction.ParseActivationKey struct = cJsonAction.getActivation(Activacion);
                                if (struct != null) {
                                    if (pBasics.isEquals(struct.license, info.license) && pBasics.isEquals(struct.hardwareKey, info.hKey)) {
                                        // Verificación previa de intento de desbloqueo con activaciones ya consumidas
                                        switch (cLicenseManager.getLicensePersistence(struct.license)){
                                            // For INICIAL and SAAS licenses, an activation that
                                            // has already been recorded with the same license,
                                            // hardware key, since and until is refused. The
                                            // message says whether its until date has passed. A
                                            // new activation is also refused when its until date
                                            // is earlier than the device clock. Other persistence
                                            // modes skip these checks.
                                            case INICIAL:
                                            case SAAS:
                                                if (cLicenseManager.isAlreadyInserted(struct.license, struct.hardwareKey, struct.since, struct.until)){
                                                    Date until = cLicenseManager.convertToDateTime(struct.until);
                                                    if (until.compareTo(new Date()) < 0){
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
                                                        return;
                                                    } else {
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
                                                        return;
                                                    }
                                                }
                                                else {
                                                    // Example: an until date of last month, compared
                                                    // with today, gives compareTo < 0, so the activation
                                                    // is refused and the user is asked to check the
                                                    // system date.
                                                    Date until = cLicenseManager.convertToDateTime(struct.until);
                                                    if (until.compareTo(new Date()) < 0){
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
                                                        return;
                                                    }
                                                }

                                                break;
                                        }

                                        // Forwards the still-encrypted activation code.
                                        // FetchLicense sends it to the server and decrypts it
                                        // again itself.
                                        FetchLicense(DATA.activationCode);
                                    } else
                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
                                } else
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            } catch (NoSuchAlgorithmException e) {
                                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            }
                            break;
                        }
                        // Both the activation-limit result and the already-licensed result are
                        // reported as a license code that has already been used.
                        case ErrorLimitActivations:
                            if(pObject instanceof cStructs){
                                cStructs.Data DATA = (cStructs.Data) pObject;
                                errorCode = DATA.respondCode + ". ";
                            }
                            gsSioToast.ShowWarningLongToast(errorCode + cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                            break;
                        case ErrorAlreadyLicensed:
                            if(pObject instanceof cStructs){
                                cStructs.Data DATA = (cStructs.Data) pObject;
                                errorCode = DATA.respondCode + ". ";
                            }
                            gsSioToast.ShowWarningLongToast(errorCode + cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                            break;
                        case ErrorNoLicense:
                            if(pObject instanceof cStructs){
                                cStructs.Data DATA = (cStructs.Data) pObject;
                                errorCode = DATA.respondCode + ". ";
                            }
                            gsSioToast.ShowWarningLongToast(errorCode + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        default:
                            if(pObject instanceof cStructs){
                                cStructs.Data DATA = (cStructs.Data) pObject;
                                errorCode = DATA.respondCode + ". ";
                            }
                            gsSioToast.ShowWarningLongToast(errorCode + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                    }
                }
                else
                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
            }
        });
        // Starts the request and returns at once. All the outcomes above are handled in the
        // callback.
        doPing.execute(info);
    }

    /**
     * Second server step. It sends the activation key with the FetchLicense operation, repeats the
     * decryption, the matching check and the persistence checks on the answer, and only then saves
     * the license. The key passed in is encrypted text, and it is what gets stored under "KEY".
     */
    protected void FetchLicense(String ActivationKey){
        cJsonAction doPing = new cJsonAction();
        doPing.theContext = getContext();
        cJsonAction.cInfo info = doPing.new cInfo();
        info.operation = cJsonAction.LicenseOperation.FetchLicense;

        String LICENSE = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HARDWAREID = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (LICENSE != null){
            LICENSE = LICENSE.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LICENSE);
        }
        if (HARDWAREID != null){
            HARDWAREID = HARDWAREID.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HARDWAREID);
        }

        // The key is shown to the user in Edit_Contraclave before the request is sent.
        GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").SetCurrentValue(ActivationKey);

        info.license = LICENSE;
        info.hKey = HARDWAREID;
        info.activation = ActivationKey;
        info.loginCode = LOGINCODE;

        // Final copies, so the callback stores the same trimmed values that were sent.
        final String finalLicense = LICENSE;
        final String finalHardwareId = HARDWAREID;
        doPing.setOnTaskCompleted(new cJsonAction.OnTaskCompleted() {
            @Override
            public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode resultCode, Object pObject) {
                String errorCode = "";
                if(pObject != null) {
                    switch (resultCode) {
                        case Error:
                            if(pObject instanceof cStructs){
                                cStructs.Data DATA = (cStructs.Data) pObject;
                                errorCode = DATA.respondCode + ". ";
                            }
                            gsSioToast.ShowWarningLongToast(errorCode + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case Timeout:
                            if(pObject instanceof cStructs){
                                cStructs.Data DATA = (cStructs.Data) pObject;
                                errorCode = DATA.respondCode + ". ";
                            }
                            gsSioToast.ShowWarningLongToast(errorCode + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case InvalidUsrPwd:
                            if(pObject instanceof cStructs){
                                cStructs.Data DATA = (cStructs.Data) pObject;
                                errorCode = DATA.respondCode + ". ";
                            }
                            gsSioToast.ShowWarningLongToast(errorCode + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        case Successful: {
                            String Activacion = "";
                            cStructs.Data DATA = (cStructs.Data) pObject;
                            try {
                                cCrypt c = new cCrypt();
                                Activacion = c.Decrypt(DATA.activationCode);
                                cJsonAction.ParseActivationKey struct = cJsonAction.getActivation(Activacion);
                                if (struct != null) {
                                    // On success the comparison uses the info returned by the
                                    // callback, meaning the license and hardware key from this
                                    // request.
                                    if (pBasics.isEquals(struct.license, info.license) && pBasics.isEquals(struct.hardwareKey, info.hKey)) {
                                        // Verificación previa de intento de desbloqueo con activaciones ya consumidas
                                        switch (cLicenseManager.getLicensePersistence(struct.license)){
                                            // The same INICIAL and SAAS checks as in
                                            // PreFetchLicense are repeated on the server's final
                                            // answer before anything is saved.
                                            case INICIAL:
                                            case SAAS:
                                                if (cLicenseManager.isAlreadyInserted(struct.license, struct.hardwareKey, struct.since, struct.until)){
                                                    Date until = cLicenseManager.convertToDateTime(struct.until);
                                                    if (until.compareTo(new Date()) < 0){
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
                                                        return;
                                                    } else {
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
                                                        return;
                                                    }
                                                }
                                                else {
                                                    Date until = cLicenseManager.convertToDateTime(struct.until);
                                                    if (until.compareTo(new Date()) < 0){
                                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
                                                        return;
                                                    }
                                                }
                                                break;
                                        }

                                        // Saves the license in the "licensedef" preferences under
                                        // LICENSED, LICENSE, HARDWAREID and KEY. commit writes
                                        // synchronously. LoadSelection and CanClose read and write
                                        // this same file.
                                        SharedPreferences settings = context.getSharedPreferences("licensedef", 0);
                                        SharedPreferences.Editor Editor = settings.edit();
                                        Editor.putBoolean("LICENSED", true);
                                        Editor.putString("LICENSE", finalLicense);
                                        Editor.putString("HARDWAREID", finalHardwareId);
                                        Editor.putString("KEY", ActivationKey);
                                        Editor.commit();
                                        // These static flags are what OACCL and LoadSelection
                                        // read, so after this point the page and the rest of the
                                        // application treat the device as licensed.
                                        cMain.isDemo = false;
                                        cMain.isLicensed = true;
                                        // Records the activation with the license manager before
                                        // the license properties are reloaded.
                                        cLicenseManager.addActivationInfo(finalLicense,finalHardwareId,ActivationKey);
                                        // The properties are loaded asynchronously.
                                        // OnRegisterComplete is posted to the main looper once
                                        // they arrive, because it reads the persistence mode and
                                        // shows dialogs. The success toast below therefore usually
                                        // appears first.
                                        cLicenseManager.GetLicenseProperties(new cLicenseManager.OnPropertiesAdquired() {
                                            @Override
                                            public void AdquiredEvent() {
                                                Handler h = new Handler(Looper.getMainLooper());
                                                Runnable r = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        OnRegisterComplete(ActivationKey);
                                                    }
                                                };
                                                h.post(r);
                                            }
                                        });
                                        gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SIODROID_ha_sido_licenciado_correctamente_));
                                    } else
                                        gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
                                } else
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            } catch (NoSuchAlgorithmException e) {
                                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            }
                            break;
                        }
                        case ErrorLimitActivations:
                            if(pObject instanceof cStructs){
                                cStructs.Data DATA = (cStructs.Data) pObject;
                                errorCode = DATA.respondCode + ". ";
                            }
                            gsSioToast.ShowWarningLongToast(errorCode + cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                            break;
                        case ErrorAlreadyLicensed:
                            if(pObject instanceof cStructs){
                                cStructs.Data DATA = (cStructs.Data) pObject;
                                errorCode = DATA.respondCode + ". ";
                            }
                            gsSioToast.ShowWarningLongToast(errorCode + cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                            break;
                        case ErrorNoLicense:
                            if(pObject instanceof cStructs){
                                cStructs.Data DATA = (cStructs.Data) pObject;
                                errorCode = DATA.respondCode + ". ";
                            }
                            gsSioToast.ShowWarningLongToast(errorCode + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                        default:
                            if(pObject instanceof cStructs){
                                cStructs.Data DATA = (cStructs.Data) pObject;
                                errorCode = DATA.respondCode + ". ";
                            }
                            gsSioToast.ShowWarningLongToast(errorCode + cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                            break;
                    }
                }
                else
                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
            }
        });
        doPing.execute(info);
    }

    /**
     * Offline activation from a typed key. The key is decrypted and parsed, and the parsed license
     * must equal the trimmed license. The hardware field only needs to start with the parsed
     * hardware key: for example, a field of "123456789" is accepted with a key for "12345". No
     * persistence or expiry checks run on this path. It stores the same preferences and flags as
     * FetchLicense.
     */
    protected void FetchLicenseOffLine(String ActivationKey){
        String LICENSE = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HARDWAREID = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (LICENSE != null){
            LICENSE = LICENSE.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LICENSE);
        }
        if (HARDWAREID != null){
            HARDWAREID = HARDWAREID.trim();
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HARDWAREID);
        }

        String Activacion = "";
        try {
            cCrypt c = new cCrypt();
            Activacion = c.Decrypt(ActivationKey);
            cJsonAction.ParseActivationKey struct = cJsonAction.getActivation(Activacion);
            // When the key parses but the license or hardware prefix does not match, the method
            // returns without showing any message.
            if (struct != null) {
                if (pBasics.isEquals(struct.license, LICENSE) && (HARDWAREID.startsWith(struct.hardwareKey))) {
                    SharedPreferences settings = context.getSharedPreferences("licensedef", 0);
                    SharedPreferences.Editor Editor = settings.edit();
                    Editor.putBoolean("LICENSED", true);
                    Editor.putString("LICENSE", LICENSE);
                    Editor.putString("HARDWAREID", HARDWAREID);
                    Editor.putString("KEY", ActivationKey);
                    Editor.commit();
                    cMain.isDemo = false;
                    cMain.isLicensed = true;
                    cLicenseManager.addActivationInfo(LICENSE,HARDWAREID,ActivationKey);
                    gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SIODROID_ha_sido_licenciado_correctamente_));
                    // Called directly, without waiting for GetLicenseProperties as the online path
                    // does.
                    OnRegisterComplete(ActivationKey);
                }
            } else
                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
        } catch (NoSuchAlgorithmException e) {
            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
        }
    }

    /**
     * True only when the decrypted key's until value equals the fixed sentinel timestamp string. A
     * decryption failure, or a key that does not parse, gives false.
     */
    private boolean getIndefinida(String Activation){
        boolean Indefinida = false;
        try{
            String Activacion = Activation;
            cCrypt c = new cCrypt();
            Activacion = c.Decrypt(Activacion);
            cJsonAction.ParseActivationKey struct = cJsonAction.getActivation(Activacion);
            if (struct != null) {
                Indefinida = pBasics.isEquals(struct.until, "2999-12-31 23:59:59");
            }
        } catch (NoSuchAlgorithmException ex){}
        return Indefinida;
    }

    /**
     * Returns the decrypted key's until value as a Date. When cCrypt reports a missing algorithm,
     * it returns the fixed early fallback date.
     */
    private Date getUntilDate(String Activation){
        try{
            String Activacion = Activation;
            cCrypt c = new cCrypt();
            Activacion = c.Decrypt(Activacion);
            cJsonAction.ParseActivationKey struct = cJsonAction.getActivation(Activacion);
            return cLicenseManager.convertToDateTime(struct.until);
        } catch (NoSuchAlgorithmException ex){
            return cLicenseManager.convertToDateTime("1900-01-01 00:00:00");
        }
    }

    /**
     * Final step of both activation paths. It shows the validity message for the current
     * persistence mode, notifies the listener in the Belgica region, and for server licenses asks
     * the user to accept a restart.
     */
    void OnRegisterComplete(String Activation){
        // The mode read here is the license manager's current one. On the online path it is read
        // after GetLicenseProperties has finished.
        switch (cLicenseManager.getLicensePersistence()){
            case SAAS:
            case EXPIRATION:
                Date until = getUntilDate(Activation);
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa hasta el") + " " + until.toLocaleString(), "");
                break;
            case INICIAL:
                if (getIndefinida(Activation))
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa permanentemente."), "");
                else {
                    // until is the local declared in the SAAS case. All switch cases share one
                    // scope, and it is assigned here before use.
                    until = getUntilDate(Activation);
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa hasta el") + " " + until.toLocaleString(), "");
                }
                break;
            default: break;
        }

        // The listener is notified only in the Belgica region, and only if one has been set. The
        // page itself is passed as the sender.
        if (cCommon.IsRegionBelgica()){
            if (onLicenseCompletedListener != null){
                onLicenseCompletedListener.onLicensedOnBelgiumRegion(this);
            }
        }

        cLicenseManager.LicenseKind kind = cLicenseManager.getLicenseKind();
        // A SIODROIDSERVER license needs a restart. RestartApp runs from the message callback, so
        // only after the user has closed the message.
        if(kind == cLicenseManager.LicenseKind.SIODROIDSERVER){
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_programa_se_reiniciara), pEnum.MensajeKind.Information, new pMessage.OnMessageCallback() {
                @Override
                public void MessageCallback() {
                    // The application context is expected to be the cMain application object.
                    cMain MainActivity = (cMain)context.getApplicationContext();
                    MainActivity.RestartApp(ActivityForm);
                }
            });
        }
    }

    /**
     * Puts the form into its starting state. It attaches OACCL to the switch, sets "D" when in
     * demo mode, and otherwise sets "L" as read-only. When licensed, it disables the switch and
     * shows the stored license number, with "" if none is saved. OACCL is then applied once.
     */
    private void LoadSelection(){
        ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").getComponentReference()).setOnControlClickListener(OACCL);
        if(cMain.isDemo)
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").SetCurrentValue("D");
        else{
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").SetCurrentValue("L");
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").setEditorReadOnly(true);
        }

        if(cMain.isLicensed){
            ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").getComponentReference()).setEnabled(false);

            SharedPreferences settings = context.getSharedPreferences("licensedef", 0);
            String LICENSE = settings.getString("LICENSE", "");
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LICENSE);
        }
        OACCL.onClick(null, null);
    }

    private Boolean SaveSelection(){

        return true;
    }

    @Override
    public void CreateFooterBar() {
    }

    /**
     * Decides whether the page may close, and saves the choice. Demo mode records LICENSED as
     * false and clears the licensed flag. A non-demo choice without a license blocks closing with
     * an alert. A licensed choice records LICENSED as true and leaves demo mode.
     */
    @Override
    public Boolean CanClose(){
        Boolean result = true;
        // "D" is the demo value of Switch_Demo, the same value that OACCL tests.
        if(pBasics.isEquals("D", (String)GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue())){
            SharedPreferences settings = context.getSharedPreferences("licensedef", 0);
            SharedPreferences.Editor Editor = settings.edit();
            Editor.putBoolean("LICENSED", false);
            Editor.commit();
            cMain.isDemo = true;
            cMain.isLicensed = false;
        } else if(!cMain.isLicensed){
            // Returning false keeps the page open until a license is activated or demo mode is
            // chosen.
            result = false;
            gsAbstractMessage message = new gsAbstractMessage(context);
            message.setKind(pEnum.MensajeKind.Alert);
            message.setMessage(cCommon.getLanguageString(R.string.ParaPoderContinuar));
            message.setExtendedInfo("");
            message.Run();
        } else {
            SharedPreferences settings = context.getSharedPreferences("licensedef", 0);
            SharedPreferences.Editor Editor = settings.edit();
            Editor.putBoolean("LICENSED", true);
            Editor.commit();
            cMain.isDemo = false;
        }
        return result;
    }
    //endregion Implementación Gestor

    //region Implementación Interfaz
    public interface OnLicenseCompletedListener {
        /**
         * Called from OnRegisterComplete with this page as the sender, after a successful
         * activation in the Belgica region.
         */
        void onLicensedOnBelgiumRegion(Object sender);
    }
    
    /**
     * Replaces any earlier listener. Passing null turns the notification off.
     */
    public void setOnLicenseCompletedListener(OnLicenseCompletedListener listener) {
        this.onLicenseCompletedListener = listener;
    }

    //endregion Implementación Interfaz
}
