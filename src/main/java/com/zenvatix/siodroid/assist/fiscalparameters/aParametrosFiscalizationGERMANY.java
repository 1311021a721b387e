/*
 * Builds and runs a two-tab settings page for the fiscal export done by cExporterGERMANY. The
 * constructor inflates the page into the given layout and sets help texts. CreateFields declares
 * the editors in data view "main", and ViewInitialized attaches the button listeners and loads
 * stored values from the "CAJA" config section. The export button reads the directory and date
 * range, runs the exporter on a worker thread and reports its result code on the main thread, with
 * a spinner dialog shown in between and dismissed through posts to the main looper. CanClose asks
 * whether to save, writes the editors back to config on yes, and notifies the OnCloseActions
 * callback either way.
 */
package com.zenvatix.siodroid.assist.fiscalparameters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cPersistTiposTicket;
import com.zenvatix.siodroid.exporters.cExporterGERMANY;

import java.util.ArrayList;

/**
 * All editors live in the data view "main", and every method reaches them by name through
 * GetDataViewFindById("main").EditorCollectionFindByName, so renaming an editor in CreateFields
 * means renaming it in LoadSelection, SaveSelection, DoExport and the listeners as well.
 */
public class aParametrosFiscalizationGERMANY extends gsGenericData{
    /**
     * Callback that CanClose notifies after the user answers the save question, whether the answer
     * was save or discard.
     */
    public interface OnCloseActions {
        public void onClose();
    }
    /**
     * Optional: CanClose checks for null before calling it, so leaving it unset is allowed.
     */
    private OnCloseActions onCloseActions;
    public void setOnCloseActions(OnCloseActions value) { onCloseActions = value; }
    /**
     * sender must be the LinearLayout the page is inflated into; parent supplies the help texts,
     * the menu and the form.
     */
    public aParametrosFiscalizationGERMANY(Object sender, Context a_context, cSiodroidActivity parent) {
        super(null);
        this.context = a_context;
        this.Claves.add("Codigo");
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        this.InstantiatePage((LinearLayout) sender, R.string.Configuracion_Fiscalizacion_Germany);
        parent.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion_Germany);
        parent.setHelpMessage(R.string.HELPFISCALIZACIONGERMANY);
        pEnum.pageLayout l =  this.PageLayout;
        // Forces a single-page layout regardless of what the base class set.
        this.PageLayout = pEnum.pageLayout.Single;

        ActivityMenu = parent.ActivityMenu;
        ActivityForm = parent;

