/*
 * Builds an assistant page for editing the settings of the device's payment terminal exporter. The
 * constructor loads the stored TEF device and, when it has a model, creates the matching payment
 * exporter, inflates the page and sets the help texts. CreateFields turns the exporter's field
 * definitions into editors. Button fields are wired to custom actions, and the other fields get a
 * change listener that lets the exporter enable, show or reset the remaining fields.
 * ViewInitialized copies stored parameters into the editors and keeps them as old values, and
 * CanClose compares the editors against those values, checks mandatory fields and the exporter's
 * own validation, then asks the user before saving or discarding. The ODAEL_MODULE listener
 * handles the test, close, parameter-download and test-mode buttons by copying editor values into
 * the exporter and starting its payment procedure.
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
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.exporters.cExporterDATACAP;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.exporters.cExporterSkeleton;

import java.util.ArrayList;

/**
 * Page manager for configuring the payment exporter of the device
 */
public class aParametrosExporters extends gsGenericData{

    /*** Local variables ***/
    private LinearLayout TMP;
    protected gsAbstractEditGridView eGV;
    /**
     * Exporter chosen by the TEF device's model code. It stays null when no TEF device or device
     * model is stored, and then the page only shows its header label and CanClose closes at once.
     */
    protected cExporterPaymentSkeleton mEXPY = null;
    protected String ValorAnterior = "";
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    /**
     * Assistant page this instance stands for, stored from the constructor argument.
     */
    public cCommon.AssistPagesEnum page;

    /**
     * Default constructor
     *
     * @param oParent LinearLayout where to instantiate the page
     * @param oCtx context
     * @param oActivity owner activity
     * @param pg assistant page
     */
    public aParametrosExporters(Object oParent,Context oCtx,cSiodroidActivity oActivity, cCommon.AssistPagesEnum pg){
        // The base receives a null parent; the page's views are inflated into oParent by
        // InstantiatePage instead.
        super(null);

        this.page=pg;

        this.context = oCtx;

        this.Claves.add("Codigo");

        gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;

        // The stored TEF device decides which exporter is configured; its device code is passed to
        // instantiatePayment below.
        gsDeviceTEF tef = dDevices.LoadDeviceTEF();

        if(tef!=null && tef.getDeviceModel()!=null) {
            mEXPY = cExporterPaymentSkeleton.instantiatePayment(tef.getDeviceModel().getDeviceCode(),"");

            // The page is inflated only when an exporter exists, so without a device model TMP and
            // viewRoot are not set here.
            InstantiatePage((LinearLayout) oParent, mEXPY.getConfigurationCaption(""));

            oActivity.setSHelpCaption(mEXPY.getConfigurationHelpCaption(""));
            oActivity.setSHelpMessage(mEXPY.getConfigurationHelpContent(""));
        }

        AddLayer(false, -1, true);

        pEnum.pageLayout savePageLayout = PageLayout;
        PageLayout = pEnum.pageLayout.Manual;

        // ActivityForm is later handed to the exporter as its caller activity before every payment
        // procedure.
        this.ActivityMenu = oActivity.ActivityMenu;
        this.ActivityForm = oActivity;

        // Instance field initializers run before this body, so ODAEL_MODULE is already built here.
        // It receives the Custom actions that CreateFields creates for button fields.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     *
     * Instntiate the page
     *
     * @param oParent LinearLayout where to instantiate the page
     * @param oDescription Description of the page
     */
    public void InstantiatePage(LinearLayout oParent,String oDescription) {

        LayoutInflater inflater;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to oParent and returns oParent itself,
        // so TMP is the parent layout rather than the inflated page.
        TMP=(LinearLayout)inflater.inflate(R.layout.assistpage,oParent);
        // viewRoot is the body area inside the page, below the caption.
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(oDescription));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

    }

    /**
     *
     * Close and dispose
     */
    @Override
    public void Close(){
        // The base class closes first. Clearing TMP then removes the inflated page from the parent
        // layout, because TMP is that parent.
        super.Close();

        if (TMP!=null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP=null;
        }
    }

    /**
     *
     * After the view is intitialized we load the stored parameters
     */
    @Override
    public void ViewInitialized(){

        // Values can only be loaded after the view exists, because LoadSelection looks up the
        // editors that CreateFields registered.
        LoadSelection();
    }

