/*
 * Builds a settings page with an on/off switch, three action buttons and an emitter combo box, and
 * keeps their values in config through gsConfigData. The constructor inflates the page and sets up
 * help, CreateFields adds the editors, and ViewInitialized wires the switch and loads the stored
 * switch value. ViewInitialized then starts an emitter fetch whose callback, on the main thread,
 * fills the combo through LoadEmitterSeleccion. The values read at load time are kept in the
 * *_ANTERIOR fields, and the fetched list is kept in EMITTERS. CanClose compares the current
 * values with those fields and, if anything changed, asks whether to save through SaveSelection.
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
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditComboBox;
import com.zenvatix.siobase.components.gsEditSwitch;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorClear;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorQueue;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorSync;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorTest;
import com.zenvatix.siodroid.exporters.siomonitor.structs.cEmitter;

import java.util.ArrayList;

public class aSioMonitor extends gsGenericData {
    /**
     * Set by InstantiatePage. Close empties it and then sets it to null, so a second Close skips
     * the clearing step.
     */
    private LinearLayout TMP;
    /**
     * Runs at the very end of Close, after the base close and after the views are removed. It
     * stays null unless setOnCloseAction is called.
     */
    private OnCloseAction onCloseAction;
    protected gsAbstractEditGridView eGV;

    public interface OnCloseAction{
        public void onClose();
    }

    public aSioMonitor(final Object parent, Context c, cSiodroidActivity activity) {
        super(null);

        // The context must be assigned before InstantiatePage, because that method gets the layout
        // inflater from it.
        context = c;

        Claves.add("Codigo");

        InstantiatePage((LinearLayout)parent, R.string.SIOMONITOR);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        activity.setHelpCaption(R.string.Ayuda___SIOMONITOR);
        activity.setHelpMessage(R.string.HELPSIOMONITOR);
        activity.setSHelpCaption("Ayuda___SIOMONITOR");
        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Tips));

        this.AddLayer(false, -1, true);

        pEnum.pageLayout layoutBackup = this.PageLayout;

        // Manual layout fits this page, because CreateFields places every editor itself.
        this.PageLayout = pEnum.pageLayout.Manual;
        this.ActivityMenu = activity.ActivityMenu;
        this.ActivityForm = activity;

        // Data actions go to ODAEL_MODULE, which handles no action and returns false for each one.
        this.setOnDataActionAlternative(ODAEL_MODULE);
    }

    public void InstantiatePage(LinearLayout parent, int title) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A non-null root is passed, so inflate attaches the layout to parent and returns parent
        // itself. TMP is therefore the parent view, and Close removes all of the parent's
        // children.
        TMP = (LinearLayout)vi.inflate(R.layout.assistpage, parent);
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(title));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The same localized title fills the caption text view, shown in bold, and the card
        // caption.
        this.setCardCaption(cCommon.getLanguageString(title));
    }

    @Override
    public void Close(){
        // The base close runs first, then the views are torn down, and only then is the close
        // callback notified.
        super.Close();

        if (TMP!=null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }

        if (onCloseAction != null) {
            onCloseAction.onClose();
        }
    }

    public void setOnCloseAction(OnCloseAction action){
        onCloseAction = action;
    }

    /**
     * Raw stored value of SMON_ACTIVATED, before it is turned into S or N. CanClose compares it
     * with the switch.
     */
    String ACTIVADO_ANTERIOR;

    /**
     * Code and department read from CAJA config when the emitter list is applied.
     * EmitterHasChanged compares the current selection against both of them.
     */
    String EMITTER_CODE_ANTERIOR;
    String EMITTER_DEPARTMENT_ANTERIOR;
    /**
     * Null until the queue callback runs. It becomes the fetched array on success and an empty
     * array on failure.
     */
    cEmitter[] EMITTERS;
    /**
     * Set from the chosen combo item's object. It is null when the placeholder item is chosen.
     */
    cEmitter SELECTED_EMITTER;

    /**
     * This page has no data connection, toolbar, filter bar or footer. All of its content comes
     * from CreateFields.
     */
    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void CreateFields() {
        // The localized info text is shown as a centered label at the top of the main view.
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_0", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOMONITOR) + "\n", null, true, "", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Lbl_0").setLabelClass("CENTER");

        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Edt_Activado", null, 50, 91, 250, 65, cCommon.getLanguageString(R.string.siomonitor_activado), null, "DM_ACTIVO", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Panel, "PanelAcciones", null, 50, 92, -1, -2, cCommon.getLanguageString(R.string.siomonitor_actionspanel), null, "DM_ACTIVO", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("PanelAcciones").setLabelClass("RowOddPaddingRound");

        // The three action buttons are placed inside PanelAcciones. Whether they are enabled is
        // set later by the switch listener and by LoadSelection, not here.
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Edt_Status", GetDataViewFindById("main").EditorCollectionFindByName("PanelAcciones"), 50, 93, 250, 65, cCommon.getLanguageString(R.string.siomonitor_test), null, "DM_ACTIVO", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Edt_Sync", GetDataViewFindById("main").EditorCollectionFindByName("PanelAcciones"), 51, 93, 250, 65, cCommon.getLanguageString(R.string.siomonitor_sync), null, "DM_ACTIVO", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Edt_Clear", GetDataViewFindById("main").EditorCollectionFindByName("PanelAcciones"), 51, 93, 250, 65, cCommon.getLanguageString(R.string.siomonitor_clear), null, "DM_ACTIVO", 0);

        // Each click builds a new helper object with the page context, or for the test a static
        // call, so no state is kept between clicks.
        GetDataViewFindById("main").EditorCollectionFindByName("Edt_Status").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object control, gsEditor edit) {
                cSiomonitorTest.doTest(getContext());
            }
        });
        GetDataViewFindById("main").EditorCollectionFindByName("Edt_Sync").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object control, gsEditor edit) {
                new cSiomonitorSync(getContext()).perform();
            }
        });
        GetDataViewFindById("main").EditorCollectionFindByName("Edt_Clear").setOnControlClickListener(new gsEditor.OnEditorControlClickListener() {
            @Override
            public void onClick(Object control, gsEditor edit) {
                new cSiomonitorClear(getContext()).perform();
            }
        });

        // The emitter combo is disabled in ViewInitialized and stays disabled until the queue
        // fetch succeeds.
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Edt_Queue", null, 50, 91, 250, 65, cCommon.getLanguageString(R.string.siomonitor_emitter), null, "", 0);
    }

    @Override
    public void CreateActions() {

    }

    @Override
    public void ViewInitialized() {
        ((gsEditComboBox) ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference()).getComponent()).setEnabled(false);
        ((gsEditSwitch) ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Activado").getComponentReference()).getComponent()).setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object value) {
                // Only the string S counts as on. Any other value, including null, disables all
                // three buttons.
                Boolean b = pBasics.isEquals("S", (String) value);

                if (b) {
                    // For the sioges and siodroid connection kinds, turning the switch on enables
                    // only the test button. For every other kind it enables test, sync and clear.
                    switch (cCore.ConnectionKind) {
                        case sioges: case siodroid:
                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Status").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference()).setEnabled(false);
                            break;
                        default:
                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Status").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference()).setEnabled(true);
                            break;
                    }
                } else {
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Status").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference()).setEnabled(false);

                }
            }
        });
        // LoadSelection sets the button states itself from the stored value, so the page starts
        // consistent without the user touching the switch.
        LoadSelection();

        // The fetch reports through a callback, and both outcomes are posted to the main looper so
        // the combo is only updated on the UI thread.
        new cSiomonitorQueue(getContext(), new cSiomonitorQueue.iSiomonitorQueueCallback() {
            @Override
            public void Finalized(boolean b, final cEmitter[] emitters) {
                if (b){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // On success the combo is enabled and refilled, with the
                                // placeholder item plus the emitters of type 2.
                                EMITTERS = emitters;

                                ((gsEditComboBox) ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference()).getComponent()).setEnabled(true);
                                LoadEmitterSeleccion();
                            } catch (Exception e) {}
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // On failure the list becomes empty rather than null. The combo
                                // then shows only the placeholder, and SaveEmitterSeleccion can
                                // clear the stored keys if the value is empty.
                                EMITTERS = new cEmitter[]{};

                                ((gsEditComboBox) ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference()).getComponent()).setEnabled(false);
                                LoadEmitterSeleccion();
                            } catch (Exception e) {}
                        }
                    });
                }
            }
        }).perform();
    }

    private void LoadSelection() {
        String activado = gsConfigData.GetConfig("CLNT", "SMON_ACTIVATED");
        // The raw stored value is kept for the change check in CanClose
        ACTIVADO_ANTERIOR = activado;
        // Any stored value other than S, such as null or an empty string, is shown on the switch
        // as N.
        if (!pBasics.isEquals(activado, "S")){
            activado = "N";
        }

        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Activado").SetCurrentValue(activado);

        if (pBasics.isEquals("S", activado)) {
            // At load time the sioges and siodroid kinds get all three buttons disabled. Every
            // other kind gets all three enabled.
            switch (cCore.ConnectionKind) {
                case sioges: case siodroid:
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Status").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference()).setEnabled(false);
                    break;
                default:
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Status").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference()).setEnabled(true);
                    break;
            }
        } else {
            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Status").getComponentReference()).setEnabled(false);
            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Sync").getComponentReference()).setEnabled(false);
            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Clear").getComponentReference()).setEnabled(false);
        }
    }

    private void LoadEmitterSeleccion() {
        // The first item is a placeholder with an empty code and a null object. Choosing it leads
        // SaveEmitterSeleccion to clear both CAJA keys.
        ArrayList<pCommonClases.ComboBoxData> DATOS = new ArrayList<pCommonClases.ComboBoxData>();
        pCommonClases.ComboBoxData TMPI;
        TMPI = new pCommonClases.ComboBoxData();
        TMPI.setIsEnabled(true);
        TMPI.setItemCodigo("");
        TMPI.setItemText(cCommon.getLanguageString(R.string.NO_EMITTER_SELECTED));
        TMPI.setItemObject(null);
        DATOS.add(TMPI);
        if (EMITTERS != null) {
            for (cEmitter emi : EMITTERS) {
                // Only emitters whose IdEmitterType equals 2 are offered in the combo.
                if (emi.IdEmitterType == 2) {
                    TMPI = new pCommonClases.ComboBoxData();
                    TMPI.setIsEnabled(true);
                    TMPI.setItemCodigo(emi.Code);
                    TMPI.setItemText(emi.NameEmitter);
                    TMPI.setItemObject(emi);
                    DATOS.add(TMPI);
                }
            }
        }
        gsEditComboBox combo = ((gsEditComboBox) ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference()).getComponent());
        combo.setComboBoxData(DATOS);
        combo.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object value) {
                SELECTED_EMITTER = (cEmitter) ((pCommonClases.ComboBoxData) value).getItemObject();
            }
        });

        // The stored values are read here, not in LoadSelection, so they stay null until the fetch
        // callback has run.
        EMITTER_CODE_ANTERIOR = gsConfigData.GetConfig("CAJA", "EMITTER_CODE");
        EMITTER_DEPARTMENT_ANTERIOR = gsConfigData.GetConfig("CAJA", "EMITTER_DEPARTMENT");

        // Config stores IdTurnEmitter, while the combo is keyed by Code. The stored value is first
        // tried directly as a code, then translated. For example, a stored 7 matching an emitter
        // with IdTurnEmitter 7 and Code Q7 selects Q7. If several emitters match, the last one
        // wins.
        combo.SetValue(EMITTER_CODE_ANTERIOR);

        if (EMITTERS != null) {
            for (cEmitter emi : EMITTERS) {
                if (pBasics.isEquals(EMITTER_CODE_ANTERIOR, String.valueOf(emi.IdTurnEmitter))) {
                    combo.SetValue(emi.Code);
                }
            }
        }
    }

    /**
     * The combo value is an emitter Code. The matching emitter's IdTurnEmitter and the
     * IdDepartment of its first department are written to config. For example, Code Q7,
     * IdTurnEmitter 7 and departments starting with IdDepartment 3 store 7 and 3.
     */
    public void SaveEmitterSeleccion() {
        String idEmitter = (String) ((gsEditComboBox) ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference()).getComponent()).GetValue();

        // A non-empty code that matches no loaded emitter writes neither key, so the previous
        // config stays. An empty code clears both keys; nothing is written before the list loads.
        if (pBasics.isNotNullAndEmpty(idEmitter) && EMITTERS != null){
            for (cEmitter emi : EMITTERS) {
                if (pBasics.isEquals(idEmitter, emi.Code)) {
                    gsConfigData.SetConfig("CAJA", "EMITTER_CODE", String.valueOf(emi.IdTurnEmitter));
                    // A null departments array and an empty one both store an empty department.
                    if (emi.Departments != null){
                        if (emi.Departments.length > 0){
                            gsConfigData.SetConfig("CAJA", "EMITTER_DEPARTMENT", String.valueOf(emi.Departments[0].IdDepartment));
                        }else{
                            gsConfigData.SetConfig("CAJA", "EMITTER_DEPARTMENT", "");
                        }
                    }else {
                        gsConfigData.SetConfig("CAJA", "EMITTER_DEPARTMENT", "");
                    }
                }
            }
        } else if (EMITTERS != null) {
            gsConfigData.SetConfig("CAJA", "EMITTER_CODE", "");
            gsConfigData.SetConfig("CAJA", "EMITTER_DEPARTMENT", "");
        }
    }

    /**
     * Works out the same code and department pair that SaveEmitterSeleccion would write,
     * defaulting each to an empty string. It returns true if either part differs from the values
     * read at load. For example, choosing the placeholder when 7 was stored gives an empty code,
     * so the result is true.
     */
    public boolean EmitterHasChanged() {
        String idEmitter = (String) ((gsEditComboBox) ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Queue").getComponentReference()).getComponent()).GetValue();

        String resEmitter = "", resEmitterDepartment = "";

        if (pBasics.isNotNullAndEmpty(idEmitter) && EMITTERS != null){
            for (cEmitter emi : EMITTERS) {
                if (pBasics.isEquals(idEmitter, emi.Code)) {
                    resEmitter = String.valueOf(emi.IdTurnEmitter);
                    if (emi.Departments != null) {
                        if (emi.Departments.length > 0) {
                            resEmitterDepartment = String.valueOf(emi.Departments[0].IdDepartment);
                        }
                    }
                }
            }
        }

        if (!pBasics.isEquals(resEmitter, EMITTER_CODE_ANTERIOR)){ return true; }
        if (!pBasics.isEquals(resEmitterDepartment, EMITTER_DEPARTMENT_ANTERIOR)){ return true; }

        return false;
    }

    private Boolean SaveSelection() {
        // The emitter is saved before the switch. The switch value is written exactly as the
        // editor holds it.
        SaveEmitterSeleccion();

        String actuali =  (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Activado").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "SMON_ACTIVATED", actuali);

        // No step reports failure, so this always returns true.
        return true;
    }

    @Override
    public Boolean CanClose(){
        String actual =  (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Activado").GetCurrentValue();

        // The page can only stay open, returning false, when the switch has no value. In that case
        // an alert is shown first.
        if (!pBasics.isNotNullAndEmpty(actual)) {
            gsAbstractMessage aa = new gsAbstractMessage(context);
            aa.setKind(pEnum.MensajeKind.Alert);
            aa.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_));
            aa.setExtendedInfo("");
            aa.Run();

            return false;
        } else {
            // When the switch still equals the raw stored value and the emitter is unchanged, the
            // page closes without asking.
            if (pBasics.isEquals(ACTIVADO_ANTERIOR, actual) && !EmitterHasChanged()){
                return true;
            }

            gsAbstractMessage aa = new gsAbstractMessage(context);
            aa.setKind(pEnum.MensajeKind.Question);
            aa.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            aa.setExtendedInfo("");
            // When Run returns true the selection is saved. Otherwise the page closes with nothing
            // written.
            if (aa.Run()) {
                if (SaveSelection()) {
                    return true;
                } else {
                    return false;
                }
            }else{
                return true;
            }
        }
    }

    /**
     * The switch has only a default branch, so every action leaves result false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
        @Override
        public Boolean OnDataActionExecute(gsAction action){
            Boolean result = false;

            switch (action.getAction()) {
                default:
                    break;
            }

            return result;
        }
    };
}