        // ODAEL_MODULE is an instance field declared further down, but field initializers run
        // right after super() returns, so it is already non-null here.
        setOnDataActionAlternative(ODAEL_MODULE);
    }
    protected String ValorAnterior = "";
    protected gsAbstractEditGridView eGV;
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
    /**
     * After InstantiatePage this holds the layout passed in as sender, not a freshly created view;
     * Close empties it and drops the reference.
     */
    private LinearLayout TMP;
    public void InstantiatePage(LinearLayout viewRoot, int caption) {
        LayoutInflater vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the assistpage layout to viewRoot and returns
        // viewRoot itself, so TMP is the caller's layout.
        this.TMP = (LinearLayout) vi.inflate(R.layout.assistpage, viewRoot);

        // The body container inside the inflated page becomes the base class's viewRoot, the
        // parent for the editors created in CreateFields.
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) this.TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(caption));
        ((TextView) this.TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The same localized caption as the header text is also handed to the base class as the
        // card caption.
        this.setCardCaption(cCommon.getLanguageString(caption));
    }
    @Override
    public void Close(){
        // The base close runs first; then the host layout is cleared and TMP set to null, so a
        // second Close skips the clearing.
        super.Close();
        if(this.TMP!=null) {
            this.TMP.removeAllViews();
            this.TMP.removeAllViewsInLayout();
            this.TMP = null;
        }
    }
    @Override
    public void CreateFilterBar() {
    }
    @Override
    public void CreateFields() {
        // Editors form a tree by name: each child looks up its parent with
        // EditorCollectionFindByName, so a parent must be added before its children, starting with
        // this tab component.
        this.EditorAdd("main",pEnum.EditorKindEnum.TabComponent,"Ed_TabComponent",null,20,80,-1,-1,"",null,null,0);
            this.EditorAdd("main",pEnum.EditorKindEnum.TabPage,"Ed_Tab1",this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"),20,80,300,300,cCommon.getLanguageString(R.string.GermanFiskalExport),null,null,0);
                // Read-only (set below), so its value comes only from LoadSelection or from the
                // directory picker behind Ed_Locate.
                this.EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Directory",this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),10,60,500,60,cCommon.getLanguageString("PATH_SELECCIONADO"),null,"DM_NOMBRE_20",0);
                this.EditorAdd("main",pEnum.EditorKindEnum.Button,"Ed_Locate",this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),11,60,200,60,cCommon.getLanguageString("SELECCIONAR_PATH"),null,"DM_CODIGO_20",0);

                // DoExport reads its current value as a pDateRange and passes it to the exporter.
                this.EditorAdd("main",pEnum.EditorKindEnum.DateRange,"Ed_RangoFechas",this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),10,70,260,60+6,"",null,"DM_NOMBRE_20",0);
                this.EditorAdd("main",pEnum.EditorKindEnum.Button,"Ed_Export",this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),10,80,350,60,cCommon.getLanguageString("GERMANY_EXPORT_BUTTON"),null,"DM_NOMBRE_50",0);

            this.EditorAdd("main",pEnum.EditorKindEnum.TabPage,"Ed_Tab2",this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"),20,80,300,300,cCommon.getLanguageString(R.string.GermanRechnung),null,null,0);
                // Holds the amount stored under FSC_TAX_GER_IMPCLI; LoadSelection fills in "200"
                // when nothing is stored.
                this.EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_ImpCli",this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"),10,290,350,60,cCommon.getLanguageString("GERMANY_PARAM_3"),null,"DM_MONEY",0);
                this.EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_ImpCap1",this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"),10,300,350,60,cCommon.getLanguageString("GERMANY_CAPTION_PARAM_1"),null,"DM_NOMBRE_60",0);
                this.EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_ImpCap2",this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"),11,300,350,60,cCommon.getLanguageString("GERMANY_CAPTION_PARAM_2"),null,"DM_NOMBRE_60",0);
                this.EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_ImpCap3",this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"),10,301,350,60,cCommon.getLanguageString("GERMANY_CAPTION_PARAM_3"),null,"DM_NOMBRE_60",0);
                this.EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_ImpCap4",this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"),11,301,350,60,cCommon.getLanguageString("GERMANY_CAPTION_PARAM_4"),null,"DM_NOMBRE_60",0);
                this.EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_ImpCap5",this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"),12,300,350,60,cCommon.getLanguageString("GERMANY_CAPTION_PARAM_5"),null,"DM_NOMBRE_60",0);
                // Switch whose value is stored as FSC_TAX_GER_WORK_ACT.
                this.EditorAdd("main",pEnum.EditorKindEnum.Switch,"Ed_Work",this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"),10,291,350,60,"",null,"DM_GERMANWORKACT",0);

            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Directory").setEditorReadOnly(true);
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Export").setWebClass("INSERT");
            this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Export").setbW(true);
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
     * Attaches the click listeners through getComponentReference, the live button control behind
     * each editor, then fills every editor from config via LoadSelection.
     */
    @Override
    public void ViewInitialized()
    {
        ((gsAbstractEditButton) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Locate").getComponentReference()).setOnControlClickListener(locateDIRECTORY);
        ((gsAbstractEditButton) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Export").getComponentReference()).setOnControlClickListener(exportINFORMATION);
        this.LoadSelection();
    }
    @Override
    public void CreateActions() {
    }
    /**
     * Opens the activity's directory picker; context must be a cSiodroidActivity, otherwise the
     * cast throws.
     */
    private gsAbstractEditBaseControl.OnAbstractControlClickListener locateDIRECTORY = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
    @Override
    public void onClick(Object baseControl, gsEditor owner) {
            ((cSiodroidActivity) context).LaunchFileSelectorDirectory("", pEnum.sioFileSelectorKind.SelectDirectory, new cSiodroidActivity.FileSelectorListener() {
                @Override
                public void FileSelected(int resultCode, String folderPath, String fileName, String infoExtra) {
                    // The folderPath passed back replaces Ed_Directory's value as is, without
                    // looking at resultCode.
                    gsEditor ed = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Directory");
                    ed.SetCurrentValue(folderPath);
                }
            });
        }
    };
    /**
     * Shared by ShowProcessingDialog and HideProcessingDialog; null until the first export shows
     * it.
     */
    ProgressDialog prDialog=null;
    /**
     * Creates and shows the spinner; it must run on the main thread, so DoExport posts it instead
     * of calling it from the worker.
     */
    private void ShowProcessingDialog() {
        prDialog = new ProgressDialog(this.context, R.style.DialogForPopup);
        prDialog.setTitle("Processing...");
        prDialog.setMessage("Please wait.");
        // Neither back nor an outside touch dismisses it, so the spinner stays until
        // HideProcessingDialog runs.
        prDialog.setCancelable(false);
        prDialog.setCanceledOnTouchOutside(false);
        prDialog.setIndeterminate(true);
        prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prDialog.show();
    }
    /**
     * Callable from any thread: the dismissal is posted to the main looper of
     * cComponentsCommon.context. That looper runs posts in order, so a hide posted after
     * DoExport's show runs once the dialog exists; the null check covers a hide when no dialog was
     * ever shown.
     */
    private void HideProcessingDialog() {
        Handler mainHandler = new Handler(cComponentsCommon.context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (prDialog != null) {
                    prDialog.cancel();
                    prDialog.hide();
                }
            }
        };
        mainHandler.post(myRunnable);
    }
    /**
     * Runs DoExport on click; the handler returns at once because DoExport only posts work and
     * starts a thread.
     */
    private gsAbstractEditBaseControl.OnAbstractControlClickListener exportINFORMATION = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override
        public void onClick(Object baseControl, gsEditor owner) {
            DoExport();
        }
    };
    /**
     * The show is posted to the main looper before the worker starts, and the worker's result or
     * error is posted to the same looper later, so the spinner appears before it is hidden. The
     * export itself runs on the new thread and does not block the UI.
     */
    private void DoExport() {
        Handler mainHandler = new Handler(cComponentsCommon.context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                ShowProcessingDialog();
            }
        };
        mainHandler.post(myRunnable);
        Thread thrd = new Thread() {
            public void run() {
                try {
                    String path = (String) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Directory").GetCurrentValue();
                    pDateRange range = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                    // Ensures a trailing slash: "/sdcard/export" has its last slash at 7, below
                    // length-1 = 13, so it becomes "/sdcard/export/". A path already ending in "/"
                    // is unchanged, as is an empty path, since -1 < -1 is false. A null path
                    // throws here and lands in the catch block.
                    if(path.lastIndexOf("/")<(path.length()-1)){
                        path+="/";
                    }
                    cExporterGERMANY exporter= new cExporterGERMANY();
                    // Blocking call on the worker thread; the result code is then shown on the
                    // main thread.
                    final cExporterGERMANY.ExportResultCodes res = exporter.ExportInformation(path,range);
                    Handler mainHandler = new Handler(cComponentsCommon.context.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            ShowFinalMessage(res);
                        }
                    };
                    mainHandler.post(myRunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                    final String errorText = e.toString();
                    HideProcessingDialog();
                    Handler errorHandler = new Handler(cComponentsCommon.context.getMainLooper());
                    errorHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), errorText);
                        }
                    });
                }
            }
        };
        thrd.start();
    }

    /**
     * Runs on the main thread. Hides the spinner, then maps each export result code to its
     * localized message; a code with no case here shows nothing.
     */
    private void ShowFinalMessage(cExporterGERMANY.ExportResultCodes resultCode)
    {
        this.HideProcessingDialog();
        switch (resultCode)
        {
            case LOGERROR:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_LOGKO));
                break;
            case ZERROR:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_ZKO));
                break;
            case RECIPTHEADERSERROR:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_CTIKO));
                break;
            case RECEIPTLINESERROR:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_LTIKO));
                break;
            case RECEIPTPAYMENTSERROR:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_PTIKO));
                break;
            case RECEIPTTAXESERROR:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_TTIKO));
                break;
            case USERERROR:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_USRKO));
                break;
            case DTDFAIL:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_DTDKO));
                break;
            case XMLFAIL:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_XMLKO));
                break;
            case OK:
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.GERMANY_EXPORT_OK));
                break;

        }
    }
    /**
     * Fills the editors from the "CAJA" config section. A missing amount falls back to "200"
     * without being saved, while each empty caption falls back to a localized default that is
     * written to config at once, so those defaults persist even if the user later discards
     * changes.
     */
    private void LoadSelection() {
        String configValue = "";

        configValue = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_PATH");
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Directory").SetCurrentValue(configValue);

        configValue = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_IMPCLI");
        if (!pBasics.isNotNullAndEmpty(configValue))
            configValue = "200";
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCli").SetCurrentValue(configValue);

        configValue = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK_ACT");
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Work").SetCurrentValue(configValue);
        // FSC_TAX_GER_WORK is set to "M" on every load, independent of the switch value.
        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_WORK", "M");

        configValue = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION1");
        if (!pBasics.isNotNullAndEmpty(configValue)){
            configValue = cCommon.getLanguageString(R.string.BewirtetePersonen);
            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION1", configValue);
        }
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap1").SetCurrentValue(configValue);

        configValue = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION2");
        if (!pBasics.isNotNullAndEmpty(configValue)){
            configValue = cCommon.getLanguageString(R.string.AnlassderBewirtung);
            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION2", configValue);
        }
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap2").SetCurrentValue(configValue);

        configValue = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION3");
        if (!pBasics.isNotNullAndEmpty(configValue)) {
            configValue = cCommon.getLanguageString(R.string.HohederAufwendung);
            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION3", configValue);
        }
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap3").SetCurrentValue(configValue);

        configValue = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION4");
        if (!pBasics.isNotNullAndEmpty(configValue)){
            configValue = cCommon.getLanguageString(R.string.bBirtgimRestaurant);
            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION4", configValue);
        }
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap4").SetCurrentValue(configValue);

        configValue = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION5");
        if (!pBasics.isNotNullAndEmpty(configValue)){
            configValue = cCommon.getLanguageString(R.string.inanderenFallen);
            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION5", configValue);
        }
        this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap5").SetCurrentValue(configValue);
    }
    /**
     * Writes every editor back to the "CAJA" section and returns true on every path.
     */
    private Boolean SaveSelection() {
        String configValue = "";

        configValue = (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Directory").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_PATH", configValue);

        configValue = (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCli").GetCurrentValue();
        // Normalizes the amount through Float, so "200" is stored as "200.0"; text that does not
        // parse, or null, raises an exception that is swallowed, and the raw value is stored
        // instead.
        try {
            Float t = Float.valueOf(configValue);
            configValue = String.valueOf(t);
        }catch(Exception E){}
        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_IMPCLI", configValue);

        configValue = (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Work").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_WORK_ACT", configValue);
        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_WORK", "M");

        configValue = (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap1").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION1", configValue);

        configValue = (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap2").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION2", configValue);

        configValue = (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap3").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION3", configValue);

        configValue = (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap4").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION4", configValue);

        configValue = (String)this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_ImpCap5").GetCurrentValue();
        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION5", configValue);

        // After saving, cPersistTiposTicket is initialized again.
        cPersistTiposTicket.Initialize();

        return true;
    }
    /**
     * Asks whether to save. Yes saves and runs the close callback; no skips saving but still runs
     * the callback. Every branch returns false.
     */
    @Override
    public Boolean CanClose(){
        gsAbstractMessage message = new gsAbstractMessage(this.context);
        message.setKind(pEnum.MensajeKind.Question);
        message.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
        message.setExtendedInfo("");

        if(message.Run() ){
            if (this.SaveSelection()){
                if(onCloseActions!=null){
                    onCloseActions.onClose();
                }
                return false;
            }else
            // Not saved
            {return false;}
        }else
        // Changes discarded
        {
            if(onCloseActions!=null){
                onCloseActions.onClose();
            }
            return false;
        }
    }
    /**
     * True only for non-empty text containing a comma: "3,5" passes, while "35" and "" fail.
     */
    private static boolean isValidValue(String s) {
        if(!pBasics.isNotNullAndEmpty(s)) return false;
        if (s.contains(","))
            return true;
        else
            return false;
    }
    /**
     * Integer before the first comma: "3,5" gives 3. Without a comma, substring(0, -1) throws and
     * the result is 0; non-numeric text also gives 0.
     */
    private static Integer getLeftValue(String s)
    {
        try{
            return Integer.parseInt(s.substring(0, s.indexOf(",")));
        }catch (Exception e)
        {
            return 0;
        }
    }
    /**
     * Integer after the first comma: "3,5" gives 5. Without a comma indexOf is -1, so the whole
     * string is parsed and "35" gives 35; unparsable text gives 0.
     */
    private static Integer getRightValue(String s)
    {
        try {
            return Integer.parseInt(s.substring(s.indexOf(",")+1));
        }catch(Exception e)
        {
            return 0;
        }
    }

    // Data action button events
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            // Registered in the constructor as the alternative data-action handler. Custom actions
            // report true whatever their code, and every other action kind reports false.
            switch (action.getAction()) {
                case Custom:
                    pBasics.isEquals(action.getCodigo(), "testButton");
                    return true;
            }
            return false;
        }
    };
}
