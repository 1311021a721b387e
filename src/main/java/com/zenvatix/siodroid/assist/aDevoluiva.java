/*
 * Builds an assistant page that edits one activation switch and nine text values kept in the
 * configuration store under the "CLNT" section. The constructor inflates the page and registers
 * the help text, and CreateFields adds the ten editors to the "main" data view, where every later
 * method finds them by name. ViewInitialized ties the switch to the enabled state of the nine text
 * editors and then calls LoadSelection. LoadSelection reads each stored key, keeps a snapshot in
 * the *_ANTERIOR fields and shows the value. CanClose checks the editors against those snapshots
 * and decides whether to block closing, save at once, ask before saving or close untouched.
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
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;

/**
 * Grid-kind generic data page. Its state is the inflated layout in TMP plus the snapshot fields
 * that CanClose compares with the editors to find unsaved changes.
 */
public class aDevoluiva extends gsGenericData {

    /**
     * Set by InstantiatePage and emptied and cleared by Close.
     */
    private LinearLayout TMP;
    protected gsAbstractEditGridView eGV;

    /**
     * Raw value of the stored activation key as LoadSelection read it, taken before the switch
     * value is normalised. CanClose uses it in two ways: it tests whether the value has content to
     * choose the save-without-asking path, and it compares it with the switch to detect a change.
     */
    protected String ACTIVADO_ANTERIOR = "";
    /**
     * This field and the eight after it hold each stored text value exactly as LoadSelection read
     * it. CanClose compares them one by one with the matching editor.
     */
    protected String ID_ANTERIOR = "";
    protected String NAME_ANTERIOR = "";
    protected String COMPANYNAME_ANTERIOR = "";
    protected String TAXID_ANTERIOR = "";
    protected String ADDRESS_ANTERIOR = "";
    protected String CITY_ANTERIOR = "";
    protected String PROVINCE_ANTERIOR = "";
    protected String ZIPCODE_ANTERIOR = "";
    protected String COUNTRY_ANTERIOR = "";

    /**
     * Installed as the alternative data action handler by the constructor's last line. It reports
     * false for every action it receives.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction Action) {
            boolean rVal = false;

            // No action is handled by this page
            Action.getAction().ordinal();
            return rVal;
        }
    };

    /**
     * Root must be a LinearLayout because InstantiatePage casts it. The caller supplies the help
     * caption and message targets, the activity menu and the form reference.
     */
    public aDevoluiva(Object Root, Context context,
                      cSiodroidActivity caller) {
        super(null);
        // Must be assigned before InstantiatePage, which gets the LayoutInflater from
        // this.context. With a null context that lookup would throw.
        this.context = context;
        this.Claves.add("Codigo");

        // Inflates the page into Root and sets its caption before the page kind, layer and layout
        // mode are configured.
        InstantiatePage((LinearLayout) Root, R.string.Devoluiva);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        caller.setHelpCaption(R.string.Ayuda___DEVOLUIVA);
        caller.setHelpMessage(R.string.HELPDEVOLUIVA);

        this.AddLayer(false, -1, true);
        this.PageLayout = pEnum.pageLayout.Manual;

        this.ActivityMenu = caller.ActivityMenu;
        this.ActivityForm = caller;
        setOnDataActionAlternative(this.ODAEL_MODULE);
    }

