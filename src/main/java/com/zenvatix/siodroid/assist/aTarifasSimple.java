/*
 * Builds an assistant page where the user sets up two to four price lists and then writes them to
 * the tm_Tarifas table. The constructor inflates the page, CreateFields adds one set of editors
 * per slot up to MAX_TARIFAS, and ViewInitialized fills those editors with defaults and hides
 * every slot from CUR_TARIFAS onward. CUR_TARIFAS is the state shared by the add button,
 * ShowSection, isPendingDevices and SaveInformation: each confirmed click shows one more slot, and
 * the add panel disappears once no hidden slot is left. On close, CanClose asks for confirmation
 * and SaveInformation replaces the table contents with the visible, named slots, or leaves the
 * table empty if any visible slot has no name.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.gsEditImage;
import com.zenvatix.siobase.components.gsEditPanel;
import com.zenvatix.siobase.components.gsImageButton;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditPanel;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

/**
 * Grid-kind data page with no bound data source of its own; its editors are looked up by name in
 * the "main" data view, and each slot index i is baked into those names.
 */
public class aTarifasSimple extends gsGenericData {

    gsDeviceSCN DeviceSCN;
    /**
     * Holds what inflate returned so Close can clear it later.
     */
    private LinearLayout TMP;
    /**
     * Number of slots that get editors; CreateFields may lower it to 3 before any loop reads it,
     * so every later loop agrees with the number of editors that exist.
     */
    int MAX_TARIFAS = 4;
    /**
     * Number of slots currently shown and saved; it starts at 2 (the purchase slot plus one sale
     * slot) and only grows, by one per confirmed click, up to MAX_TARIFAS.
     */
    int CUR_TARIFAS = 2;


