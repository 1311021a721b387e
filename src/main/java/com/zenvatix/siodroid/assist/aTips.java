/*
 * Edits the tip settings stored as text values under the "CLNT" configuration section, using one
 * assistant page whose editors all live in the "main" data view. CreateFields builds the editors,
 * and ViewInitialized wires three switches that enable or disable the editors that depend on them.
 * LoadSelection then copies the stored values into both the editors and a set of snapshot fields.
 * CanClose checks the required fields and compares every editor with its snapshot, asking before
 * it calls SaveSelection, which writes every key and blanks or resets those whose parent switch is
 * off. Editors are found by name, so every later method depends on the editors CreateFields has
 * added.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditSwitch;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditMemo;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.database.cPersistMedios;

/**
 * Page built on the gsGenericData hooks: the Create* overrides supply the page's parts, and
 * CanClose decides the result of leaving it. State shared between methods is the inflated
 * container and the snapshot strings below.
 */
public class aTips extends gsGenericData {

    /**
     * Container returned by the inflation in InstantiatePage; Close empties it and sets it back to
     * null.
     */
    private LinearLayout TMP;
    protected gsAbstractEditGridView eGV;

    /**
     * Snapshot of each stored value as LoadSelection read it, one per configuration key. CanClose
     * compares each one with the matching editor to decide whether to offer saving. They start as
     * empty strings, and an empty ACTIVADO_ANTERIOR after loading makes CanClose save without
     * asking.
     */
    protected String ACTIVADO_ANTERIOR = "";
    protected String MANUALAUTO_ANTERIOR = "";
    protected String CODIGOPAGO_ANTERIOR = "";
    protected String PORCENTAJE_ANTERIOR = "";
    protected String MESAS_ANTERIOR = "";
    protected String COMENSALES_ANTERIOR = "";
    protected String IMPUESTOS_ANTERIOR = "";
    protected String PORCENTAJEAVISO_ANTERIOR = "";

    /**
     * Snapshots of the suggestion switch, the header text and the five suggestion values. The
     * header snapshot holds the default language text when its key is missing, so an untouched
     * default header does not count as a change.
     */
    protected String SUGGESTION_ANTERIOR = "";
    protected String CABECERA_SUGGESTION_ANTERIOR = "";
    protected String SUGGESTION_1_ANTERIOR = "";
    protected String SUGGESTION_2_ANTERIOR = "";
    protected String SUGGESTION_3_ANTERIOR = "";
    protected String SUGGESTION_4_ANTERIOR = "";
    protected String SUGGESTION_5_ANTERIOR = "";
    /**
     * Unlike the other snapshots, this one has no initializer and stays null until LoadSelection
     * assigns it.
     */
    protected String PROPINA_CALCULO_ANTERIOR;