    /**
     * Inflating with rootView as the parent attaches the assistpage layout to rootView and returns
     * rootView itself. TMP is therefore the caller's Root, and viewRoot is the body container
     * inside it.
     */
    public void InstantiatePage(LinearLayout rootView, int caption) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, rootView);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(caption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(caption));

    }

    /**
     * Runs the base close first and then strips every child from TMP. Since TMP is the Root passed
     * to the constructor, this empties the whole container. Setting TMP to null makes a second
     * Close call skip this block.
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
     * Each editor goes into the "main" data view under a fixed name. ViewInitialized,
     * LoadSelection, SaveSelection and CanClose all look editors up by these exact names, so a
     * rename here must be repeated in each of them.
     */
    @Override
    public void CreateFields() {
        EditorAdd("main",
                pEnum.EditorKindEnum.Label,
                "Lbl_0", null, 50, 90, -1, -2,
                cCommon.getLanguageString(R.string.INFODEVOLUIVA) + "\n",
                null, true, "", 0);
        // The switch is bound to "DM_ACTIVO", while the nine text editors that follow all use
        // "DM_NOMBRE_60".
        EditorAdd("main",
                pEnum.EditorKindEnum.Switch,
                "Edt_Devoluiva_Activado", null, 50, 91, 450, 65,
                cCommon.getLanguageString(R.string.devoluiva_activado), null, "DM_ACTIVO", 0);
        EditorAdd("main",
                pEnum.EditorKindEnum.Edit,
                "Edt_Id", null, 50, 100, 200, 65,
                cCommon.getLanguageString(R.string.devoluiva_identificador), null, "DM_NOMBRE_60", 0);
        EditorAdd("main",
                pEnum.EditorKindEnum.Edit,
                "Edt_Nombre", null, 51, 100, 400, 65,
                cCommon.getLanguageString(R.string.devoluiva_nombre), null, "DM_NOMBRE_60", 0);
        EditorAdd("main",
                pEnum.EditorKindEnum.Edit,
                "Edt_NombreCompany", null, 50, 101, 400, 65,
                cCommon.getLanguageString(R.string.devoluiva_nombrecompanyia), null, "DM_NOMBRE_60", 0);
        EditorAdd("main",
                pEnum.EditorKindEnum.Edit,
                "Edt_NIF", null, 50, 102, 400, 65,
                cCommon.getLanguageString(R.string.devoluiva_nif), null, "DM_NOMBRE_60", 0);
        EditorAdd("main",
                pEnum.EditorKindEnum.Edit,
                "Edt_Direccion", null, 50, 103, 400, 65,
                cCommon.getLanguageString(R.string.devoluiva_direccion), null, "DM_NOMBRE_60", 0);
        EditorAdd("main",
                pEnum.EditorKindEnum.Edit,
                "Edt_Ciudad", null, 50, 104, 200, 65,
                cCommon.getLanguageString(R.string.devoluiva_ciudad), null, "DM_NOMBRE_60", 0);
        EditorAdd("main",
                pEnum.EditorKindEnum.Edit,
                "Edt_Provincia", null, 51, 104, 200, 65,
                cCommon.getLanguageString(R.string.devoluiva_provincia), null, "DM_NOMBRE_60", 0);
        EditorAdd("main",
                pEnum.EditorKindEnum.Edit,
                "Edt_Postal", null, 50, 105, 200, 65,
                cCommon.getLanguageString(R.string.devoluiva_cpostal), null, "DM_NOMBRE_60", 0);
        EditorAdd("main",
                pEnum.EditorKindEnum.Edit,
                "Edt_Pais", null, 51, 105, 200, 65,
                cCommon.getLanguageString(R.string.devoluiva_pais), null, "DM_NOMBRE_60", 0);
        // The label's class can only be set after EditorAdd has created it, so this lookup has to
        // stay after the label's creation.
        GetDataViewFindById("main").EditorCollectionFindByName("Lbl_0").setLabelClass("CENTER");
    }

    /**
     * The filter bar, footer bar and toolbar hooks are left empty, so the page adds no content of
     * its own to them.
     */
    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void CreateToolBar() {

    }

    /**
     * Registers the switch listener first and loads the stored values second. If setting the
     * switch value during loading raises a change event, the listener is already in place to
     * enable or disable the text editors to match.
     */
    @Override
    public void ViewInitialized() {
        gsAbstractEditSwitch edtActivado = (gsAbstractEditSwitch) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Devoluiva_Activado").getComponentReference();
        // Supplier fields are only editable while the feature is switched on
        ((gsEditSwitch) edtActivado.getComponent()).setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object oldValue, Object newValue) {
                // Only the exact value "S" enables the nine editors. Any other value, null
                // included, disables them. newValue is cast to String, so the switch must report
                // String values.
                if (pBasics.isEquals("S", (String) newValue)) {
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Id").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Nombre").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_NombreCompany").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_NIF").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Direccion").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Ciudad").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Provincia").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Postal").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Pais").getComponentReference()).setEnabled(true);
                } else {
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Id").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Nombre").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_NombreCompany").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_NIF").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Direccion").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Ciudad").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Provincia").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Postal").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edt_Pais").getComponentReference()).setEnabled(false);
                }
            }
        });

        // Fills the editors and snapshots from the configuration store once the view exists.
        LoadSelection();
    }

    /**
     * No data connection is created, because values are read and written directly through
     * gsConfigData.
     */
    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateActions() {
    }

    /**
     * For each of the ten keys, this method reads the stored value, copies it into the matching
     * snapshot field and pushes it into the editor. It uses GetDataViewFindByIdNoCreate, so the
     * "main" view must already exist.
     */
    private void LoadSelection() {
        final String UID = "DEVOLUIVA_ACTIVADO";
        String Value = "";
        Value = gsConfigData.GetConfig("CLNT", UID);
        // The snapshot takes the value before normalisation. For example, if no activation value
        // is stored, the switch shows "N" but ACTIVADO_ANTERIOR keeps what GetConfig returned,
        // which is what CanClose checks to detect a first save.
        ACTIVADO_ANTERIOR = Value;
        // Any stored value other than "S" is shown as "N", so the switch only ever receives one of
        // those two values.
        if (!pBasics.isEquals(Value, "S")) Value = "N";
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Devoluiva_Activado").SetCurrentValue(Value);

        final String UID1 = "DEVOLUIVA_SUPPLIDER_ID";
        // The text values go to their editors exactly as read, with no normalisation.
        Value = gsConfigData.GetConfig("CLNT", UID1);
        ID_ANTERIOR = Value;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Id").SetCurrentValue(Value);

        final String UID2 = "DEVOLUIVA_SUPPLIDER_NAME";
        Value = gsConfigData.GetConfig("CLNT", UID2);
        NAME_ANTERIOR = Value;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Nombre").SetCurrentValue(Value);

        final String UID3 = "DEVOLUIVA_SUPPLIDER_COMPANYNAME";
        Value = gsConfigData.GetConfig("CLNT", UID3);
        COMPANYNAME_ANTERIOR = Value;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_NombreCompany").SetCurrentValue(Value);

        final String UID4 = "DEVOLUIVA_SUPPLIDER_TAXID";
        Value = gsConfigData.GetConfig("CLNT", UID4);
        TAXID_ANTERIOR = Value;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_NIF").SetCurrentValue(Value);

        final String UID5 = "DEVOLUIVA_SUPPLIDER_ADDRESS";
        Value = gsConfigData.GetConfig("CLNT", UID5);
        ADDRESS_ANTERIOR = Value;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Direccion").SetCurrentValue(Value);

        final String UID6 = "DEVOLUIVA_SUPPLIDER_CITY";
        Value = gsConfigData.GetConfig("CLNT", UID6);
        CITY_ANTERIOR = Value;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Ciudad").SetCurrentValue(Value);

        final String UID7 = "DEVOLUIVA_SUPPLIDER_PROVINCE";
        Value = gsConfigData.GetConfig("CLNT", UID7);
        PROVINCE_ANTERIOR = Value;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Provincia").SetCurrentValue(Value);

        final String UID8 = "DEVOLUIVA_SUPPLIDER_ZIPCODE";
        Value = gsConfigData.GetConfig("CLNT", UID8);
        ZIPCODE_ANTERIOR = Value;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Postal").SetCurrentValue(Value);

        final String UID9 = "DEVOLUIVA_SUPPLIDER_COUNTRY";
        Value = gsConfigData.GetConfig("CLNT", UID9);
        COUNTRY_ANTERIOR = Value;
        GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Pais").SetCurrentValue(Value);
    }

    /**
     * Writes every editor's current value back under the same "CLNT" keys LoadSelection reads. All
     * ten keys are written, whether or not they changed, and the text values are written even
     * while the switch is off. Each value is cast to String.
     */
    private Boolean SaveSelection() {
        Boolean rVal = true;

        final String UID = "DEVOLUIVA_ACTIVADO";
        gsConfigData.SetConfig("CLNT", UID, (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Devoluiva_Activado").GetCurrentValue());
        final String UID1 = "DEVOLUIVA_SUPPLIDER_ID";
        gsConfigData.SetConfig("CLNT", UID1, (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Id").GetCurrentValue());
        final String UID2 = "DEVOLUIVA_SUPPLIDER_NAME";
        gsConfigData.SetConfig("CLNT", UID2, (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Nombre").GetCurrentValue());
        final String UID3 = "DEVOLUIVA_SUPPLIDER_COMPANYNAME";
        gsConfigData.SetConfig("CLNT", UID3, (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_NombreCompany").GetCurrentValue());
        final String UID4 = "DEVOLUIVA_SUPPLIDER_TAXID";
        gsConfigData.SetConfig("CLNT", UID4, (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_NIF").GetCurrentValue());
        final String UID5 = "DEVOLUIVA_SUPPLIDER_ADDRESS";
        gsConfigData.SetConfig("CLNT", UID5, (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Direccion").GetCurrentValue());
        final String UID6 = "DEVOLUIVA_SUPPLIDER_CITY";
        gsConfigData.SetConfig("CLNT", UID6, (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Ciudad").GetCurrentValue());
        final String UID7 = "DEVOLUIVA_SUPPLIDER_PROVINCE";
        gsConfigData.SetConfig("CLNT", UID7, (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Provincia").GetCurrentValue());
        final String UID8 = "DEVOLUIVA_SUPPLIDER_ZIPCODE";
        gsConfigData.SetConfig("CLNT", UID8, (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Postal").GetCurrentValue());
        final String UID9 = "DEVOLUIVA_SUPPLIDER_COUNTRY";
        gsConfigData.SetConfig("CLNT", UID9, (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Pais").GetCurrentValue());

        // rVal is initialised to true and no line in this method changes it.
        return rVal;
    }

    /**
     * Returns true to let the page close and false to keep it open. The checks run in a fixed
     * order: required fields, then first save, then change detection, then the save prompt.
     */
    @Override
    public Boolean CanClose() {
        Boolean rVal = false;
        // The current value of every editor is read once here and reused by both the validation
        // check and the change check below.
        String VALOR = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Devoluiva_Activado").GetCurrentValue();
        String Id = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Id").GetCurrentValue();
        String Nombre = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Nombre").GetCurrentValue();
        String NombreCompany = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_NombreCompany").GetCurrentValue();
        String NIF = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_NIF").GetCurrentValue();
        String DIRECCION = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Direccion").GetCurrentValue();
        String CIUDAD = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Ciudad").GetCurrentValue();
        String PROVINCIA = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Provincia").GetCurrentValue();
        String POSTAL = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Postal").GetCurrentValue();
        String PAIS = (String) GetDataViewFindByIdNoCreate("main").EditorCollectionFindByName("Edt_Pais").GetCurrentValue();

        // When enabled, every supplier field is required
        if (pBasics.isEquals("S", VALOR) &&
                (!pBasics.isNotNullAndEmpty(Id) ||
                        !pBasics.isNotNullAndEmpty(Nombre) ||
                        !pBasics.isNotNullAndEmpty(NombreCompany) ||
                        !pBasics.isNotNullAndEmpty(NIF) ||
                        !pBasics.isNotNullAndEmpty(DIRECCION) ||
                        !pBasics.isNotNullAndEmpty(CIUDAD) ||
                        !pBasics.isNotNullAndEmpty(PROVINCIA) ||
                        !pBasics.isNotNullAndEmpty(POSTAL) ||
                        !pBasics.isNotNullAndEmpty(PAIS))) {

            // Shows a blocking alert and returns false without saving, so the page stays open
            // until every field is filled or the switch is turned away from "S". With the switch
            // off, empty fields pass this check.
            gsAbstractMessage msg = null;
            msg = new gsAbstractMessage(context);
            msg.setKind(pEnum.MensajeKind.Alert);
            msg.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_));
            msg.setExtendedInfo("");
            msg.Run();

            return rVal;
        }

        // Nothing stored yet: save without asking
        if (!pBasics.isNotNullAndEmpty(ACTIVADO_ANTERIOR)) {
            // Reached when the stored activation value had no content at load time. The values are
            // saved with no prompt, and the result of SaveSelection decides whether the page may
            // close.
            rVal = SaveSelection();
            if (rVal) {
                return true;
            } else
                return false;
        }

        // Compares each snapshot with its editor using the raw stored activation value. For
        // example, a stored value "X" is shown as "N", so the switch compares as changed even if
        // the user never touched it, and the save question follows. If all ten values match, the
        // page closes without saving or asking.
        if (pBasics.isEquals(ACTIVADO_ANTERIOR, VALOR) &&
                pBasics.isEquals(ID_ANTERIOR, Id) &&
                pBasics.isEquals(NAME_ANTERIOR, Nombre) &&
                pBasics.isEquals(COMPANYNAME_ANTERIOR, NombreCompany) &&
                pBasics.isEquals(TAXID_ANTERIOR, NIF) &&
                pBasics.isEquals(ADDRESS_ANTERIOR, DIRECCION) &&
                pBasics.isEquals(CITY_ANTERIOR, CIUDAD) &&
                pBasics.isEquals(PROVINCE_ANTERIOR, PROVINCIA) &&
                pBasics.isEquals(ZIPCODE_ANTERIOR, POSTAL) &&
                pBasics.isEquals(COUNTRY_ANTERIOR, PAIS))
            return true;

        // Reached only when at least one value differs from its snapshot.
        gsAbstractMessage msg = null;
        msg = new gsAbstractMessage(context);
        msg.setKind(pEnum.MensajeKind.Question);
        msg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
        msg.setExtendedInfo("");

        // Accepting the question saves all ten values and closes if SaveSelection returns true.
        // Declining still returns true, so the page closes and the edits are never written to the
        // configuration store.
        if (msg.Run()) {
            rVal = SaveSelection();
            if (rVal) {
                return true;
            } else
                return false;
        } else {
            return true;
        }
    }
}
