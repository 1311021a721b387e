package com.zenvatix.siodroid.reports;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.pInformesLauncher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class aListadoVentasMediosPago extends gsGenericData {

    gsGenericDataSource TTable;
    private LinearLayout TMP;
    /**
     * Clase para controlar la lógica de negocio de un módulo
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        public Boolean OnDataActionExecute(gsAction powaction) {
            //Recuperamos el gsGenericDataAction según el evento que lo ha producido
            switch (powaction.getAction() ) {
                case Custom: {
                    //Mediante su Id, ejecutamos una acción u otra
                    if (pBasics.isEquals(powaction.getCodigo(), "Bt_ButtonTicketsFiltro")) {
                        // The button reads the range currently set in the editor, not the default
                        // from CreateDataConnection.
                        pDateRange lDateRange = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                        if (lDateRange.AllDates) {
                            //Cargamos los datos
                            gsGenericDataSource ldata = GetDataSourceFindById("ventas");
                            // With AllDates set there is no date filter. Each charge is joined to
                            // its ticket by both code and till, so equal ticket codes in different
                            // tills do not mix.
                            ldata.setQuery("select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT, tm_MediosPago MEDP " +
                                    "where CABT.Codigo = COBT.CodigoTicket " +
                                    "and MEDP.Codigo = COBT.MedioPago " +
                                    "and CABT.Caja = COBT.CodigoCaja " +
                                    "and CABT.Estado = 'A' " +
                                    "and COBT.Estado <> 'D' " +
            	                    " and MEDP.Tipo <> 'V' " +
                                    "group by COBT.MedioPago " +
                                    "order by COBT.MedioPago asc");
                            // Only "ventas" is re-read here. FillCustomTable must follow to update
                            // the grid.
                            ldata.RefreshCursor();

                        } else {
                            //Cargamos los datos
                            gsGenericDataSource ldata = GetDataSourceFindById("ventas");
                            // Both bounds are inclusive and come from the date range editor.
                            ldata.setQuery("select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT, tm_MediosPago MEDP " +
                                    "where CABT.Codigo = COBT.CodigoTicket " +
                                    "and MEDP.Codigo = COBT.MedioPago " +
                                    "and CABT.Caja = COBT.CodigoCaja " +
                                    "and CABT.Estado = 'A' " +
                                    "and COBT.Estado <> 'D' " +
                                    "and FechaCobro >= '" + pBasics.getFieldFromDate(lDateRange.FromDate) + "'" +
                                    " and FechaCobro <= '" + pBasics.getFieldFromDate(lDateRange.ToDate) + "'" +
            	                   " and MEDP.Tipo <> 'V' " +
                                    "group by COBT.MedioPago " +
                                    "order by COBT.MedioPago asc");
                            ldata.RefreshCursor();
                        }
                        // Rebuilds TMP_VTU from the refreshed "ventas" cursor.
                        FillCustomTable();
                    }

                    break;
                }
                default:
                    break;
            }

            // Every action reports true, whether it was handled or not.
            return true;

        }
    };

    public aListadoVentasMediosPago(Object gridlayout, Context context, cSiodroidActivity cspeackapp) {
        //Llamamos al constructor del padre, el cual carga el listener de la clase padre según lo indicado
        super(null);

        //Cargamos el contexto de ejecución
        this.context = context;

        //Indicar las claves primarias, de forma que no se repitan al intentar grabar
        Claves.add("Codigo");

        //Cargamos el layout
        InstantiatePage((LinearLayout) gridlayout, R.string.Ventas_por_Medios_de_Pago);

        //Establecemos el tipo de pantalla
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;


        //Cargamos el contenido de la Ayuda
        cspeackapp.setHelpCaption(R.string.Ayuda___Ventas_por_Medios_de_Pago);
        cspeackapp.setHelpMessage(R.string.HELPVENTASMEDIOSPAGO);
        cspeackapp.setSHelpCaption("Ayuda___Ventas_por_Medios_de_Pago");
        cspeackapp.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasMediosPago));

        //Configuramos el layout de forma que aprovechamos el screen real estate
        //Definimos dos layers, de 640px en pantallas grandes o a todo el ancho en el resto. Lo dejamos en modo manual para que no se ajusten automáticamente los anchos.
        if (pBasics.isPlus8Inch()) {
            // Two layers of 640 on large screens, or full width (-1) otherwise. Manual layout
            // keeps these widths fixed.
            AddLayer(false, 640, false);
            AddLayer(false, 640, false);

            PageLayout = pEnum.pageLayout.Manual;
        }
        else
        {
            AddLayer(false, -1, false);
            AddLayer(false, -1, false);

            PageLayout = pEnum.pageLayout.Manual;
        }

        ActivityMenu = cspeackapp.ActivityMenu;
        // ActivityForm must be a pInformesLauncher, or the cast right after throws.
        ActivityForm = cspeackapp;

        ((pInformesLauncher) ActivityForm).print_showticketprinter = true;

        //Registramos el listener para controlar la lógica de negocio
        setOnDataActionAlternative(ODAEL_MODULE);

    }

    public void InstantiatePage(LinearLayout gridlayout, int title) {

        //Obtenemos el LayoutInflater y cargamos el XML
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a root attaches the layout to gridlayout and returns gridlayout itself.
        // That is why the cast needs a LinearLayout, and why Close empties the caller's layout.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, gridlayout);

        //Buscamos el RelativeLayout principal
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        //Establecemos el texto como título
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(title));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);


        //Definimos un caption para la tarjeta
        setCardCaption(cCommon.getLanguageString(title));
    }

    /**
     * Cerramos completamente y liberamos heap de java
     */
    public void Close() {
        super.Close();

        // TMP is the layout passed to the constructor, so this removes every child of it, not just
        // this page.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    /**
     * Creamos los componentes manualmente en tiempo de ejecución (no en diseño)
     */
    @Override
    public void ManuallyCreateComponents() {

        //Establecemos la fecha del informe por defecto
        pDateRange lDateRange = new pDateRange();

        //Por defecto, el mes actual. Tomamos la fecha actual y pasamos al primer dia
        int lyear = Calendar.getInstance().get(Calendar.YEAR);
        int lmonth = Calendar.getInstance().get(Calendar.MONTH);
        Calendar lstart = Calendar.getInstance();
        lstart.set(lyear, lmonth, 1, 0, 0, 0);
        lDateRange.FromDate = lstart.getTime();
        Calendar lend = Calendar.getInstance();
        // lend is still in the current month, so getActualMaximum matches lmonth.
        lend.set(lyear, lmonth, lend.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
        lDateRange.ToDate = lend.getTime();

        //Establecemos el rango en el componente
        gsAbstractEditDateRange lRef = (gsAbstractEditDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        lRef.setFromDate(lDateRange.FromDate);
        lRef.setToDate(lDateRange.ToDate);
        // Month mode makes the editor step by whole months from this default.
        lRef.setDateRangeMode(pEnum.DateRangeModeEnum.Month);

    }

    /**
     * Destruimos los componentes creados anteriormente
     */
    @Override
    public void ManuallyDestroyComponents() {

    }

    /**
     * Creamos los Fields de forma manual para combinar tipos de la misma tabla y de diferentes, así como para tomar el valor de un campo y enviarlo a otro para que se dibuje la UI.
     * Tipicamente, para mostrar un código en su Description del MasterField si esta tiene un FKey
     */
    @Override
    public void CreateFields() {
        //Lista de campos
        FieldAdd("main", "MEDIO", "DM_CODIGO_20", false, false);
        FieldAdd("main", "IMP", "DM_MONEY", false, false);
        // The unbound name is looked up from MEDIO, so MEDIO must be declared first.
        FieldAdd("main", "Unbound_Nombre_Medio", "DM_MEDIOSPAGO", false, true, true, "MEDIO");

        //Editores
        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

        //Creamos el grid
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, cCommon.getLanguageString("Lista de Medios"), GetDataSourceFindById("main"), true, "", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Medio", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Medio de Pago"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Medio"), "DM_NOMBRE_60", 0);
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("IMP"), "DM_MONEY", 0);

        //Creamos el gráfico
        EditorAdd("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Medios_de_Pago), GetDataSourceFindById("main"), true, "", 1);

        //Configuramos todo lo necesario para pintar el gráfico
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_por_Medios_de_Pago));
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Unbound_Nombre_Medio");
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("IMP");
        // Pie slices use the medium name as the category and IMP as the value.
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.Pie);
        GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartInitiallyFreezed(false);

        //Acciones sobre field de grid
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        // Footer of the Total column shows the sum of IMP.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
        // Links the button to the custom action handled in ODAEL_MODULE.
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    /**
     * Creamos la lista de datos asociada al origen
     */
    @Override
    public void CreateDataConnection() {
        //Establecemos la fecha del informe por defecto
        pDateRange lDateRange = new pDateRange();

        //Fechas y horas de las queries
        Date fecha1, fecha8;
        fecha1 = new Date();
        // getYear() returns the year minus 1900 and the Date constructor expects the same form, so
        // the values round-trip. For a 30-day month the range runs from day 1 00:00:00 to day 30
        // 23:59:59.
        fecha1 = new Date(fecha1.getYear(), fecha1.getMonth(), 1, 0, 0, 0);
        Calendar day1 = Calendar.getInstance();
        day1.setTime(fecha1);
        fecha8 = new Date();
        // day1 is on the first of the current month, so getActualMaximum gives this month's
        // length.
        fecha8 = new Date(fecha8.getYear(), fecha8.getMonth(), day1.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

        //Por defecto, el mes en curso
        lDateRange.FromDate = new Date(fecha1.getTime());
        lDateRange.ToDate = new Date(fecha8.getTime());

        //Registramos el origen de datos
        String lSQL;
            lSQL = "select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT, tm_MediosPago MEDP where CABT.Codigo = COBT.CodigoTicket and MEDP.Codigo = COBT.MedioPago and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(lDateRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(lDateRange.ToDate) + "'  and MEDP.Tipo <> 'V' group by COBT.MedioPago order by COBT.MedioPago asc";
            //Establecemos el min y el max en el mes en curso
            String lSQLTraining = "select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT, tm_MediosPago MEDP where CABT.Codigo = COBT.CodigoTicket and MEDP.Codigo = COBT.MedioPago and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(lDateRange.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(lDateRange.ToDate) + "'  and MEDP.Tipo <> 'V' group by COBT.MedioPago order by COBT.MedioPago asc";
            // Training users read through the "training" connection. Both statements are
            // identical; only the connection differs.
            if (!cCore._TrainingUsuario)
                QueryAdd("ventas", lSQL, "main");
            else
                QueryAdd("ventas", lSQLTraining, "training");
        //Lo declaramos como interno
        QueryAdd("main", "", "internal");

        //Creamos tabla temporal
        CreateCustomTable();

        //Iniciamos la conexion...
        GetDataSourceFindById("main").ActivateDataConnection(false);
    }

    /**
     * Creamos los filter bar
     */
    @Override
    public void CreateFilterBar() {

    }

    /**
     * Creamos las columnas del toolbar
     */
    @Override
    public void CreateToolBar() {

    }

    /**
     * Creamos los footer bar
     */
    @Override
    public void CreateFooterBar() {

    }

    /**
     * Comandos para imprimir, vista previa, envío o exportación
     */
    public void Command_Generic(pEnum.PrintAction ltype) {

        // Printing uses the on-screen grid and the "main" source, so it reflects the last fill.
        gsEditGrid lgrid = (gsEditGrid) ((gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();

        //Definimos la parte para imprimir el detalle del listado
        aListadoFramework.IntraListado lIL = new aListadoFramework.IntraListado();
        lIL.mDataSource = GetDataSourceFindById("main");

        //Indicamos que los campos se imprimen a 1 línea.
        lIL.mPrint2Lines = false;

        //Controlamos los campos
        lIL.AddPrintField("Unbound_Nombre_Medio", "Medio de Pago", 25, false, 1);
        // The name prints 25 wide; -1 leaves the width of the amount column open.
        lIL.AddPrintField("IMP", "Total", -1, true, 1);

        //Control de sumarizados
        lIL.AddPrintSumarizeField("IMP", "Total", -1, true, 1);

        //LLamada a la clase framework, le pasamos la tarea de imprimir
        pDateRange lDateRange = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        // With AllDates set, the printed header gets no dates.
        if (lDateRange.AllDates) {
            aListadoFramework.doPrintCommand(
                    ltype,
                    lgrid,
                    (cSiodroidActivity) ActivityForm,

                    cCommon.getLanguageString(R.string.Ventas_por_Medios_de_Pago),
                    aListadoFramework.getParsedDates(null, null),
                    lIL
            );
        } else {
            aListadoFramework.doPrintCommand
                    (
                            ltype,
                            lgrid,
                            (cSiodroidActivity) ActivityForm,

                            cCommon.getLanguageString(R.string.Ventas_por_Medios_de_Pago),
                            aListadoFramework.getParsedDates(lDateRange.FromDate, lDateRange.ToDate),
                            lIL
                    );

        }

    }

    /**
     * Creamos las acciones que provocaran la ejecución a importar
     */
    @Override
    public void CreateActions() {
        //Creamos las acciones
        ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    /**
     * Lógica para ejecutar cuando ya se ha incializado la UI
     */
    @Override
    public void ViewInitialized() {
        //Carga los datos en la tabla temporal
        FillCustomTable();
    }

    /**
     * One cached medium code with its payment type.
     */
    class MediosCache {
        public String medio;
        public String tipo;
    }

    ArrayList<MediosCache> mMediosCache = null;

    /**
     * Crea la tabla temporal para el detalle de documentos
     */
    protected void CreateCustomTable() {

        // The table is dropped before it is created, so every call starts empty with the current
        // columns. Any exception, including one from the DROP, is shown as a message and skips the
        // remaining statements.
        try {
            //Obtenemos el DataSource
            TTable = GetDataSourceFindById("main");

            //Borramos la tabla
            TTable.setQuery("DROP TABLE [" + "TMP_VTU" + "]");
            TTable.ExecuteSQL();

            //Creamos la tabla
            String cr = "CREATE TABLE [" + "TMP_VTU" + "] (\n";

            // Column names must match the fields declared in CreateFields and the keys written in
            // FillCustomTable.
            cr = cr + "  [MEDIO] nvarchar(20)\n";
            cr = cr + ", [IMP] numeric (18,2)\n";
            cr = cr + ", [Unbound_Nombre_Medio] nvarchar(100)\n";

            cr = cr + ");";

            //Creamos la tabla
            TTable.setQuery(cr);
            TTable.ExecuteSQL();

            //Volvemos a abrir la query
            TTable.setQuery("SELECT * FROM " + "TMP_VTU");

        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Recupera el tipo de pago según el medio de pago
     */
    protected String GetTipoMedio(String aMedio) {
        // The cache is created on first use and belongs to this instance only.
        if (mMediosCache == null) {
            mMediosCache = new ArrayList<MediosCache>();
        }

        // Linear search, so there is one cTicket.getTipoMedio lookup per distinct medium. The
        // cache is never cleared, so a type changed later is not seen until a new instance is
        // created.
        for (MediosCache cache : mMediosCache) {
            if (pBasics.isEquals(cache.medio, aMedio)) {
                return cache.tipo;
            }
        }

        MediosCache cache = new MediosCache();

        cache.medio = aMedio;
        cache.tipo = cTicket.getTipoMedio(aMedio);

        mMediosCache.add(cache);

        return cache.tipo;
    }

    /**
     * Rellenamos la tabla resumen de importes para cada medio
     */
    protected void FillCustomTable() {

        // Any failure is shown as an error message, and the table keeps whatever rows were
        // inserted before it.
        try {
            //Borramos los datos
            TTable.ClearData("TMP_VTU");

            //Recorremos el detalle de documentos, para cada medio, recorremos los documentos del mismo
            GetDataSourceFindById("ventas").GetCursor().moveToFirst();
            // lControl holds the medium of the pending row in lTMP; null means no row has been
            // opened yet.
            String lControl = null;
            ContentValues lTMP = null;
            // Rows come ordered by MEDIO, so one pending row per medium is built and written only
            // when the medium changes. The query also groups by MEDIO, so normally each medium
            // takes a single cursor row. An empty cursor leaves lTMP null and the table empty.
            while (!GetDataSourceFindById("ventas").GetCursor().getCursor().isAfterLast()) {
                if (!pBasics.isEquals(lControl, GetDataSourceFindById("ventas").GetCursor().getString("MEDIO"))) {
                    //Nuevo codigo, si el valor de lTMP es diferente a null, lo grabamos en la tabla temporal
                    if (lTMP != null) {
                        // Writes the finished medium before lControl moves on to the new one.
                        TTable.Insert("TMP_VTU", lTMP);
                    }

                    lControl = GetDataSourceFindById("ventas").GetCursor().getString("MEDIO");

                    //Creamos un nuevo valor
                    lTMP = new ContentValues();

                    //Establecemos el codigo del nuevo valor
                    lTMP.put("MEDIO", GetDataSourceFindById("ventas").GetCursor().getString("MEDIO"));

                    //Establecemos el nombre del nuevo valor
                    lTMP.put("Unbound_Nombre_Medio", cTicket.getNombreMedio(GetDataSourceFindById("ventas").GetCursor().getString("MEDIO")));

                    //Establecemos el importe del nuevo valor
                    lTMP.put("IMP", 0.0);


                    //Los medios de tipo P y F se registran en negativo
                    if (pBasics.isEquals(GetTipoMedio(GetDataSourceFindById("ventas").GetCursor().getString("MEDIO")), "P") ||
                            pBasics.isEquals(GetTipoMedio(GetDataSourceFindById("ventas").GetCursor().getString("MEDIO")), "F")) {
                        // Payments whose type is P or F are subtracted, so a single 30.00 row of
                        // such a medium is stored as -30.0; all other types are added.
                        lTMP.put("IMP", lTMP.getAsFloat("IMP") - GetDataSourceFindById("ventas").GetCursor().getFloat("IMP"));
                    } else {
                        lTMP.put("IMP", lTMP.getAsFloat("IMP") + GetDataSourceFindById("ventas").GetCursor().getFloat("IMP"));
                    }


                } else {
                    //Importe
                    //Los medios de tipo P y F se registran en negativo
                    if (pBasics.isEquals(GetTipoMedio(GetDataSourceFindById("ventas").GetCursor().getString("MEDIO")), "P") ||
                            pBasics.isEquals(GetTipoMedio(GetDataSourceFindById("ventas").GetCursor().getString("MEDIO")), "F")) {
                        // Same sign rule as for the first row of a medium. Amounts are accumulated
                        // as float.
                        lTMP.put("IMP", lTMP.getAsFloat("IMP") - GetDataSourceFindById("ventas").GetCursor().getFloat("IMP"));
                    } else {
                        lTMP.put("IMP", lTMP.getAsFloat("IMP") + GetDataSourceFindById("ventas").GetCursor().getFloat("IMP"));
                    }

                }


                GetDataSourceFindById("ventas").GetCursor().moveToNext();
            }

            //Cuando llegamos al final, grabamos el lTMP que estabamos construyendo
            if (lTMP != null) {
                // The last medium is never followed by a change of MEDIO, so it is written here.
                TTable.Insert("TMP_VTU", lTMP);
            }

            //Volvemos a abrir la query...digamos que bindeamos...
            TTable.setQuery("SELECT * FROM " + "TMP_VTU");
            // The grid and chart read "main", so the temp table is queried again after every fill.
            // Refreshing "ventas" alone does not change what is shown.
            TTable.RefreshCursor();
        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

}