    /**
     * This page has no actions, toolbar, filter bar, data connection or footer, so these base
     * hooks are overridden to do nothing.
     */
    @Override
    public void CreateActions() {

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

    @Override
    public void CreateFields() {

        // Header text is the exporter caption followed by a line break. Without an exporter it is
        // only "\n".
        String label = mEXPY!=null?mEXPY.getConfigurationCaption() + "\n":"\n";

        // Header label added before the field editors; it is centred once all fields exist.
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_0", null, 50, 90, -1, -2, label, null, true, "", 0);

        if(mEXPY!=null) {

            // One editor per field definition, using the definition's kind, vertical position,
            // width, height, label and domain, with the x position fixed at 1.
            for (cExporterSkeleton.fieldDefinition def : mEXPY.getFields()) {
                int editorHeight = def.editorHeight;
                EditorAdd("main", def.editorKind, def.fieldName, null, 1, def.editorYPos, def.editorWidth, editorHeight,
                        def.editorLabel, null, false, def.editorDomain, 0);

                if (def.editorKind == pEnum.EditorKindEnum.Button) {
                    // The action takes the field's name as its code, so ODAEL_MODULE recognises a
                    // button by field names such as "testButton". The action is then attached as
                    // the button's click handler.
                    ActionAdd("main", 0, def.fieldName, def.fieldName, pEnum.ToolBarAction.Custom, "main");
                    GetDataViewFindById("main").EditorCollectionFindByName(def.fieldName).setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName(def.fieldName));
                }
                else if (def.editorKind == pEnum.EditorKindEnum.Label) {
                    // Label fields take their display class from the definition.
                    GetDataViewFindById("main").EditorCollectionFindByName(def.fieldName).setLabelClass(def.editorLabelClass);
                }
                else{
                    // Every other editor reports value changes to the exporter so it can update
                    // which fields apply.
                    GetDataViewFindById("main").EditorCollectionFindByName(def.fieldName).addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
                        @Override
                        public void OnCurrentValueChanged(Object sender, Object newvalue) {
                            // The exporter gets the changed editor's name and new value. Only when
                            // it returns true are all other fields refreshed from their
                            // definitions' isEnabled and isVisible flags.
                            if (mEXPY.doFieldValueChanged(((gsEditBaseControl) sender).getEditor().getEditorName(),newvalue)) {
                                for (cExporterSkeleton.fieldDefinition defX : mEXPY.getFields()) {
                                    // The field that triggered the change is skipped, so its own
                                    // editor is not reset while the user is typing.
                                    if (!pBasics.isEquals(((gsEditBaseControl) sender).getEditor().getEditorName(), defX.fieldName)) {
                                        // Editors whose component reference is still null have no
                                        // control built yet and are left alone.
                                        if (GetDataViewFindById("main").EditorCollectionFindByName(defX.fieldName).getComponentReference()!=null) {
                                            ((gsAbstractEditBaseControl) GetDataViewFindById("main").EditorCollectionFindByName(defX.fieldName).getComponentReference()).setEnabled(defX.isEnabled);
                                            ((gsAbstractEditBaseControl) GetDataViewFindById("main").EditorCollectionFindByName(defX.fieldName).getComponentReference()).setVisible(defX.isVisible);

                                            if (defX.editorKind != pEnum.EditorKindEnum.Label && !defX.isEnabled) {
                                                // A non-label field that became disabled is reset to
                                                // its default value. For example, a field the
                                                // exporter turns off after a mode change shows
                                                // defX.defaultValue instead of the user's text.
                                                GetDataViewFindById("main").EditorCollectionFindByName(defX.fieldName).SetCurrentValue(defX.defaultValue);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

        // Lbl_0 is centred only after all editors are added, because it is looked up by name in
        // the "main" view.
        GetDataViewFindById("main").EditorCollectionFindByName("Lbl_0").setLabelClass("CENTER");
    }

    /**
     *
     * Load the useful assignation for the device
     */
    private void LoadSelection(){

        // Without an exporter there are no parameters to load.
        if (mEXPY==null)return;

        // After loadParameters, each definition's value is copied into its editor.
        mEXPY.loadParameters();

        //labels will be not loaded

        for(cExporterSkeleton.fieldDefinition def:mEXPY.getFields()) {
            if (def.editorKind != pEnum.EditorKindEnum.Label) {
                // Label fields are skipped, so their captions are not overwritten by stored
                // values.
                GetDataViewFindById("main").EditorCollectionFindByName(def.fieldName).SetCurrentValue(def.value);
                // oldValue is the baseline CanClose uses to decide whether the user changed
                // anything.
                def.oldValue = def.value;
            }
        }
    }

    /**
     *
     * Save the selection
     *
     * @return always true
     */
    private Boolean SaveSelection(){

        // Reports success without an exporter so closing is never blocked.
        if (mEXPY==null)return true;

        //labels will be not saved

        for(cExporterSkeleton.fieldDefinition def:mEXPY.getFields()) {
            if (def.editorKind != pEnum.EditorKindEnum.Label) {
                // Editor values are cast to String, so non-label editors must hold String values.
                def.value=(String)GetDataViewFindById("main").EditorCollectionFindByName(def.fieldName).GetCurrentValue();
            }
        }

        // Parameters are saved only after every editable value has been copied into its
        // definition.
        mEXPY.saveParameters();

        return true;
    }

    /**
     *
     * Check if we can proceed
     *
     * @return Boolean indicator
     */
    @Override
    public Boolean CanClose(){

        Boolean ResultCanClose = true;

        // Without an exporter there is nothing to check or save.
        if (mEXPY==null)return ResultCanClose;

        //Now we check if we can close

        boolean mustQuit=true;
        boolean changed = false;

        for(cExporterSkeleton.fieldDefinition def:mEXPY.getFields()) {
            // Only fields with a variable name are validated or compared; the other fields never
            // block closing and never count as changed.
            if (pBasics.isNotNullAndEmpty(def.variableName)) {

                String currentValue = (String)GetDataViewFindById("main").EditorCollectionFindByName(def.fieldName).GetCurrentValue();

                //if this field is mandatory and it has empty value
                if (!pBasics.isNotNullAndEmpty(currentValue) && def.mandatory && def.isEnabled && def.isVisible)
                    mustQuit=false;

                // Any difference from the value recorded by LoadSelection marks the page as
                // changed.
                if(!pBasics.isEquals(currentValue,def.oldValue)){
                    changed=true;
                }
            }
        }

        // The exporter's own validation runs only when all mandatory fields are filled; otherwise
        // mustQuit stays false.
        mustQuit=(mustQuit?mEXPY.doCanSaveParameters(GetDataViewFindById("main")):mustQuit);

        // Incomplete data: the question asks whether to discard the changes. Yes closes without
        // saving; no keeps the page open.
        if (!mustQuit){
            gsAbstractMessage resultInt = new gsAbstractMessage(context);

            resultInt.setKind(pEnum.MensajeKind.Question);
            resultInt.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            resultInt.setExtendedInfo("");

            if (resultInt.Run()) {
                return true;
            }
            else
                return false;
        }else{
            //not empty

            if (changed==true){

                //we will only save the selection when ask if we want to save the changes

                gsAbstractMessage resultInt = new gsAbstractMessage(context);

                resultInt.setKind(pEnum.MensajeKind.Question);
                resultInt.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                resultInt.setExtendedInfo("");

                if (resultInt.Run()) {
                    if (SaveSelection())
                        return true;
                    else
                        return false;
                }
                else{
                    return true;
                }

            }else {

                // Unchanged data is still saved, writing back the values that were loaded.
                if (SaveSelection())
                    return true;
                else
                    return false;
            }
        }

    }

    /**
     * Manage the click call back
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE =new  gsGenericDataAction.OnDataActionExecuteListener(){
        // Executed for the actions registered through setOnDataActionAlternative. Only Custom
        // actions are handled; any other action returns false.
        @Override
        public Boolean OnDataActionExecute(gsAction oEditor) {

            //Would act as a return variable... initialized as false
            Boolean ResultExecuted = false;

            // we determine toolbar actions (although we can manage it form here)
            switch (oEditor.getAction()) {
                case Custom: {
                    //we assume this action will be executed and will return true
                    ResultExecuted = true;

                    // Every field's editor value, labels included, is copied into its definition
                    // before the exporter runs. Unlike SaveSelection, nothing is saved here.
                    if (pBasics.isEquals(oEditor.getCodigo(),"testButton")) {
                        for (cExporterSkeleton.fieldDefinition def : mEXPY.getFields()) {
                            def.value = (String) GetDataViewFindById("main").EditorCollectionFindByName(def.fieldName).GetCurrentValue();
                        }

                        // Setup order: start the procedure, set the invoice number, set the
                        // callback and set the caller activity. Only then is doTest started with
                        // 1.0 and -1, so the callback is in place before any result can arrive.
                        mEXPY.startPaymentProcedure(ActivityForm);
                        mEXPY.setInvoiceNumber("0001");
                        // The test result is ignored; the callback is empty.
                        mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                            @Override
                            public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String reference, int code, cTicket.PaymentStructCommon paid, sdTicketPago submit) {
                            }
                        });
                        mEXPY.mCallerActivity=ActivityForm;
                        mEXPY.doTest(context, 1.0, -1);
                    }

                    if (pBasics.isEquals(oEditor.getCodigo(),"closeButton")) {

                        for (cExporterSkeleton.fieldDefinition def : mEXPY.getFields()) {
                            def.value = (String) GetDataViewFindById("main").EditorCollectionFindByName(def.fieldName).GetCurrentValue();
                        }

                        // Closing payments needs the user's confirmation, and only an OK answer
                        // starts it.
                        pQuestion q=new pQuestion(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                                cComponentsCommon.getMasterLanguageString("SURE_TO_CLOSE_PAYMENTS"),
                                context);

                        q.setOnDialogResult(new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                if (result== pQuestion.DialogResult.OK) {
                                    mEXPY.startPaymentProcedure(ActivityForm);
                                    mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                                        @Override
                                        public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String reference, int code, cTicket.PaymentStructCommon paid, sdTicketPago submit) {
                                            switch (result){
                                                case Success:{
                                                    // The result message is posted to the main looper,
                                                    // so the dialog is shown on the UI thread whichever
                                                    // thread calls onResult.
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pMessage.ShowMessage(context,
                                                                    cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                                                                    cComponentsCommon.getMasterLanguageString("cierre_payments_close"));
                                                        }
                                                    });
                                                    break;
                                                }
                                                // Any result other than Success shows the "not
                                                // closed" message.
                                                default:{
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pMessage.ShowMessage(context,
                                                                    cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),
                                                                    cComponentsCommon.getMasterLanguageString("cierre_payments_not_close"));
                                                        }
                                                    });
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                    mEXPY.mCallerActivity = ActivityForm;
                                    // doClose is called after the callback and caller activity are
                                    // set, so its result reaches the handler above.
                                    mEXPY.doClose(context);
                                }
                            }
                        });
                        q.Run();
                    }

                    // The cast needs the exporter to be a cExporterDATACAP. The button exists only
                    // when the exporter's own field list defines a field with this name.
                    if (pBasics.isEquals(oEditor.getCodigo(),"paramDownloadButton")) {
                        for (cExporterSkeleton.fieldDefinition def : mEXPY.getFields()) {
                            def.value = (String) GetDataViewFindById("main").EditorCollectionFindByName(def.fieldName).GetCurrentValue();
                        }

                        mEXPY.startPaymentProcedure(ActivityForm);
                        mEXPY.setInvoiceNumber("0001");
                        mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                            @Override
                            public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String reference, int code, cTicket.PaymentStructCommon paid, sdTicketPago submit) {
                            }
                        });
                        mEXPY.mCallerActivity=ActivityForm;
                        ((cExporterDATACAP) mEXPY).doParamDownload(context, 1.0, -1);
                    }

                    // Same setup as the test button, but it switches the DATACAP exporter to test
                    // mode with the same 1.0 and -1 arguments.
                    if (pBasics.isEquals(oEditor.getCodigo(),"testModeButton")) {
                        for (cExporterSkeleton.fieldDefinition def : mEXPY.getFields()) {
                            def.value = (String) GetDataViewFindById("main").EditorCollectionFindByName(def.fieldName).GetCurrentValue();
                        }

                        mEXPY.startPaymentProcedure(ActivityForm);
                        mEXPY.setInvoiceNumber("0001");
                        mEXPY.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
                            @Override
                            public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String reference, int code, cTicket.PaymentStructCommon paid, sdTicketPago submit) {
                            }
                        });
                        mEXPY.mCallerActivity=ActivityForm;
                        ((cExporterDATACAP) mEXPY).doForceTestMode(context, 1.0, -1);
                    }

                    // Leaves the Custom case once every matching button branch has run.
                    break;
                }
            }

            // True for any Custom action, false for every other action kind.
            return ResultExecuted;
        }
    };

}