    /**
     * Listener handed to setOnDataActionAlternative in the constructor. Its switch has no cases,
     * so it returns false for every action it receives.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction Action) {
            switch (Action.getAction())
            {

            }
            return false;
        }
    };


    /**
     * Builds the page into the given container, registers help texts and the page settings, and
     * routes data actions to ODAEL_MODULE.
     */
    public aTips(Object aDataSet, Context aContext, cSiodroidActivity form) {
        super(null);

        // context must be assigned before InstantiatePage runs, because that method gets the
        // LayoutInflater service from it.
        context = aContext;

        // Registers "Codigo" as a key field name in the inherited Claves list.
        Claves.add("Codigo");
        // aDataSet arrives as Object and is cast to LinearLayout here, so a caller passing any
        // other type gets a ClassCastException.
        InstantiatePage((LinearLayout) aDataSet, R.string.Propinas);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Help is set in two forms on the activity: resource ids for caption and message, then a
        // string key and the cHelpWrapper section for the Tips index.
        form.setHelpCaption(R.string.Ayuda___Propinas);
        form.setHelpMessage(R.string.HELPPROPINAS);
        form.setSHelpCaption("Ayuda___Propinas");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Tips));

        // One layer is added and a manual page layout is chosen; the activity's menu and the form
        // itself are kept in inherited fields.
        AddLayer(false, -1, true);
        PageLayout = pEnum.pageLayout.Manual;
        ActivityMenu = form.ActivityMenu;
        ActivityForm = form;
        // Data actions go to ODAEL_MODULE, which handles none of them and answers false.
        setOnDataActionAlternative(ODAEL_MODULE);

    }


    /**
     * Inflates the shared assistant page layout into aDataSet and fills in its caption. Because a
     * non-null root is passed, LayoutInflater attaches the layout to aDataSet and returns aDataSet
     * itself. TMP therefore ends up referring to the caller's container.
     */
    public void InstantiatePage(LinearLayout aDataSet, int CaptionKey) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage,
                aDataSet);

        // viewRoot is the body area found inside the inflated layout; the caption text view gets
        // its text and the bold typeface from psCommon.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(CaptionKey));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The same language string serves as both the visible caption text and the card caption.
        setCardCaption(cCommon.getLanguageString(CaptionKey));
    }

    /**
     * Runs the base Close first, then clears the container. Both removal calls run, and TMP is set
     * to null, so a second Close skips the block.
     */
    @Override
    public void Close() {
        super.Close();

        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }


    /**
     * Attaches value-change listeners to three switches and then loads the stored values. Each
     * listener reaches the inner gsEditSwitch through getComponentReference and getComponent.
     * Those editors must therefore have been added as Switch kind in CreateFields, or the casts
     * fail. All listeners are in place before LoadSelection sets the editor values.
     */
    @Override
    public void ViewInitialized() {
        ((gsEditSwitch) ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Propina_Activado").getComponentReference()).getComponent()).setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {

            @Override
            public void onChangeValue(Object sender, Object newValue) {
                // Activation switch. "S" enables the mode and calculation switches, then sets the
                // automatic group and the suggestion group from the current values of their own
                // switches, so turning activation back on restores the states those switches
                // imply. Any other value, null included, disables all fifteen dependent editors.
                if (pBasics.isEquals("S", (String) newValue)) {
                    ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Propina_ManualAuto").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Propina_Calculo").getComponentReference()).setEnabled(true);
                    // Mirrors the mode listener. "A" enables the six automatic-mode editors;
                    // otherwise five are disabled and Edt_PorcentajeAviso stays enabled. This
                    // matches SaveSelection, which keeps the warning percentage in both modes.
                    if (pBasics.isEquals("A", (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_ManualAuto").GetCurrentValue())) {
                        ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPago").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Impuestos").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Mesas_Activado").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinComensales").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_PorcentajeAviso").getComponentReference()).setEnabled(true);
                    } else {
                        ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPago").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Impuestos").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Mesas_Activado").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinComensales").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_PorcentajeAviso").getComponentReference()).setEnabled(true);
                    }
                    ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Suggestions").getComponentReference()).setEnabled(true);
                    // Same rule as the Suggestions listener, but it reads the switch's current
                    // value, since no change event for that switch is involved here.
                    if (pBasics.isEquals("S", (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Suggestions").GetCurrentValue())) {
                        ((gsAbstractEditMemo) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraSuggestion").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina1").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina2").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina3").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina4").getComponentReference()).setEnabled(true);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina5").getComponentReference()).setEnabled(true);
                    } else {
                        ((gsAbstractEditMemo) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraSuggestion").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina1").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina2").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina3").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina4").getComponentReference()).setEnabled(false);
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina5").getComponentReference()).setEnabled(false);
                    }
                } else {
                    ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Propina_Calculo").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Propina_ManualAuto").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPago").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Impuestos").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Mesas_Activado").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinComensales").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_PorcentajeAviso").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Suggestions").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditMemo) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraSuggestion").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina1").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina2").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina3").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina4").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina5").getComponentReference()).setEnabled(false);
                }

            }
        });

        ((gsEditSwitch) ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Propina_ManualAuto").getComponentReference()).getComponent()).setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {

            // Only takes effect while the mode switch is enabled, which the activation listener
            // allows only when activation is "S".
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                // Mode switch. "A" enables Edt_CodigoPago, Edt_Porcentaje, Edt_Impuestos,
                // Edt_Mesas_Activado, Edt_MinComensales and Edt_PorcentajeAviso. Any other value
                // disables the first five and leaves Edt_PorcentajeAviso enabled.
                if (pBasics.isEquals("A", (String) newValue)) {
                    ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPago").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Impuestos").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Mesas_Activado").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinComensales").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_PorcentajeAviso").getComponentReference()).setEnabled(true);
                } else {
                    ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_CodigoPago").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Porcentaje").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Impuestos").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Mesas_Activado").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_MinComensales").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_PorcentajeAviso").getComponentReference()).setEnabled(true);
                }

            }
        });

        ((gsEditSwitch) ((gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Suggestions").getComponentReference()).getComponent()).setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {

            @Override
            public void onChangeValue(Object sender, Object newValue) {
                // Suggestion switch. "S" enables the header memo and the five suggestion editors;
                // any other value disables all six.
                if (pBasics.isEquals("S", (String) newValue)) {
                    ((gsAbstractEditMemo) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraSuggestion").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina1").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina2").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina3").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina4").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina5").getComponentReference()).setEnabled(true);
                } else {
                    ((gsAbstractEditMemo) GetDataViewFindById("main").EditorCollectionFindByName("Ed_CabeceraSuggestion").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina1").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina2").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina3").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina4").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Propina5").getComponentReference()).setEnabled(false);
                }

            }
        });

        // Called last, so every listener is attached before any value is loaded into the editors.
        LoadSelection();

    }


    /**
     * Has no body beyond return and does not call super, so the page registers no actions of its
     * own.
     */
    @Override
    public void CreateActions() {

        return;
    }

    /**
     * Left empty: the values are read and written through gsConfigData in LoadSelection and
     * SaveSelection rather than through a data connection.
     */
    @Override
    public void CreateDataConnection() {


    }


    /**
     * Adds every editor to the "main" view. The editor names given here are the keys every other
     * method uses to find the editors. Renaming one here means renaming it in the listeners,
     * LoadSelection, SaveSelection and CanClose as well.
     */
    @Override
    public void CreateFields() {

        // INFORMACION
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_0", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOPROPINAS) + "\n", null, true, "", 0);

        // ACTIVADO
        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Edt_Propina_Activado", null, 50, 91, 250, 65, cCommon.getLanguageString(R.string.propinas_activado), null, "DM_ACTIVO", 0);

        // LoadSelection turns any stored value but "S" into "N" for this switch, and SaveSelection
        // writes "N" to its key when tips are off.
        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Edt_Propina_Calculo", null, 51, 91, 250, 65, cCommon.getLanguageString(R.string.propinas_tipo_calculo), null, "DM_TIPKIND", 0);

        // MANUAL-AUTOMATICO
        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Edt_Propina_ManualAuto", null, 50, 92, 250, 65, cCommon.getLanguageString(R.string.propinas_manual_automatico), null, "DM_AUTOMANUAL", 0);

        // FORMA PAGO
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Edt_CodigoPago", null, 50, 100, 200, 65, cCommon.getLanguageString(R.string.propinas_forma_pago), null, "DM_MEDIOSPAGO_PROPINAS", 0);

        // PORCENTAJE
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_Porcentaje", null, 51, 100, 200, 65, cCommon.getLanguageString(R.string.propinas_porcentaje), null, "DM_PERCENT_2DEC", 0);

        //CALCULO PROPINAS CON/SIN IMPUESTOS
        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Edt_Impuestos", null, 52, 100, 300, 65, cCommon.getLanguageString(R.string.TIPS_PERCENT_IMPUESTOS), null, "DM_CALCULO_TIPS", 0);

        // ACTIVAR SOLO MESAS
        EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Edt_Mesas_Activado", null, 50, 110, 200, 65, cCommon.getLanguageString(R.string.propinas_solo_mesas), null, "DM_SINOMESAS", 0);

        // MIN COMENSALES
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_MinComensales", null, 51, 110, 200, 65, cCommon.getLanguageString(R.string.propinas_comensales), null, "DM_NUMERIC_0DEC", 0);

        //PORCENTAJE AVISO
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edt_PorcentajeAviso", null, 52, 110, 200, 65, cCommon.getLanguageString(R.string.propinas_porcentaje_aviso), null, "DM_PERCENT_2DEC", 0);

        // Lbl_0 must already exist for this lookup, so the call has to follow its EditorAdd; it
        // only sets the label's class.
        GetDataViewFindById("main").EditorCollectionFindByName("Lbl_0").setLabelClass("CENTER");

        // SUGERIR PROPINAS
        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Edt_Suggestions", null, 50, 120, 250, 65, cCommon.getLanguageString(R.string.propinas_sugeridas), null, "DM_ACTIVO", 0);

        // CABECERA
        EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_CabeceraSuggestion", null, 50, 121, 400, 120, cCommon.getLanguageString("cabecera_propinas_sugeridas"), null, "DM_MEMO", 0);

        // PROPINA 1
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Propina1", null, 50, 122, 200, 65, cCommon.getLanguageString("propina_1"), null, "DM_PERCENT_2DEC", 0);

        // PROPINA 2
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Propina2", null, 51, 122, 200, 65, cCommon.getLanguageString("propina_2"), null, "DM_PERCENT_2DEC", 0);

        // PROPINA 3
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Propina3", null, 52, 122, 200, 65, cCommon.getLanguageString("propina_3"), null, "DM_PERCENT_2DEC", 0);

        // PROPINA 4
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Propina4", null, 53, 122, 200, 65, cCommon.getLanguageString("propina_4"), null, "DM_PERCENT_2DEC", 0);

        // PROPINA 5
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Propina5", null, 54, 122, 200, 65, cCommon.getLanguageString("propina_5"), null, "DM_PERCENT_2DEC", 0);

    }

    /**
     * An empty override like CreateActions. No filter bar is built, and the tool bar and footer
     * bar overrides below build nothing either.
     */
    @Override
    public void CreateFilterBar() {

        return;
    }

    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateFooterBar() {

        return;
    }

    /**
     * Reads each key from "CLNT" and keeps the raw value in its snapshot. The editor gets a value
     * that may be normalised: flags are forced to "S" or "N" and the tax choice to "A" or "D". An
     * empty count becomes "1" in both snapshot and editor. Example: TIPS_ACTIVATED stored as ""
     * leaves ACTIVADO_ANTERIOR at "" while the editor shows "N", and CanClose then saves without
     * asking.
     */
    private void LoadSelection() {
        // Only "S" counts as on; a missing, empty or other value shows as "N", while the snapshot
        // keeps what was stored.
        ACTIVADO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED");
        String Code = ACTIVADO_ANTERIOR;
        if (!pBasics.isEquals(Code, "S"))
            Code = "N";
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_Activado").SetCurrentValue(Code);

        // Same "S"/"N" normalisation for the calculation switch, kept in the snapshot that has no
        // initializer.
        PROPINA_CALCULO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_FORCREATOR");
        Code = PROPINA_CALCULO_ANTERIOR;
        if (!pBasics.isEquals(Code, "S"))
            Code = "N";
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_Calculo").SetCurrentValue(Code);

        // The mode value goes to the editor unchanged, with no default; the same holds for the
        // payment code and both percentages below.
        MANUALAUTO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO");
        Code = MANUALAUTO_ANTERIOR;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_ManualAuto").SetCurrentValue(Code);

        CODIGOPAGO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
        Code = CODIGOPAGO_ANTERIOR;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPago").SetCurrentValue(Code);

        PORCENTAJE_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
        Code = PORCENTAJE_ANTERIOR;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Porcentaje").SetCurrentValue(Code);

        PORCENTAJEAVISO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJEAVISO");
        Code = PORCENTAJEAVISO_ANTERIOR;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_PorcentajeAviso").SetCurrentValue(Code);

        // Same "S"/"N" normalisation as the activation flag. SaveSelection's reset value "N"
        // therefore loads back unchanged.
        MESAS_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
        Code = MESAS_ANTERIOR;
        if (!pBasics.isEquals(Code, "S"))
            Code = "N";
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Mesas_Activado").SetCurrentValue(Code);

        COMENSALES_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES");
        // The default is applied before Code and the editor take the value, so snapshot and editor
        // stay equal. An empty stored count alone therefore does not trigger the save question,
        // and SaveSelection writes the same "1" whenever it resets this key.
        if (!pBasics.isNotNullAndEmpty(COMENSALES_ANTERIOR)) COMENSALES_ANTERIOR = "1";
        Code = COMENSALES_ANTERIOR;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_MinComensales").SetCurrentValue(Code);

        IMPUESTOS_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_ANTESTAX");
        Code = IMPUESTOS_ANTERIOR;
        // Only "A" is kept; every other stored value, including the "" SaveSelection writes on
        // reset, shows as "D".
        if (!pBasics.isEquals(Code, "A"))
            Code = "D";
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Impuestos").SetCurrentValue(Code);

        // The suggestion flag is normalised like the others, so both the "N" and the "" that
        // SaveSelection may store load as "N".
        SUGGESTION_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SUGGESTIONS");
        Code = SUGGESTION_ANTERIOR;
        if (!pBasics.isEquals(Code, "S"))
            Code = "N";
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Suggestions").SetCurrentValue(Code);

        // IsConfig tells a missing key apart from an empty one. When the key is missing, both the
        // editor and the snapshot take the default language text. SaveSelection
        // deletes this key rather than blanking it, so the default text comes back on the next
        // load.
        if (gsConfigData.IsConfig("CLNT", "TIPS_SUGGESTIONS_HEADER")) {
            CABECERA_SUGGESTION_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SUGGESTIONS_HEADER");
            Code = CABECERA_SUGGESTION_ANTERIOR;
            GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_CabeceraSuggestion").SetCurrentValue(Code);
        } else {
            CABECERA_SUGGESTION_ANTERIOR = cCommon.getLanguageString("cabecera_propina_default");
            GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_CabeceraSuggestion").SetCurrentValue(CABECERA_SUGGESTION_ANTERIOR);
        }

        // The five suggestion values load with no default; SaveSelection writes "" to them
        // whenever suggestions or tips are off.
        SUGGESTION_1_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SUGGESTION_1");
        Code = SUGGESTION_1_ANTERIOR;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina1").SetCurrentValue(Code);

        SUGGESTION_2_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SUGGESTION_2");
        Code = SUGGESTION_2_ANTERIOR;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina2").SetCurrentValue(Code);

        SUGGESTION_3_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SUGGESTION_3");
        Code = SUGGESTION_3_ANTERIOR;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina3").SetCurrentValue(Code);

        SUGGESTION_4_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SUGGESTION_4");
        Code = SUGGESTION_4_ANTERIOR;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina4").SetCurrentValue(Code);

        SUGGESTION_5_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SUGGESTION_5");
        Code = SUGGESTION_5_ANTERIOR;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina5").SetCurrentValue(Code);
    }

    /**
     * Writes the editor values back to "CLNT". The activation value is always written as it
     * stands. With it at "S", the mode and suggestion switches decide which groups are copied from
     * editors and which are reset; with any other value every other key is reset. Always returns
     * true, so the checks on its result in CanClose always succeed.
     */
    private Boolean SaveSelection() {
        // The activation editor is read first; its value decides between the two large branches.
        String Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_Activado").GetCurrentValue();
        gsConfigData.SetConfig("CLNT", "TIPS_ACTIVATED", Code);

        if (pBasics.isEquals(Code, "S")) {
            Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_Calculo").GetCurrentValue();
            gsConfigData.SetConfig("CLNT", "TIPS_FORCREATOR", Code);

            Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_ManualAuto").GetCurrentValue();
            gsConfigData.SetConfig("CLNT", "TIPS_MANUALAUTO", Code);

            // Code now holds the mode value; "A" copies the six automatic-mode editors into their
            // keys.
            if (pBasics.isEquals(Code, "A")) {
                Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPago").GetCurrentValue();
                gsConfigData.SetConfig("CLNT", "TIPS_CODIGOPAGO", Code);

                Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Porcentaje").GetCurrentValue();
                gsConfigData.SetConfig("CLNT", "TIPS_PORCENTAJE", Code);

                Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_PorcentajeAviso").GetCurrentValue();
                gsConfigData.SetConfig("CLNT", "TIPS_PORCENTAJEAVISO", Code);

                Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Mesas_Activado").GetCurrentValue();
                gsConfigData.SetConfig("CLNT", "TIPS_SOLOMESAS", Code);

                Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_MinComensales").GetCurrentValue();
                gsConfigData.SetConfig("CLNT", "TIPS_COMENSALES", Code);

                Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Impuestos").GetCurrentValue();
                gsConfigData.SetConfig("CLNT", "TIPS_ANTESTAX", Code);
            } else {
                // Other modes blank the payment code, percentage and tax keys, set tables to "N"
                // and the count to "1". The warning percentage is still copied from its editor.
                Code = "";
                gsConfigData.SetConfig("CLNT", "TIPS_CODIGOPAGO", Code);

                Code = "";
                gsConfigData.SetConfig("CLNT", "TIPS_PORCENTAJE", Code);

                Code = "N";
                gsConfigData.SetConfig("CLNT", "TIPS_SOLOMESAS", Code);

                Code = "1";
                gsConfigData.SetConfig("CLNT", "TIPS_COMENSALES", Code);

                Code = "";
                gsConfigData.SetConfig("CLNT", "TIPS_ANTESTAX", Code);

                Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_PorcentajeAviso").GetCurrentValue();
                gsConfigData.SetConfig("CLNT", "TIPS_PORCENTAJEAVISO", Code);
            }

            // The suggestion switch is saved as its editor value. Only "S" copies the header and
            // the five values; anything else removes the header key.
            Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Suggestions").GetCurrentValue();
            gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTIONS", Code);
            if (pBasics.isEquals(Code, "S")) {
                Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_CabeceraSuggestion").GetCurrentValue();
                gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTIONS_HEADER", Code);

                Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina1").GetCurrentValue();
                gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_1", Code);

                Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina2").GetCurrentValue();
                gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_2", Code);

                Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina3").GetCurrentValue();
                gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_3", Code);

                Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina4").GetCurrentValue();
                gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_4", Code);

                Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina5").GetCurrentValue();
                gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_5", Code);
            } else {
                // Same header deletion as in the tips-off branch; the five suggestion values are
                // written as empty strings.
                gsConfigData.DelConfig("CLNT", "TIPS_SUGGESTIONS_HEADER");

                Code = "";
                gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_1", Code);

                Code = "";
                gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_2", Code);

                Code = "";
                gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_3", Code);

                Code = "";
                gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_4", Code);

                Code = "";
                gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_5", Code);
            }
        } else {

            // Tips off: every dependent key is reset, whatever the editors hold. The mode becomes
            // "M", calculation and tables "N", the count "1" and the rest "".
            Code = "N";
            gsConfigData.SetConfig("CLNT", "TIPS_FORCREATOR", Code);

            Code = "M";
            gsConfigData.SetConfig("CLNT", "TIPS_MANUALAUTO", Code);

            Code = "";
            gsConfigData.SetConfig("CLNT", "TIPS_CODIGOPAGO", Code);

            Code = "";
            gsConfigData.SetConfig("CLNT", "TIPS_PORCENTAJE", Code);

            Code = "N";
            gsConfigData.SetConfig("CLNT", "TIPS_SOLOMESAS", Code);

            Code = "1";
            gsConfigData.SetConfig("CLNT", "TIPS_COMENSALES", Code);

            Code = "";
            gsConfigData.SetConfig("CLNT", "TIPS_ANTESTAX", Code);

            Code = "";
            gsConfigData.SetConfig("CLNT", "TIPS_PORCENTAJEAVISO", Code);

            // Here the suggestion flag is stored as "" rather than "N"; LoadSelection shows either
            // one as "N".
            Code = "";
            gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTIONS", Code);
            gsConfigData.DelConfig("CLNT", "TIPS_SUGGESTIONS_HEADER");
            Code = "";
            gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_1", Code);

            Code = "";
            gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_2", Code);

            Code = "";
            gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_3", Code);

            Code = "";
            gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_4", Code);

            Code = "";
            gsConfigData.SetConfig("CLNT", "TIPS_SUGGESTION_5", Code);
        }

        // Runs on every path, once all keys have been written and before returning.
        cPersistMedios.Fill();
        return true;
    }

    /**
     * Returns false only when the required-field check fails, since SaveSelection always returns
     * true. Every other path returns true, after saving when the user is asked and accepts, or
     * when nothing was stored before.
     */
    @Override
    public Boolean CanClose() {
        boolean ret = false;
        // Reads every editor once up front; the values feed both the required-field check and the
        // sixteen comparisons with the snapshots.
        String Code = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_Activado").GetCurrentValue();
        String Code_Calculo = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_Calculo").GetCurrentValue();
        String CodeManual = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Propina_ManualAuto").GetCurrentValue();
        String CodePago = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_CodigoPago").GetCurrentValue();
        String Porcentaje = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Porcentaje").GetCurrentValue();
        String MesasActivado = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Mesas_Activado").GetCurrentValue();
        String Comensales = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_MinComensales").GetCurrentValue();
        String AntesTax = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Impuestos").GetCurrentValue();
        String PorcentajeAviso = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_PorcentajeAviso").GetCurrentValue();

        String Code_Suggestion = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Suggestions").GetCurrentValue();
        String Code_Cabecera = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_CabeceraSuggestion").GetCurrentValue();
        String Code_1 = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina1").GetCurrentValue();
        String Code_2 = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina2").GetCurrentValue();
        String Code_3 = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina3").GetCurrentValue();
        String Code_4 = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina4").GetCurrentValue();
        String Code_5 = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Ed_Propina5").GetCurrentValue();

        // Con propinas activadas en modo automatico, todos los campos del calculo son obligatorios
        if ((pBasics.isEquals("S", Code)) && (pBasics.isEquals("A", CodeManual)))
            if ((!pBasics.isNotNullAndEmpty(CodePago)) || (!pBasics.isNotNullAndEmpty(Porcentaje))
                    || (!pBasics.isNotNullAndEmpty(MesasActivado)) || (!pBasics.isNotNullAndEmpty(Comensales))
                    || (!pBasics.isNotNullAndEmpty(AntesTax))) {
                // Shows an alert and returns false without saving. Edt_PorcentajeAviso, the
                // calculation switch and the suggestion editors are not part of this check.
                // Example: activation "S", mode "A" and Edt_Porcentaje "" lead here.
                gsAbstractMessage am = new gsAbstractMessage(context);
                am.setKind(pEnum.MensajeKind.Alert);
                am.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_));
                am.setExtendedInfo("");
                am.Run();
                return ret;
            }

        // An empty or missing stored activation value skips the comparison: the selection is saved
        // without a question and true is returned.
        if (!pBasics.isNotNullAndEmpty(ACTIVADO_ANTERIOR)) {
            if (SaveSelection()) ret = true;
            return ret;
        }

        // A silent true needs every editor value to equal its snapshot. Example: if only
        // Ed_Propina3 moved from "10" to "12", the chain fails and the question below is asked.
        if ((pBasics.isEquals(ACTIVADO_ANTERIOR, Code))
                && (pBasics.isEquals(MANUALAUTO_ANTERIOR, CodeManual))
                && (pBasics.isEquals(CODIGOPAGO_ANTERIOR, CodePago))
                && (pBasics.isEquals(PORCENTAJE_ANTERIOR, Porcentaje))
                && (pBasics.isEquals(PORCENTAJEAVISO_ANTERIOR, PorcentajeAviso))
                && (pBasics.isEquals(MESAS_ANTERIOR, MesasActivado))
                && (pBasics.isEquals(COMENSALES_ANTERIOR, Comensales))
                && (pBasics.isEquals(IMPUESTOS_ANTERIOR, AntesTax))
                && (pBasics.isEquals(SUGGESTION_ANTERIOR, Code_Suggestion))
                && (pBasics.isEquals(CABECERA_SUGGESTION_ANTERIOR, Code_Cabecera))
                && (pBasics.isEquals(SUGGESTION_1_ANTERIOR, Code_1))
                && (pBasics.isEquals(SUGGESTION_2_ANTERIOR, Code_2))
                && (pBasics.isEquals(SUGGESTION_3_ANTERIOR, Code_3))
                && (pBasics.isEquals(SUGGESTION_4_ANTERIOR, Code_4))
                && (pBasics.isEquals(SUGGESTION_5_ANTERIOR, Code_5))
                && (pBasics.isEquals(PROPINA_CALCULO_ANTERIOR, Code_Calculo)))
            ret = true;
        else {

            gsAbstractMessage am = new gsAbstractMessage(context);
            am.setKind(pEnum.MensajeKind.Question);
            am.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            am.setExtendedInfo("");

            // When Run returns true the selection is saved through SaveSelection; when it returns
            // false nothing is written. Both paths return true.
            if (am.Run()) {
                if (SaveSelection()) ret = true;
            } else {
                ret = true;
            }
        }

        // ret stays false only on the path where saving was attempted and SaveSelection returned
        // false, which the shown SaveSelection never does.
        return ret;

    }
}
