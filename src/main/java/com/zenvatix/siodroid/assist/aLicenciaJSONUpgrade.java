/*
 * Runs a license-upgrade page. It lays out fields for the current license, the new license, a
 * device key and an activation key, plus one button. It fills the device key from the UUID that
 * pUniqueID returns and copies it to the clipboard, then gets the serial license from
 * cLicenseManager and probes the license server through cJsonIdentity. The probe sets IsConnected
 * and LOGINCODE, which decide whether a button press goes online (PreFetchLicense then
 * FetchLicense, chained for upgrade kinds) or offline (FetchLicenseOffLine). A successful
 * activation is saved to the "licensedef" preferences, sets the static cMain flags and ends in
 * OnRegisterComplete.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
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
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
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
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.util.Date;

/**
 * Single-page form on gsGenericData; its overridden hooks are the entry points, and the licensing
 * work runs inside callbacks handed to cLicenseManager, cJsonIdentity and cJsonAction, which
 * report back into this instance's fields and editors.
 */
public class aLicenciaJSONUpgrade extends gsGenericData {
    /**
     * Holds the result of inflating the page into the caller's container; LayoutInflater.inflate
     * with a non-null root attaches to and returns that root, so this is the container itself,
     * which Close empties and releases.
     */
    private LinearLayout TMP;
    protected gsAbstractEditGridView eGV;
    protected String ValorAnterior = "";
    /**
     * Set by the cJsonIdentity callbacks: true only after a Successful identity reply, false on
     * any other result. Until a reply arrives it stays false, so a button press in that window
     * takes the offline path in InitiateLicensingProcess, and for an unlicensed install OACCL
     * keeps the activation-key edit enabled while it is false.
     */
    protected boolean IsConnected = false;

    /**
     * Login code from the last Successful identity reply, reset to empty on any other reply;
     * PreFetchLicense and FetchLicense copy it into every request they build, so a request made
     * before the probe answers carries the empty string.
     */
    protected String LOGINCODE = "";

    /**
     * Order matters: context is assigned before InstantiatePage because the inflater is fetched
     * from it, and ODAEL_MODULE is already set when passed at the end because field initializers
     * run right after super returns, before this body.
     */
    public aLicenciaJSONUpgrade(Object oLayout, android.content.Context oContext, cSiodroidActivity cActivity) {
        super(null);

        this.context = oContext;

        this.Claves.add("Codigo");

        this.InstantiatePage((LinearLayout) oLayout, R.string.Actualizacion_de_la_licencia);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        cActivity.setHelpCaption(R.string.Ayuda___Actualizacion_de_la_licencia);
        cActivity.setHelpMessage(R.string.HELPACTUALIZADROID);

        this.AddLayer(false, -1, true);
        this.PageLayout = pEnum.pageLayout.Manual;

        // ActivityForm is kept for the clipboard service in ViewInitialized and for the restart in
        // OnRegisterComplete.
        this.ActivityMenu = cActivity.ActivityMenu;
        this.ActivityForm = cActivity;

        // ODAEL_MODULE returns false for every action code.
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * Inflates R.layout.assistpage into oLayout and points viewRoot at the inflated body
     * container; the same caption string goes to the header text, in the bold typeface, and to the
     * card caption.
     */
    public void InstantiatePage(LinearLayout oLayout, int Caption) {
        // The inflater is looked up by its service name, which needs a valid context; the
        // constructor sets it before calling here.
        TMP = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.assistpage, oLayout);
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(Caption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(Caption));
    }

    /**
     * Lets the base class close first, then clears the inflated container; the null check and
     * reset make a repeated Close do nothing here.
     */
    public void Close() {
        super.Close();

        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }


    /**
     * Startup order: LoadSelection prefills the current license and applies OACCL, the device key
     * is computed and shown, the button is disabled, and only then is the license lookup started,
     * so the button stays off until that lookup reports Successful or NotNecessary.
     */
    @Override
    public void ViewInitialized() {
        CreateValores();
        LoadSelection();

        pUniqueID deviceUniqueIdentifier = new pUniqueID(getContext());
        deviceUniqueIdentifier.getDeviceUuid();
        // Joins the absolute values of the UUID's two 64-bit halves as decimal text with no
        // separator; for example halves -5 and 12 give "512". This is the hardware key that the
        // server request and the offline prefix check compare against.
        String deviceUnique = String.valueOf(Math.abs(deviceUniqueIdentifier.getDeviceUuid().getMostSignificantBits())) + String.valueOf(Math.abs(deviceUniqueIdentifier.getDeviceUuid().getLeastSignificantBits()));

        this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(deviceUnique);

        // Both branches place the same key text on the clipboard; before API level 11 only
        // android.text.ClipboardManager exists, from 11 on the content version with a labeled
        // ClipData is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.ActivityForm.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(deviceUnique);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.ActivityForm.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Hardware KEY", deviceUnique);
            clipboard.setPrimaryClip(clip);
        }

        ((gsAbstractEditButton) this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);