    public aTarifasSimple(Object ParentRoot, Context context, cSiodroidActivity ActivityForm) {
        super(null);
        // Must be set before InstantiatePage, which gets the inflater from this.context.
        this.context = context;

        // "Codigo" is registered as the key column, matching the Codigo value SaveInformation
        // writes for each row.
        this.Claves.add("Codigo");

        InstantiatePage((LinearLayout) ParentRoot, R.string.Tarifas);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Points the activity's help at the quick price-list help, both by resource id and by
        // section key.
        ActivityForm.setHelpCaption(R.string.Ayuda___Tarifas_Fast);
        ActivityForm.setHelpMessage(R.string.HELPUSUARIOSFAST);
        ActivityForm.setSHelpCaption("Ayuda___Tarifas_Fast");
        ActivityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PricesFast));


        this.AddLayer(false, -1, true);
        this.PageLayout = pEnum.pageLayout.Manual;

        this.ActivityMenu = ActivityForm.ActivityMenu;
        this.ActivityForm = ActivityForm;

    }

    /**
     * Because a non-null root is passed, inflate attaches the assistpage layout to ParentRoot and
     * returns ParentRoot itself, so TMP is the parent container and the caption and body are found
     * inside it.
     */
    public void InstantiatePage(LinearLayout ParentRoot, int p_Caption) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, ParentRoot);
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(p_Caption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        this.setCardCaption(cCommon.getLanguageString(p_Caption));
    }

    /**
     * Runs the base close first, then empties TMP, which is the parent passed to the constructor;
     * nulling it makes a second Close skip this step.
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
     * Left empty because nothing is loaded from the database; SaveInformation opens its own
     * short-lived connections.
     */
    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateFields() {
        int i;

        // A core license without the database_upgrade extra gets three slots instead of four.
        if (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade))
            MAX_TARIFAS = 3;

        // On large screens all editors of slot i share the value 70 + i, so slots take 70..73 and
        // the add panel at 80 comes after them.
        if (pBasics.isPlus8Inch()) {
            for (i = 0; i < MAX_TARIFAS; i++) {
                // The slot's panel is created first because every other editor of the slot is
                // looked up by this name and passed as its parent.
                EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + i, null, 19, 70 + i, -1, -2, null, null, "DM_NOMBRE_20", 0);

                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, 70 + i, 80, 80, null, null, "DM_NOMBRE_20", 0);

                EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 20, 70 + i, 250, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_20", 0);

                EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_TipoTarifa_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 21, 70 + i, 250, 65, cCommon.getLanguageString(R.string.Tipo_Tarifa), null, "DM_NOMBRE_20", 0);

                EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 21, 70 + i, 200, 65, cCommon.getLanguageString("\u00bfImpuestos incluidos?"), null, "DM_TARIFA_IMPUESTO_INCLUIDO", 0);
                EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Impuesto_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 22, 70 + i, 120, 65, cCommon.getLanguageString(R.string.Impuesto), null, "DM_IMPUESTOS", 0);

                // The type field is filled in by ViewInitialized, so the user cannot edit it; the
                // tax choice may be left empty.
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoTarifa_" + i).setEditorReadOnly(true);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuesto_" + i).setValueMandatory(false);

                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + i).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE");

                // Even i gets "RowOdd" because the number shown on the row is i + 1, so slot 0 is
                // row 1.
                if (i % 2 == 0)
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowOdd");
                else
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowEven");

            }

            // Panel de aviso de añadir más elementos
            CreateAggregatorForPlus8(80);

        } else {
            // On smaller screens each slot takes five consecutive values, 70 + i*5 up to +3,
            // stacking its editors; slot 2 uses 80 to 83.
            for (i = 0; i < MAX_TARIFAS; i++) {
                EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_" + i, null, 19, 70 + (i * 5), -1, -2, null, null, "DM_NOMBRE_20", 0);
                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, 70 + (i * 5), 65, 65, null, null, "DM_NOMBRE_20", 0);

                EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 20, 70 + (i * 5), 250, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_20", 0);
                // Numbered labels placed beside each field of the stacked layout.
                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero1_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, 70 + (i * 5) + 1, 65, 65, null, null, "DM_NOMBRE_20", 0);

                EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_TipoTarifa_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 20, 70 + (i * 5) + 1, 250, 65, cCommon.getLanguageString(R.string.Tipo_Tarifa), null, "DM_NOMBRE_20", 0);
                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero2_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, 70 + (i * 5) + 2, 65, 65, null, null, "DM_NOMBRE_20", 0);

                EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_TipoAcceso_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 22, 70 + (i * 5) + 2, 200, 65, cCommon.getLanguageString("\u00bfImpuestos incluidos?"), null, "DM_TARIFA_IMPUESTO_INCLUIDO", 0);
                EditorAdd("main", pEnum.EditorKindEnum.Label, "Ed_Numero3_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 19, 70 + (i * 5) + 3, 65, 65, null, null, "DM_NOMBRE_20", 0);
                EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_Impuesto_" + i, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i), 21, 70 + (i * 5) + 3, 120, 65, cCommon.getLanguageString(R.string.Impuesto), null, "DM_IMPUESTOS", 0);

                GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoTarifa_" + i).setEditorReadOnly(true);
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuesto_" + i).setValueMandatory(false);

                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + i).setLabelClass("LEFT_2BIG_BOLD_CENTERED_CIRCLED_BLUE");
                if (i % 2 == 0)
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowOdd");
                else
                    GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).setLabelClass("RowEven");

            }

            // Panel de aviso de añadir más elementos
            CreateAggregatorForMinus8(70 + (MAX_TARIFAS * 5));
        }
    }

    /**
     * Adds both the add image and the add panel; Ed_Image_AAA exists only on this path, so
     * RecalculateAggregatePanel checks isPlus8Inch before touching it.
     */
    private void CreateAggregatorForPlus8(int p_OffSet) {
        // Panel de imagen de añadir
        EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Image_AAA", null, 1, p_OffSet, 60, 80, null, null, "DM_NOMBRE_20", 0);
        // Panel de aviso de añadir más elementos
        EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_AAA", null, 2, p_OffSet, -1, -2, null, null, "DM_NOMBRE_20", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_AAA").setEditorReadOnly(true);
    }

    /**
     * Adds only the panel; p_OffSet is 70 + MAX_TARIFAS*5, e.g. 90 for four slots, just past the
     * last slot's values.
     */
    private void CreateAggregatorForMinus8(int p_OffSet) {
        EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_AAA", null, 2, p_OffSet, -1, -2, null, null, "DM_NOMBRE_20", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
    }

    /**
     * Reads editors created by CreateFields, so it depends on CreateFields having run first.
     */
    @Override
    protected void ViewInitialized() {

        // Defaults for every slot, hidden or not: slot 0 is the purchase list, any other slot i is
        // a sale list named from "Tarifa_" + i, and the row number shown is i + 1.
        for (int i = 0; i < MAX_TARIFAS; i++) {
            ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + i).getComponentReference()).SetValue(String.valueOf(i + 1));
            if (i == 0) {
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoTarifa_" + i).getComponentReference()).SetValue(cCommon.getLanguageString(R.string.Compra));
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_" + i).getComponentReference()).SetValue(cCommon.getLanguageString("Compra"));
            } else {
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoTarifa_" + i).getComponentReference()).SetValue(cCommon.getLanguageString(R.string.Venta));
                ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_" + i).getComponentReference()).SetValue(cCommon.getLanguageString("Tarifa_" + i));
            }
            // These regions default to prices without tax included ("N"); all others default to
            // "S".
            if (cCommon.IsRegionUsaAllCountry() || cCommon.IsRegionPanama() || cCommon.IsRegionKenya())
                ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoAcceso_" + i).getComponentReference()).SetValue("N");
            else
                ((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoAcceso_" + i).getComponentReference()).SetValue("S");
        }

        // Nos aseguramos de que las tarjetas estén ocultas
        for (int i = CUR_TARIFAS; i < MAX_TARIFAS; i++) {
            ((gsEditPanel) ((gsAbstractEditPanel) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + i).getComponentReference()).getComponent()).setVisibility(View.GONE);
        }

        // Activar el panel agregador
        RecalculateAggregatePanel();

        // Extra notice shown only for Panama, without blocking the page.
        if (cCommon.IsRegionPanama())
            gsGenericCommon.ShowMessageNoModal(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.ALERTA_PANAMA_TARIFAS_IMPUESTOS), "", context);

    }

    /**
     * Takes a one-based slot count; after CUR_TARIFAS rises to 3 it shows Ed_Panel_2, the third
     * slot.
     */
    protected void ShowSection(int TaruetaAMostrar) {
        String Indice = String.valueOf(TaruetaAMostrar - 1);
        ((gsEditPanel) ((gsAbstractEditPanel) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_" + Indice).getComponentReference()).getComponent()).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the add area only while slots remain; once CUR_TARIFAS reaches MAX_TARIFAS it hides
     * the panel and, on large screens, the image, then returns early.
     */
    protected void RecalculateAggregatePanel() {
        gsEditPanel PPPP = (gsEditPanel) ((gsAbstractEditPanel) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_AAA").getComponentReference()).getComponent();

        if (!this.isPendingDevices()) {
            PPPP.setVisibility(View.GONE);
            if (pBasics.isPlus8Inch())
                ((gsEditImage) ((gsAbstractEditImage) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_AAA").getComponentReference()).getComponent()).setVisibility(View.GONE);
            return;
        }
        if (pBasics.isPlus8Inch())
            ((gsEditImage) ((gsAbstractEditImage) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_AAA").getComponentReference()).getComponent()).setVisibility(View.VISIBLE);

        PPPP.setVisibility(View.VISIBLE);
        // Clearing the body first keeps repeated calls from stacking several add buttons.
        PPPP.GetBodyComponent().removeAllViews();
        LinearLayout LLL = new LinearLayout(context);
        LLL.setLayoutParams(new FlowLayout.LayoutParams(-1, -2));
        LLL.setOrientation(LinearLayout.HORIZONTAL);
        LLL.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        PPPP.GetBodyComponent().addView(LLL);
        LLL.addView(this.addIconForPending());
    }

    /**
     * Builds the add button at 100 by 140 units converted by pUnits; caption and image are set
     * before CreateVisualComponent is called, and every button built here shares the VOCL
     * listener.
     */
    protected View addIconForPending() {
        gsImageButton button = new gsImageButton(this.context);
        button.setLayoutParams(new LinearLayout.LayoutParams(pUnits.getPixelValue(100), pUnits.getPixelValue(140)));
        button.CAPTION = cCommon.getLanguageString(R.string.Crear_nueva_Tarifa);
        button.IMAGE = cCommon.getDrawable(R.drawable.plus_green);
        button.CreateVisualComponent();
        button.setOnClickListener(VOCL);
        return button;
    }

    View.OnClickListener VOCL = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Nothing changes unless the user answers yes to the question.
            if (new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString("ADDTARIFA"), context).Run()) {

                // Actualizamos el contador de tarifas y mostramos la siguiente tarifa
                CUR_TARIFAS++;
                // The button is only shown while isPendingDevices is true, so after the increment
                // the index stays inside the created slots.
                ShowSection(CUR_TARIFAS);

                // Recalcular el panel agregador
                RecalculateAggregatePanel();

            }
        }
    };

    /**
     * True while a hidden slot remains; with CUR 2 and MAX 3 it is true, and after one add it
     * becomes false.
     */
    protected boolean isPendingDevices() {
        return (CUR_TARIFAS < MAX_TARIFAS);
    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateActions() {

    }

    /**
     * Answering no returns false and keeps the page open; answering yes closes only if the save
     * succeeds.
     */
    @Override
    public Boolean CanClose() {
        if (new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_crear_las_tarifas_introducidas_), context).Run())
            return this.SaveInformation();
        else
            return false;
    }

    @Override
    public void BeforeClose() {

    }

    /**
     * Replaces all of tm_Tarifas with the visible slots, opening and destroying a separate data
     * source for the clearing and for each insert.
     */
    private boolean SaveInformation() {
        int i;
        gsGenericDataSource GEN = new gsGenericDataSource(null);
        GEN.setConnectionId("main");
        GEN.setQuery("SELECT * FROM tm_Tarifas");
        GEN.ActivateDataConnection();

        // The empty where clause with no arguments is used to clear the table, so existing price
        // lists are replaced, not merged.
        GEN.Delete("tm_Tarifas", "", new String[]{});
        GEN.CloseDataConnection();
        GEN.Destroy();


        int High = 0;
        // Only the visible slots 0..CUR_TARIFAS-1 are saved; hidden slots keep their defaults but
        // are ignored.
        for (i = 0; i < CUR_TARIFAS; i++) {
            gsAbstractEditText Nombre = (gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_" + i).getComponentReference();
            gsAbstractEditComboBox Acceso = (gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_TipoAcceso_" + i).getComponentReference();
            gsAbstractEditComboBox Impuesto = (gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuesto_" + i).getComponentReference();
            String ss = (String) Nombre.GetValue();
            String ssAccess = (String) Acceso.GetValue();
            String ImpCODE = (String) Impuesto.GetValue();

            // Trimming makes a name made only of spaces count as empty, so that slot is skipped.
            if (ss != null)
                ss = ss.trim();
            if (ss != null && pBasics.isNotNullAndEmpty(ss)) {
                ContentValues cv = new ContentValues();

                // Slot 0 is stored with Codigo "100" and Tipo "2"; any other slot uses its index
                // as Codigo with Tipo "1", so slot 2 becomes Codigo "2".
                if (i == 0) {
                    cv.put("Codigo", String.valueOf(100));
                    cv.put("Tipo", "2");
                } else {
                    cv.put("Codigo", String.valueOf(i));
                    cv.put("Tipo", "1");
                }

                cv.put("Estado", "A");
                cv.put("Nombre", ss);
                cv.put("ImpuestoTarifa", ImpCODE);
                cv.put("ImpuestoIncluido", ssAccess);
                // Fixed defaults that this page offers no editor for.
                cv.put("DefaultComensales", 1);
                cv.put("AskComensales", "N");
                cv.put("AskCustomer", "N");
                cv.put("ChangePrices", "P");
                gsGenericDataSource GEN2 = new gsGenericDataSource(null);
                GEN2.setConnectionId("main");
                GEN2.setQuery("SELECT * FROM tm_Tarifas");
                GEN2.ActivateDataConnection();
                GEN2.Insert("tm_Tarifas", cv);
                GEN2.CloseDataConnection();
                GEN2.Destroy();

                // Counts rows actually inserted, for the all-or-nothing check below.
                High++;
            }
        }

        // Reloads the price-list cache after the inserts.
        cCacheTarifa.IntializeCache();

        // Any skipped slot makes the save fail: with three visible slots and one blank name, High
        // is 2, so the table is cleared again, an alert is shown and false keeps the page open.
        if (High != CUR_TARIFAS) {
            GEN = new gsGenericDataSource(null);
            GEN.setConnectionId("main");
            GEN.setQuery("SELECT * FROM tm_Tarifas");
            GEN.ActivateDataConnection();
            GEN.Delete("tm_Tarifas", "", new String[]{});
            GEN.CloseDataConnection();
            GEN.Destroy();

            gsGenericCommon.ShowMessage(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Tarifas_no_creadas), "", context);
            return false;
        } else {
            gsGenericCommon.ShowMessage(pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Tarifas_creadas_correctamente), "", context);
        }

        return true;
    }
}
