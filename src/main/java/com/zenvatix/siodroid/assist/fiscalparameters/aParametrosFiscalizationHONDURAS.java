/*
 * Shows a single-page form for Honduras fiscal settings (branch memo, CAI, invoice prefix, expiry
 * date, first and last invoice numbers) and stores them as client config values through
 * gsConfigData. The constructor inflates the page into the caller's layout and sets the help text
 * and a custom action listener. CreateFields builds the editors and ViewInitialized loads them
 * from config. CanClose checks the fields, asks whether to save or discard, and reports the close
 * through the OnCloseActions callback. Close removes the inflated views.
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

public class aParametrosFiscalizationHONDURAS extends gsGenericData
{
    // Interfaz para avisar del cierre de la pantalla
    public interface OnCloseActions
    {
        public void onClose();
    }
    // Gestión de los eventos que se quieren avisar
    private OnCloseActions onCloseActions;

    /**
     * Optional: when it is null, CanClose still shows its prompts and saves, but no one is
     * notified.
     */
    public void setOnCloseActions(OnCloseActions onCloseActions)
    {
        this.onCloseActions = onCloseActions;
    }

    public aParametrosFiscalizationHONDURAS(
            Object Layout,
            Context ParentContext,
            cSiodroidActivity Form) {
        // Field initializers, including ODAEL_MODULE, run right after this call, so the listener
        // already exists when it is registered below.
        super(null);


        this.context = ParentContext;
        Claves.add("Codigo");

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Must run before the help and layout settings below, because it fills the caller's layout
        // and sets viewRoot and the card caption.
        InstantiatePage((LinearLayout) Layout, R.string.Configuracion_Fiscalizacion_Honduras);
        Form.setHelpCaption(R.string.Ayuda___Mantenimiento_de_Fiscalizacion_Honduras);
        Form.setHelpMessage(R.string.HELPFISCALIZACIONHONDURAS);

        pEnum.pageLayout pl = this.PageLayout;
        // The previous layout kept in pl is not restored; the page is always forced to a single
        // layout.
        this.PageLayout = pEnum.pageLayout.Single;
        this.ActivityMenu = Form.ActivityMenu;
        this.ActivityForm = Form;

        // Sends data actions to ODAEL_MODULE, defined below.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    protected String ValorAnterior = "";

    protected gsAbstractEditGridView eGV;
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    /**
     * Reports every Custom action as handled by returning true, whatever its code. Every other
     * action kind returns false, so other handling can take it.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction Action)
        {
            switch (Action.getAction())
            {
                case Custom:
                    pBasics.isEquals(Action.getCodigo(), "testButton");
                    return true;
            }

            return false;
        }
    };

    /**
     * Builds no data connection, filter bar, tool bar or footer bar; the form reads and writes
     * gsConfigData directly.
     */
    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    private LinearLayout TMP;

    public void InstantiatePage(LinearLayout Form, int CaptionId) {
        // Because a root is passed, LayoutInflater attaches the page to Form and returns Form
        // itself, so TMP is the caller's layout.
        TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.assistpage, Form);
        // Editors added later are placed inside this body view.
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(CaptionId));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(CaptionId));
    }

    @Override
    public void Close() {
        super.Close();

        // The null check and reset make a second Close call do nothing.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    @Override
    public void ViewInitialized() {
        // LoadSelection finds editors by the names given in CreateFields, so those editors must
        // exist before this runs.
        LoadSelection();
    }

    @Override
    public void CreateFields()
    {

        // Shared sizes for the editors: ancho and alto are the width and height of each field, and
        // tabwidth and tabheight size the tab page.
        int ancho = 350;
        int tabwidth = 300;
        int tabheight = 300;
        int alto = 60;

        EditorAdd("main", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
        EditorAdd("main", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, tabwidth, tabheight, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);

        // The memo is two rows tall (2 * 60 = 120).
        EditorAdd("main", pEnum.EditorKindEnum.Memo, "Ed_Sucursal", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 10, 400, 2*alto,
                cCommon.getLanguageString("HONDURAS_DIRECCION_SUCURSAL"), null, "DM_MEMO", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Cai", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 60, ancho, alto,
                cCommon.getLanguageString("HONDURAS_NUMERO_CAI"), null, "DM_NOMBRE_50", 0);
        // Limits input to 37 characters, although the DM_NOMBRE_50 domain allows 50; the prefix
        // below is limited to 10 in the same way.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").setTextMaxLength(37);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PrefijoFra", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 190, ancho, alto,
                cCommon.getLanguageString("HONDURAS_PREFIJO_FRA"), null, "DM_NOMBRE_50", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").setTextMaxLength(10);

        EditorAdd("main", pEnum.EditorKindEnum.ComboDate, "Ed_FecMax", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 190, ancho, alto,
                cCommon.getLanguageString("HONDURAS_FEC_MAX"), null, "DM_NOMBRE_50", 0);

        // Both invoice-number fields use a numeric domain with no decimals, but they are stored
        // and checked as strings.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_PriFra", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 10, 290, ancho, alto,
                cCommon.getLanguageString("HONDURAS_PRI_FRA"), null, "DM_NUMERIC_0DEC", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_UltFra", GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"), 11, 290, ancho, alto,
                cCommon.getLanguageString("HONDURAS_ULT_FRA"), null, "DM_NUMERIC_0DEC", 0);
    }

    /**
     * Copies each config value under the CLNT section into its matching editor; SaveSelection
     * writes the same keys back.
     */
    private void LoadSelection()
    {

        String sucursal = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_SUCURSAL");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Sucursal").SetCurrentValue(sucursal);

        String cai = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_CAI");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").SetCurrentValue(cai);

        String prefijo = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PREFIJO");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").SetCurrentValue(prefijo);

        String priFra = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PRIFRA");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_PriFra").SetCurrentValue(priFra);

        String ultFra = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA");
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_UltFra").SetCurrentValue(ultFra);

        Calendar c;

        String fecMax = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX");

        try {
            // If the stored date is missing or cannot be parsed, the exception sends control to
            // the fallback below.
            c = pBasics.DateToCalendar(pBasics.getDateFromField(fecMax));

            GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").SetCurrentValue(c);
        }
        catch (Exception e)
        {
            // Falls back to today's date, so the date editor always holds a Calendar.
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").SetCurrentValue(pBasics.DateToCalendar(new Date()));
        }

    }

    /**
     * Always returns true; a Calendar that cannot be converted does not make it fail and is saved
     * as today's date.
     */
    private Boolean SaveSelection()
    {
        // Each cast expects the editor to return a String; any other type would throw
        // ClassCastException.
        gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_SUCURSAL",  (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Sucursal").GetCurrentValue());
        gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_CAI",  (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").GetCurrentValue());
        gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_PREFIJO",  (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").GetCurrentValue());
        gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_PRIFRA",  (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PriFra").GetCurrentValue());
        gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA",  (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_UltFra").GetCurrentValue());

        Calendar fecMax = (Calendar)GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").GetCurrentValue();

        try {
            gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX", pBasics.getFieldFromDate(pBasics.CalendarToDate(fecMax)));
        }
        catch (Exception e){

            gsConfigData.SetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX", pBasics.getFieldFromDate(new Date()));
        }

        return true;
    }

    @Override
    public void CreateActions() {

    }

    // El cierre se notifica mediante onCloseActions; siempre devuelve false
    @Override
    public Boolean CanClose()
    {
        // The form counts as complete only if CAI, prefix, first and last invoice are non-empty
        // and the date converts. The branch memo is not checked.
        Boolean CanContinue = pBasics.isNotNullAndEmpty( (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Cai").GetCurrentValue() ) ;

        if (!pBasics.isNotNullAndEmpty( (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PrefijoFra").GetCurrentValue() ) )
            CanContinue = false;

        if (!pBasics.isNotNullAndEmpty( (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PriFra").GetCurrentValue() ) )
            CanContinue = false;

        if (!pBasics.isNotNullAndEmpty( (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_UltFra").GetCurrentValue() ) )
            CanContinue = false;

        Calendar fecMax = (Calendar)GetDataViewFindById("main").EditorCollectionFindByName("Ed_FecMax").GetCurrentValue();

        try {
            // Run only as a check: the converted value is thrown away, and only an exception
            // matters here.
            pBasics.getFieldFromDate(pBasics.CalendarToDate(fecMax));
        }
        catch (Exception e){

            CanContinue = false;
        }

        if (!CanContinue)
        {
            gsAbstractMessage message = new gsAbstractMessage(context);
            message.setKind(pEnum.MensajeKind.Question);
            message.setMessage(cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar__Desea_descartar_cambios));
            message.setExtendedInfo("");

            // Yes means discard: config is left as it was and the listener is told to close. No
            // keeps the user on the form.
            if (message.Run()) {
                if (onCloseActions != null) {
                    onCloseActions.onClose();
                }
            }
            else {
                return false;
            }
        }
        else
        {
            //Pregunta si se quiere guardar al salir
            gsAbstractMessage message = new gsAbstractMessage(context);
            message.setKind(pEnum.MensajeKind.Question);
            message.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
            message.setExtendedInfo("");

            // Yes saves first and then notifies. No closes without saving.
            if (message.Run())
            {
                if (SaveSelection()) {
                    if (onCloseActions != null) {
                        onCloseActions.onClose();
                    }
                }
                else {
                    return false;
                }
            }
            else
            {
                if (onCloseActions != null) {
                    onCloseActions.onClose();
                }
            }
        }

        // Every path ends with false, so the base class never closes the page itself; closing is
        // left to the onClose listener.
        return false;
    }

    /**
     * Accepts only a non-empty string that has a comma: "3,7" gives true, while "37" and "" give
     * false.
     */
    private static boolean isValidValue(String Value)
    {
        if (!pBasics.isNotNullAndEmpty(Value))
            return false;

        if (!Value.contains(","))
            return false;

        return true;
    }

    private static Integer getLeftValue(String Value)
    {
        try {
            // Text before the first comma: "3,7" gives 3. With no comma, indexOf returns -1,
            // substring throws, and the result is 0; a null or non-numeric part also gives 0.
            return Integer.parseInt(Value.substring(0, Value.indexOf(",")));
        } catch (Exception e) {
            return 0;
        }
    }

    private static Integer getRightValue(String Value)
    {
        try {
            // Text after the first comma: "3,7" gives 7. With no comma, indexOf returns -1, so the
            // whole string is parsed: "37" gives 37; parse failures give 0.
            return Integer.parseInt(Value.substring(Value.indexOf(",")+1));
        } catch (Exception e) {
            return 0;
        }
    }

}
