/*
 * Keeps the Colombia fiscal settings: a tab holding branch-address, registration-number,
 * invoice-prefix, first and last invoice number and expiry-date editors, each mapped to a client
 * configuration key. The constructor inflates the page into the caller's layout and sets help
 * text. CreateFields builds the editors, and ViewInitialized fills them from configuration, so the
 * editors must exist before loading. CanClose checks the required values and asks the user whether
 * to discard or save. It calls SaveSelection only on a confirmed save, fires the OnCloseActions
 * callback, and always returns false, leaving the close itself to that callback.
 */
package com.zenvatix.siodroid.assist.fiscalparameters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class aParametrosFiscalizationCOLOMBIA extends gsGenericData {
    /**
     * Callback fired by CanClose once the user has chosen to discard or to save; when null,
     * CanClose only shows its prompts.
     */
    private OnCloseActions onCloseActions;
    public void setOnCloseActions(OnCloseActions onCloseActions) {
        this.onCloseActions = onCloseActions;
    }

    /**
     * O must be a LinearLayout because it is cast before inflating, and act supplies the help
     * texts, menu and owning form.
     */
    public aParametrosFiscalizationCOLOMBIA(Object O, Context co, cSiodroidActivity act) {
        super(null);

        // Set before InstantiatePage, which reads context to get the layout inflater.
        context = co;

        // Registers "Codigo" as the key field name of this data object.
        Claves.add("Codigo");

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        InstantiatePage((LinearLayout)O, R.string.Configuracion_Fiscalizacion_COLOMBIA);

        act.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion_COLOMBIA);
        act.setHelpMessage(R.string.HELPFISCALIZACIONCOLOMBIA);

        pEnum.pageLayout localpl = PageLayout;
        PageLayout = pEnum.pageLayout.Single;
        ActivityMenu = act.ActivityMenu;

        ActivityForm =act;

        // ODAEL_MODULE is already assigned here because instance field initializers run after
        // super() and before the rest of the constructor body.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    protected gsAbstractEditGridView eGV;

    /**
     * inflate with a non-null root attaches the assist page to rv and returns rv itself, so TMP
     * holds the caller's container rather than the inflated page. The caption view and the card
     * caption get the same localized title.
     */
    public void InstantiatePage(LinearLayout rv, int pageTitle) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage,
                rv);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        TextView tv = (TextView) TMP
                .findViewById(R.id.assistpagecaptiontext);
        tv.setText(cCommon.getLanguageString(pageTitle));
        tv.setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(pageTitle));
    }

    private LinearLayout TMP;

    /**
     * The base class closes first, then every child of the container is removed; setting TMP to
     * null makes a second Close skip this step.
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
     * The hooks for the filter bar, footer, toolbar, actions and data connection are left empty,
     * so the only data this page has comes from configuration through LoadSelection and
     * SaveSelection.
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

    @Override
    public void CreateActions() {

    }

    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void ViewInitialized() {

        // Editors are looked up by name, so loading only works after CreateFields has added them.
        LoadSelection();

    }
    protected String ValorAnterior = "";

    @Override
    public void CreateFields() {

        // The tab component comes first because each later editor finds its parent by name,
        // "Ed_TabComponent" for the page and "Ed_Tab1" for the fields; renaming one breaks those
        // lookups.
        EditorAdd("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null,
                20, 80, -1, -1, "", null, null, 0);

        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1",
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"),
                20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null,null, 0);


        EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_Sucursal",
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),
                10, 10, 400, 120, cCommon.getLanguageString("COLOMBIA_DIRECCION_SUCURSAL"), null, "DM_MEMO", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Cai",
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),
                10, 60, 350, 60, cCommon.getLanguageString("COLOMBIA_NUMERO_REGISTRO"), null, "DM_NOMBRE_50", 0);

        // Caps the registration number at 37 characters, although its domain is DM_NOMBRE_50.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").setTextMaxLength(37);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PrefijoFra",
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),
                10, 190, 350, 60, cCommon.getLanguageString("COLOMBIA_PREFIJO_FRA"), null, "DM_NOMBRE_50", 0);

        // Caps the invoice prefix at 10 characters.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").setTextMaxLength(10);

        // Date editor whose value is handled as a Calendar in LoadSelection, SaveSelection and
        // CanClose.
        EditorAdd("main", pEnum.EditorKindEnum.ComboDate, "Ed_FecMax",
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),
                11, 190, 350, 60, cCommon.getLanguageString("COLOMBIA_FEC_MAX"), null, "DM_NOMBRE_50", 0);

        // Numeric domain, but SaveSelection and CanClose cast its value to String.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PriFra",
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),
                10, 290, 350, 60, cCommon.getLanguageString("COLOMBIA_PRI_FRA"), null, "DM_NUMERIC_0DEC", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_UltFra",
                GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),
                11, 290, 350, 60, cCommon.getLanguageString("COLOMBIA_ULT_FRA"), null, "DM_NUMERIC_0DEC", 0);


    }

    protected ArrayList<pButtonSimple> botones = new ArrayList<>();

    /**
     * Each of the five text editors gets its stored "CLNT" configuration value unchanged; only the
     * date needs conversion.
     */
    private void LoadSelection() {

        String SUCURSAL = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_SUCURSAL");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Sucursal").SetCurrentValue( SUCURSAL);

        String CAI = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_CAI");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").SetCurrentValue( CAI);


        String PREFIJO = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PREFIJO");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").SetCurrentValue( PREFIJO);


        String PRIFRA = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PRIFRA");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PriFra").SetCurrentValue( PRIFRA);



        String ULTFRA = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_ULTFRA");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_UltFra").SetCurrentValue( ULTFRA);


        String FECMAX = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_FECMAX");
        // A missing or unparsable stored date throws, and the editor falls back to the current
        // date. For example, when FSC_TAX_COLOMBIA_FECMAX has never been saved, the editor shows
        // today.
        try {
            Calendar calendar = pBasics.DateToCalendar(pBasics.getDateFromField(FECMAX));
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").SetCurrentValue( calendar);
        }
        catch (Exception ex) {
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").SetCurrentValue( pBasics.DateToCalendar(new Date()));
        }


    }

    /**
     * Writes each editor back to the same key it was loaded from, and always reports success.
     */
    private Boolean SaveSelection() {

        gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_SUCURSAL", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Sucursal").GetCurrentValue());
        gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_CAI", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").GetCurrentValue());
        gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_PREFIJO", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").GetCurrentValue());
        gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_PRIFRA", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PriFra").GetCurrentValue());
        gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_ULTFRA", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_UltFra").GetCurrentValue());

        Calendar calendar = (Calendar)GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").GetCurrentValue();
        // If the Calendar cannot be converted, today's date is stored instead, so the key always
        // receives some date.
        try {
            gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_FECMAX", pBasics.getFieldFromDate(pBasics.CalendarToDate(calendar)));
        }
        catch (Exception ex) {
            gsConfigData.SetConfig("CLNT", "FSC_TAX_COLOMBIA_FECMAX", pBasics.getFieldFromDate(new Date()));
        }

        return true;
    }

    /**
     * er starts true, and any empty registration number, prefix, first number or last number, or a
     * date that fails conversion, clears it. The branch address is not checked.
     */
    @Override
    public Boolean CanClose() {

        Boolean er = true;

        if (!pBasics.isNotNullAndEmpty((String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").GetCurrentValue())) {
            er = false;
        }
        if (!pBasics.isNotNullAndEmpty((String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").GetCurrentValue())) {
            er = false;
        }
        if (!pBasics.isNotNullAndEmpty((String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PriFra").GetCurrentValue())) {
            er = false;
        }
        if (!pBasics.isNotNullAndEmpty((String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_UltFra").GetCurrentValue())) {
            er = false;
        }

        // The date editor must hold a value that converts to a stored field
        Calendar calendar = (Calendar)GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").GetCurrentValue();
        try {
            pBasics.getFieldFromDate(pBasics.CalendarToDate(calendar));
        }
        catch (Exception ex) {
            er = false;
        }

        // Incomplete data can only be discarded: confirming fires the callback without saving, and
        // declining leaves the page open.
        if (!er) {
            // Mostrar mensaje

            gsAbstractMessage mes = new gsAbstractMessage(context);
            mes.setKind(pEnum.MensajeKind.Question);
            mes.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            mes.setExtendedInfo("");
            if (mes.Run()) {
                // Seguir
                if (onCloseActions!=null) {
                    onCloseActions.onClose();
                }

                // Both branches return false, so the page never closes through this return value,
                // only through onClose.
                return false;
            } else {
                return false;
            }
        } else {
            // Mostrar mensaje de guardar

            gsAbstractMessage mes = new gsAbstractMessage(context);
            mes.setKind(pEnum.MensajeKind.Question);
            mes.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            mes.setExtendedInfo("");
            // With complete data, confirming saves and then fires the callback, and declining
            // fires the callback without saving.
            if (mes.Run()) {
                if (SaveSelection()) {
                    if (onCloseActions!=null) {
                        onCloseActions.onClose();
                    }
                }

                return false;
            } else {
                // Seguir

                if (onCloseActions!=null) {
                    onCloseActions.onClose();
                }

                return false;
            }
        }

    }

    /**
     * Custom actions are reported as handled by returning true, with no effect, and every other
     * action kind returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCodigo(), "testButton")) {
                    }

                    return true;
            }
            return false;
        }
    };

    /**
     * True only for a non-empty string containing a comma; for example "3,7" gives true and "37"
     * gives false.
     */
    private static boolean isValidValue(String value) {

        if (!pBasics.isNotNullAndEmpty(value))
            return false;

        if (value.contains(","))
            return true;
        else
            return false;
    }

    /**
     * Parses the text before the first comma, so "12,34" gives 12. With no comma, indexOf returns
     * -1 and substring throws. That error, a null value or a non-numeric part all leave the
     * default 0.
     */
    private static Integer getLeftValue(String value) {
        Integer er = 0;
        try {
            er = Integer.parseInt(value.substring(0, value.indexOf(",")));
        } catch (Exception ex) {
        }

        return er;
    }

    /**
     * Parses the text after the first comma, so "12,34" gives 34. With no comma, -1 + 1 is 0 and
     * the whole string is parsed, so "56" gives 56. "1,2,3" leaves "2,3", which fails, giving 0.
     */
    private static Integer getRightValue(String value) {
        Integer er = 0;
        try {
            er = Integer.parseInt(value.substring(value.indexOf(",")+1));
        } catch (Exception ex) {
        }

        return er;
    }

    /**
     * Single callback that CanClose fires once the user has made a discard or save choice.
     */
    public interface OnCloseActions {
        void onClose();
    }

}