        this.AdquireLicenseIfNecessary();
    }

    /**
     * Asks cLicenseManager for the serial license and reacts to the reported result: Successful
     * and NotNecessary are handled identically by enabling the button and starting an identity
     * probe, Error opens a retry dialog, and any other result does nothing. Because OK on that
     * dialog calls this method again, the user can retry any number of times.
     */
    protected void AdquireLicenseIfNecessary() {
        cLicenseManager.AdquireLiceseFromSerial(new cLicenseManager.OnLicenseAdquired() {
            @Override
            public void AdquiredEvent(cLicenseManager.LicenseAdquiredResult theResult) {
                if (theResult == cLicenseManager.LicenseAdquiredResult.Successful) {
                    // The component reference is null-checked before the cast and enable call;
                    // when it is null the probe below still starts.
                    if (aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference() != null)
                        ((gsAbstractEditButton) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);

                    // The identity probe sends a fresh cInfo with no fields set here; its reply
                    // only changes LOGINCODE, IsConnected and a toast, never the stored license.
                    cJsonIdentity mIdentity = new cJsonIdentity();
                    mIdentity.theContext = getContext();
                    cJsonIdentity.cInfo theInfo = mIdentity.new cInfo();
                    mIdentity.setOnTaskCompleted(new cJsonIdentity.OnTaskCompleted() {
                        @Override
                        public void TaskCompleted(cJsonIdentity.cInfo theInfo, cJsonIdentity.ResultCode theResult, Object objResult) {
                            switch (theResult) {
                                case Successful:
                                    // On success objResult is cast to cStructs.Data to read the
                                    // login code; the code relies on that payload type for a
                                    // Successful result.
                                    aLicenciaJSONUpgrade.this.LOGINCODE = ((cStructs.Data)objResult).loginCode;
                                    gsSioToast.ShowServerLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_accesible));
                                    aLicenciaJSONUpgrade.this.IsConnected = true;
                                    break;
                                default:
                                    aLicenciaJSONUpgrade.this.LOGINCODE = "";
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_inaccesible));
                                    aLicenciaJSONUpgrade.this.IsConnected = false;
                                    break;
                            }

                            // OACCL must run after IsConnected is updated, since for an unlicensed
                            // install it enables the activation-key edit only while IsConnected is
                            // false; it is called with null sender and editor because it reads
                            // neither.
                            aLicenciaJSONUpgrade.this.OACCL.onClick(null, null);
                        }
                    });
                    mIdentity.execute(theInfo);
                } else if (theResult == cLicenseManager.LicenseAdquiredResult.NotNecessary) {
                    if (aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference() != null)
                        ((gsAbstractEditButton) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);

                    cJsonIdentity mIdentity = new cJsonIdentity();
                    mIdentity.theContext = getContext();
                    cJsonIdentity.cInfo theInfo = mIdentity.new cInfo();
                    mIdentity.setOnTaskCompleted(new cJsonIdentity.OnTaskCompleted() {
                        @Override
                        public void TaskCompleted(cJsonIdentity.cInfo theInfo, cJsonIdentity.ResultCode theResult, Object objResult) {
                            switch (theResult) {
                                case Successful:
                                    aLicenciaJSONUpgrade.this.LOGINCODE = ((cStructs.Data)objResult).loginCode;
                                    gsSioToast.ShowServerLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_accesible));
                                    aLicenciaJSONUpgrade.this.IsConnected = true;
                                    break;
                                default:
                                    aLicenciaJSONUpgrade.this.LOGINCODE = "";
                                    gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_inaccesible));
                                    aLicenciaJSONUpgrade.this.IsConnected = false;
                                    break;
                            }

                            aLicenciaJSONUpgrade.this.OACCL.onClick(null, null);
                        }
                    });
                    mIdentity.execute(theInfo);
                } else if (theResult == cLicenseManager.LicenseAdquiredResult.Error) {
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_RETRIEVING_CURRENT_SERIAL_LICENSE), aLicenciaJSONUpgrade.this.getContext(), new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object theDialog, pQuestion.DialogResult result) {
                            // OK restarts the whole lookup; any other answer reports
                            // onLicenseActionAborted, and only when a listener has been set.
                            if (result == pQuestion.DialogResult.OK)
                                aLicenciaJSONUpgrade.this.AdquireLicenseIfNecessary();
                            else if (onLicenseCompletedListener != null)
                                onLicenseCompletedListener.onLicenseActionAborted();
                        }
                    });
                }
            }
        });
    }

    public void CreateActions() {
    }

    protected void CreateValores() {
        // Nada que hacer
    }

    /**
     * Declares the editors of the "main" data view: an explanatory label, the current-license
     * edit, the new-license edit, the hardware-key edit, the activation-key edit and the action
     * button; afterwards the label is centered, the current-license edit locked and the button
     * wired to OCCL_LICENSEKIND.
     */
    @Override
    public void CreateFields() {
        this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.TextoActualizar), null, true, "", 0);

        // WIDTH is shared by both license edits; the activation-key edit gets its own width.
        int WIDTH = 380;
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Licencia_Original", null, 50, 95, WIDTH, 65, cCommon.getLanguageString(R.string.Numero_de_licencia_original), null, false, "", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Licencia", null, 50, 100, WIDTH, 65, cCommon.getLanguageString(R.string.Numero_de_licencia_de_actualizacion), null, false, "", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Hardware", null, 50, 110, -1, -2, cCommon.getLanguageString(R.string.Clave_del_Equipo_), null, true, "", 0);
        this.EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Contraclave", null, 50, 120, 300, 65, cCommon.getLanguageString(R.string.Clave_de_Registro_), null, false, "", 0);

        this.EditorAdd("main", pEnum.EditorKindEnum.Button, "Btn_", null, 50, 140, -2, 65, cCommon.getLanguageString(R.string.Actualizar), null, false, "", 0);

        this.GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
        // The current license cannot be typed: LoadSelection fills it from stored preferences, and
        // the licensing methods only rewrite it with its own trimmed text.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").setEditorReadOnly(true);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_").setOnControlClickListener(OCCL_LICENSEKIND);
    }

    /**
     * Button handler: every press starts InitiateLicensingProcess, which rereads and revalidates
     * the whole form.
     */
    gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND = new gsEditor.OnEditorControlClickListener() {
        public void onClick(Object sender, gsEditor TheEditor) {
            aLicenciaJSONUpgrade.this.InitiateLicensingProcess();
        }
    };

    /**
     * Opens the activation-history card: it is built with this page's window parent and context,
     * given a caption and the unbound kind, then laid out with CreateLayout on "main"; the new
     * card is not stored in any field.
     */
    gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND_HISTORIAL = new gsEditor.OnEditorControlClickListener() {
        public void onClick(Object sender, gsEditor TheEditor) {
            final aLicenciasJSONHistorial theCard = new aLicenciasJSONHistorial(aLicenciaJSONUpgrade.this.getWindowParent(), aLicenciaJSONUpgrade.this.context);
            theCard.setCardCaption(cCommon.getLanguageString("Detalle Activaciones"));
            theCard.setCardKind(pEnum.CardKind.Unbound);
            theCard.setCardParent(aLicenciaJSONUpgrade.this.getWindowParent());

            theCard.CreateLayout("main");
        }
    };

    /**
     * Validates the form and picks a route: it trims the three inputs and writes the trimmed text
     * back, rejects a new license equal to the current one, then rejects a license whose brand or
     * extended kind cJsonAction does not accept; each rejection shows a warning toast and returns.
     */
    protected void InitiateLicensingProcess() {
        String ORIGINAL = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").GetCurrentValue();
        String LICENSE = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HARDWARE = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        // Trimmed text is written back so the later reads in PreFetchLicense, FetchLicense or
        // FetchLicenseOffLine see the same value; " AB12 " becomes "AB12" in the edit as well.
        if (ORIGINAL != null) {
            ORIGINAL = ORIGINAL.trim();
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(ORIGINAL);
        }

        if (LICENSE != null) {
            LICENSE = LICENSE.trim();
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LICENSE);
        }

        if (HARDWARE != null) {
            HARDWARE = HARDWARE.trim();
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HARDWARE);
        }

        // Case is ignored, so a current license "ab12" and a new one "AB12" count as the same code
        // and stop here.
        if (pBasics.isEqualsIgnoreCase(ORIGINAL, LICENSE)) {
            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Mismo_codigo_licencia));
            return;
        }

        // The brand is taken from the license text and checked before the kind, so a wrong-brand
        // code never reaches the kind switch.
        if (!cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(LICENSE))) {
            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
            return;
        }

        cJsonAction.LicenseKindExtended theKIND = cJsonAction.getLicenseKindExtended(LICENSE);

        switch (theKIND) {
            case Other:
            case Unkknown:
                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                return;
            // Online sends only the new license and reads the rest from the form; offline needs
            // the activation key the user typed into Edit_Contraclave, because no server reply
            // will supply one.
            default:
                // Continuar el proceso
                if (IsConnected)
                    PreFetchLicense(LICENSE);
                else
                    FetchLicenseOffLine((String) this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").GetCurrentValue());
                break;
        }
    }

    /**
     * First of two server round trips: it sends the new license, current license, hardware key and
     * login code, and on a Successful reply decrypts and checks the returned activation before
     * passing its still-encrypted activationCode to FetchLicense. Every failure code ends the flow
     * with a warning toast.
     */
    protected void PreFetchLicense(String theNewLICENSE) {
        cJsonAction mAction = new cJsonAction();
        mAction.theContext = getContext();
        final cJsonAction.cInfo theInfo = mAction.new cInfo();
        final String LICENSE = theNewLICENSE;

        // This uses the cLicenseManager classifier, not the cJsonAction one from
        // InitiateLicensingProcess; the three upgrade kinds ask for PrefetchUpdate, every other
        // kind for PrefetchLicense.
        cLicenseManager.LicenseKindExtended theKIND = cLicenseManager.getLicenseKindExtended(LICENSE);

        switch (theKIND) {
            case SiodroidOneToPro:
            case SiodroidOneToServer:
            case SiodroidProToServer:
                theInfo.operation = cJsonAction.LicenseOperation.PrefetchUpdate;
                break;
            default:
                theInfo.operation = cJsonAction.LicenseOperation.PrefetchLicense;
                break;
        }

        String ORIGINAL = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").GetCurrentValue();
        String HARDWARE = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (ORIGINAL != null) {
            ORIGINAL = ORIGINAL.trim();
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(ORIGINAL);
        }

        // The license is written back untrimmed: callers pass an already trimmed value, either
        // from InitiateLicensingProcess or the trimmed finalLicense from FetchLicense.
        if (LICENSE != null) {
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LICENSE);
        }

        if (HARDWARE != null) {
            HARDWARE = HARDWARE.trim();
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HARDWARE);
        }

        // oldLicense carries whatever the current-license edit holds, sent as read even when null
        // or empty.
        theInfo.license = LICENSE;
        theInfo.oldLicense = ORIGINAL;
        theInfo.hKey = HARDWARE;
        theInfo.loginCode = LOGINCODE;

        mAction.setOnTaskCompleted(new cJsonAction.OnTaskCompleted() {
                                           @Override
                                           public void TaskCompleted(cJsonAction.cInfo theInfo, cJsonAction.ResultCode theResult, Object objResult) {
                                               // A null payload gets the generic invalid-code toast
                                               // whatever result code came with it; only a non-null
                                               // payload is examined.
                                               if (objResult != null) {
                                                   switch (theResult) {
                                                       // Several codes share a message: invalid
                                                       // credentials, missing license, generic error and
                                                       // timeout all show the invalid-code text, while the
                                                       // activation-limit and already-licensed codes share
                                                       // the already-used text.
                                                       case InvalidUsrPwd:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                                           break;
                                                       case ErrorNoLicense:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                                           break;
                                                       case ErrorLimitActivations:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                                                           break;
                                                       case ErrorAlreadyLicensed:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                                                           break;
                                                       case ErrorMissOldLicense:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_no_localizado_Por_favor__contacte_con_su_distribuidor_));
                                                           break;
                                                       case ErrorOldLicenseAlreadyUpgraded:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_ya_actualizado_Por_favor__contacte_con_su_distribuidor_));
                                                           break;
                                                       case Error:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                                           break;
                                                       case Timeout:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                                           break;
                                                       // Decrypts the reply's activationCode, parses it,
                                                       // and requires the parsed license and hardware key
                                                       // to equal the ones sent in theInfo; a mismatch
                                                       // shows the license-type warning, a null parse the
                                                       // invalid-code warning.
                                                       case Successful:
                                                           try {
                                                               // We have received an activation so it's time to decrypt
                                                               cCrypt mCrypt = new cCrypt();
                                                               String theActivation = mCrypt.Decrypt(((cStructs.Data) objResult).activationCode);

                                                               cJsonAction.ParseActivationKey theActKey = cJsonAction.getActivation(theActivation);

                                                               if (theActKey != null) {
                                                                   // Let's check if the licenses are suitable
                                                                   if (!pBasics.isEquals(theActKey.license, theInfo.license) ||
                                                                           !pBasics.isEquals(theActKey.hardwareKey, theInfo.hKey))
                                                                       gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
                                                                   else {
                                                                       // Date checks depend on the persistence of the
                                                                       // returned license: EXPIRATION skips them, SAAS and
                                                                       // INICIAL run them, and any other value falls
                                                                       // through straight to FetchLicense.
                                                                       switch (cLicenseManager.getLicensePersistence(theActKey.license)) {
                                                                           case EXPIRATION:
                                                                               // does nothing
                                                                               break;
                                                                           case SAAS:
                                                                           case INICIAL:
                                                                               // we check if this activation is inserted already
                                                                               if (cLicenseManager.isAlreadyInserted(theActKey.license, theActKey.hardwareKey, theActKey.since, theActKey.until)) {
                                                                                   // In the case that is already inserted lets check if the monthly activations are correct
                                                                                   Date theUntilDate = cLicenseManager.convertToDateTime(theActKey.until);
                                                                                   // An already-inserted activation never proceeds: if
                                                                                   // its until moment is before now (compareTo
                                                                                   // negative) the user is told there is no activation
                                                                                   // for today, otherwise that nothing is pending.
                                                                                   if (theUntilDate.compareTo(new Date()) < 0) {
                                                                                       gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
                                                                                       return;
                                                                                   }

                                                                                   gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
                                                                                   return;
                                                                               } else {
                                                                                   Date theUntilDate = cLicenseManager.convertToDateTime(theActKey.until);
                                                                                   // A new activation whose until moment is already
                                                                                   // past, say one day before the device clock, is
                                                                                   // refused with a hint to check the system date.
                                                                                   if (theUntilDate.compareTo(new Date()) < 0) {
                                                                                       gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
                                                                                       return;
                                                                                   }
                                                                               }

                                                                               break;
                                                                       }

                                                                       // Proceed
                                                                       aLicenciaJSONUpgrade.this.FetchLicense(LICENSE, ((cStructs.Data) objResult).activationCode);
                                                                   }
                                                               } else {
                                                                   gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                                               }
                                                           } catch (java.security.NoSuchAlgorithmException e) {
                                                               gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                                           }

                                                           break;
                                                       default:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                                           break;
                                                   }
                                               } else {
                                                   gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                               }
                                           }
                                       }
        );
        // execute returns before the reply; the callback above carries the flow on.
        mAction.execute(theInfo);
    }

    /**
     * Second round trip: it sends the same fields plus the encrypted activation key from the
     * prefetch reply, shows that key in Edit_Contraclave, and on a Successful reply repeats the
     * decrypt, match and date checks before either chaining another prefetch for an upgrade kind
     * or storing the license.
     */
    protected void FetchLicense(String theNewLICENSE, String theNewActivationKey) {
        cJsonAction mAction = new cJsonAction();
        mAction.theContext = getContext();
        final cJsonAction.cInfo theInfo = mAction.new cInfo();
        final String LICENSE = theNewLICENSE;
        final String activationKey = theNewActivationKey;

        // Same classification as PreFetchLicense; upgrade kinds ask for FetchUpdate, every other
        // kind for FetchLicense.
        cLicenseManager.LicenseKindExtended theKIND = cLicenseManager.getLicenseKindExtended(LICENSE);

        switch (theKIND) {
            case SiodroidOneToPro:
            case SiodroidOneToServer:
            case SiodroidProToServer:
                theInfo.operation = cJsonAction.LicenseOperation.FetchUpdate;
                break;
            default:
                theInfo.operation = cJsonAction.LicenseOperation.FetchLicense;
                break;
        }

        String ORIGINAL = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").GetCurrentValue();
        String HARDWARE = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (ORIGINAL != null) {
            ORIGINAL = ORIGINAL.trim();
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(ORIGINAL);
        }

        if (LICENSE != null) {
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LICENSE);
        }

        if (HARDWARE != null) {
            HARDWARE = HARDWARE.trim();
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HARDWARE);
        }

        // HARDWARE is reassigned above, so Java cannot capture it in the anonymous callback;
        // HWDKEY is the final copy used there and in the request.
        final String HWDKEY = HARDWARE;
        // The activation key goes into the form before the request is sent, so it stays in the
        // edit even if the fetch later fails.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").SetCurrentValue(activationKey);

        theInfo.license = LICENSE;
        theInfo.oldLicense = ORIGINAL;
        theInfo.hKey = HWDKEY;
        theInfo.activation = activationKey;
        theInfo.loginCode = LOGINCODE;

        mAction.setOnTaskCompleted(new cJsonAction.OnTaskCompleted() {
                                           @Override
                                           public void TaskCompleted(cJsonAction.cInfo theInfo, cJsonAction.ResultCode theResult, Object objResult) {
                                               if (objResult != null) {
                                                   switch (theResult) {
                                                       case InvalidUsrPwd:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                                           break;
                                                       case ErrorNoLicense:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                                           break;
                                                       case ErrorAlreadyLicensed:
                                                       case ErrorLimitActivations:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                                                           break;
                                                       case ErrorMissOldLicense:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_no_localizado_Por_favor__contacte_con_su_distribuidor_));
                                                           break;
                                                       case ErrorOldLicenseAlreadyUpgraded:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_ya_actualizado_Por_favor__contacte_con_su_distribuidor_));
                                                           break;
                                                       case Error:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                                           break;
                                                       case Timeout:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                                           break;
                                                       case Successful:
                                                           try {
                                                               // We have received an activation so it's time to decrypt
                                                               cCrypt mCrypt = new cCrypt();
                                                               String theActivation = mCrypt.Decrypt(((cStructs.Data) objResult).activationCode);

                                                               cJsonAction.ParseActivationKey theActKey = cJsonAction.getActivation(theActivation);

                                                               if (theActKey != null) {
                                                                   // Let's check if the licenses are suitable
                                                                   if (!pBasics.isEquals(theActKey.license, theInfo.license) ||
                                                                           !pBasics.isEquals(theActKey.hardwareKey, theInfo.hKey))
                                                                       gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
                                                                   else {
                                                                       // There is no EXPIRATION case here, but the effect
                                                                       // matches the prefetch step: any persistence other
                                                                       // than SAAS or INICIAL skips the date checks.
                                                                       switch (cLicenseManager.getLicensePersistence(theActKey.license)) {
                                                                           case SAAS:
                                                                           case INICIAL:
                                                                               // we check if this activation is inserted already
                                                                               if (cLicenseManager.isAlreadyInserted(theActKey.license, theActKey.hardwareKey, theActKey.since, theActKey.until)) {
                                                                                   // In the case that is already inserted lets check if the monthly activations are correct
                                                                                   Date theUntilDate = cLicenseManager.convertToDateTime(theActKey.until);
                                                                                   // Same already-inserted rule as the prefetch step;
                                                                                   // reaching this branch ends the flow with nothing
                                                                                   // stored.
                                                                                   if (theUntilDate.compareTo(new Date()) < 0) {
                                                                                       gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
                                                                                       return;
                                                                                   }

                                                                                   gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
                                                                                   return;
                                                                               } else {
                                                                                   Date theUntilDate = cLicenseManager.convertToDateTime(theActKey.until);
                                                                                   if (theUntilDate.compareTo(new Date()) < 0) {
                                                                                       gsSioToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
                                                                                       return;
                                                                                   }
                                                                               }

                                                                               break;
                                                                       }

                                                                       // Now lets check if this is a to pro license that has to perform another request
                                                                       cLicenseManager.LicenseKindExtended theKIND = cLicenseManager.getLicenseKindExtended(LICENSE);

                                                                       // An upgrade kind is not stored here: the server's
                                                                       // finalLicense, trimmed, starts a new
                                                                       // PreFetchLicense, so each upgrade round repeats
                                                                       // both requests, and only a round whose license is
                                                                       // none of the three upgrade kinds reaches the
                                                                       // default branch and persists.
                                                                       switch (theKIND) {
                                                                           case SiodroidOneToPro:
                                                                           case SiodroidOneToServer:
                                                                           case SiodroidProToServer:
                                                                               //We will perform the prefetch for the new license
                                                                               String theNewLicense = ((cStructs.Data) objResult).finalLicense.trim();
                                                                               aLicenciaJSONUpgrade.this.PreFetchLicense(theNewLicense);
                                                                               break;
                                                                           default:
                                                                               // Stores the result in the private "licensedef"
                                                                               // preferences (mode 0): the licensed flag, the new
                                                                               // license, the hardware key and the still-encrypted
                                                                               // activation key; LoadSelection reads "LICENSE" back
                                                                               // as the current license. commit writes
                                                                               // synchronously before the static flags change.
                                                                               SharedPreferences prefs = aLicenciaJSONUpgrade.this.context.getSharedPreferences("licensedef", 0);
                                                                               SharedPreferences.Editor prefsEdit = prefs.edit();
                                                                               prefsEdit.putBoolean("LICENSED", true);
                                                                               prefsEdit.putString("LICENSE", LICENSE);
                                                                               prefsEdit.putString("HARDWAREID", HWDKEY);
                                                                               prefsEdit.putString("KEY", activationKey);

                                                                               prefsEdit.commit();

                                                                               // From here on, in this process, OACCL and
                                                                               // LoadSelection take their licensed branches.
                                                                               cMain.isDemo = false;
                                                                               cMain.isLicensed = true;

                                                                               cLicenseManager.addActivationInfo(LICENSE, HWDKEY, activationKey);

                                                                               // The success toast is shown whatever result
                                                                               // ForceLiceseForSerial reports; license properties
                                                                               // are then reloaded and OnRegisterComplete is posted
                                                                               // to the main looper, so its dialogs and any restart
                                                                               // start on the UI thread whichever thread delivered
                                                                               // the callback.
                                                                               cLicenseManager.ForceLiceseForSerial(LICENSE, new cLicenseManager.OnLicenseAdquired() {
                                                                                   @Override
                                                                                   public void AdquiredEvent(cLicenseManager.LicenseAdquiredResult theResult) {
                                                                                       gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SIODROID_ha_sido_actualizado_correctamente_));

                                                                                       cLicenseManager.GetLicenseProperties(new cLicenseManager.OnPropertiesAdquired() {
                                                                                           @Override
                                                                                           public void AdquiredEvent() {
                                                                                               // Back on the UI thread
                                                                                               new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                                                   @Override
                                                                                                   public void run() {
                                                                                                       OnRegisterComplete(activationKey);
                                                                                                   }
                                                                                               });
                                                                                           }
                                                                                       });
                                                                                   }
                                                                               });
                                                                               break;
                                                                       }
                                                                   }
                                                               } else {
                                                                   gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                                               }
                                                           } catch (java.security.NoSuchAlgorithmException e) {
                                                               gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                                           }

                                                           break;
                                                       default:
                                                           gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                                           break;
                                                   }
                                               } else {
                                                   gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                               }
                                           }
                                       }
        );
        mAction.execute(theInfo);
    }

    /**
     * Registers without the server, using the key typed into Edit_Contraclave: it trims and writes
     * back the inputs, decrypts and parses the key, and on a match stores it under the same
     * preference keys as the online path, then calls OnRegisterComplete directly. It skips
     * ForceLiceseForSerial, GetLicenseProperties and the persistence date checks.
     */
    protected void FetchLicenseOffLine(String theNewActivationKey) {
        String ORIGINAL = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").GetCurrentValue();
        String LICENSE = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HARDWARE = (String) this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (ORIGINAL != null) {
            ORIGINAL = ORIGINAL.trim();
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(ORIGINAL);
        }

        if (LICENSE != null) {
            LICENSE = LICENSE.trim();
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LICENSE);
        }

        if (HARDWARE != null) {
            HARDWARE = HARDWARE.trim();
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HARDWARE);
        }

        final String activationKey = theNewActivationKey;

        try {
            // We have received an activation so it's time to decrypt
            cCrypt mCrypt = new cCrypt();
            String theActivation = mCrypt.Decrypt(theNewActivationKey);

            cJsonAction.ParseActivationKey theActKey = cJsonAction.getActivation(theActivation);

            // Acceptance needs the parsed license to equal the form's license and the form's
            // hardware key to start with the parsed one, a prefix test: a form key "512987" passes
            // for a parsed key "512". A failed match returns with no message; a null parse shows
            // the invalid-code toast.
            if (theActKey != null) {
                // Let's check if the licenses are suitable
                if (!pBasics.isEquals(theActKey.license, LICENSE) ||
                        !HARDWARE.startsWith(theActKey.hardwareKey))
                    return;
                else {
                    // Same preference keys as FetchLicense, filled with the trimmed form values;
                    // the toast here is the licensed text rather than the updated one.
                    SharedPreferences prefs = aLicenciaJSONUpgrade.this.context.getSharedPreferences("licensedef", 0);
                    SharedPreferences.Editor prefsEdit = prefs.edit();
                    prefsEdit.putBoolean("LICENSED", true);
                    prefsEdit.putString("LICENSE", LICENSE);
                    prefsEdit.putString("HARDWAREID", HARDWARE);
                    prefsEdit.putString("KEY", activationKey);

                    prefsEdit.commit();

                    cMain.isDemo = false;
                    cMain.isLicensed = true;

                    cLicenseManager.addActivationInfo(LICENSE, HARDWARE, activationKey);

                    gsSioToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SIODROID_ha_sido_licenciado_correctamente_));

                    OnRegisterComplete(activationKey);
                }
            } else {
                gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            gsSioToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
        }
    }

    /**
     * Decrypts and parses the key and reports true only when its until field equals the fixed
     * sentinel string compared below; a null parse or a decrypt failure gives false.
     * OnRegisterComplete uses it to tell a permanent INICIAL license from a dated one.
     */
    private boolean getIndefinida(String theNewActivationKey) {
        try {
            // We have received an activation so it's time to decrypt
            cCrypt mCrypt = new cCrypt();
            String theActivation = mCrypt.Decrypt(theNewActivationKey);

            cJsonAction.ParseActivationKey theActKey = cJsonAction.getActivation(theActivation);

            if (theActKey != null) {
                return pBasics.isEquals(theActKey.until, "2999-12-31 23:59:59");
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            return false;
        }

        return false;
    }

    /**
     * Decrypts and parses the key and converts its until field with
     * cLicenseManager.convertToDateTime; if decryption throws NoSuchAlgorithmException it converts
     * a fixed fallback string instead, so the caller still gets a date to show.
     */
    private Date getUntilDate(String theNewActivationKey) {
        try {
            // We have received an activation so it's time to decrypt
            cCrypt mCrypt = new cCrypt();
            String theActivation = mCrypt.Decrypt(theNewActivationKey);

            cJsonAction.ParseActivationKey theActKey = cJsonAction.getActivation(theActivation);

            return cLicenseManager.convertToDateTime(theActKey.until);
        } catch (java.security.NoSuchAlgorithmException e) {
            return cLicenseManager.convertToDateTime("1900-01-01 00:00:00");
        }
    }

    /**
     * Final step of both registration paths: shows how long the license lasts, using the
     * persistence of the current license read with no argument, notifies the listener when cCommon
     * reports the Belgian region, and for the server license kind asks the user to acknowledge a
     * message before restarting the app.
     */
    void OnRegisterComplete(String theActivationKey) {
        // SAAS and EXPIRATION show the until date; INICIAL shows either the permanent text or the
        // until date; any other persistence shows no message.
        switch (cLicenseManager.getLicensePersistence()) {
            case SAAS:
            case EXPIRATION: {
                Date theDate = getUntilDate(theActivationKey);
                // Date.toLocaleString formats with the default locale, so the shown text follows
                // the device settings.
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estar\u00e1 activa hasta el") + " " + theDate.toLocaleString(), "");
                break;
            }
            case INICIAL:
                if (getIndefinida(theActivationKey))
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estar\u00e1 activa permanentemente."), "");
                else {
                    Date theDate = getUntilDate(theActivationKey);
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estar\u00e1 activa hasta el") + " " + theDate.toLocaleString(), "");
                }
                break;
        }

        if (cCommon.IsRegionBelgica()) {
            if (onLicenseCompletedListener != null)
                onLicenseCompletedListener.onLicensedOnBelgiumRegion(this);
        }

        // The restart runs from the message's callback, so it happens only after the user
        // dismisses the message; RestartApp receives ActivityForm.
        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_programa_se_reiniciara), pEnum.MensajeKind.Information, new pMessage.OnMessageCallback() {
                @Override
                public void MessageCallback() {
                    // Restart App
                    cMain theApp = (cMain) context.getApplicationContext();
                    theApp.RestartApp(aLicenciaJSONUpgrade.this.ActivityForm);
                }
            });
        }
    }

    @Override
    public void CreateDataConnection() {
        //Nada que hacer
    }

    @Override
    public void CreateToolBar() {
        //Nada que hacer
    }

    @Override
    public void CreateFilterBar() {
        // Nada que hacer
    }

    @Override
    public void CreateFooterBar() {
        // Nada que hacer
    }

    /**
     * Prefills the read-only current-license edit from the stored "LICENSE" preference, empty if
     * absent, but only when cMain.isLicensed is set; either way it then runs OACCL so control
     * states match the startup flags.
     */
    private void LoadSelection() {
        if (cMain.isLicensed) {
            SharedPreferences prefs = context.getSharedPreferences("licensedef", 0);

            String KEY = "";
            KEY = prefs.getString("LICENSE", "");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(KEY);
        }
        this.OACCL.onClick(null, null);
    }

    private Boolean SaveSelection() {
        return true;
    }

    /**
     * Never blocks closing the page.
     */
    @Override
    public Boolean CanClose() {
        return true;
    }

    /**
     * Recomputes which controls are usable: with "D" in Switch_Demo everything is off; unlicensed
     * enables the new-license edit and button, and the activation-key edit only while offline;
     * licensed locks the edits and sets the button, history button and until label by persistence.
     * Any exception, including a failed lookup or cast, is swallowed, so updates made before it
     * stay and the rest are skipped.
     */
    gsAbstractEditBaseControl.OnAbstractControlClickListener OACCL = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object sender, gsEditor theEditor) {
            try {
                if (pBasics.isEquals((String) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue(), "D")) {
                    ((gsAbstractEditText) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditButton) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                } else {
                    if (!cMain.isLicensed) {
                        ((gsAbstractEditText) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                        // Offline the activation key must be typed by hand, so the edit opens;
                        // online the key comes from the server reply and the edit stays closed.
                        if (!IsConnected) {
                            ((gsAbstractEditText) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(true);
                        } else {
                            ((gsAbstractEditText) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
                        }

                        ((gsAbstractEditButton) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                    } else {
                        ((gsAbstractEditText) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);

                        // For the three dated persistences the until date comes from
                        // cLicenseManager.getMontlyUntilDate; SAAS and INICIAL relabel the button
                        // "Renovar" and keep it enabled, so a licensed install can run the flow
                        // again.
                        switch (cLicenseManager.getLicensePersistence()) {
                            case SAAS: {
                                // We are going to put the text Licencia active until ...
                                Date theUntilDate = cLicenseManager.getMontlyUntilDate();
                                ((gsAbstractEditButton) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
                                ((gsAbstractEditButton) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditButton) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                                ((gsAbstractEditLabel) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + theUntilDate.toLocaleString());
                                break;
                            }
                            case INICIAL: {
                                // We are going to put the text Licencia active until ...
                                Date theUntilDate = cLicenseManager.getMontlyUntilDate();
                                ((gsAbstractEditButton) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
                                ((gsAbstractEditButton) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                                ((gsAbstractEditButton) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                                // A perpetual INICIAL license shows the indefinite text instead of
                                // the date, which is still fetched above.
                                if (cLicenseManager.isLicensePerpetual())
                                    ((gsAbstractEditLabel) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa indefinidamente"));
                                else
                                    ((gsAbstractEditLabel) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + theUntilDate.toLocaleString());
                                break;
                            }
                            // EXPIRATION licenses show their until date but get the button
                            // disabled, so the flow cannot start again from this page.
                            case EXPIRATION: {
                                // We are going to put the text Licencia active until ...
                                Date theUntilDate = cLicenseManager.getMontlyUntilDate();
                                ((gsAbstractEditButton) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                                ((gsAbstractEditLabel) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + theUntilDate.toLocaleString());
                                break;
                            }
                            // Any other persistence disables the button and hides the history
                            // button.
                            default: {
                                ((gsAbstractEditButton) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                                ((gsAbstractEditButton) aLicenciaJSONUpgrade.this.GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(false);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * The switch has only a default branch, so every action code returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction sGridAction) {
            switch (sGridAction.getAction()) {
                default:
                    return false;
            }
        }
    };

    /**
     * Lets the host react to outcomes this page does not finish itself: a successful registration
     * in the Belgian region, receiving this page as the argument, and the user declining to retry
     * after a failed license lookup.
     */
    public interface OnLicenseCompletedListener {
        void onLicensedOnBelgiumRegion(Object activity);

        void onLicenseActionAborted();
    }

    /**
     * Null until set; both call sites check for null before calling it.
     */
    public OnLicenseCompletedListener onLicenseCompletedListener = null;

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setOnLicenseCompletedListener(OnLicenseCompletedListener accl) {
        this.onLicenseCompletedListener = accl;
    }
}
