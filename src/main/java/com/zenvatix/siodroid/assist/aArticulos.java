package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import java.util.ArrayList;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.customize.api.cInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siobase.persistence.gsDataDomainWrapper;
import java.text.DecimalFormat;
import android.util.Log;
import com.zenvatix.siobase.common.pButtonSimple;
import com.zenvatix.siodroid.commons.persistence.aArticulosGeneraDiferenciaciones;
import java.util.Collections;
import android.os.Handler;
import android.view.View;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import com.zenvatix.siodroid.pAssist;
import android.os.Looper;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;
import com.zenvatix.siobase.components.gsEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditTabComponent;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siobase.common.pLogger;

/*
 * Maintenance screen for families and articles: the data action handler, the new-code
 * dialog handler, the before-delete and after-insert/after-modify hooks, and the
 * constructor that wires them.
 *
 * Assistant page over families (tm_Familias, source "main") and top-level articles (tm_Articulos,
 * source "articulos"). It has two views, "main" with button grids and "grid" with a table, plus
 * several sources that get no SQL.
 *
 * Data window for families and articles, each with a main view and a grid view, plus toolbar
 * actions to duplicate an article and manage its differentiations.
 *
 * Nested grid that builds child articles of the article in Master from the selected values of each
 * diferenciacion in t0_Diferenciaciones.
 *
 * LICENSEKIND decides, together with the core licence checks, whether prices are edited through
 * fixed editors or through the tariff table.
 *
 * Screens for article data; aFamilias_Card is its card for a family record, with a name tab and a
 * "Pad" tab backed by separate tables.
 */
public class aArticulos extends gsGenericData {

    /**
     * Layout returned by InstantiatePage when it inflates the assist page. Close empties it and
     * sets it to null, so it must not be used after the page has closed.
     */
    private LinearLayout TMP;
	
    /**
     * Optional callback that the close listeners built in ViewInitialized call with the card's
     * close result. It is checked for null before each call, so leaving it unset only means nobody
     * is told how the automatic card ended.
     */
    public IArticuloCreated ArticuloCreatedListener;
	
    /**
     * When true, ViewInitialized opens an insert card for a new article straight away and passes
     * it AUTOCREATECODFAMILIA. The flag must be set before the view is initialised, because it is
     * read only there.
     */
    public boolean AUTOCREATEARTICULO = false;
    /**
     * When true, ViewInitialized replaces the "articulos" query with one that selects the article
     * whose Codigo equals AUTOCREATECODFAMILIA, then opens an edit card on it. If both flags are
     * true, both cards are opened one after the other.
     */
    public boolean AUTOMODIFYARTICULO = false;
    /**
     * Read only in CreateDataConnection, so it must be set before that runs. Null or empty loads
     * every family; any other value loads just the family with that code.
     *
	 * Passed to the Insert card on creation. The modify flow also matches this value against
	 * tm_Articulos.Codigo.
     */
    public String AUTOCREATECODFAMILIA = "";

    /**
     * Callback contract for the automatic create and modify flows in ViewInitialized. The page
     * calls it only when ArticuloCreatedListener is non-null.
     */
    public interface IArticuloCreated {
        /**
         * Receives the boolean that the card's OnWindowCloseListener was given when the card
         * closed. The page forwards it without changing it.
         */
        void Completed(boolean created);
    }

    /**
     * Stays null until the constructor calls cLicenseManager.getLicenseKind(). The inner cards
     * read it through aArticulos.this, while the card's InitTabs asks cLicenseManager again
     * instead of using this field.
     */
    cLicenseManager.LicenseKind LICENSEKIND = null;

    /**
     * personalizedParent is cast to LinearLayout when it reaches InstantiatePage, so callers must
     * pass a LinearLayout or null. SiodroidForm supplies the menu and receives the help texts.
     */
    public aArticulos(Object personalizedParent, Context activityContext, final cSiodroidActivity SiodroidForm) {

        // The base class gets no layout here. The real view hierarchy is inflated into
        // personalizedParent by InstantiatePage a few lines below.
        super((LinearLayout)null);

        // context has to be assigned before InstantiatePage runs, because that method uses it to
        // get the layout inflater and to set the caption's text.
        context = activityContext;

        // Codigo is the single key column the base class uses to identify rows of the page's
        // sources.
        Claves.add("Codigo");

        InstantiatePage((LinearLayout)personalizedParent, R.string.Articulos);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        LICENSEKIND = cLicenseManager.getLicenseKind();

        // Both the resource-based help texts and the string-based ones are set on the activity.
        // The second pair takes its message from the help index entry for article maintenance.
        SiodroidForm.setHelpCaption(R.string.Ayuda___Gestion_de_Familias_y_Articulos);
        SiodroidForm.setHelpMessage( R.string.HELPARTICULOS);

        SiodroidForm.setSHelpCaption( "Ayuda___Gestion_de_Familias_y_Articulos");
        SiodroidForm.setSHelpMessage( cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos));


        // Two layers are added: the first with a height of 250 and the second filling its parent.
        // The page is then switched to a manual layout.
        AddLayer(true, 250, false);
        AddLayer(true, LinearLayout.LayoutParams.FILL_PARENT, false);
        pEnum.pageLayout olddpl = PageLayout;
        // Manual layout is set on the base class field, so the page arranges its editors by the
        // coordinates given in CreateFields.
        super.PageLayout = pEnum.pageLayout.Manual;

        // The page shares the activity's menu and form, so toolbar actions reach the form that
        // owns this page.
        ActivityMenu = SiodroidForm.ActivityMenu;
        ActivityForm = SiodroidForm;

        // ODAEL_MODULE is a field with an initialiser, and Java runs field initialisers before the
        // constructor body, so the listener is already built when it is registered here.
        setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Central handler for every data action on this page. For Insert, Edit and Custom it returns
     * true after acting or after showing an alert. For Delete it returns false when the row may be
     * deleted and true when a protected code was refused with an alert. The base class decides
     * what a false result leads to.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction dataaction) {

            boolean result = false;

            // Dispatches on the action kind. Within each case the data source id ("main" for
            // families, "articulos" for articles) picks which card or check applies.
            switch (dataaction.getAction()){
                case Insert: {

                    // Family insert. On a core licence without the database_upgrade add-on, the
                    // number of families is capped before the card may open.
                    if (pBasics.isEquals(dataaction.getDataSourceId(), "main")) {

                        // The cap applies only when the core licence is active and the
                        // database_upgrade add-on is missing. Any other licence skips the count
                        // query entirely.
                        if (cLicenseManager.isLicenseCore() && (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade))){

                            // A throw-away data source on the "main" connection runs the COUNT. It
                            // is closed and destroyed on both the early-return path and the normal
                            // path.
                            gsGenericDataSource ds = new gsGenericDataSource(null);
                            ds.setConnectionId("main");
                            ds.setQuery("SELECT COUNT(*) from tm_Familias");
                            ds.ActivateDataConnection();

                            // Guards against a missing cursor or an empty result. With neither,
                            // the count is read from the first column of the first row.
                            if ((ds.GetCursor() != null) && (ds.GetCursor().getCount() > 0)){
                                ds.GetCursor().moveToFirst();
                                // Example: with 15 families already stored, the alert is shown and
                                // the action returns true, so no insert card opens. With 14
                                // families the check passes and the card opens.
                                if (ds.GetCursor().getInt(0) >= 15){

                                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                                            , cCommon.getLanguageString(R.string.CORE_MAX_DEPARTMENTS), "");

                                    // The source is released before the early return, because that
                                    // return skips the cleanup at the end of this block.
                                    ds.CloseDataConnection();
                                    ds.Destroy();
                                    return true;
                                }
                            }

                            ds.CloseDataConnection();
                            ds.Destroy();
                        }

                        // The insert card for a family receives this page's data sources, so the
                        // new row is posted through the same "main" source that the family grids
                        // display.
                        aFamilias_Card Familia = new aFamilias_Card(getWindowParent(), context);
                        Familia.setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Familia));
                        Familia.setCardKind(pEnum.CardKind.Insert);
                        Familia.setCardParent(getWindowParent());

                        Familia.setDataSources(getDataSources());

                        // Building the layout on "main" makes the card edit the family source. The
                        // card registers its after-post hook on that shared source in
                        // ManuallyCreateComponents.
                        Familia.CreateLayout("main");
                    }
                    // Article insert follows the same pattern as the family insert, with a
                    // separate count over tm_Articulos.
                    if (pBasics.isEquals(dataaction.getDataSourceId(), "articulos")) {

                        if (cLicenseManager.isLicenseCore() && (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade))){

                            gsGenericDataSource ds = new gsGenericDataSource(null);
                            ds.setConnectionId("main");
                            ds.setQuery("SELECT COUNT(*) from tm_Articulos");
                            ds.ActivateDataConnection();

                            if ((ds.GetCursor() != null) && (ds.GetCursor().getCount() > 0)){
                                ds.GetCursor().moveToFirst();
                                // Example: 500 stored articles trigger the CORE_MAX_PRODUCTS alert
                                // and no card opens. At 499 the card opens. The count includes
                                // child articles, because the query has no filter on PerteneceA.
                                if (ds.GetCursor().getInt(0) >= 500){

                                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                                            , cCommon.getLanguageString(R.string.CORE_MAX_PRODUCTS), "");

                                    ds.CloseDataConnection();
                                    ds.Destroy();
                                    return true;
                                }
                            }

                            ds.CloseDataConnection();
                            ds.Destroy();
                        }

                        // The article card is built on the shared "articulos" source. It then
                        // creates and fills its TMP_ working tables in its own CreateFields.
                        aArticulos_Card Articulo = new aArticulos_Card(getWindowParent(), context);
                        Articulo.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Articulo));
                        Articulo.setCardKind(pEnum.CardKind.Insert);
                        Articulo.setCardParent(getWindowParent());

                        Articulo.setDataSources(getDataSources());

                        Articulo.CreateLayout("articulos");

                    }
                    // Insert reports true even when the data source id matches neither "main" nor
                    // "articulos"; in that case nothing is opened.
                    result = true;
                    break;
                }
                // Edit opens the matching card in Edit mode on the row that is current in the
                // shared source, unless that row has a protected code.
                case Edit: {

                    if (pBasics.isEquals(dataaction.getDataSourceId(), "main")) {

                        // The family whose Codigo is "ARBEID" may not be edited. The code is read
                        // from the current row of the "main" cursor, so the check relies on a row
                        // being current.
                        if (pBasics.isEquals("ARBEID", GetDataSourceFindById("main").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                                    , cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        } else {

                            aFamilias_Card Familia = new aFamilias_Card(getWindowParent(), context);
                            Familia.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Familia_existente));
                            Familia.setCardKind(pEnum.CardKind.Edit);
                            Familia.setCardParent(getWindowParent());

                            Familia.setDataSources(getDataSources());

                            Familia.CreateLayout("main");

                            // The break leaves the switch, so the "articulos" branch below is not
                            // evaluated for a family edit.
                            result = true;
                            break;

                        }

                    }
                    // The articles "ARBEIDIN" and "ARBEIDUIT" are protected from editing in the
                    // same way as the family "ARBEID".
                    if (pBasics.isEquals(dataaction.getDataSourceId(), "articulos")) {

                        if (pBasics.isEquals("ARBEIDIN", GetDataSourceFindById("articulos").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                                    , cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        } else if (pBasics.isEquals("ARBEIDUIT", GetDataSourceFindById("articulos").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                                    , cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        } else {
                            aArticulos_Card Articulo = new aArticulos_Card(getWindowParent(), context);
                            Articulo.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
                            Articulo.setCardKind(pEnum.CardKind.Edit);
                            Articulo.setCardParent(getWindowParent());

                            Articulo.setDataSources(getDataSources());

                            Articulo.CreateLayout("articulos");

                            result = true;
                            break;
                        }
                    }
                    // Reached only when the source id is neither "main" nor "articulos", because
                    // both matching branches either return or break first. It still reports true.
                    result = true;
                    break;
                }
                // Delete performs no deletion itself. It refuses protected codes and otherwise
                // returns false. The before-delete hooks registered in CreateDataConnection then
                // decide whether the deletion goes ahead.
                case Delete: {

                    if (pBasics.isEquals(dataaction.getDataSourceId(), "main")) {

                        // Same protected family code as in Edit. Refusing returns true, so the row
                        // is not passed on for deletion.
                        if (pBasics.isEquals("ARBEID", GetDataSourceFindById("main").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                                    , cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        } else {
                            // An allowed family delete leaves the result false and leaves the
                            // switch.
                            result = false;
                            break;
                        }

                    }
                    if (pBasics.isEquals(dataaction.getDataSourceId(), "articulos")) {

                        if (pBasics.isEquals("ARBEIDIN", GetDataSourceFindById("articulos").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                                    , cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        } else if (pBasics.isEquals("ARBEIDUIT", GetDataSourceFindById("articulos").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                                    , cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        } else {
                            result = false;
                            break;
                        }
                    }
                    // For a source id that matches neither branch, the result stays false.
                    break;
                }
                // Custom toolbar actions are told apart by their code. Every code, including an
                // unknown one, ends with a true result.
                case Custom: {

                    if (pBasics.isEquals(dataaction.getCodigo() ,"Diferenciaciones")) {
                        ExecDiferenciaciones();
                    }
                    else if (pBasics.isEquals(dataaction.getCodigo() ,"Duplicar")) {
                        ExecDuplicar();
                    }
                    else if (pBasics.isEquals(dataaction.getCodigo() ,"OrdenaF")) {

                        // Walks from the "main" view's Grv_Familias editor down to the concrete
                        // grid component. The casts assume the editor is the button grid that
                        // CreateFields builds under that name.
                        gsEditGridView gs = (gsEditGridView) ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Familias").getComponentReference()).getComponent();


                        // A new listener is set on every "OrdenaF" click, before Reordena starts,
                        // so the grid has a target for its result. Each new listener replaces the
                        // previous one.
                        gs.setOnReordenaListener(new gsEditGridView.OnReordenaListener() {
                            @Override
                            public void onReordena(ArrayList<String> oldarray) {

                                // A null list writes nothing and leaves the grid as it was.
                                if (oldarray == null) return;

                                // Example: receiving ["B", "A", "C"] writes Orden 0 for B, 1 for A
                                // and 2 for C.
                                int orden = 0;
                                for (String obj : oldarray) {
                                    String Ref = obj;

                                    gsGenericDataSource ds = new gsGenericDataSource(null);
                                    ds.setConnectionId("main");

                                    ContentValues v = new ContentValues();
                                    v.put("Orden", orden);

                                    // Each family row is updated by its Codigo, which is first
                                    // passed through pBasics.Normalize and then placed inside the
                                    // quoted literal.
                                    ds.Modify("tm_Familias", v, "Codigo = '"+pBasics.Normalize(Ref) +"'", null);

                                    orden++;
                                }

                                // The "main" query sorts by Orden and then Nombre, so refreshing
                                // it makes the grid show the order that was just written.
                                GetDataSourceFindById("main").RefreshCursor();

                                // Moving to the first row is attempted inside a try, and any
                                // exception is ignored, so an empty family list does not break the
                                // reorder.
                                try {
                                    pCursor c = GetDataSourceFindById("main").GetCursor();
                                    c.moveToFirst();
                                }catch (Exception e){}
                            }
                        });

                        // Starts the grid's reorder interaction. The new order comes back later
                        // through the listener that was set just above.
                        gs.Reordena();
                    }
                    else if (pBasics.isEquals(dataaction.getCodigo() ,"OrdenaA")) {

                        // Article reorder mirrors the family one, but on the Grv_Articulos grid
                        // and the tm_Articulos table.
                        gsEditGridView gs = (gsEditGridView) ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos").getComponentReference()).getComponent();

                        gs.setOnReordenaListener(new gsEditGridView.OnReordenaListener() {
                            @Override
                            public void onReordena(ArrayList<String> oldarray) {

                                if (oldarray == null) return;

                                int orden = 0;
                                for (String obj : oldarray) {
                                    String Ref = obj;

                                    gsGenericDataSource ds = new gsGenericDataSource(null);
                                    ds.setConnectionId("main");

                                    ContentValues v = new ContentValues();
                                    v.put("Orden", orden);

                                    // Orden is written by Codigo alone. The grid lists only
                                    // top-level articles of the current family, so only those
                                    // codes appear in the list.
                                    ds.Modify("tm_Articulos", v, "Codigo = '"+pBasics.Normalize(Ref) +"'", null);

                                    orden++;
                                }

                                // Refreshing "articulos" re-runs its query, which sorts by Orden
                                // and then Nombre, and resets its cursor to the first row.
                                GetDataSourceFindById("articulos").RefreshCursor();

                                try {
                                    pCursor c = GetDataSourceFindById("articulos").GetCursor();
                                    c.moveToFirst();
                                }catch (Exception e){}
                            }
                        });

                        gs.Reordena();
                    }
                    // Custom actions always report true, even when the code matches none of the
                    // branches above.
                    result = true;
                    break;
                }
            }

            return result;
        }
    };

	
	//Manejador del boton del cuadro de dialogo de nuevo codigo
    protected OnNuevoCodigoButtonClickHandler cIF_C_NuevoCodigoButtonClick = new OnNuevoCodigoButtonClickHandler() {
        // Handles the duplicate-article dialog. On accept it saves the switch states, refuses a
        // code that already exists, copies the current article under the new code, and can open
        // the copy for editing. The Boolean it returns is passed straight back to the dialog's OK
        // listener.
        public Boolean NuevoCodigo(Object nuevocodigo, int cancelok, String codAct) {

            // Any value other than 0 (the dialog sends 1 for cancel) skips all the work and
            // returns true.
            if (cancelok == 0) {

                ((aArticulos_NuevoCodigo) nuevocodigo).SaveToPrefs();

                // By this point the switch states have already been written to preferences. They
                // are therefore kept even when the code turns out to be a duplicate.
                gsGenericDataSource ds = null;
                boolean found = false;

                ds = new gsGenericDataSource(null);
                ds.setConnectionId("main");
                ds.setQuery("SELECT * FROM tm_Articulos where Codigo = '"+ pBasics.Normalize(codAct) +"'");
                ds.ActivateDataConnection(false);

                // Any row with this Codigo, top-level or child, counts as a clash.
                found = ds.GetCursor().getCursor().getCount() > 0;

                ds.CloseDataConnection();
                ds.Destroy();
                ds = null;

                // A clash shows an alert and returns false. The dialog's OK listener then returns
                // false too, so the user can type another code.
                if (found) {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                            , cCommon.getLanguageString(R.string.El_codigo_de_articulo_seleccionado_ya_existe_), "");
                    return false;
                }

                // Every step of the duplication runs inside this try. Any exception shows its
                // message and stack trace and reports false to the dialog.
                try {

                    String Cod = ((aArticulos_NuevoCodigo) nuevocodigo).getCodigo();
                    String Nom = ((aArticulos_NuevoCodigo) nuevocodigo).getNombre();
                    boolean DupStocks = ((aArticulos_NuevoCodigo) nuevocodigo).getDupStocks();
                    boolean DupPacks = ((aArticulos_NuevoCodigo) nuevocodigo).getDupPacks();
                    // The names are kept as they are: DupMixes holds the supplements switch and
                    // DupIngregidentes holds the modifiers switch.
                    boolean DupMixes = ((aArticulos_NuevoCodigo) nuevocodigo).getDupSupplements();
                    boolean DupIngregidentes = ((aArticulos_NuevoCodigo) nuevocodigo).getDupModifiers();
                    boolean DupOpen = ((aArticulos_NuevoCodigo) nuevocodigo).getDupOpen();

                    // The source article is the row currently selected in "articulos". Arguments
                    // follow DuplicarArticulo's order: stocks, packs, supplements, then modifiers.
                    DuplicarArticulo(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), Cod, Nom, DupStocks, DupPacks,DupMixes,DupIngregidentes);

                    // A refresh is needed so the cursor includes the new row before it is searched
                    // for by code below.
                    GetDataSourceFindById("articulos").RefreshCursor();
                    GetDataSourceFindById("articulos").GetCursor().getCursor().moveToFirst();

                    // Scans the refreshed cursor for the new code, so that the cursor ends on the
                    // copy. The edit card opened below edits whichever row is current.
                    pCursor c = GetDataSourceFindById("articulos").GetCursor();
                    c.moveToFirst();
                    while (!c.getCursor().isAfterLast()) {
                        if (pBasics.isEquals(c.getString("Codigo"), codAct)) {

                            // A non-negative position means the scan stopped on a real row. The
                            // card is opened only then, and only when the user asked for it.
                            if (((GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() >= 0))) {

                                // With DupOpen set, the copy opens in an Edit card built on the
                                // shared "articulos" source.
                                if (DupOpen) {
                                    aArticulos_Card Articulo = new aArticulos_Card(getWindowParent(), context);
                                    Articulo.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
                                    Articulo.setCardKind(pEnum.CardKind.Edit);
                                    Articulo.setCardParent(getWindowParent());

                                    Articulo.setDataSources(getDataSources());

                                    Articulo.CreateLayout("articulos");
                                }
                            }

                            // Leaving the loop here keeps the cursor on the matched row. If the
                            // code is never found, the loop runs to the end and no card opens.
                            break;
                        }
                        c.moveToNext();
                    }


                } catch (Exception err) {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                            , err.getMessage(), err.getStackTrace());

                    return false;
                }
            }

            // Reached both for cancel and for a completed duplication. A true result lets the
            // dialog close.
            return true;
        }
    };

    /**
     * Before-delete hook for articles. It returns false to stop the deletion and true to let it go
     * ahead.
     */
    protected gsGenericDataSource.OnBeforeDelete cArticulos_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

        public Boolean onBeforeDelete(pCursor cursor, ContentValues valores) {

            // The holder starts empty. CanDeleteArticulo fills it with the reason when it refuses.
            cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);

            // When the article may not be deleted, its reason is shown and the deletion is
            // stopped.
            if (!cQuestions.CanDeleteArticulo(valores.getAsString("Codigo"), null, mensaje)) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                        , mensaje.value, "");
                return false;

            } else {

                // An allowed deletion first removes the article's image files and then the data
                // that DeleteArticulo deletes. It also clears the "PROD" translations stored for
                // the code.
                pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo, valores.getAsString("Codigo"));

                cQuestions.DeleteArticulo(valores.getAsString("Codigo"), null);

                //Traducciones
                cTranslations.ClearTranslationsForClassCode("PROD", valores.getAsString("Codigo"));

                // Returning true lets the base class go on and delete the article row itself.
                return true;
            }
        }
    };

    /**
     * Before-delete hook for families. It has the same veto pattern, but on success it only
     * removes the family's image files.
     */
    protected gsGenericDataSource.OnBeforeDelete cFamilias_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

        public Boolean onBeforeDelete(pCursor cursor, ContentValues valores) {

            cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);

            // The family's own reason for refusing, filled in by CanDeleteFamilia, is shown as the
            // alert text.
            if (!cQuestions.CanDeleteFamilia(valores.getAsString("Codigo"), null, mensaje)) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                        , mensaje.value, "");
                return false;

            } else {

                pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia, valores.getAsString("Codigo"));

                return true;
            }
        }
    };

    /**
     * After-insert hook for articles. It gives the new article one price row, at 0, for every
     * tariff that lacks one. DuplicarArticulo calls it directly as well.
     */
    gsGenericDataSource.OnAfterInsert aArticulos_OnAfterInsert = new gsGenericDataSource.OnAfterInsert() {
        @Override
        public void onAfterInsert(pCursor updatable, ContentValues Valores) {

            // This source is re-queried once per tariff. Its cursor is then read to see whether a
            // price row already exists for that pair.
            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Articulo = '" + pBasics.Normalize(Valores.getAsString("Codigo")) + "'");
            ds.ActivateDataConnection(false);

            // Every tariff is covered here, active or not, because this query has no Estado
            // filter.
            gsGenericDataSource ds_tarifas = new gsGenericDataSource(null);
            ds_tarifas.setConnectionId("main");
            ds_tarifas.setQuery("SELECT * FROM tm_Tarifas");
            ds_tarifas.ActivateDataConnection(false);
            pCursor cTarifas = ds_tarifas.GetCursor();

            // Creates a zero price row for every rate that the new article does not have yet
            cTarifas.moveToFirst();
            while (!cTarifas.getCursor().isAfterLast()) {

                ds.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Articulo = '" + pBasics.Normalize(Valores.getAsString("Codigo")) + "' and Codigo_Tarifa = '" + pBasics.Normalize(cTarifas.getString("Codigo")) + "'");

                // Example: with tariffs T1 and T2 and an existing T1 row for the article, only a
                // T2 row with Importe 0 is inserted.
                if (ds.GetCursor().getCount() <= 0) {

                    ContentValues Vals = new ContentValues();

                    // Only Codigo is read from the inserted values, so any ContentValues that
                    // carries the article code can drive this hook.
                    Vals.put("Codigo_Tarifa", cTarifas.getString("Codigo"));
                    Vals.put("Codigo_Articulo", Valores.getAsString("Codigo"));
                    Vals.put("Importe", 0);

                    ds.Insert("tm_TarifasArticulos", Vals);

                }

                cTarifas.moveToNext();
            }

            // Both temporary sources are released once every tariff has been checked.
            ds.RefreshCursor();

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;

            ds_tarifas.CloseDataConnection();
            ds_tarifas.Destroy();
            ds_tarifas = null;
        }
    };

    /**
     * After-modify hook for articles. It copies a set of shared fields from the edited article to
     * every article whose PerteneceA is that article's code.
     */
    gsGenericDataSource.OnAfterModify aArticulos_OnAfterModify = new gsGenericDataSource.OnAfterModify() {
        @Override
        public void onAfterModify(pCursor updatable, ContentValues Valores, ContentValues Valores2) {

            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");
            // Selects the children of the modified article. A top-level article with no children
            // just runs an empty loop.
            ds.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '" + pBasics.Normalize(Valores.getAsString("Codigo")) + "'");
            ds.ActivateDataConnection(false);

            // Despite its name, this cursor walks the child articles, not tariffs.
            pCursor cTarifas = ds.GetCursor();

            // Copies the shared fields of the article to the articles that belong to it
            cTarifas.moveToFirst();
            while (!cTarifas.getCursor().isAfterLast()) {

                ContentValues Vals = new ContentValues();

                // Familia, Imagen, Tipo, PrecioLibre, Estado and IVA follow the parent. Orden is
                // reset to 0, Favorito is emptied and HasChildren is cleared on each child. Name,
                // code, barcode and IVA2 stay as they are.
                Vals.put("Familia", Valores.getAsString("Familia"));
                Vals.put("Imagen", Valores.getAsByteArray("Imagen"));
                Vals.put("Tipo", Valores.getAsString("Tipo"));
                Vals.put("PrecioLibre", Valores.getAsString("PrecioLibre"));
                Vals.put("Estado", Valores.getAsString("Estado"));
                Vals.put("Orden", 0);
                Vals.put("Favorito", "");
                Vals.put("IVA", Valores.getAsString("IVA"));
                Vals.putNull("HasChildren");

                // Each child is updated by its own Codigo, passed as a bound argument rather than
                // joined into the SQL text.
                ds.Modify("tm_Articulos", Vals, "Codigo=?", new String[]{cTarifas.getString("Codigo")});

                cTarifas.moveToNext();
            }

            ds.RefreshCursor();

            ds.CloseDataConnection();
            ds.Destroy();
            ds = null;
        }

    };

    /**
     * Callback from the new-code dialog. cancelok is 0 when the user confirms, and codigo is the
     * code checked for duplicates. The returned value reports whether the dialog's action
     * succeeded.
     *

     * The button argument is 0 for accept and 1 for cancel. The Boolean result decides whether the
     * accept closes the dialog.
     */
    public interface OnNuevoCodigoButtonClickHandler {
        /**
         * nuevo is the dialog itself, as OnNuevoCodigoButtonClick passes it, so handlers can cast
         * it back to aArticulos_NuevoCodigo to read its editors.
         */
        Boolean NuevoCodigo(Object nuevo, int cancelok, String codigo);
    }
    
	/**
	 * Inflates the assist page layout into pOwner. With a non-null owner, LayoutInflater attaches
	 * the layout and returns the owner itself, so TMP is then pOwner. With a null owner it returns
	 * the inflated root, which must be a LinearLayout for the cast.
	 */
	public void InstantiatePage(LinearLayout pOwner,int pCaption) {
        TMP = (LinearLayout) ((LayoutInflater) context
                .getSystemService("layout_inflater")).inflate(
                R.layout.assistpage, pOwner);
        
        // The page body container becomes the view root into which the base class places the
        // editors.
        this.viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(pCaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The same localized text is also used as the card caption, so the header text and the
        // caption match.
        this.setCardCaption(cCommon.getLanguageString(pCaption));
	}
	
	/**
	 * The base class closes first, and then the inflated views are removed. When TMP is the owner
	 * layout, this also empties the owner that was passed in.
	 */
	@Override
	public void Close() {
		super.Close();
        if (TMP!=null) {
            // Both removal calls run before the reference is dropped, so the owner layout keeps no
            // children from this page.
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
	}
    
    /**
     * Declares the fields of every source and the editors of both views. The "main" and
     * "articulos" sources are query-backed. The remaining sources only receive field lists here,
     * and their queries come later from the cards.
     */
    @Override
    public void CreateFields() {
        // Family key field. Its next-value domain is NEXT_FAMILIA, while the article key uses
        // NEXT_ARTICULO.
        this.FieldAdd("main","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_FAMILIA");
        this.FieldAdd("main","Nombre","DM_NOMBRE_60",true,false);
        // Visible defaults to "A". The family grids use this field as their selected field.
        this.FieldAdd("main","Visible","DM_FAMILIAVISIBLE",true,false,"A");
        this.FieldAdd("main","Orden","DM_ORDEN_FAMILIAS",true,false).setFieldDomainNext("DM_NEXT_ORDEN_FAMILIAS");
        this.FieldAdd("main","Imagen","DM_IMAGEN",false,false);
        this.FieldAdd("main","Color","",false,false,null);

        // Family button grid on the "main" view, bound to the "main" source.
        this.EditorAdd("main",pEnum.EditorKindEnum.ButtonsGrid,"Grv_Familias",null,20,130,-1,-1,cCommon.getLanguageString(R.string.Lista_de_Familias),this.GetDataSourceFindById("main"),true,"",0);
        gsEditor wGrv_Familias = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Familias");
        // The family grid is a single column (two in the low setting) of nine fixed-size 125 by 45
        // cells. It is sorted by Orden and then by text, and the user cannot change values from
        // it.
        wGrv_Familias.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
        wGrv_Familias.setGridItemsType("Familia1");
        wGrv_Familias.setGridCellsCanDecreaseSize(false);
        wGrv_Familias.setGridCellsCanIncreaseSize(false);
        wGrv_Familias.setGridCols(1);
        wGrv_Familias.setGridColsLow(2);
        wGrv_Familias.setGridRows(9);
        wGrv_Familias.setGridItemsWidth(125d);
        wGrv_Familias.setGridItemsHeight(45d);
        wGrv_Familias.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        wGrv_Familias.setFieldCodigo(this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        wGrv_Familias.setFieldImage(this.GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
        wGrv_Familias.setFieldOrder(this.GetDataSourceFindById("main").FieldCollectionFindByName("Orden"));
        // The selected field is Visible, so a family's visibility drives how its button is shown
        // as selected.
        wGrv_Familias.setFieldSelected(this.GetDataSourceFindById("main").FieldCollectionFindByName("Visible"));
        wGrv_Familias.setFieldTexto(this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        wGrv_Familias.setFieldColor(this.GetDataSourceFindById("main").FieldCollectionFindByName("Color"));
        wGrv_Familias.setGridOrderByCode(false);
        wGrv_Familias.setGridOrderByCount(false);
        wGrv_Familias.setGridOrderByOrder(true);
        wGrv_Familias.setGridOrderByText(true);
        wGrv_Familias.setGridCanChangeValues(false);
        
                
        // Article fields for the "articulos" source. The defaults given here are the values a new
        // article starts with in the card.
        this.FieldAdd("articulos","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_ARTICULO");
        this.FieldAdd("articulos","Nombre","DM_NOMBRE_60",true,false);
        this.FieldAdd("articulos","NombreCocina","DM_NOMBRE_60",false,false);
        this.FieldAdd("articulos","Familia","DM_CODIGO_20",true,false);
        this.FieldAdd("articulos","CodBarras","DM_CODIGO_20",false,false);
        // Estado defaults to "A". The article grids use Estado as their selected field.
        this.FieldAdd("articulos","Estado","DM_ESTADO",true,false,"A");
        this.FieldAdd("articulos","Favorito","DM_FAVORITO",false,false,"N");

        //change price at ticket
        if(!gsRegionData.GetConfigBoolean("CHANGE_PRICE_TICKET"))
            this.FieldAdd("articulos","PrecioLibre","DM_ESTADO",true,false,"N");
        else
            this.FieldAdd("articulos","PrecioLibre","DM_ESTADO",true,false,"U");
        // PrecioLibre, added just above, defaults to "N", or to "U" when the CHANGE_PRICE_TICKET
        // region setting is on. Tipo defaults to "1", which the card's type listener maps to "N".
        this.FieldAdd("articulos","Tipo","DM_CODIGO_20",true,false,"1");
        this.FieldAdd("articulos","Orden","DM_ORDEN_ARTICULOS",true,false).setFieldDomainNext("DM_NEXT_ORDEN_ARTICULOS");
        this.FieldAdd("articulos","Imagen","DM_IMAGEN",false,false);
        this.FieldAdd("articulos","IVA","DM_IMPUESTOS",true,false);
        this.FieldAdd("articulos","IVA2","DM_IMPUESTOS",true,false);
        // HasChildren is set to "S" when differentiated children are generated and cleared when
        // they are all removed. The article grid reads it through setFieldHasChildren.
        this.FieldAdd("articulos","HasChildren","DM_NOMBRE_20",false,false);
        this.FieldAdd("articulos","Balanza","DM_BALANZA_ARTICULO",true,false,"N");
        this.FieldAdd("articulos","Color","",false,false,(Object)null);
        this.FieldAdd("articulos","StMax","DM_NUMERIC_3DEC",false,false,(Object)null);
        this.FieldAdd("articulos","StMin","DM_NUMERIC_3DEC",false,false,(Object)null);
        this.FieldAdd("articulos","GrupoProd","DM_GRUPOS_PRODUCCION",false,false,(Object)null);
        this.FieldAdd("articulos","TipoPack","DM_PACKS",false,false,(Object)null);
        this.FieldAdd("articulos","ControlaStock","DM_CONTROLASTOCK",true,false,"N");
        this.FieldAdd("articulos","Devolucion","DM_DEVOLUCION",true,false,"S");
        this.FieldAdd("articulos","FuerzaModificadores","DM_FUERZAMODIFICADORES",true,false,"N");
        this.FieldAdd("articulos","FuerzaSuplementos","DM_FUERZASUPLEMENTOS",true,false,"N");
        this.FieldAdd("articulos","Visible","DM_VISIBLE",true,false,"S");
        this.FieldAdd("articulos","UnidadCodigo","DM_UNIDADES",true,false,"U");
        this.FieldAdd("articulos","UnidadValor","DM_VISIBLE",true,false,0f);//DM_VISIBLE no es un error, el valor es float
        // VenderSinStock defaults to "A", the same code that Estado uses.
        this.FieldAdd("articulos","VenderSinStock","DM_ESTADO",true,false,"A");

        //vending
        this.FieldAdd("articulos","VendingCode","DM_NOMBRE_60",false,false,"");
        // AgeVerification defaults to "N". The card shows its switch only when the AGEV region
        // setting is on.
        this.FieldAdd("articulos","AgeVerification","DM_ACTIVO",false,false,"N");

        this.FieldAdd("articulos","OrderCocina","DM_ORDENPRODUCCION",false,false);
        this.FieldAdd("articulos","IdFiscal","DM_NOMBRE_60",false,false);

        // UnidadDefecto defaults to 1. The card's before-post hook accepts only 0, 1 or -1 for
        // pack articles.
        this.FieldAdd("articulos","UnidadDefecto","DM_NUMERIC_3DEC",false,false,1f);

        // This button switches the page to the "grid" view once it is wired to the ButtonGrid
        // action further down.
        this.EditorAdd("main",pEnum.EditorKindEnum.Button,"Bt_ButtonGrid",null,50,90,150,60,cCommon.getLanguageString(R.string.Vista_Rejilla),this.GetDataSourceFindById("main"),false,"",1);
        // Article button grid on the "main" view, bound to "articulos". CreateDataConnection links
        // that source to the current family.
        this.EditorAdd("main",pEnum.EditorKindEnum.ButtonsGrid,"Grv_Articulos",null,300,130,-1,-1,cCommon.getLanguageString(R.string.Lista_de_Articulos),this.GetDataSourceFindById("articulos"),true,"",1);
        
        // The article grid has six columns (three low) and four rows of 95 by 105 cells that may
        // grow or shrink. Estado drives the selection marking and HasChildren the child marker.
        gsEditor wGrv_Articulos = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Articulos");
        wGrv_Articulos.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
        wGrv_Articulos.setGridItemsType("Articulo");
        wGrv_Articulos.setGridCellsCanDecreaseSize(true);
        wGrv_Articulos.setGridCellsCanIncreaseSize(true);
        wGrv_Articulos.setGridCols(6);
        wGrv_Articulos.setGridColsLow(3);
        wGrv_Articulos.setGridRows(4);
        wGrv_Articulos.setGridItemsWidth(95d);
        wGrv_Articulos.setGridItemsHeight(105d);
        wGrv_Articulos.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        wGrv_Articulos.setFieldCodigo(this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"));
        wGrv_Articulos.setFieldImage(this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Imagen"));
        wGrv_Articulos.setFieldOrder(this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Orden"));
        wGrv_Articulos.setFieldSelected(this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"));
        wGrv_Articulos.setFieldTexto(this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"));
        wGrv_Articulos.setFieldHasChildren(this.GetDataSourceFindById("articulos").FieldCollectionFindByName("HasChildren"));
        wGrv_Articulos.setFieldColor(this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Color"));
        wGrv_Articulos.setGridOrderByCode(false);
        wGrv_Articulos.setGridOrderByCount(false);
        wGrv_Articulos.setGridOrderByOrder(true);
        wGrv_Articulos.setGridOrderByText(true);
        wGrv_Articulos.setGridCanChangeValues(false);
        
        // Links the button to the "ButtonGrid" action of the "main" action set, which
        // CreateActions defines as a ChangeView to "grid".
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));
        
        // The "grid" view repeats the family button grid with the same settings, so the family
        // list looks the same in both views.
        this.EditorAdd("grid",pEnum.EditorKindEnum.ButtonsGrid,"Grv_Familias",null,20,130,-1,-1,cCommon.getLanguageString(R.string.Lista_de_Familias),this.GetDataSourceFindById("main"),true,"",0);
        gsEditor wGrv_Familias2 = this.GetDataViewFindById("grid").EditorCollectionFindByName("Grv_Familias");
        wGrv_Familias2.setGridOrderMode(pEnum.gsGridOrderModeEnum.Order);
        wGrv_Familias2.setGridItemsType("Familia1");
        wGrv_Familias2.setGridCellsCanDecreaseSize(false);
        wGrv_Familias2.setGridCellsCanIncreaseSize(false);
        wGrv_Familias2.setGridCols(1);
        wGrv_Familias2.setGridColsLow(2);
        wGrv_Familias2.setGridRows(9);
        wGrv_Familias2.setGridItemsWidth(125d);
        wGrv_Familias2.setGridItemsHeight(45d);
        wGrv_Familias2.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        wGrv_Familias2.setFieldCodigo(this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        wGrv_Familias2.setFieldImage(this.GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
        wGrv_Familias2.setFieldOrder(this.GetDataSourceFindById("main").FieldCollectionFindByName("Orden"));
        wGrv_Familias2.setFieldSelected(this.GetDataSourceFindById("main").FieldCollectionFindByName("Visible"));
        wGrv_Familias2.setFieldTexto(this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        wGrv_Familias2.setFieldColor(this.GetDataSourceFindById("main").FieldCollectionFindByName("Color"));
        wGrv_Familias2.setGridOrderByCode(false);
        wGrv_Familias2.setGridOrderByCount(false);
        wGrv_Familias2.setGridOrderByOrder(true);
        wGrv_Familias2.setGridOrderByText(true);
        wGrv_Familias2.setGridCanChangeValues(false);
        
		// The "grid" view's button returns to the "main" view through the ButtonGridView action.
		this.EditorAdd("grid",pEnum.EditorKindEnum.Button,"Bt_ButtonGridView",null,50,90,150,60,cCommon.getLanguageString(R.string.Vista_Botones),this.GetDataSourceFindById("main"),false,"",1);
        
        // In the "grid" view, articles are shown as a table with Codigo, Nombre and Estado
        // columns, given by the three child editors below.
        this.EditorAdd("grid",pEnum.EditorKindEnum.Grid,"Gr_Articulos",null,300,130,-1,-1,cCommon.getLanguageString(R.string.Lista_de_Articulos),this.GetDataSourceFindById("articulos"),true,"",1);
        this.EditorAdd("grid",pEnum.EditorKindEnum.Edit,"Ed_Codigo",this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Articulos"),50,170,70,cCommon.getLanguageString(R.string.Codigo),this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
        this.EditorAdd("grid",pEnum.EditorKindEnum.Edit,"Ed_Nombre",this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Articulos"),50,210,325,cCommon.getLanguageString(R.string.Nombre),this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
        this.EditorAdd("grid",pEnum.EditorKindEnum.Edit,"Ed_Estado",this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Articulos"),50,210,100,cCommon.getLanguageString(R.string.Estado),this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"),"DM_ESTADO",0);

        // Wires the return button to ButtonGridView, which CreateActions defines as a ChangeView
        // to "main".
        this.GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(this.GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));
        
        
        /////////////////////////
        //TARIFAS
        /////////////////////////
        this.FieldAdd("tarifas","Codigo","DM_CODIGO_20",true,true);
        // Field list of the "tarifas" source. The article card points that source at TMP_TARIFAS1.
        // Importe and Impuesto, the two columns the card writes back, are the ones with false in
        // both boolean arguments.
        this.FieldAdd("tarifas","Nombre","DM_NOMBRE_60",true,true);
        this.FieldAdd("tarifas","TipoTarifa","DM_TIPO_TARIFA",true,true);
        this.FieldAdd("tarifas","Importe","DM_MONEY",false,false);
        this.FieldAdd("tarifas","Impuesto","DM_IMPUESTOS",false,false);
        
 
        /////////////////////////
        //PROPIEDADES
        /////////////////////////
        this.FieldAdd("propiedades","Codigo","DM_CODIGO_20",true,true);
        // Field list of the "propiedades" source, whose rows come from TMP_PROPIEDADES1 in the
        // article card.
        this.FieldAdd("propiedades","Nombre","DM_NOMBRE_60",true,true);
        this.FieldAdd("propiedades","Valor","DM_NOMBRE_60",true,true);
        this.FieldAdd("propiedades","Valor_Nombre","DM_NOMBRE_60",true,true);
        
        
        /////////////////////////
        //SUPLEMENTOS
        /////////////////////////
        this.FieldAdd("suplementos","Codigo","DM_CODIGO_50",true,true);
        // Field list of the "suplementos" source, matching the two columns of TMP_SUPLEMENTOS1.
        this.FieldAdd("suplementos","Nombre","DM_NOMBRE_60",true,true);

        
        /////////////////////////
        //MODIFICADORES
        /////////////////////////
        this.FieldAdd("modificadores","Codigo","DM_CODIGO_50",true,true);
        // Field list of the "modificadores" source, matching the two columns of
        // TMP_MODIFICADORES1.
        this.FieldAdd("modificadores","Nombre","DM_NOMBRE_60",true,true);

        /////////////////////////
        //PACKS
        /////////////////////////
        this.FieldAdd("packs","Codigo","DM_CODIGO_50",true,true);
        // Field list of the "packs" source, matching TMP_PACKS1. AutoInsercion defaults to "N", as
        // it does for lines the card inserts.
        this.FieldAdd("packs","Nombre","DM_NOMBRE_60",true,true);
        this.FieldAdd("packs","Grupo","DM_CODIGO_20",true,true);
        this.FieldAdd("packs","NombreGrupo","DM_NOMBRE_60",true,true);
        this.FieldAdd("packs","TipoRecargo","DM_TIPO_RECARGO",true,true);
        this.FieldAdd("packs","Recargo","DM_MONEY",false,true);
        this.FieldAdd("packs","AutoInsercion","DM_AUTOINSERCION",false,true,"N");
        
        /////////////////////////
        //ADITIONAL PAD
        /////////////////////////
        this.FieldAdd("pad","Codigo","DM_CODIGO_50",true,true);
        // Field list of the article pad source, whose single row comes from TMP_PAD1.
        this.FieldAdd("pad","Imagen","DM_IMAGEN",false,false);
        this.FieldAdd("pad","Info","DM_MEMO",false,false);

        /////////////////////////
        //ADITIONAL PAD X FAMILIA
        /////////////////////////
        this.FieldAdd("padf","Codigo","DM_CODIGO_50",true,true);
        // Field list of the family pad source, which aFamilias_Card points at TMP_PADF.
        this.FieldAdd("padf","Imagen","DM_IMAGEN",false,false);
        this.FieldAdd("padf","Info","DM_MEMO",false,false);


    }


    /**
     * Defines the two query-backed sources, links them together, registers the data hooks, and
     * adds the sources that the cards fill later.
     */
    @Override
    public void CreateDataConnection() {
        // A non-empty AUTOCREATECODFAMILIA limits the family list to that single family. Single
        // quotes in it are doubled so the value stays inside the SQL literal.
        if (pBasics.isNotNullAndEmpty(AUTOCREATECODFAMILIA)){
        	this.QueryAdd("main","SELECT * FROM tm_Familias where Codigo = '" + AUTOCREATECODFAMILIA.replace("'", "''") +"' order by Orden, Nombre","main");
        }else{
        	this.QueryAdd("main","SELECT * FROM tm_Familias order by Orden, Nombre","main");
        }
        // Only top-level articles are listed, those whose PerteneceA is null or empty.
        // Differentiated children appear only in aArticulosDiferenciaciones.
        this.QueryAdd("articulos","SELECT * FROM tm_Articulos where (PerteneceA is null or PerteneceA = '') order by Orden, Nombre","main",true);
        
        //Bindings
		gsSubscriptor wsubscriptor = new gsSubscriptor();
        // The subscriptor makes "articulos" its destination and takes "main" as its source under
        // the name "familia".
        wsubscriptor.setSubscriptorName("name");
		wsubscriptor.setSubscriptorDestination(this.GetDataSourceFindById("articulos"));
		gsSubscriptorSource wsprovider = wsubscriptor.AddSource("familia", this.GetDataSourceFindById("main"));
		// Maps the family's Codigo onto the article's Familia, which ties the article list to the
		// family that is current in "main".
		wsprovider.AddFieldMap("Codigo", "Familia");
		wsprovider.AttachBinding();
		
		// The article hooks are registered once here. They fire for posts and deletes made through
		// this source, including those made from the cards, since the cards share it.
		this.GetDataSourceFindById("articulos").addOnAfterModify(aArticulos_OnAfterModify);
		this.GetDataSourceFindById("articulos").addOnAfterInsert(aArticulos_OnAfterInsert);
		this.GetDataSourceFindById("articulos").addOnBeforeDelete(cArticulos_OnBeforeDelete);
		
		// Family deletions go through the image cleanup and the CanDeleteFamilia check.
		this.GetDataSourceFindById("main").addOnBeforeDelete(cFamilias_OnBeforeDelete);
		
        // These sources start with no SQL on the "internal" connection. aArticulos_Card reaches
        // the same objects through setDataSources and gives each a TMP_ query in
        // CreateCustomTable.
        this.QueryAdd("tarifas","","internal");
        this.QueryAdd("propiedades","","internal");
        this.QueryAdd("suplementos","","internal");
        this.QueryAdd("modificadores","","internal");
        this.QueryAdd("packs","","internal");

        // The pad sources follow the same pattern: "pad" for articles and "padf" for families.
        this.QueryAdd("pad","","internal");
        this.QueryAdd("padf","","internal");

    }
	
	/**
	 * Builds the action sets that the toolbars, views and ODAEL_MODULE refer to by name.
	 */
	@Override
	public void CreateActions(){
        // One default action set per view and source pair: mainfamilias, mainarticulos,
        // gridfamilias and gridarticulos.
        CreateDefaultActions("mainfamilias","main");
        CreateDefaultActions("mainarticulos","articulos");
        CreateDefaultActions("gridfamilias","main");
        CreateDefaultActions("gridarticulos","articulos");
        
        // These two actions switch between the "main" and "grid" views, and the view buttons in
        // CreateFields are wired to them.
        ActionAdd("main",0,"ButtonGrid","ButtonGrid",pEnum.ToolBarAction.ChangeView,"grid");
        ActionAdd("grid",0,"ButtonGridView","ButtonGridView",pEnum.ToolBarAction.ChangeView,"main");
        
        if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND,"CommonActionBarWhiteIcons",""))
        {
			// "OrdenaF" is added to the "main" action set with no data source. CreateToolBar looks
			// it up there, not in mainfamilias.
			ActionAdd("main",3,"OrdenaF",cCommon.getLanguageString(R.string.Orden),pEnum.ToolBarAction.Custom,null,"cambiar1");
			ActionAdd("mainarticulos",3,"Duplicar",cCommon.getLanguageString(R.string.Duplicar),pEnum.ToolBarAction.Custom,"articulos","duplicar");
			ActionAdd("gridarticulos",3,"Duplicar",cCommon.getLanguageString(R.string.Duplicar),pEnum.ToolBarAction.Custom,"articulos","duplicar");
        }
        else
        {
			ActionAdd("main",3,"OrdenaF",cCommon.getLanguageString(R.string.Orden),pEnum.ToolBarAction.Custom,null,"cambiar1_black");
			ActionAdd("mainarticulos",3,"Duplicar",cCommon.getLanguageString(R.string.Duplicar),pEnum.ToolBarAction.Custom,"articulos","duplicar_black");
			ActionAdd("gridarticulos",3,"Duplicar",cCommon.getLanguageString(R.string.Duplicar),pEnum.ToolBarAction.Custom,"articulos","duplicar_black");	
        }
        
        // The differentiation feature is on only when this client setting equals "S". The value is
        // read again in CreateToolBar.
        String Diferenciaciones = gsConfigData.GetConfig("CLNT","DIFERENCIACIONESSINO");

        if (cInterface.getBooleanElement(cMain.currentPragma.PRAGMAKIND,"CommonActionBarWhiteIcons",""))
        {
        	ActionAdd("mainarticulos",4,"Diferenciaciones",cCommon.getLanguageString(R.string.Difer_),pEnum.ToolBarAction.Custom,"articulos","diferenciaciones");
        	ActionAdd("gridarticulos",4,"Diferenciaciones",cCommon.getLanguageString(R.string.Difer_),pEnum.ToolBarAction.Custom,"articulos","diferenciaciones");
        	// "OrdenaA" exists only for the "main" view's article set, so the grid view offers no
        	// article reordering.
        	ActionAdd("mainarticulos",5,"OrdenaA",cCommon.getLanguageString(R.string.Orden),pEnum.ToolBarAction.Custom,null,"cambiar1");
        }
        else
        {
        	ActionAdd("mainarticulos",4,"Diferenciaciones",cCommon.getLanguageString(R.string.Difer_),pEnum.ToolBarAction.Custom,"articulos","diferenciaciones_black");
        	ActionAdd("gridarticulos",4,"Diferenciaciones",cCommon.getLanguageString(R.string.Difer_),pEnum.ToolBarAction.Custom,"articulos","diferenciaciones_black");
        	ActionAdd("mainarticulos",5,"OrdenaA",cCommon.getLanguageString(R.string.Orden),pEnum.ToolBarAction.Custom,null,"cambiar1_black");
        }
        
        // A null, empty or any other value than "S" disables the Diferenciaciones action in both
        // article sets.
        if (!pBasics.isEquals(Diferenciaciones, "S")){
        	GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
        	GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
        }
        
	    // The default Insert actions are relabelled with the family and article captions.
	    GetDataActionFindById("mainfamilias").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Familias));
	   	GetDataActionFindById("gridfamilias").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Familias));
	   	GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Articulos));
	   	GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Articulos));	   	
	}
	
	@Override
	public void CreateFilterBar() {
	}
	
	/**
	 * Builds four toolbars from the action sets and adds the custom actions to them.
	 */
	@Override
	public void CreateToolBar() {
        String Diferenciaciones = gsConfigData.GetConfig("CLNT","DIFERENCIACIONESSINO");
		
		// Each toolbar is tied to its action set, its source and its view, "main" or "grid".
		CreateDefaultToolBar("mainfamilias", "main", "mainfamilias", 0,"main");
        CreateDefaultToolBar("mainarticulos", "articulos", "mainarticulos", 1,"main");
        CreateDefaultToolBar("gridfamilias", "main", "gridfamilias", 0,"grid");
        CreateDefaultToolBar("gridarticulos", "articulos", "gridarticulos", 1,"grid");      
        // The family reorder action is taken from the "main" action set, where CreateActions
        // placed it.
        ToolBarActionAdd("mainfamilias", GetDataActionFindById("main").ActionCollectionFindByName("OrdenaF"));      
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Duplicar"));
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Diferenciaciones"));
        ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("OrdenaA"));    
        ToolBarActionAdd("gridarticulos", GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Duplicar"));
        ToolBarActionAdd("gridarticulos", GetDataActionFindById("gridarticulos").ActionCollectionFindByName("Diferenciaciones"));
        
        // Toolbar entries are separate objects from the actions, so they are disabled here as well
        // when differentiations are off.
        if (!pBasics.isEquals(Diferenciaciones, "S")){
        	GetDataToolBarFindById("mainarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
        	GetDataToolBarFindById("gridarticulos").ActionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
        }

	}
	
	@Override
	public void CreateFooterBar() {
	}

	/**
	 * Runs the automatic create and edit flows requested through the AUTO flags once the view
	 * exists.
	 */
	@Override
	public void ViewInitialized() {
		
		//Crear articulo automaticamente si se pide
		if(AUTOCREATEARTICULO){
			// The insert card receives AUTOCREATECODFAMILIA, which its ViewInitialized uses to
			// preselect the family.
			final aArticulos_Card eDlg= new aArticulos_Card(getWindowParent(),context);
			eDlg.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Articulo));
			eDlg.AUTOCREATECODFAMILIA = AUTOCREATECODFAMILIA;
			eDlg.setCardKind(pEnum.CardKind.Insert);
			eDlg.setCardParent(getWindowParent());
			eDlg.setDataSources(getDataSources());
			// The close listener forwards the card's result to ArticuloCreatedListener.
			eDlg.setOnWindowCloseListener(new OnWindowCloseListener() {
				@Override
				public void Listener(boolean result) {
					//Devuelvo si ha ido bien o mal
					if (ArticuloCreatedListener!=null) ArticuloCreatedListener.Completed(result);
				}
			});			
			eDlg.CreateLayout("articulos");	
		}
		
		//Editar el articulo indicado si se pide
		if(AUTOMODIFYARTICULO){
			
			//Filtrar datasource por el codArticulo
			String Query = "SELECT * FROM tm_Articulos where Codigo = '"+ pBasics.Normalize(AUTOCREATECODFAMILIA) +"'";
			// The shared "articulos" source is switched to a one-article query keyed by
			// AUTOCREATECODFAMILIA, and it keeps that query afterwards, so the page's article list
			// then shows only this article.
			GetDataSourceFindById("articulos").setQuery(Query);
			GetDataSourceFindById("articulos").RefreshCursor();
			// The cursor is moved to the first row so the edit card opens on the requested
			// article.
			GetDataSourceFindById("articulos").GetCursor().moveToFirst();
			
			
			// Edit card for the requested article. It reports back through the same listener as
			// the insert flow.
			final aArticulos_Card eDlg= new aArticulos_Card(getWindowParent(),context);
			eDlg.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
			eDlg.setCardKind(pEnum.CardKind.Edit);
			eDlg.setCardParent(getWindowParent());
			eDlg.setDataSources(getDataSources());
			eDlg.setOnWindowCloseListener(new OnWindowCloseListener() {
				@Override
				public void Listener(boolean result) {
					//Devuelvo si ha ido bien o mal
					if (ArticuloCreatedListener!=null) ArticuloCreatedListener.Completed(result);
				}
			});			
			eDlg.CreateLayout("articulos");
		}
	}
	
	/**
	 * Opens the differentiation manager for the current article, or shows an alert when no article
	 * is current.
	 */
	protected void ExecDiferenciaciones(){
		//Si no hay ningun articulo posicionado...
		if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition()<0)
		{
			cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_),"");
		}
		else
		{
			// The manager gets the current article's Codigo as Master, and builds its own sources
			// from it in CreateDataConnection.
			final aArticulosDiferenciaciones eDlg = new aArticulosDiferenciaciones(getWindowParent(),context);
			
			eDlg.Master = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
			eDlg.setCardCaption(cCommon.getLanguageString(R.string.Gestionar_Diferenciaciones));
			eDlg.setCardKind(pEnum.CardKind.Unbound);
			eDlg.setCardParent(getWindowParent());
			eDlg.CreateLayout("main");
		}			
	}
	
	/**
	 * Duplicar Producto
	 */
	protected void ExecDuplicar(){
		//Si no hay ningun articulo posicionado...
		if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition()<0)
		{
			// A negative position means no article row is current, so there is nothing to
			// duplicate.
			cCommon.ShowAbstractMessage(context,pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_),"");
		}
		else
		{
			// The dialog receives cIF_C_NuevoCodigoButtonClick, which is called with the dialog
			// itself when the user accepts or cancels.
			final aArticulos_NuevoCodigo eDlg= new aArticulos_NuevoCodigo(getWindowParent(),context);
			eDlg.setCardCaption(cCommon.getLanguageString(R.string.DUPLICATE_PRODUCT));
			eDlg.setCardKind(pEnum.CardKind.Unbound);
			eDlg.setCardParent(getWindowParent());
			//asigno el manejador del boton registrar del cuadro de dialogo
			eDlg.setOnNuevoCodigoButtonClickHandler(cIF_C_NuevoCodigoButtonClick);
			eDlg.CreateLayout("main");
		}			
	}

	/**
	 * Proceso de duplicar
	 * @param codOrigen
	 */
	public void DuplicarArticulo(String codOrigen,String nuevoCodigo,String PorDefecto,boolean Stock,boolean Packs, boolean Suplementos, boolean Modificadores){
		
		//Duplico el articulo
		gsGenericDataSource dsOrigen = new gsGenericDataSource(null);
		// Reads the source article. The code below reads its first row, so codOrigen must exist.
		dsOrigen.setConnectionId("main");
		String Query = "SELECT * FROM tm_Articulos where Codigo = '"+pBasics.Normalize(codOrigen)+"'";
		dsOrigen.setQuery(Query);
		dsOrigen.ActivateDataConnection(false);
		
		// This source has no query. It is only used as the target of the tm_Articulos insert.
		gsGenericDataSource dsDestinoPad = new gsGenericDataSource(null);
		dsDestinoPad.setConnectionId("main");

		dsDestinoPad.ActivateDataConnection(false);
		
		//Primero el articulo
        dsOrigen.GetCursor().moveToFirst();
        pCursor cOrigen = dsOrigen.GetCursor();
		 ContentValues cv = new ContentValues();
     	 // The copy takes nuevoCodigo and the name typed in the dialog (PorDefecto). Familia,
     	 // Tipo, PrecioLibre and Estado come from the source.
     	 cv.put("Codigo",nuevoCodigo);
     	 cv.put("Nombre", PorDefecto);
     	 cv.put("Familia", cOrigen.getString("Familia"));
     	 // Imagen is cleared here and set again from the source blob further down, so the copy
     	 // does end up with the source image.
     	 cv.putNull("Imagen");
     	 // The barcode starts empty, so the copy never takes over the source's barcode.
     	 cv.put("CodBarras","");
     	 cv.put("Tipo", cOrigen.getString("Tipo"));
     	 cv.put("PrecioLibre", cOrigen.getString("PrecioLibre"));
     	 cv.put("Estado", cOrigen.getString("Estado"));
     	 // PerteneceA is copied as is, so duplicating a child article yields another child of the
     	 // same master.
     	 if (cOrigen.isNull("PerteneceA")) cv.putNull("PerteneceA");
     	 else cv.put("PerteneceA", cOrigen.getString("PerteneceA"));
     	 
		 // The new Orden is the highest Orden in the table plus one.
		 gsGenericDataSource dsOrden = new gsGenericDataSource(null);
		 dsOrden.setConnectionId("main");
		 Query = "SELECT max(Orden) FROM tm_Articulos";
		 dsOrden.setQuery(Query);
		 dsOrden.ActivateDataConnection(false);
		 if (dsOrden.GetCursor().getCount()>0){
			 dsOrden.GetCursor().moveToFirst();
			 // Example: a highest Orden of 7 gives the copy Orden 8. If reading the value throws,
			 // Orden falls back to 0.
			 try {
				 cv.put("Orden", dsOrden.GetCursor().getInt(0)+ 1);	
			 }
			 catch (Exception e)
			 {
			     cv.put("Orden", 0);
			 }
			 
		 }
		 else
		 {
			 cv.put("Orden", 0);
		 }
		 dsOrden.CloseDataConnection();
		 dsOrden.Destroy();
		 
		 
		 // The copy starts with no favourite flag, no units sold and no children, whatever the
		 // source had.
		 cv.put("Favorito","");
     	 cv.put("UVendidas", 0);
     	 cv.put("IVA", cOrigen.getString("IVA"));
     	 cv.put("IVA2", cOrigen.getString("IVA2"));
	     cv.putNull("HasChildren");
     	 cv.put("Balanza", cOrigen.getString("Balanza"));
     	 // A null UnidadValor in the source becomes 0 in the copy.
     	 if (cOrigen.isNull("UnidadValor")) cv.put("UnidadValor", 0f);
     	 else cv.put("UnidadValor", cOrigen.getFloat("UnidadValor"));
     	 cv.put("UnidadCodigo", cOrigen.getString("UnidadCodigo"));
		 
 	     // With the stocks switch on, both stock limits are copied, with nulls kept, along with
 	     // ControlaStock, Devolucion and VenderSinStock. With it off, both limits are null and
 	     // those three flags are left out of the insert.
 	     if (Stock){
 	     	 if (!cOrigen.isNull("StMax")) cv.put("StMax", cOrigen.getFloat("StMax")); 
 	    	 else cv.putNull("StMax");
 	    	 if (!cOrigen.isNull("StMin")) cv.put("StMin", cOrigen.getFloat("StMin")); 
 	    	 else cv.putNull("StMin");
 	    	 cv.put("ControlaStock", cOrigen.getString("ControlaStock"));
 	    	 cv.put("Devolucion", cOrigen.getString("Devolucion"));
 	    	 cv.put("VenderSinStock", cOrigen.getString("VenderSinStock"));
 	     }
 	     else
 	     {
 	    	 cv.putNull("StMax");
 	    	 cv.putNull("StMin");
 	     }
     	 
     	 // Color keeps null as null. Otherwise the integer value is copied.
     	 if (cOrigen.isNull("Color")) cv.putNull("Color");
     	 else cv.put("Color", cOrigen.getInt("Color"));
     	 cv.put("Imagen", cOrigen.getBlob("Imagen"));
     	 cv.put("Visible", cOrigen.getString("Visible"));
     	 cv.put("GrupoProd", cOrigen.getString("GrupoProd"));
     	 cv.put("OrderCocina", cOrigen.getString("OrderCocina"));
     	 cv.put("TipoPack", cOrigen.getString("TipoPack"));
     	
     	 // Each force flag is copied only when its list is copied too, so the copy is never forced
     	 // to choose from an empty list.
     	 if (Modificadores) cv.put("FuerzaModificadores", cOrigen.getString("FuerzaModificadores"));
     	 if (Suplementos) cv.put("FuerzaSuplementos", cOrigen.getString("FuerzaSuplementos"));
     	 // Inserts the new article row.
     	 dsDestinoPad.Insert("tm_Articulos", cv);

         // The after-insert hook is called directly to create zero-price rows for every tariff.
         // Prices are not copied from the source, so the copy starts at 0 in every tariff.
         aArticulos_OnAfterInsert.onAfterInsert(GetDataSourceFindById("articulos").GetCursor(),cv);

 		 // Refreshes the shared article source so the new row is visible before the related rows
 		 // are copied.
 		 GetDataSourceFindById("articulos").RefreshCursor();

		 
		//Ahora los modificadores
        if (Modificadores){
        	
    		// Modifier links are copied with the new article code. The source and destination
    		// sources are separate objects.
    		gsGenericDataSource dsOrigenMod = new gsGenericDataSource(null);
    		dsOrigenMod.setConnectionId("main");
    		String QueryMod = "SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo = '"+pBasics.Normalize(codOrigen)+"'";
    		dsOrigenMod.setQuery(QueryMod);
    		dsOrigenMod.ActivateDataConnection(false);
    		
    		gsGenericDataSource dsDestinoMod = new gsGenericDataSource(null);
    		dsDestinoMod.setConnectionId("main");
    		dsDestinoMod.ActivateDataConnection(false);
    		
    		dsOrigenMod.GetCursor().moveToFirst();
    		ContentValues cvMod;
    		// Each modifier row of the source gets one matching row for the copy, so a source with
    		// no modifiers copies nothing.
    		while (!dsOrigenMod.GetCursor().getCursor().isAfterLast()) {
    	          cvMod = new ContentValues();
    	          cvMod.put("Codigo_Articulo",nuevoCodigo);
    	          cvMod.put("Codigo_Modificador", dsOrigenMod.GetCursor().getString("Codigo_Modificador"));
    	          dsDestinoMod.Insert("tm_ArticulosModificadores", cvMod);
    	          dsOrigenMod.GetCursor().getCursor().moveToNext();   	
    	        } 
        	
    		dsOrigenMod.CloseDataConnection();
    		dsOrigenMod.Destroy();
    		
    		dsDestinoMod.CloseDataConnection();
    		dsDestinoMod.Destroy();   		
        }
        
		 //Luego los suplementos
        if (Suplementos){
        	
    		// Supplement links are copied in the same way when the supplements switch is on.
    		gsGenericDataSource dsOrigenSup = new gsGenericDataSource(null);
    		dsOrigenSup.setConnectionId("main");
    		String QuerySup = "SELECT * FROM tm_ArticulosSuplementos where Codigo_Articulo = '"+pBasics.Normalize(codOrigen)+"'";
    		dsOrigenSup.setQuery(QuerySup);
    		dsOrigenSup.ActivateDataConnection(false);
    		
    		gsGenericDataSource dsDestinoSup = new gsGenericDataSource(null);
    		dsDestinoSup.setConnectionId("main");
    		dsDestinoSup.ActivateDataConnection(false);
    		
    		dsOrigenSup.GetCursor().moveToFirst();
    		ContentValues cvSup;
    		while (!dsOrigenSup.GetCursor().getCursor().isAfterLast()) {
    	          cvSup = new ContentValues();
    	          cvSup.put("Codigo_Articulo",nuevoCodigo);
    	          cvSup.put("Codigo_Suplemento", dsOrigenSup.GetCursor().getString("Codigo_Suplemento"));
    	          dsDestinoSup.Insert("tm_ArticulosSuplementos", cvSup);
    	          dsOrigenSup.GetCursor().getCursor().moveToNext();   	
    	        } 
        	
    		dsOrigenSup.CloseDataConnection();
    		dsOrigenSup.Destroy();
    		
    		dsDestinoSup.CloseDataConnection();
    		dsDestinoSup.Destroy();   		
        }
        
        //Las propiedades
		gsGenericDataSource dsOrigenProp = new gsGenericDataSource(null);
		// Property values are copied every time, since there is no switch for them.
		dsOrigenProp.setConnectionId("main");
		String QueryProp = "SELECT * FROM tm_ArticulosPropiedades where Codigo_Articulo = '"+pBasics.Normalize(codOrigen)+"'";
		dsOrigenProp.setQuery(QueryProp);
		dsOrigenProp.ActivateDataConnection(false);
		
		gsGenericDataSource dsDestinoProp = new gsGenericDataSource(null);
		dsDestinoProp.setConnectionId("main");
		dsDestinoProp.ActivateDataConnection(false);
		
		dsOrigenProp.GetCursor().moveToFirst();
		ContentValues cvProp;
		while (!dsOrigenProp.GetCursor().getCursor().isAfterLast()) {
	          cvProp = new ContentValues();
	          cvProp.put("Codigo_Articulo",nuevoCodigo);
	          cvProp.put("Codigo_Propiedad", dsOrigenProp.GetCursor().getString("Codigo_Propiedad"));
	          cvProp.put("Valor_Propiedad", dsOrigenProp.GetCursor().getString("Valor_Propiedad"));
	          dsDestinoProp.Insert("tm_ArticulosPropiedades", cvProp);
	          dsOrigenProp.GetCursor().getCursor().moveToNext();   	
	        } 
    	
		dsOrigenProp.CloseDataConnection();
		dsOrigenProp.Destroy();
		
		dsDestinoProp.CloseDataConnection();
		dsDestinoProp.Destroy();   		
		
		//Los packs
		if (Packs){
			
			// Pack lines keep their product and group. Recargo, TipoRecargo and AutoInsercion are
			// not copied.
			gsGenericDataSource dsOrigenPack = new gsGenericDataSource(null);
			dsOrigenPack.setConnectionId("main");
			String QueryPack = "SELECT * FROM tm_ArticulosPacks where Codigo_Articulo = '"+pBasics.Normalize(codOrigen)+"'";
			dsOrigenPack.setQuery(QueryPack);
			dsOrigenPack.ActivateDataConnection(false);
			
			gsGenericDataSource dsDestinoPack = new gsGenericDataSource(null);
			dsDestinoPack.setConnectionId("main");
			dsDestinoPack.ActivateDataConnection(false);
			
			dsOrigenPack.GetCursor().moveToFirst();
			ContentValues cvPack;
			while (!dsOrigenPack.GetCursor().getCursor().isAfterLast()) {
		          cvPack = new ContentValues();
		          cvPack.put("Codigo_Articulo",nuevoCodigo);
		          cvPack.put("Codigo_Pack", dsOrigenPack.GetCursor().getString("Codigo_Pack"));
		          cvPack.put("Grupo", dsOrigenPack.GetCursor().getString("Grupo"));
	          	  dsDestinoPack.Insert("tm_ArticulosPacks", cvPack);
		          dsOrigenPack.GetCursor().getCursor().moveToNext();   	
		        } 
	    	
			dsOrigenPack.CloseDataConnection();
			dsOrigenPack.Destroy();
			
			dsDestinoPack.CloseDataConnection();
			dsDestinoPack.Destroy();   		
		}

		//Y tambien el PAD
		gsGenericDataSource dsOrigenIcono = new gsGenericDataSource(null);
		// The article pad, image and text, is copied every time under the new code.
		dsOrigenIcono.setConnectionId("main");
		String QueryIcono = "SELECT * FROM tm_ArticulosPad where Codigo = '"+pBasics.Normalize(codOrigen)+"'";
		dsOrigenIcono.setQuery(QueryIcono);
		dsOrigenIcono.ActivateDataConnection(false);
		
		gsGenericDataSource dsDestinoIcono = new gsGenericDataSource(null);
		dsDestinoIcono.setConnectionId("main");
		dsDestinoIcono.ActivateDataConnection(false);
		
		dsOrigenIcono.GetCursor().moveToFirst();
		ContentValues cvIco;
		while (!dsOrigenIcono.GetCursor().getCursor().isAfterLast()) {
	          cvIco = new ContentValues();
	          cvIco.put("Codigo",nuevoCodigo);
	          cvIco.put("Imagen", dsOrigenIcono.GetCursor().getBlob("Imagen"));
	          cvIco.put("Info", dsOrigenIcono.GetCursor().getString("Info"));
          	  dsDestinoIcono.Insert("tm_ArticulosPad", cvIco);
	          dsOrigenIcono.GetCursor().getCursor().moveToNext();   	
	        } 
    	
		dsOrigenIcono.CloseDataConnection();
		dsOrigenIcono.Destroy();

		// The remaining sources are closed only here at the end.
		dsOrigen.CloseDataConnection();
		dsOrigen.Destroy();

		dsDestinoPad.CloseDataConnection();
		dsDestinoPad.Destroy();
		
		dsDestinoIcono.CloseDataConnection();
		dsDestinoIcono.Destroy();   		
	}

    /**
     * Unbound dialog that asks for the new code and name of a duplicate and offers five switches:
     * stocks, supplements, modifiers, packs and whether to open the copy. Its getters read the
     * editors directly, and the switch states are kept in the app's default SharedPreferences.
     */
    public class aArticulos_NuevoCodigo extends gsGenericData {

        /**
         * Sets up the dialog's table, key, parent, size and layout, and registers its exit
         * listener.
         */
        public aArticulos_NuevoCodigo(Object parent, Context context) {
            super(null);

            //Datatable principal para el layout
            DataTable = "tm_Familias";

            //Clave de la tabla
            this.Claves.add("Codigo");

            //Contexto de la aplicación
            this.context = context;

            //Ventana padre
            setWindowParent(parent);

            //Tipo de pantalla
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            //Mensajes que salen encima de las cajas de edición
            setHelpCaption("");
            setHelpMessage("");

            //Tamaño de la ficha
            this.setCardHeight(240);
            // The card is 430 wide and 240 high.
            this.setCardWidth(430);

            //Posición de las cajas a izquierda o derecha...
            pEnum.pageLayout oldPageLayout = PageLayout;
            // The exit listener registered next is a field with an initialiser, so it already
            // exists when the constructor body runs.
            PageLayout = pEnum.pageLayout.Single;

            //Eventos
            this.setOnUnboundExitListener(TheCard_OnButtonClick);
        }

        //Crear campos
        public void CreateFields() {

            // Line is post-incremented, so the editors land on rows 80 (code) and 81 (name), with
            // switch pairs on 82 and 83 and the open switch on 84. Column plus one puts the second
            // switch of a pair beside the first.
            int Line = 80;
            int Column = 20;
            int editWidth = 240;

            //Crea el campo de código del nuevo artículo
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Referencia",  null, Column, Line++ , editWidth, 65, cCommon.getLanguageString(R.string.Nuevo_Codigo), null, "DM_STRING", 0);

            // The name editor is wider (400) than the code editor (240).
            editWidth = 400;
            //Crea el campo del nombre del nuevo artículo
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre",  null, Column, Line++ , editWidth, 65, cCommon.getLanguageString(R.string.Nuevo_Nombre), null, "DM_STRING", 0);

            //Switch de duplicación de propiedades del artículo
            editWidth = 200;

            //Stocks y suplementos
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Stocks",  null, Column, Line , editWidth, 65, cCommon.getLanguageString(R.string.DUPLICATE_STOCKS), null, "DM_DUPLICAR", 0);
            // The supplements switch shares row 82 with the stocks switch, and only then does Line
            // move on.
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Supplements",  null, Column+1, Line++ , editWidth, 65, cCommon.getLanguageString(R.string.DUPLICATE_SUPPLEMENTS), null, "DM_DUPLICAR", 0);

            //Modificadores y packs
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Modifiers",  null, Column, Line , editWidth, 65, cCommon.getLanguageString(R.string.DUPLICATE_MODIFIERS), null, "DM_DUPLICAR", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Packs",  null, Column+1, Line++ , editWidth, 65, cCommon.getLanguageString(R.string.DUPLICATE_PACKS), null, "DM_DUPLICAR", 0);

            //Abrir artículo nuevo
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Open",  null, Column, Line , editWidth, 65, cCommon.getLanguageString(R.string.OPEN_NEW_PRODUCT), null, "DM_ABRIR", 0);
        }

        /**
         * The dialog has no toolbar, filter bar, footer or data connection. Its editors are
         * unbound (their field is null), and their values are read through the getters.
         */
        public void CreateActions() {

        }

        public void CreateToolBar() {

        }

        public void CreateFilterBar() {

        }

        public void CreateFooterBar() {

        }

        public void CreateDataConnection() {

        }

        /**
         * The name is made mandatory here and again in ViewInitialized.
         */
        public void ManuallyCreateComponents() {
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setValueMandatory(true);
        }

        /**
         * Proposes the next free article code, makes the name mandatory, and restores the five
         * switches from preferences.
         */
        public void ViewInitialized() {

            //Establece el valor del primer editor
            gsEditor Ed_Referencia = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");

            // The NEXT_ARTICULO domain supplies a cursor. GetNextCode works out the proposed
            // number from that cursor and the domain's lookup display column.
            gsDataDomain Domain = gsDataDomainWrapper.InstanciaDomain("NEXT_ARTICULO");
            Object resObject = Domain.GetAllValues();

            // "1" is proposed when the domain gives no cursor or an empty one.
            String NewValue = "1";
            if (resObject != null) {
                pCursor theCursor = (pCursor) resObject;

                theCursor.moveToFirst();

                // Pattern "#" formats the number with no decimal part, using the app's decimal
                // symbols. For example, 42.0 becomes "42".
                DecimalFormat myFormat = new DecimalFormat("#", psCommon.siodroidDecimalFormatSymbols);

                if (theCursor.getCursor().getCount()>0)
                {
                    NewValue = myFormat.format(GetNextCode(theCursor, Domain.getDomain_Lookup().getLookupSourceDisplay()));
                }
            }

            //Asigna el código propuesto al primer editor
            Ed_Referencia.SetCurrentValue(NewValue);

            //El segundo se obliga a valor
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setValueMandatory(true);

            //Recuperar los estados entre dialogs
            SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(cMain.context);

            //Stocks
            if (myPref.getBoolean("art_dup_stocks", true)) {
                // Each switch reads "A" when its stored preference is true and "I" otherwise. A
                // preference that is missing counts as true, so on first use every switch starts
                // on.
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stocks");
                edTmp.SetCurrentValue("A");
            } else {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stocks");
                edTmp.SetCurrentValue("I");
            }

            //Suplements
            if (myPref.getBoolean("art_dup_supplements", true)) {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Supplements");
                edTmp.SetCurrentValue("A");
            } else {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Supplements");
                edTmp.SetCurrentValue("I");
            }

            //Modificadores
            if (myPref.getBoolean("art_dup_modifiers", true)) {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Modifiers");
                edTmp.SetCurrentValue("A");
            } else {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Modifiers");
                edTmp.SetCurrentValue("I");
            }

            //Packs
            if (myPref.getBoolean("art_dup_packs", true)) {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Packs");
                edTmp.SetCurrentValue("A");
            } else {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Packs");
                edTmp.SetCurrentValue("I");
            }

            //Abrir artículo nuevo
            if (myPref.getBoolean("art_dup_open", true)) {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Open");
                edTmp.SetCurrentValue("A");
            } else {
                gsEditor edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Open");
                edTmp.SetCurrentValue("I");
            }

            // The domain object is released once the proposal has been made.
            Domain.Destroy();
        }

        /**
         * On BTOK the dialog validates the code and the name and then calls the handler with 0,
         * and the handler's result decides the return. On BTCANCEL it calls the handler with 1 and
         * returns true. Any other editor returns false.
         */
        protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {
            public Boolean Listener(gsEditor Sender) {

                Boolean res = false;

                if (pBasics.isEquals(Sender.getEditorName(), "BTOK")) {
                    gsEditor edReferencia = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia");
                    gsEditor edNombre = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre");

                    //Código vacío
                    if (!pBasics.isNotNullAndEmpty(((String)edReferencia.GetCurrentValue()))) {
                        // An empty or null code is refused with an alert before the name is looked
                        // at.
                        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_codigo_),"");
                        res = false;
                    } else {
                        //Nombre vacío
                        if (!pBasics.isNotNullAndEmpty(((String)edNombre.GetCurrentValue()))) {
                            // An empty or null name is refused next.
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_ha_introducido_ningun_nombre_), "");
                            res = false;
                        } else {
                            // Any exception from the cast or from the handler is reported as
                            // incorrect text and keeps the dialog open.
                            try {
                                String codigo = (String)edReferencia.GetCurrentValue();
                                res = OnNuevoCodigoButtonClick(0, codigo);
                            } catch (Exception ex) {
                                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_texto_introducido_no_es_correcto_),"");
                                res = false;
                            }
                        }
                    }
                } else if (pBasics.isEquals(Sender.getEditorName(), "BTCANCEL")) {
                    //Cancelar
                    OnNuevoCodigoButtonClick(1, "");
                    // Cancel returns true whatever the handler answers.
                    res = true;
                }

                return res;
            }
        };


        //Guarda los estados de los switches
        protected void SaveCurrentStates()
        {

            //opciones del usuario
            SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(cMain.context);
            // All five switches are written through one editor, so they are saved together.
            SharedPreferences.Editor prefEditor = myPref.edit();
            gsEditor edTmp;

            //Articulos - Stocks
            edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stocks");
            // Only "A" is stored as true. Any other value, null included, is stored as false.
            if (pBasics.isEquals("A", (String) edTmp.GetCurrentValue())) prefEditor.putBoolean("art_dup_stocks", true); else prefEditor.putBoolean("art_dup_stocks", false);

            //Articulos - Suplements
            edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Supplements");
            if (pBasics.isEquals("A", (String) edTmp.GetCurrentValue())) prefEditor.putBoolean("art_dup_supplements", true); else prefEditor.putBoolean("art_dup_supplements", false);

            //Articulos - Modifiers
            edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Modifiers");
            if (pBasics.isEquals("A", (String) edTmp.GetCurrentValue())) prefEditor.putBoolean("art_dup_modifiers", true); else prefEditor.putBoolean("art_dup_modifiers", false);

            //Articulos - Packs
            edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Packs");
            if (pBasics.isEquals("A", (String) edTmp.GetCurrentValue())) prefEditor.putBoolean("art_dup_packs", true); else prefEditor.putBoolean("art_dup_packs", false);

            //Articulos - Abrir articulo
            edTmp = GetDataViewFindById("main").EditorCollectionFindByName("Ed_Open");
            if (pBasics.isEquals("A", (String) edTmp.GetCurrentValue())) prefEditor.putBoolean("art_dup_open", true); else prefEditor.putBoolean("art_dup_open", false);

            // apply writes the preferences in the background, so the call returns without waiting
            // for the write.
            prefEditor.apply();
        }

        //Contiene el codigo del nuevo artículo
        public String getCodigo()
        {
            String res = "";
            // Reads the code editor directly. The OK listener has already rejected an empty value
            // before the handler calls this.
            res = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Referencia").GetCurrentValue();
            return res;
        }

        //Contiene el nombre del nuevo artículo
        public String getNombre()
        {
            String res = "";
            // Reads the name editor directly, as the duplicate's Nombre.
            res = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
            return res;
        }

        //TRUE = El artículo se duplicara con las stocks
        public boolean getDupStocks()
        {
            // Each switch getter is true only when its editor holds "A".
            return pBasics.isEquals("A", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Stocks").GetCurrentValue());
        }

        //TRUE = El artículo se duplicara con los suplementos
        public boolean getDupSupplements()
        {
            return pBasics.isEquals("A", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Supplements").GetCurrentValue());
        }

        //TRUE = El artículo se duplicara con los modificadores
        public boolean getDupModifiers()
        {
            return pBasics.isEquals("A", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Modifiers").GetCurrentValue());
        }

        //TRUE = El artículo se duplicara con los packs
        public boolean getDupPacks()
        {
            return pBasics.isEquals("A", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Packs").GetCurrentValue());
        }

        //TRUE = El articulo se abrira tras ser creado
        public boolean getDupOpen()
        {
            return pBasics.isEquals("A", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Open").GetCurrentValue());
        }

        /**
         * The handler called on accept and cancel. When it is null, OnNuevoCodigoButtonClick
         * returns false without doing anything.
         */
        public OnNuevoCodigoButtonClickHandler onNuevoCodigoButtonClickHandler;

        public void setOnNuevoCodigoButtonClickHandler(OnNuevoCodigoButtonClickHandler value) {
            this.onNuevoCodigoButtonClickHandler = value;
        }

        public String WhereCondition;

        /**
         * Passes the dialog itself as the first argument, so the handler can call the getters and
         * SaveToPrefs on it.
         */
        protected boolean OnNuevoCodigoButtonClick(int button, String NuevoCodigo) {
            boolean result = false;
            if (this.onNuevoCodigoButtonClickHandler != null) {
                result = this.onNuevoCodigoButtonClickHandler.NuevoCodigo(this, button, NuevoCodigo);
            }

            return result;
        }

        /**
         * Public entry so the outer handler can save the switch states before it checks the code.
         */
        public void SaveToPrefs()
        {
            SaveCurrentStates();
        }

        gsEditor jADFamilias;
    }


	/**
	 * Unbound card with one multi-select button grid per differentiation. On OK it creates or
	 * updates a child article of Master for every combination of the selected values. Master and
	 * SourceRefresc must be set before CreateLayout, as ExecGenerar does.
	 */
	public class aArticulosGenera extends gsGenericData
	{

		/**
		 * Sets up a 920 by 660 card, no scrolling, and registers the OK and cancel listener.
		 */
		public aArticulosGenera(Object windowParent, Context context)
		{
			super(null);

			DataTable = "tm_Familias";
			Claves.add("Codigo");
			
			this.context = context; 
			this.setWindowParent(windowParent);
			this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			this.setHelpCaption("");
			this.setHelpMessage("");
			this.setCardHeight(660);
			this.setCardWidth(920);
			this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;
			this.setOnUnboundExitListener(this.TheCard_OnButtonClick);
    	}

		//<editor-fold defaultstate="collapsed" desc="Campos...">
		protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener()
		{
			// OK needs at least one selected value somewhere before it generates. Cancel closes
			// with true. Other editors return false.
			@Override
			public Boolean Listener(gsEditor theSender)
			{
				Boolean result = false;
				if (pBasics.isEquals(theSender.getEditorName(), "BTOK"))
				{

					if (HayAlgoSeleccionado())
					{
						// The generation's result, which is true, becomes the listener's result.
						result = ProcesaGeneracion();
					}
					else
					{
						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert,cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_),"");
						result = false;
					}

				}
				else if (pBasics.isEquals(theSender.getEditorName(), "BTCANCEL"))
				{
					result = true;
				}

				return result;
			}
		};


		/**
		 * Cursor over t0_Diferenciaciones ordered by Nombre. Its row positions are the level
		 * indexes used by AddLevel, so CreateFields and AddLevel must see the same rows in the
		 * same order.
		 */
		pCursor Propiedades;
		/**
		 * Owner of the Propiedades cursor. It is closed in ManuallyDestroyComponents.
		 */
		gsGenericDataSource PROPIEDADES;
		/**
		 * Cursor on the master article row, from which the generated children take their fields.
		 */
		pCursor Articulos;
		gsGenericDataSource ARTICULOS;
		public String WhereCondition;
		/**
		 * Code of the master article whose children are generated. It must be set before
		 * CreateLayout.
		 */
		public String Master;
		/**
		 * Source refreshed once generation ends, so the caller's child list shows the new rows.
		 */
		public gsGenericDataSource SourceRefresc;
		ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();
		//</editor-fold>

		//<editor-fold defaultstate="collapsed" desc="Main">
		@Override
		public void CreateFields()
		{
			// Reads Propiedades, which CreateDataConnection fills, so this depends on
			// CreateDataConnection having run first.
			this.Propiedades.moveToFirst();
			
			// A linear panel holds all the per-differentiation grids.
			EditorAdd("main", pEnum.EditorKindEnum.PanelLinear, "Edd_Panel1", null, 0x15, 0x3c, -1, -1, null, null, "DM_NOMBRE_60", 0);

			// Each grid is named after the differentiation's Codigo and bound to the source with
			// that same id, created in CreateDataConnection.
			while (! this.Propiedades.getCursor().isAfterLast())
			{
				//----------------------------
				EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, this.Propiedades.getString("Codigo"), this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel1"), 0, 0,0, -1, this.Propiedades.getString("Nombre"), this.GetDataSourceFindById(this.Propiedades.getString("Codigo")), true, "", 0);
				gsEditor EditorL = this.GetDataViewFindById("main").EditorCollectionFindByName(this.Propiedades.getString("Codigo"));
				// The weight shares 1000 among the grids. Example: three differentiations give 333
				// each. With no rows the loop never runs, so there is no division by zero.
				EditorL.setWeight(1000 / this.Propiedades.getCount());
				EditorL.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
				EditorL.setGridItemsType("Permission");
				EditorL.setGridCellsCanDecreaseSize(false);
				EditorL.setGridCellsCanIncreaseSize(false);
				EditorL.setGridCols(2);
				EditorL.setGridColsLow(1);
				EditorL.setGridRows(8);
				EditorL.setGridItemsHeight(46.0);
				// Edit mode makes the grid multi-select. The selection is read back from its
				// MultiSelectedValues list.
				EditorL.setButtonsGridMode(pEnum.ButtonsGridModeEnum.Edit);
				EditorL.setFieldCodigo(this.GetDataSourceFindById(this.Propiedades.getString("Codigo")).FieldCollectionFindByName("Codigo"));
				EditorL.setFieldImage(null);
				EditorL.setFieldOrder(null);
				EditorL.setFieldSelected(null);
				EditorL.setFieldTexto(this.GetDataSourceFindById(this.Propiedades.getString("Codigo")).FieldCollectionFindByName("Nombre"));
				EditorL.setGridCanChangeValues(false);
				
				//----------------------------
				this.Propiedades.moveToNext();
			}

		}
		@Override
		public void CreateDataConnection()
		{
			//----------------------------
			PROPIEDADES = new gsGenericDataSource(null);
			// Differentiations are listed by name, in the order used for the grids and for the
			// levels.
			PROPIEDADES.setConnectionId("main");
			PROPIEDADES.setQuery("SELECT * FROM t0_Diferenciaciones order by Nombre");
			PROPIEDADES.ActivateDataConnection(false);
			this.Propiedades = PROPIEDADES.GetCursor();
			this.Propiedades.moveToFirst();

			while (! this.Propiedades.getCursor().isAfterLast())
			{
				// For each differentiation, a source whose id is its Codigo, with Codigo and
				// Nombre fields and a query on its values.
				this.FieldAdd(Propiedades.getString("Codigo"), "Codigo", "DM_CODIGO_20", true, false);
				this.FieldAdd(Propiedades.getString("Codigo"), "Nombre", "DM_NOMBRE_60", true, false);
				// The differentiation code has its quotes doubled so it stays inside the SQL
				// literal.
				this.QueryAdd(Propiedades.getString("Codigo"), "SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion ='" + String.valueOf(Propiedades.getString("Codigo")).replace("'", "''") + "' order by Nombre", "main", false);
				Propiedades.moveToNext();
			}
			
			//----------------------------
			ARTICULOS = new gsGenericDataSource(null);
			ARTICULOS.setConnectionId("main");
			// The master row is read with quotes in Master doubled. Its cursor is left on the
			// first row.
			ARTICULOS.setQuery("SELECT * FROM tm_Articulos where Codigo ='" + String.valueOf(this.Master).replace("'", "''") + "'");
			ARTICULOS.ActivateDataConnection(false);
			this.Articulos = ARTICULOS.GetCursor();
			this.Articulos.moveToFirst();

		}
		@Override
		public void CreateFilterBar()
		{

		}
		@Override
		public void CreateToolBar()
		{

		}
		@Override
		public void CreateFooterBar()
		{

		}
		@Override
		public void CreateActions()
		{

		}
		@Override
		public void ViewInitialized()
		{

		}
		/**
		 * Releases the two sources this card created itself. The per-differentiation sources were
		 * added through QueryAdd.
		 */
		@Override
		public void ManuallyDestroyComponents()
		{
			PROPIEDADES.CloseDataConnection();
			PROPIEDADES.Destroy();
			PROPIEDADES = null;

			ARTICULOS.CloseDataConnection();
			ARTICULOS.Destroy();
			ARTICULOS = null;
		}

		/**
		 * Starts the recursion at level 0 with no previous picks, then refreshes the caller's
		 * source. HayAlgoSeleccionado guarantees at least one pick, so no child is composed from
		 * an empty list.
		 */
		protected boolean ProcesaGeneracion()
		{
			this.AddLevel(null,0);
			this.SourceRefresc.RefreshCursor();
		return true;
		}

		/**
		 * True when at least one grid has at least one selected value. It checks every
		 * differentiation without stopping early.
		 */
		protected boolean HayAlgoSeleccionado()
		{
			boolean res = false;
			this.Propiedades.moveToFirst();
			while (! this.Propiedades.getCursor().isAfterLast())
			{
				String Codigo;
				Codigo = this.Propiedades.getString("Codigo");
				gsEditor edd = this.GetDataViewFindById("main").EditorCollectionFindByName(Codigo);
				gsAbstractEditGridView AbseditorGrid = (gsAbstractEditGridView) edd.getComponentReference();
				gsEditGridView editorGrid = (gsEditGridView) AbseditorGrid.getComponent();

				// A null or empty selection counts as nothing picked for that differentiation.
				ArrayList<String> MultiSelected = editorGrid.MultiSelectedValues;

				if (MultiSelected != null)
					if (MultiSelected.size() > 0)
						res = true;

				this.Propiedades.moveToNext();
			}
			return res;
		}

		/**
		 * Recursive step over the differentiation at position index. Each selected value branches
		 * with its own list and recurses. A differentiation with no pick passes the list on
		 * unchanged. At the last index each list is composed into a child. Example: sizes S and M
		 * plus colour Red, with a third left empty, give two children: S+Red and M+Red.
		 */
		protected void AddLevel(ArrayList<aArticulosGeneraDiferenciaciones> Anteriores,int index)
		{
			ArrayList<aArticulosGeneraDiferenciaciones> ListaOrdenacion = new ArrayList<aArticulosGeneraDiferenciaciones>();
			// The incoming picks are copied into new objects, so branches made later at this level
			// do not add to the caller's list. The ContentValues rows themselves are shared.
			if (Anteriores != null)
				for (aArticulosGeneraDiferenciaciones item : Anteriores)
				{
					aArticulosGeneraDiferenciaciones Copiar = new aArticulosGeneraDiferenciaciones();
					Copiar.OrderCBarra = item.OrderCBarra;
					Copiar.OrderCodigo = item.OrderCodigo;
					Copiar.PropiedadRow = item.PropiedadRow;
					Copiar.ValorRow = item.ValorRow;
					ListaOrdenacion.add(Copiar);
				}
			// The row is copied into PropiRow because deeper recursion moves the same cursor to
			// other positions before this level has finished with it.
			this.Propiedades.moveToPosition(index);
			ContentValues PropiRow = pBasics.getRecord(this.Propiedades.getCursor());

			gsEditor edd = this.GetDataViewFindById("main").EditorCollectionFindByName(PropiRow.getAsString("Codigo"));
			gsAbstractEditGridView AbseditorGrid = (gsAbstractEditGridView) edd.getComponentReference();
			gsEditGridView editorGrid = (gsEditGridView) AbseditorGrid.getComponent();

			ArrayList<String> MultiSelected = editorGrid.MultiSelectedValues;

			if (MultiSelected != null && MultiSelected.size() > 0)
				{
				// SELECCION

				// RECORRERMOS LOS VALORES PARA ESTA PROPIEDAD QUE HAN SIDO SELECCIONADOS 
				for (String Value : MultiSelected)
				{
					// Each selected value starts from its own copy of the list, so sibling values
					// never see each other's entries.
					ArrayList<aArticulosGeneraDiferenciaciones> ConElItem = new ArrayList<aArticulosGeneraDiferenciaciones>();
					for (aArticulosGeneraDiferenciaciones Copia : ListaOrdenacion)
					{
						aArticulosGeneraDiferenciaciones Copiar = new aArticulosGeneraDiferenciaciones();
						Copiar.OrderCBarra = Copia.OrderCBarra;
						Copiar.OrderCodigo = Copia.OrderCodigo;
						Copiar.PropiedadRow = Copia.PropiedadRow;
						Copiar.ValorRow = Copia.ValorRow;
						ConElItem.add(Copiar);
					}

					// The new entry carries the code and barcode positions of its differentiation,
					// which ComponeDiferenciacion sorts by.
					aArticulosGeneraDiferenciaciones Nueva = new aArticulosGeneraDiferenciaciones();
					Nueva.OrderCBarra = PropiRow.getAsInteger("PosCodBarra");
					Nueva.OrderCodigo = PropiRow.getAsInteger("PosCodigo");
					Nueva.PropiedadRow = PropiRow;
					
					// Loads the full value row, including its Extender_ columns, for this
					// differentiation and value code.
					gsGenericDataSource DAT = new gsGenericDataSource(null);
					DAT.setConnectionId("main");
					DAT.setQuery("SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion ='" + String.valueOf(PropiRow.getAsString("Codigo")).replace("'", "''")  + "' and Codigo = '" + String.valueOf(Value).replace("'", "''") + "'");
					DAT.ActivateDataConnection(false);
					if (DAT.GetCursor().getCount() > 0)
					{
						DAT.GetCursor().moveToFirst();
						Nueva.ValorRow = pBasics.getRecord(DAT.GetCursor().getCursor());
					}
					else
					{
						// A value with no matching row is only logged, and its entry is still
						// added to the combination.
						Log.e("NO EXISTE", "Codigo_Diferenciacion ='" + this.Propiedades.getString("Codigo")  + "' and Codigo = '" + Value + "'");
					}

					DAT.CloseDataConnection();
					DAT.Destroy();

					ConElItem.add(Nueva);
					// Example with three differentiations: levels 0 and 1 recurse, and level 2
					// composes.
					if (index < this.Propiedades.getCount() -1)
						this.AddLevel(ConElItem,index+1);
					else //es que hemos llegado al final y podemos generar el articulo diferenciado
						this.ComponeDiferenciacion(ConElItem);
				}
			}
				else
			{
				// NO HAY SELECCION
				if (index < this.Propiedades.getCount() -1)
					this.AddLevel(ListaOrdenacion,index+1);
				else //es que hemos llegado al final y podemos generar el articulo diferenciado
					this.ComponeDiferenciacion(ListaOrdenacion);
			}

		}

		/**
		 * Builds the child's code, name and barcode from the master and the picked values, inserts
		 * or updates that child under Master, records its differentiations, and marks the master
		 * as having children.
		 */
		protected void ComponeDiferenciacion(ArrayList<aArticulosGeneraDiferenciaciones> DiferenciacionesMotando)
		{

			gsGenericDataSource DAT = new gsGenericDataSource(null);
			DAT.setConnectionId("main");
			DAT.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '" + String.valueOf(this.Master).replace("'", "''") + "'");
			DAT.ActivateDataConnection(false);

			// Code parts follow the OrderCodigo comparator. Example: master "CAM" with
			// Extender_Articulo parts "S" then "R" gives "CAMSR", and the name becomes "Camiseta
			// (Small;Red; )".
			Collections.sort(DiferenciacionesMotando, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCodigo);
			String nCodigo = this.Master;
			this.Articulos.moveToFirst();
			String Nombre = this.Articulos.getString("Nombre");
			Nombre += " (";
			for (aArticulosGeneraDiferenciaciones DifMot : DiferenciacionesMotando)
			{
				nCodigo += DifMot.ValorRow.getAsString("Extender_Articulo");
				Nombre += DifMot.ValorRow.getAsString("Nombre") + ";";
			}
			Nombre += " )";

			// The list is sorted again by barcode position, and each value's Extender_CodBarras is
			// appended to the master's barcode.
			Collections.sort(DiferenciacionesMotando, aArticulosGeneraDiferenciaciones.aArticulosGeneraDiferenciacionesComparatorByOrderCBarra);
			String nCodBarra = this.Articulos.getString("CodBarras");
			for (aArticulosGeneraDiferenciaciones DifMot : DiferenciacionesMotando)
			{
				nCodBarra += DifMot.ValorRow.getAsString("Extender_CodBarras");
			}

			//buscamos si ya existe el codigo
			DAT.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '" + String.valueOf(this.Master).replace("'", "''") + "' and Codigo = '" + String.valueOf(nCodigo).replace("'", "''") + "'");
			// Checks whether a child with this code already exists under the master. That decides
			// between insert and update.
			pCursor recs = DAT.GetCursor();

			 //las unidades las interpretamos como 0
			this.FieldAdd("articulos","UnidadCodigo", "DM_UNIDADES",false,false);
			this.FieldAdd("articulos","UnidadValor", "DM_VISIBLE", true,false,(float)0);
			this.FieldAdd("articulos","VenderSinStock", "DM_ESTADO", true,false,"A");
			this.FieldAdd("articulos","VendingCode", "DM_NOMBRE_60", false,false,"");

			// A new child copies the master's family, image, type, price, unit and tax settings.
			// It gets PerteneceA set to Master, Orden 0, UnidadValor 0 and no units sold.
			if (recs.getCount() <=0)
			{
				//insert
				ContentValues reg = new ContentValues();
				reg.put("Codigo", nCodigo);
				reg.put("Nombre", Nombre);
				reg.put("CodBarras", nCodBarra);
				reg.put("Familia", this.Articulos.getString("Familia"));
				reg.put("Imagen", this.Articulos.getBlob("Imagen"));
				reg.put("Tipo", this.Articulos.getString("Tipo"));
				reg.put("PrecioLibre", this.Articulos.getString("PrecioLibre"));
				reg.put("Balanza", this.Articulos.getString("Balanza"));
				reg.put("UnidadCodigo", this.Articulos.getString("UnidadCodigo"));
				reg.put("UnidadValor", (float)0);
				reg.put("VenderSinStock", this.Articulos.getString("VenderSinStock"));
				reg.put("VendingCode", "");
				reg.put("Estado", this.Articulos.getString("Estado"));
				reg.put("PerteneceA", this.Master);
				reg.put("Orden", 0);
				reg.put("Favorito", "");
				reg.put("UVendidas", 0);
				reg.put("IVA", Articulos.getString("IVA"));
				reg.putNull("HasChildren");
				DAT.Insert("tm_Articulos", reg);
			}
			else
			{
				//MODIFY
				ContentValues reg = new ContentValues();
				// An existing child is overwritten with the same fields, matched by its code, so
				// generating again refreshes it from the master.
				reg.put("Codigo", nCodigo);
				reg.put("Nombre", Nombre);
				reg.put("CodBarras", nCodBarra);
				reg.put("Familia", this.Articulos.getString("Familia"));
				reg.put("Imagen", this.Articulos.getBlob("Imagen"));
				reg.put("Tipo", this.Articulos.getString("Tipo"));
				reg.put("PrecioLibre", this.Articulos.getString("PrecioLibre"));
				reg.put("Estado", this.Articulos.getString("Estado"));
				reg.put("Balanza", this.Articulos.getString("Balanza"));
				reg.put("UnidadCodigo", this.Articulos.getString("UnidadCodigo"));
				reg.put("UnidadValor", (float)0);
				reg.put("VenderSinStock", this.Articulos.getString("VenderSinStock"));
				reg.put("VendingCode", "");
				reg.put("PerteneceA", this.Master);
				reg.put("Orden", 0);
				reg.put("Favorito", "");
				reg.put("UVendidas", 0);
				reg.put("IVA", this.Articulos.getString("IVA"));
				reg.putNull("HasChildren");
				DAT.Modify("tm_Articulos", reg, "Codigo = ?", new String[]{nCodigo});
			}
			DAT.RefreshCursor();
			DAT.CloseDataConnection();
			DAT.Destroy();

			//DESTABLECEMOS LOS HIJOS
			cQuestions.CreateArticuloDiferenciaciones(nCodigo,null,DiferenciacionesMotando);
			// CreateArticuloDiferenciaciones, called on the line above, records the combination
			// for the child. The master is then marked with "S".
			cQuestions.SetArticuloHasChildren(this.Master,null, "S");

		}
		//</editor-fold>

	}


    /**
     * Card that lists the children of Master. Edit opens the full article card, Delete and Delete
     * ALL remove children, and Generar opens aArticulosGenera. Master must be set before
     * CreateLayout.
     */
    public class aArticulosDiferenciaciones extends gsGenericData {
        /**
         * Code of the master article, as set by ExecDiferenciaciones.
         */
        public String Master;

        public aArticulosDiferenciaciones(Object parent, Context context) {
            super(null);

            DataTable = "tm_ArticulosDiferenciaciones";
            this.context = context;
            setWindowParent(parent);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            Claves.add("Codigo");

            setCardHeight(700);
            setCardWidth(715);

            // Single page with no scrolling and with an action bar.
            PageLayout = pEnum.pageLayout.Single_Not_Scroll_Actions;

            // This class declares its own ODAEL_MODULE field, which hides the outer one, so this
            // registers the differentiation handler.
            setOnDataActionAlternative(ODAEL_MODULE);
        }

        @Override
        public void CreateFields() {
            // The same article field set as the page uses, because ExecEditar opens
            // aArticulos_Card on these sources.
            FieldAdd("articulos", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
            FieldAdd("articulos", "Nombre", "DM_NOMBRE_60", true, false);
            FieldAdd("articulos", "Familia", "DM_CODIGO_20", true, false);
            FieldAdd("articulos", "CodBarras", "DM_CODIGO_20", false, false);
            FieldAdd("articulos", "Estado", "DM_ESTADO", true, false, "A");
            FieldAdd("articulos", "PrecioLibre", "DM_ESTADO", true, false, "N");
            FieldAdd("articulos", "Tipo", "DM_CODIGO_20", true, false, "1");
            FieldAdd("articulos", "Orden", "DM_ORDEN_ARTICULOS", true, false).setFieldDomainNext("DM_NEXT_ORDEN_ARTICULOS");
            FieldAdd("articulos", "Imagen", "DM_IMAGEN", false, false, (Object) null);
            FieldAdd("articulos", "IVA", "DM_IMPUESTOS", true, false);
            FieldAdd("articulos", "IVA2", "DM_IMPUESTOS", true, false);
            FieldAdd("articulos", "HasChildren", "DM_NOMBRE_20", false, false);
            FieldAdd("articulos", "Balanza", "DM_BALANZA_ARTICULO", true, false, "N");
            FieldAdd("articulos", "Color", "", false, false, null);
            FieldAdd("articulos", "StMax", "DM_NUMERIC_3DEC", false, false, (Object) null);
            FieldAdd("articulos", "StMin", "DM_NUMERIC_3DEC", false, false, (Object) null);
            FieldAdd("articulos", "GrupoProd", "DM_GRUPOS_PRODUCCION", false, false, (Object) null);
            FieldAdd("articulos", "TipoPack", "DM_PACKS", false, false, (Object) null);
            FieldAdd("articulos", "ControlaStock", "DM_CONTROLASTOCK", true, false, "N");
            FieldAdd("articulos", "Devolucion", "DM_DEVOLUCION", true, false, "S");
            FieldAdd("articulos", "FuerzaModificadores", "DM_FUERZAMODIFICADORES", true, false, "N");
            FieldAdd("articulos", "FuerzaSuplementos", "DM_FUERZASUPLEMENTOS", true, false, "N");

            FieldAdd("articulos", "Visible", "DM_VISIBLE", true, false, "S");
            FieldAdd("articulos", "UnidadCodigo", "DM_UNIDADES", false, false);
            FieldAdd("articulos", "UnidadValor", "DM_VISIBLE", true, false, 0f);
            FieldAdd("articulos", "VenderSinStock", "DM_ESTADO", true, false, "A");
            FieldAdd("articulos", "VendingCode", "DM_NOMBRE_60", false, false, "");
            FieldAdd("articulos", "Favorito", "DM_FAVORITO", false, false, "N");

            // The "articulo" source holds the master row shown in the header labels.
            FieldAdd("articulo", "Codigo", "DM_CODIGO_20", false, true);
            FieldAdd("articulo", "Nombre", "DM_NOMBRE_60", false, true);
            FieldAdd("articulo", "Imagen", "DM_IMAGEN", false, true);

            // Header panel with the master's code and name, above the child grid.
            EditorAdd("main", pEnum.EditorKindEnum.Panel, "Edd_Panel", null, 20, 60, -1, -2, null, null, "DM_NOMBRE_60", 0);
            GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel").setLabelClass("BorderlessBlack");
            EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 150, 60, 100, 25, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulo").FieldCollectionFindByName("Codigo"), "DM_NOMBRE_60", 0);
            GetDataViewFindById("main").EditorCollectionFindByName("Edd_Codigo").setLabelClass("LeftBigTransparent");
            EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Edd_Panel"), 150, 60, 250, 25, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulo").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            GetDataViewFindById("main").EditorCollectionFindByName("Edd_Nombre").setLabelClass("LeftNormalTransparent");
            // Grid of the children with Codigo, Nombre and Estado columns.
            EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Articulos", null, 20, 180, 580, 420, cCommon.getLanguageString(R.string.Lista_de_Articulos), GetDataSourceFindById("articulos"), true, "", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

            // Field lists for the sources that aArticulos_Card fills with its TMP_ tables when it
            // is opened from here.
            FieldAdd("tarifas", "Codigo", "DM_CODIGO_20", true, true);
            FieldAdd("tarifas", "Nombre", "DM_NOMBRE_60", true, true);
            FieldAdd("tarifas", "TipoTarifa", "DM_TIPO_TARIFA", true, true);
            FieldAdd("tarifas", "Importe", "DM_MONEY", false, false);

            FieldAdd("propiedades", "Codigo", "DM_CODIGO_20", true, true);
            FieldAdd("propiedades", "Nombre", "DM_NOMBRE_60", true, true);
            FieldAdd("propiedades", "Valor", "DM_NOMBRE_60", true, true);
            FieldAdd("propiedades", "Valor_Nombre", "DM_NOMBRE_60", true, true);

            FieldAdd("suplementos", "Codigo", "DM_CODIGO_50", true, true);
            FieldAdd("suplementos", "Nombre", "DM_NOMBRE_60", true, true);

            FieldAdd("modificadores", "Codigo", "DM_CODIGO_50", true, true);
            FieldAdd("modificadores", "Nombre", "DM_NOMBRE_60", true, true);

            FieldAdd("packs", "Codigo", "DM_CODIGO_50", true, true);
            FieldAdd("packs", "Nombre", "DM_NOMBRE_60", true, true);
            FieldAdd("packs", "Grupo", "DM_CODIGO_20", true, true);
            FieldAdd("packs", "NombreGrupo", "DM_NOMBRE_60", true, true);

            FieldAdd("pad", "Codigo", "DM_CODIGO_50", true, true);
            FieldAdd("pad", "Imagen", "DM_IMAGEN", false, false);
            FieldAdd("pad", "Info", "DM_MEMO", false, false);

            FieldAdd("padf", "Codigo", "DM_CODIGO_50", true, true);
            FieldAdd("padf", "Imagen", "DM_IMAGEN", false, false);
            FieldAdd("padf", "Info", "DM_MEMO", false, false);
        }

        @Override
        public void CreateDataConnection() {
            // Families are listed by Orden. The article card opened from ExecEditar shares this
            // "main" source.
            QueryAdd("main", "SELECT * FROM tm_Familias order by Orden", "main");

            // Quotes in the master code are doubled so they stay inside the SQL literal
            String masterSql = String.valueOf(Master).replace("'", "''");
            // Children of the master, ordered by code.
            QueryAdd("articulos", "SELECT * FROM tm_Articulos where PerteneceA =\'" + masterSql + "\' order by Codigo", "main");
            QueryAdd("articulo", "SELECT * FROM tm_Articulos where Codigo =\'" + masterSql + "\'", "main");

            // Child deletions go through the dependency check, and each one updates the master's
            // flag afterwards.
            GetDataSourceFindById("articulos").addOnBeforeDelete(cArticulosDiferenciaciones_OnBeforeDelete);
            GetDataSourceFindById("articulos").addOnAfterDelete(cArticulosDiferenciaciones_OnAfterDelete);

            // Internal sources for the article card. "pad" is added here, and "padf" is not.
            QueryAdd("tarifas", "", "internal");
            QueryAdd("propiedades", "", "internal");
            QueryAdd("suplementos", "", "internal");
            QueryAdd("modificadores", "", "internal");
            QueryAdd("packs", "", "internal");
            QueryAdd("pad", "", "internal");

        }

        @Override
        public void DataInitialized() {
            // The master row is made current so the header labels show it.
            GetDataSourceFindById("articulo").GetCursor().moveToFirst();
        }

        @Override
        public void CreateActions() {
            ActionAdd("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");

            // Standard Edit and Delete on the child list. Edit is then sent to ExecEditar by the
            // handler.
            ActionAdd("mainarticulos", 0, "Edit", cCommon.getLanguageString(R.string.Editar), pEnum.ToolBarAction.Edit, "articulos");
            ActionAdd("mainarticulos", 1, "Delete", cCommon.getLanguageString(R.string.Eliminar), pEnum.ToolBarAction.Delete, "articulos");

            // "Delete ALL" and "Automatico" are custom actions dispatched by code.
            ActionAdd("mainarticulos", 2, "Delete ALL", cCommon.getLanguageString(R.string.Eliminar_TODO), pEnum.ToolBarAction.Custom, "articulos", "deleteall");
            ActionAdd("mainarticulos", 3, "Automatico", cCommon.getLanguageString(R.string.Generar), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones");
        }

        @Override
        public void CreateToolBar() {
            // A single toolbar for the child list, with the two custom actions added to it.
            CreateDefaultToolBar("mainarticulos", "articulos", "mainarticulos", 0, "main");

            ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Delete ALL"));
            ToolBarActionAdd("mainarticulos", GetDataActionFindById("mainarticulos").ActionCollectionFindByName("Automatico"));
        }

        @Override
        public void CreateFilterBar() {
        }

        @Override
        public void CreateFooterBar() {
        }

        /**
         * Before deleting a child, checks whether it may be deleted. If so, it removes its
         * dependent data and its differentiation records and returns true, so the row deletion
         * goes ahead.
         */
        protected gsGenericDataSource.OnBeforeDelete cArticulosDiferenciaciones_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

            @Override
            public Boolean onBeforeDelete(pCursor cursorToDelete,
                                          ContentValues valuesToDelete) {
                Boolean r = true;
                cQuestions.Holder hErrors = new cQuestions.Holder<>(null);

                // A refused child shows the reason held in the holder and stops the deletion.
                if (cQuestions.CanDeleteArticulo(valuesToDelete.getAsString("Codigo"), null, hErrors)) {
                    cQuestions.DeleteArticulo(valuesToDelete.getAsString("Codigo"), null);
                    cQuestions.RemoveArticuloDiferenciaciones(valuesToDelete.getAsString("Codigo"), null);
                } else {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, (String) hErrors.value, "");
                    r = false;
                }
                return r;
            }
        };

        /**
         * After a child is deleted, the master's HasChildren is "S" if any child remains and null
         * otherwise.
         */
        protected gsGenericDataSource.OnAfterDelete cArticulosDiferenciaciones_OnAfterDelete = new gsGenericDataSource.OnAfterDelete() {

            @Override
            public void onAfterDelete(pCursor cursorToDelete,
                                      ContentValues valuesToDelete) {
                GetDataSourceFindById("articulos").RefreshCursor();
                if (GetDataSourceFindById("articulos").GetCursor().getCount() > 0) {
                    cQuestions.SetArticuloHasChildren(Master, null, "S");
                } else {
                    cQuestions.SetArticuloHasChildren(Master, null, null);
                }
            }
        };

        /**
         * Edit always opens the article card. "Automatico" and "Delete ALL" run and then refresh
         * the list. Every other action returns false, Delete included, so the base delete and its
         * hooks run.
         */
        public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

            @Override
            public Boolean OnDataActionExecute(gsAction action) {
                Boolean result = false;

                switch (action.getAction()) {
                    case Edit:
                        ExecEditar();
                        result = true;
                        break;
                    case Custom:
                        if (pBasics.isEquals(action.getCodigo(), "Automatico")) {
                            ExecGenerar();
                            // This refresh runs as soon as the generation card has been opened.
                            // The later refresh through SourceRefresc shows the generated rows.
                            GetDataSourceFindById("articulos").RefreshCursor();
                        }
                        if (pBasics.isEquals(action.getCodigo(), "Delete ALL")) {
                            ExecDeleteAll();
                            GetDataSourceFindById("articulos").RefreshCursor();
                        }

                        // Custom actions return true even when the code matches neither branch.
                        result = true;
                        break;

                    default:
                        result = false;
                }

                return result;
            }
        };

        // ==========================================================//
        // Rellamada a los Cardkind del DataForm //
        // ==========================================================//
        protected void ExecEditar() {
            // Opens the article card on the current child. The card shares this card's sources, so
            // the read-only flags below affect the shared field objects.
            aArticulos_Card a = new aArticulos_Card(getWindowParent(), context);
            a.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
            a.setCardKind(pEnum.CardKind.Edit);
            a.setCardParent(getWindowParent());
            a.setDataSources(getDataSources());

            // Familia and Tipo are read-only only while the card builds its editors.
            a.GetDataSourceFindById("articulos").FieldCollectionFindByName("Familia").setFieldOnlyRead(true);

            a.GetDataSourceFindById("articulos").FieldCollectionFindByName("Tipo").setFieldOnlyRead(true);
            a.CreateLayout("articulos");
            // The flags are restored right after the build, so other users of these shared fields
            // see them editable again.
            a.GetDataSourceFindById("articulos").FieldCollectionFindByName("Familia").setFieldOnlyRead(false);
            a.GetDataSourceFindById("articulos").FieldCollectionFindByName("Tipo").setFieldOnlyRead(false);
        }

        protected void ExecGenerar() {
            // The generator gets the master code and this card's child source, which it refreshes
            // after generating.
            aArticulosGenera a = new aArticulosGenera(getWindowParent(), context);
            a.Master = Master;
            a.setCardCaption(cCommon.getLanguageString(R.string.Generar_Diferenciaciones));
            a.setCardKind(pEnum.CardKind.Unbound);
            a.setCardParent(getWindowParent());
            a.SourceRefresc = GetDataSourceFindById("articulos");
            a.CreateLayout("main");
        }

        protected void ExecDeleteAll() {
            // Asks for confirmation. Only an OK answer posts the deletion of all children.
            pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string._Esta_seguro_que_desea_eliminar_todas_las_diferenciaciones_), context);

            question.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {

                    if (result == pQuestion.DialogResult.OK) {

                        // The deletion loop is posted to the main looper, so it runs after the
                        // dialog callback has returned.
                        Handler log = new Handler(cComponentsCommon.context.getMainLooper());

                        log.post(new Runnable() {
                            @Override
                            public void run() {
                                // Becomes false as soon as one child is refused. The master then
                                // keeps its "S" flag and an alert is shown.
                                Boolean AllOK = true;
                                GetDataSourceFindById("articulos").GetCursor().getCursor().moveToFirst();
                                // A refused row is passed over; a deletion refreshes the cursor back to
                                // the start, so the refused rows before it are checked again.
                                while (!GetDataSourceFindById("articulos").GetCursor().getCursor().isAfterLast()) {
                                    cQuestions.Holder hErrors = new cQuestions.Holder<>(null);

                                    // An allowed child has its differentiation records and
                                    // dependent data removed first, then its row is deleted
                                    // through the source with Codigo as key.
                                    if (cQuestions.CanDeleteArticulo(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), null, hErrors)) {
                                        cQuestions.RemoveArticuloDiferenciaciones(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), null);
                                        cQuestions.DeleteArticulo(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), null);

                                        ArrayList<String> fields = new ArrayList<String>();
                                        fields.add("Codigo");
                                        GetDataSourceFindById("articulos").Action_Delete(fields, null, null);
                                    } else {
                                        AllOK = false;
                                    }

                                    GetDataSourceFindById("articulos").GetCursor().getCursor().moveToNext();
                                }

                                // Example: three children with one refused leave the master marked
                                // "S" and show the partial-deletion alert. With none refused,
                                // HasChildren is cleared.
                                if (!AllOK) {
                                    cQuestions.SetArticuloHasChildren(Master, null, "S");
                                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_se_han_podido_borrar_todas_las_diferenciaciones_), "");
                                } else {
                                    cQuestions.SetArticuloHasChildren(Master, null, null);
                                }
                            }
                        });
                    }
                }
            });

            // The grid is refreshed right after the question is started; the posted deletion
            // refreshes it again after each row it deletes.
            question.Run();

            // This refresh runs when ExecDeleteAll returns.
            GetDataSourceFindById("articulos").RefreshCursor();
        }

    }

    /**
     * Edit card for a single article. The listener below reacts to changes of the article type.
     *

     * This card edits tm_Articulos, whose rows are identified by Codigo, and it shows them as a
     * grid.
     *
     * This card builds the article form: basic data, rates, stocks, classifications, supplements,
     * modifiers, packs and pad. Which tabs and editors appear depends on the license kind, the
     * configured devices, the active features and the number of languages.
     *
         * Non-static inner class, so it reads the enclosing LICENSEKIND directly.
     *
	
	 * The card copies an article's tariff prices and property values between the database and
	 * either the price editors or the temp tables TMP_TARIFAS1 and TMP_PROPIEDADES1.
     *
     * A card that moves an article's supplements, modifiers, packs and pad between the stored tm_
     * tables and the TMP_ working tables. The *ToTable methods load the working tables, and the
     * TableTo* methods write them back. It is an inner class, so each instance needs an enclosing
     * aArticulos.
     */
    public class aArticulos_Card extends gsGenericData {

        /**
         * Family code preselected in Ed_Familia when an Insert card initialises.
         */
        public String AUTOCREATECODFAMILIA;
        /**
         * Pack group choices for the Ed_Grupo_Packs column, rebuilt by FillPackItems whenever the
         * pack type changes.
         */
        public ArrayList<pCommonClases.ComboBoxData> LookupList;
        //NECESARIO PARA PERMITIR LA LECTURA DE CODIGOS DE BARRAS VIA SCANNER/CAMARA O POR FICHERO EN ARTICULOS
        gsDeviceSCN DeviceSCN;
        /**
         * TTablePacks and the other TTable fields refer to the shared sources once
         * CreateCustomTable has pointed them at their TMP_ tables. The move dialog and the
         * handlers write into those tables through them.
         */
        gsGenericDataSource TTablePacks;
        gsGenericDataSource TTablePropiedades;
        gsGenericDataSource TTableSuplementos;
        gsGenericDataSource TTableModificadores;
        gsGenericDataSource TTablePad;
        /**
         * The tariff source. BeforeClose checks it for null before clearing TMP_TARIFAS1.
         */
        gsGenericDataSource TTable;

        // ----------------------------------------------------------//
        // Cosas para traducir el articulo y el pad al dispositivo //
        // ----------------------------------------------------------//
        /**
         * These lists stay null until a translation window is closed for the matching field, and
         * each is handed to the next window opened for that field.
         */
            // Translations
        ArrayList<ContentValues> TRANSLATION_VALUES = null;
        /**
         * Pad-text translations. ViewInitialized loads them on Edit and starts them empty on
         * Insert. After-post saves them with SaveAllTranslationsPad.
         */
        ArrayList<ContentValues> TRANSLATION_VALUES_PAD = null;
        /**
         * Kitchen-name ("NCOC") translations. When production and modifiers are both off,
         * ViewInitialized starts them as an empty list.
         */
        ArrayList<ContentValues> TRANSLATION_VALUES_COCINA = null;

        /**
         * Runs when the article type changes. It re-applies the tab rules, refreshes the pack
         * groups for type "2", and shows or hides the default-unit editor.
         */
        gsEditor.OnCurrentValueChangedListener cArticulos_Card_OnCurrentValueChanged = new gsEditor.OnCurrentValueChangedListener() {

            @Override
            public void OnCurrentValueChanged(Object sender, Object changed) {

                InitTabs();

                String TipoArticulo = (String) GetDataViewFindById("articulos")
                        .EditorCollectionFindByName("Ed_TipoArticulo").GetCurrentValue();
                if (pBasics.isEquals(TipoArticulo, "2")) {
                    String TipoPack = (String) GetDataViewFindById("articulos")
                            .EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue();
                    FillPackItems(TipoPack);
                }

                // The type codes map as "1" to N, "2" to P and "3" to E.
                switch (TipoArticulo) {
                    case "1":
                        TipoArticulo = "N";
                        break;
                    case "2":
                        TipoArticulo = "P";// Pack
                        break;
                    case "3":
                        TipoArticulo = "E";// Elaborado
                        break;

                    default:
                        // Unknown type: the unit editor is left as it is
                        TipoArticulo = "";
                        break;
                }

                // N and P show the default-unit editor. E sets it to "1" and hides it. Example:
                // switching to type "3" forces 1 and hides the field.
                if (TipoArticulo.equals("N") || TipoArticulo.equals("P")) {
                    ((gsEditText) ((gsAbstractEditText) GetDataViewFindById("articulos")
                            .EditorCollectionFindByName("Ed_UnidadDefecto").getComponentReference())
                            .getComponent()).setVisibility(View.VISIBLE);
                } else if (TipoArticulo.equals("E")) {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_UnidadDefecto").SetCurrentValue("1");// Unidad
                    ((gsEditText) ((gsAbstractEditText) GetDataViewFindById("articulos")
                            .EditorCollectionFindByName("Ed_UnidadDefecto").getComponentReference())
                            .getComponent()).setVisibility(View.GONE);
                }
            }
        };

		/**
		 * Before an article is posted, it checks the pack default-unit range and the barcode's
		 * uniqueness. Returning false stops the post.
		 */
		protected gsGenericDataSource.OnBeforePost cArticulos_Card_OnBeforePost = new gsGenericDataSource.OnBeforePost() {
			@Override
			public Boolean onBeforePost(pCursor cCursor, ContentValues cValais, ContentValues cValOld) {

				// The type is read from the editor, so an unsaved type change already applies.
				String tipoArticulo			= (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").GetCurrentValue();

				switch (tipoArticulo) {
					case "2":
						// Un pack solo admite 0, 1 o -1 como unidad por defecto
						double Incremento = cValais.getAsDouble("UnidadDefecto");
						// Example: 0.5 or 2 is refused with an alert, while -1, 0 and 1 pass.
						if (!(Incremento == 0f || Incremento == 1f || Incremento == -1f)){
							cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Unidades_Defecto_Pack_Error_Rango), "");
							return false;
						}
						break;
					case "1":
						break;
					case "3":
						break;
					default:
						break;
				}

				// An empty or null barcode skips the uniqueness check.
				if(!pBasics.isNotNullAndEmpty(cValais.getAsString("CodBarras")))
				    return true;
                //Primero comprobamos que el codigo de barras no esta asignado a otro articulo
                gsGenericDataSource dsBarras = new gsGenericDataSource(null);
				dsBarras.setConnectionId("main");
				// Counts the other articles that use this barcode. The article's own code is
				// excluded, so saving it again keeps its barcode.
				dsBarras.setQuery("SELECT count (*) from tm_Articulos where CodBarras = '" + pBasics.Normalize(cValais.getAsString("CodBarras")) + "' and Codigo <> '" + pBasics.Normalize(cValais.getAsString("Codigo")) + "'");
				dsBarras.ActivateDataConnection(false);
				if (dsBarras.GetCursor().getCursor().getCount() > 0) {
					dsBarras.GetCursor().moveToFirst();
					// A count of 0 lets the post go ahead. Any other count shows the alert and
					// stops it.
					if (dsBarras.GetCursor().getInt(0) == 0) {
						dsBarras.CloseDataConnection();
                        dsBarras.Destroy();
						return true;
					} else {
						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.El_codigo_de_barras_introducido_esta_asignado_a_otro_articulo_), "");
						dsBarras.CloseDataConnection();
                        dsBarras.Destroy();
						return false;
					}
				}
				dsBarras.CloseDataConnection();
                dsBarras.Destroy();
				return true;
			}
		};
		/**
		 * After an article is posted: clears image files, saves translations, writes the working
		 * tables back for top-level articles, and stores the second-language names.
		 */
		protected gsGenericDataSource.OnAfterPost cArticulos_Card_OnAfterPost = new gsGenericDataSource.OnAfterPost() {
			@Override
			public void onAfterPost(pCursor cCursor, ContentValues cValais, ContentValues cValOld) {

				// Borramos todo lo relacionado con Imagenes
				pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo, cValais.getAsString("Codigo"));

				// Translations are saved before the PerteneceA check, so child articles still get
				// theirs.
				cTranslations.SaveAllTranslations("PROD", cValais.getAsString("Codigo"), TRANSLATION_VALUES);
				cTranslations.SaveAllTranslationsPad("PROD", cValais.getAsString("Codigo"), TRANSLATION_VALUES_PAD);

				cTranslations.SaveAllTranslations("NCOC", cValais.getAsString("Codigo"), TRANSLATION_VALUES_COCINA);


				// On Insert, tax, scale, price mode and type are kept in cArticulos_Last to
				// prefill the next insert card.
				if (getCardKind() == pEnum.CardKind.Insert) {
					cArticulos_Last.Impuestos	= cValais.getAsString("IVA");
					cArticulos_Last.Impuestos2	= cValais.getAsString("IVA2");
					cArticulos_Last.Balanza		= cValais.getAsString("Balanza");
					cArticulos_Last.PrecioLibre	= cValais.getAsString("PrecioLibre");
					cArticulos_Last.Tipo		= cValais.getAsString("Tipo");
				}

				// Child articles stop here, so their TMP_ tables are never written back.
				String id = cValais.getAsString("Codigo");
				if(pBasics.isNotNullAndEmpty(cValais.getAsString("PerteneceA"))) {
					//No persistimos nada para este articulo
					return;
				}
				// The write-back order is tariffs, properties, supplements, modifiers, packs, pad.
				// Each reads its TMP_ table or editors and writes rows under this code.
				if(pBasics.isNotNullAndEmpty(id)) {
					TableToTarifas(id);
					TableToPropiedades(id);
					TableToSuplementos(id);
					TableToModificadores(id);
					TableToPacks(id);
					TableToPad(id);
				}

				//Gestion del segundo idioma
				if (cTranslations.GetCount() == 2){
					// With exactly two languages, the second-name editor is saved as the
					// translation for the language at position 0. The kitchen name is saved too
					// when its editor exists.
					int second_language = cTranslations.GetLanguageCodeAtPos(0);
					String theName	= (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre_Second").GetCurrentValue();
					cTranslations.SetTranslationForClassCode("PROD", cValais.getAsString("Codigo"), second_language, theName);
					if (pAssist.isProduccionActive() || pAssist.isModificadoresActive()) {
						theName = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_NombreCocina_Second").GetCurrentValue();
						cTranslations.SetTranslationForClassCode("NCOC", cValais.getAsString("Codigo"), second_language, theName);
					}
				}


			}
		};


		/**
		 * Handles the card's button actions, which arrive with ordinal 10, dispatched by action
		 * code. It returns true for the codes it handles and false otherwise.
		 */
		public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
			@Override
			public Boolean OnDataActionExecute(gsAction gsA) {
				// 10 es el ordinal de la accion de boton
				switch (gsA.getAction().ordinal()) {
					case 10:
						// MODULO DE PROPIEDAD
						if (pBasics.isEquals(gsA.getCodigo(), "Ed_Button_Modificar_Propiedades")) {
							// Changing a property needs a current property row. Without one an
							// alert is shown.
							if (GetDataSourceFindById("propiedades").GetCursor().getCursor().getPosition() >= 0) {
								aArticulosHelper helper = new aArticulosHelper();
								// The dialog classes are inner classes of aArticulosHelper, so a
								// helper instance is created to construct them.
								aArticulosHelper.aArticulos_ModificarPropiedad modiProp = helper.new aArticulos_ModificarPropiedad(getWindowParent(), context);
								modiProp.setCardCaption(cCommon.getLanguageString(R.string.Modificar_clasificacion));
								modiProp.setCardKind(pEnum.CardKind.Unbound);
								modiProp.setCardParent(getWindowParent());
								// The dialog's result arrives in cAMP_SetValueButtonClick, which
								// updates the TMP_PROPIEDADES1 row.
								modiProp.setOnSetValueButtonClickHandler(cAMP_SetValueButtonClick);
								// The dialog starts from the current property's code and value.
								modiProp.Propiedad = GetDataSourceFindById("propiedades").GetCursor().getString("Codigo");
								modiProp.ValorInicial = GetDataSourceFindById("propiedades").GetCursor().getString("Valor");
								modiProp.CreateLayout("main");
							} else {
								cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_valor_seleccionado_), "");
							}
							return true;
						}
						if (pBasics.isEquals(gsA.getCodigo(), "Ed_Button_Modificar_Suplementos")) {
							aArticulosHelper helper = new aArticulosHelper();
							aArticulosHelper.aArticulos_ModificarSuplementos modiSupl = helper.new aArticulos_ModificarSuplementos(getWindowParent(), context);
							modiSupl.setCardCaption(cCommon.getLanguageString(R.string.Modificar_suplementos));
							modiSupl.setCardKind(pEnum.CardKind.Unbound);
							modiSupl.setCardParent(getWindowParent());
							modiSupl.setOnSetValueButtonClickHandler(cAMS_SetValueButtonClick);
							// The supplements dialog is preloaded with the codes currently in the
							// supplements grid, so it opens with them already chosen.
							modiSupl.Suplementos.clear();
							// Cargamos los actuales
							GetDataSourceFindById("suplementos").GetCursor().moveToFirst();
							while (!GetDataSourceFindById("suplementos").GetCursor().getCursor().isAfterLast()) {
								modiSupl.Suplementos.add(GetDataSourceFindById("suplementos").GetCursor().getString("Codigo"));
								GetDataSourceFindById("suplementos").GetCursor().moveToNext();
							}
							modiSupl.CreateLayout("main");
							return true;
						}
						// Modifiers work the same way. Their result goes to
						// cAMM_SetValueButtonClick.
						if (pBasics.isEquals(gsA.getCodigo(), "Ed_Button_Modificar_Modificadores")) {
							aArticulosHelper helper = new aArticulosHelper();
							aArticulosHelper.aArticulos_ModificarModificadores modiModi = helper.new aArticulos_ModificarModificadores(getWindowParent(), context);
							modiModi.setCardCaption(cCommon.getLanguageString(R.string.Modificar_modificadores));
							modiModi.setCardKind(pEnum.CardKind.Unbound);
							modiModi.setCardParent(getWindowParent());
							modiModi.setOnSetValueButtonClickHandler(cAMM_SetValueButtonClick);
							modiModi.Modificadores.clear();
							GetDataSourceFindById("modificadores").GetCursor().moveToFirst();
							while (!GetDataSourceFindById("modificadores").GetCursor().getCursor().isAfterLast()) {
								modiModi.Modificadores.add(GetDataSourceFindById("modificadores").GetCursor().getString("Codigo"));
								GetDataSourceFindById("modificadores").GetCursor().moveToNext();
							}
							modiModi.CreateLayout("main");
							return true;
						}
						if (pBasics.isEquals(gsA.getCodigo(), "Ed_Button_Insertar_Producto")) {
							String packType = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue();
							// Products can be added to a pack only after a pack type is chosen,
							// because the groups depend on it.
							if (pBasics.isNotNullAndEmpty(packType)) {
								aArticulosHelper helper = new aArticulosHelper();
								aArticulosHelper.aArticulos_ModificarPack modiPack = helper.new aArticulos_ModificarPack(getWindowParent(), context);
								modiPack.setCardCaption(cCommon.getLanguageString(R.string.Insertar_producto_en_el_pack));
								modiPack.setCardKind(pEnum.CardKind.Unbound);
								modiPack.setCardParent(getWindowParent());
								modiPack.TipoPack = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue();
								// Chosen products come back through cAPK_SetValueButtonClick as
								// new TMP_PACKS1 lines.
								modiPack.setOnSetValueButtonClickHandler(cAPK_SetValueButtonClick);
								modiPack.CreateLayout("main");
								return true;
							} else {
								cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_puede_insertar_ningun_producto_hasta_que_no_se_seleccione_el_tipo_de_pack_), "");
								return true;
							}
						}
						if (pBasics.isEquals(gsA.getCodigo(), "Ed_Button_Eliminar_Producto")) {
							// Removing a pack line needs a current line and a confirmation.
							if (GetDataSourceFindById("packs").GetCursor().getCursor().getPosition() >= 0) {
								pQuestion quest = new pQuestion(cCommon.getLanguageString(R.string.Informacion),
										cCommon.getLanguageString(R.string._Esta_seguro_que_desea_eliminar_el_producto_), context);
								quest.setOnDialogResult(new pQuestion.OnDialogResult() {


									@Override
									public void onResult(Object result, pQuestion.DialogResult dr) {
										if (dr == pQuestion.DialogResult.OK) {
											try {

												// The line is deleted by Codigo and Grupo, the same
												// keys the packs grid edits with, because one
												// product may sit in several groups.
												ArrayList<String> cKey = new ArrayList<String>();
												cKey.add("Codigo");
												cKey.add("Grupo");
												GetDataSourceFindById("packs").Action_Delete(cKey,null,null);
	
											} catch (Exception e) {
												Log.e("onDeletePack", e.getMessage());
											}

										}
									}
								});
								quest.Run();
								// The refresh runs as soon as the question is started. The
								// deletion happens later, in the OK callback.
								GetDataSourceFindById("packs").RefreshCursor();

							} else {
								cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
							}
							return true;
						}

						if (pBasics.isEquals(gsA.getCodigo(), "Ed_Button_Mover_Producto")) {
							//Comprobaciones previas
							if(!(GetDataSourceFindById("packs").GetCursor().getCursor().getPosition() >= 0)){
								cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
								return true;
							}

							//Nos traemos todas las opciones posibles para este producto
							final String packType = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue();
							// The choices are the group names of the current pack type, in Orden
							// order.
							final ArrayList<String> items = new ArrayList<String>();
							gsGenericDataSource poolDatasource = new gsGenericDataSource(null);
							poolDatasource.setConnectionId("main");
							poolDatasource.setQuery("SELECT * from t0_PacksValores where Codigo_Pack = '" + pBasics.Normalize(packType) + "' order by Orden");
							poolDatasource.ActivateDataConnection(false);
							pCursor pool = poolDatasource.GetCursor();
							pool.moveToFirst();
							// The current line's group is preselected. If it is not found, the
							// first group is preselected.
							int selectedItemPos = 0;
							while (!pool.getCursor().isAfterLast()) {
								items.add(poolDatasource.GetCursor().getString("Nombre"));
								if(pBasics.isEquals(GetDataSourceFindById("packs").GetCursor().getString("Grupo"), poolDatasource.GetCursor().getString("Codigo"))) {
									selectedItemPos = items.size()-1;
								}
								pool.moveToNext();
							}

							poolDatasource.CloseDataConnection();
							poolDatasource.Destroy();

							final CharSequence[] cs = items.toArray(new CharSequence[items.size()]);

							// No listener is set on the list. The OK button reads the checked
							// position when it is pressed.
							new AlertDialog.Builder(context, R.style.DialogForPopup)
									.setSingleChoiceItems(cs, selectedItemPos,  null)
									.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// A position outside the list, such as -1 with nothing
											// checked, leaves the line unchanged.
											int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
											if (selectedPosition < 0 || selectedPosition >= cs.length) return;
											String selectedItem = (String) cs[selectedPosition];

											gsGenericDataSource poolDatasource = new gsGenericDataSource(null);
											poolDatasource.setConnectionId("main");
											// The chosen name is mapped back to its group code
											// within the current pack type.
											poolDatasource.setQuery("SELECT * from t0_PacksValores where Codigo_Pack = '" + pBasics.Normalize(packType) + "' and Nombre = '" + pBasics.Normalize(selectedItem) + "' order by Orden");
											poolDatasource.ActivateDataConnection(false);
											pCursor pool = poolDatasource.GetCursor();
											pool.moveToFirst();
											while (!pool.getCursor().isAfterLast()) {
												ContentValues vals = new ContentValues();
												vals.put("Grupo", poolDatasource.GetCursor().getString("Codigo"));
												vals.put("NombreGrupo", poolDatasource.GetCursor().getString("Nombre"));
												// Only TMP_PACKS1 changes here. tm_ArticulosPacks is
												// updated by TableToPacks when the article is saved.
												TTablePacks.Modify("TMP_PACKS1", vals, "Codigo = ? and Grupo = ?", new String[]{GetDataSourceFindById("packs").GetCursor().getString("Codigo"), GetDataSourceFindById("packs").GetCursor().getString("Grupo")});
												pool.moveToNext();
											}
											poolDatasource.CloseDataConnection();
											poolDatasource.Destroy();
											GetDataSourceFindById("packs").RefreshCursor();
										}
									})
									.setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
									})
									.show();

							return true;
						}

						// Any other button code is left unhandled and falls through to false.
						break;
					default:
						break;
				}

				return false;
			}
		};

		// Packs
		aArticulosHelper.OnSetValueButtonClickPackHandler cAPK_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickPackHandler() {

			// Button 0 is accept. For each chosen code it adds a TMP_PACKS1 line under the chosen
			// group, with the product and group names looked up. It returns true for every button
			// value.
			@Override
			public Boolean ValueButtonClick(Object sender, int button, String category, String[] codes) {
				if (button == 0) {
					try {

						for (int i = 0; i < codes.length; i++) {
							
							// Si el articulo actual pertenece a otro no se inserta nada

							if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
								String articuloActual = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
								String padre = GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA");
								if (pBasics.isNotNullAndEmpty(padre))
									break;
							}							
							
							ContentValues vals = new ContentValues();
							vals.put("Codigo", codes[i]);							
							vals.put("Grupo", category);
							
							// Obtener el nombre del producto
							gsGenericDataSource poolDatasource = new gsGenericDataSource(null);
							poolDatasource.setConnectionId("main");
							// Only articles of type "1" are named. Any other code gets the
							// placeholder name.
							poolDatasource.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Codigo = '" + pBasics.Normalize(codes[i]) + "'");
							poolDatasource.ActivateDataConnection(false);
							if (poolDatasource.GetCursor().getCount() > 0) {
								poolDatasource.GetCursor().moveToFirst();
								vals.put("Nombre", poolDatasource.GetCursor().getString("Nombre"));
							} else {
								vals.put("Nombre", "*** NO EXISTE ***");
							}
							// Obtener el nombre del grupo
							gsGenericDataSource groupDatasource = new gsGenericDataSource(null);
							groupDatasource.setConnectionId("main");
							// The group name comes from the current pack type and the given
							// category. A missing group gets the placeholder.
							groupDatasource.setQuery("select * from t0_PacksValores where Codigo_Pack = '"  + pBasics.Normalize((String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue()) + "' and Codigo = '" + pBasics.Normalize(category) + "'");
							groupDatasource.ActivateDataConnection(false);
							if (groupDatasource.GetCursor().getCount() > 0) {
								groupDatasource.GetCursor().moveToFirst();
								vals.put("NombreGrupo", groupDatasource.GetCursor().getString("Nombre"));
							} else {
								vals.put("NombreGrupo", "*** NO EXISTE ***");
							}

							// New lines start with no surcharge: Recargo 0, TipoRecargo "N",
							// AutoInsercion "N".
							vals.put("Recargo", 0f);
							vals.put("TipoRecargo", "N");
							vals.put("AutoInsercion", "N");
							
							TTablePacks.Insert("TMP_PACKS1", vals);
							
							// The two lookup sources are released at the end of each iteration.
							groupDatasource.CloseDataConnection();
							groupDatasource.Destroy();
							poolDatasource.CloseDataConnection();
                            poolDatasource.Destroy();
						}

						GetDataSourceFindById("packs").RefreshCursor();
					} catch (Exception e) {
						cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
					}
				}
				return true;
			}

		};

        /**
         * The card edits tm_Articulos by Codigo under the operation id "articulos", and sends its
         * button actions to ODAEL_MODULE.
         */
        public aArticulos_Card (Object rParent , Context context)
        {
            super(null);

            this.DataTable = "tm_Articulos";
            this.Claves.add("Codigo");

            this.context = context;
            this.setWindowParent(rParent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");
            // ancho y alto de la forma.
            this.setCardHeight(720);
            this.setCardWidth(800);
            // The card is 800 by 720 with its own scrolling turned off.
            this.setCardScrolling(false);

            this.OperationID = "articulos";

            this.setOnDataActionAlternative(ODAEL_MODULE);
        }

        /**
         * Index 0 is accept. It replaces the contents of TMP_MODIFICADORES1 with the chosen codes
         * and looks up their names. Index 1 does nothing. Any exception is shown, and the result
         * is true.
         */
        aArticulosHelper.OnSetValueButtonClickModificadoresHandler cAMM_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickModificadoresHandler() {
            @Override
            public Boolean ValueButtonClick(Object Sender, int Index, final ArrayList<String> Value) {
                Boolean ret = true;

                try {
                    switch (Index) {
                        case 0:
                            // Los articulos que pertenecen a otro no se modifican
                            if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                                GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
                                // Child articles return without any change to their modifiers.
                                if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA"))) {
                                    return ret;
                                }
                            }
                            gsGenericDataSource DataSource = new gsGenericDataSource(null);
                            DataSource.setConnectionId("main");
                            String SQL = "SELECT * FROM t0_Modificadores order by Nombre";
                            DataSource.setQuery(SQL);
                            DataSource.ActivateDataConnection(false);

                            // The table is emptied first, so modifiers that were not chosen again
                            // disappear from the list.
                            TTableModificadores.ClearData("TMP_MODIFICADORES1");

                            for (String codigo_modificador : Value) {
                                ContentValues row = new ContentValues();
                                row.put("Codigo", codigo_modificador);

                                // Las comillas simples se duplican para el literal SQL
                                SQL = "SELECT * FROM t0_Modificadores where Codigo ='" + (codigo_modificador == null ? null : codigo_modificador.replace("'", "''")) + "'";
                                // Example: choosing "M1" and a missing "M9" gives rows M1 with its
                                // name and M9 with the placeholder name.
                                DataSource.setQuery(SQL);
                                pCursor GetCursor = DataSource.GetCursor();
                                if (GetCursor.getCursor().getCount() > 0) {
                                    GetCursor.moveToFirst();
                                    row.put("Nombre", GetCursor.getString("Nombre"));
                                } else {
                                    row.put("Nombre", "*** NO EXISTE ***");
                                }

                                TTableModificadores.Insert("TMP_MODIFICADORES1", row);
                            }

                            GetDataSourceFindById("modificadores").RefreshCursor();

                            DataSource.CloseDataConnection();
                            DataSource.Destroy();

                            break;
                        case 1:
                            break;
                    }
                } catch (Exception e2) {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e2.getMessage(), e2.getStackTrace());
                }

                return ret;
            }
        };
        /**
         * Same pattern for supplements. Names come only from active articles of type "3".
         */
        aArticulosHelper.OnSetValueButtonClickSuplementosHandler cAMS_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object Sender, int Index, final ArrayList<String> Value) {
                Boolean ret = true;

                try {
                    switch (Index) {
                        case 0:
                            // Los articulos que pertenecen a otro no se modifican
                            if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                                GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
                                if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA"))) {
                                    return ret;
                                }
                            }
                            gsGenericDataSource DataSource = new gsGenericDataSource(null);
                            DataSource.setConnectionId("main");
                            String SQL = "SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' order by Nombre";
                            DataSource.setQuery(SQL);
                            DataSource.ActivateDataConnection(false);

                            // The supplements table is emptied before the chosen codes are
                            // inserted.
                            TTableSuplementos.ClearData("TMP_SUPLEMENTOS1");

                            for (String codigo_suplemento : Value) {
                                ContentValues row = new ContentValues();
                                row.put("Codigo", codigo_suplemento);

                                // Las comillas simples se duplican para el literal SQL
                                SQL = "SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and Codigo ='" + (codigo_suplemento == null ? null : codigo_suplemento.replace("'", "''")) + "'";
                                DataSource.setQuery(SQL);
                                pCursor GetCursor = DataSource.GetCursor();
                                if (GetCursor.getCursor().getCount() > 0) {
                                    GetCursor.moveToFirst();
                                    row.put("Nombre", GetCursor.getString("Nombre"));
                                } else {
                                    row.put("Nombre", "*** NO EXISTE ***");
                                }

                                TTableSuplementos.Insert("TMP_SUPLEMENTOS1", row);
                            }

                            GetDataSourceFindById("suplementos").RefreshCursor();

                            DataSource.CloseDataConnection();
                            DataSource.Destroy();

                            break;
                        case 1:
                            break;
                    }
                } catch (Exception e2) {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e2.getMessage(), e2.getStackTrace());
                }

                return ret;
            }
        };
        /**
         * Index 0 sets the current property's Valor and Valor_Nombre in TMP_PROPIEDADES1. A value
         * that is not found clears both. Index 1 does nothing.
         */
        aArticulosHelper.OnSetValueButtonClickPropiedadHandler cAMP_SetValueButtonClick = new aArticulosHelper.OnSetValueButtonClickPropiedadHandler() {
            @Override
            public Boolean ValueButtonClick(Object Sender, int Index, final String Value) {
                Boolean ret = true;

                switch (Index)
                {
                    case 0:
                        gsGenericDataSource DataSource = new gsGenericDataSource(null);
                        DataSource.setConnectionId("main");
                        // Las comillas simples se duplican para el literal SQL
                        String SQL = "SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '" + GetDataSourceFindById("propiedades").GetCursor().getString("Codigo") + "' and Codigo = '" + (Value == null ? null : Value.replace("'", "''")) + "'";
                        DataSource.setQuery(SQL);
                        DataSource.ActivateDataConnection(false);
                        pCursor GetCursor = DataSource.GetCursor();

                        // The current property row is copied so its code can serve as the update
                        // key.
                        ContentValues Row = pBasics.getRecord(GetDataSourceFindById("propiedades").GetCursor().getCursor());
                        ContentValues rowToModify = new ContentValues();

                        // A value found under this property stores its code and name. Otherwise
                        // both are set to empty strings.
                        if (GetCursor.getCount() > 0) {
                            GetCursor.moveToFirst();
                            rowToModify.put("Valor", Value);
                            rowToModify.put("Valor_Nombre", GetCursor.getString("Nombre"));
                        } else {
                            rowToModify.put("Valor", "");
                            rowToModify.put("Valor_Nombre", "");
                        }

                        // Updates the TMP_PROPIEDADES1 row by property code.
                        // tm_ArticulosPropiedades is written only after the post.
                        GetDataSourceFindById("propiedades").Modify("TMP_PROPIEDADES1", rowToModify, "Codigo = ?", new String[]{Row.getAsString("Codigo")});
                        GetDataSourceFindById("propiedades").RefreshCursor();

                        DataSource.CloseDataConnection();
                        DataSource.Destroy();

                        break;
                    case 1:
                        break;
                }

                return ret;
            }
        };

        /**
         * Creates the TMP_ tables, loads them from the database, and builds seven tabs whose
         * content depends on licence, devices, features and languages.
         */
        @Override
        public void CreateFields() {

            // The working tables must exist before the *ToTable loaders insert into them.
            CreateCustomTable();

            // The tariff table is loaded here only for licences that show the tariff grid. The
            // other licences call TarifasToTable from ViewInitialized, because their price editors
            // are created further down in this method.
            if (LICENSEKIND != cLicenseManager.LicenseKind.SIODROIDONE) {
                if (cLicenseManager.isLicenseCore()) {
                    if (cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade))
                        TarifasToTable();
                } else
                    TarifasToTable();
            }
            // Properties, supplements, modifiers, packs and pad are loaded whatever the licence.
            PropiedadesToTable();
            SuplementosToTable();
            ModificadoresToTable();
            PacksToTable();
            PadToTable();

            EditorAdd("articulos", pEnum.EditorKindEnum.TabComponent, "Ed_TabComponent", null, 20, 80, -1, -1, "", null, null, 0);
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabCaptionScroll(true);
            // The tab colour marks the mode: green on Edit, blue on Insert.
            if(getCardKind()== pEnum.CardKind.Edit)
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.green);
            if(getCardKind()== pEnum.CardKind.Insert)
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.blue);

            //PRIMERA TAB
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab1", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Datos_Basicos), null, null, 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelMain", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 10, -2, -2, null, null, "DM_NOMBRE_60", 0);
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain").setLabelClass("BorderlessTransparent");

            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 20, 10, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Estado", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 130, 16, 130, 65, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Visible", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 270, 16, 130, 65, cCommon.getLanguageString(R.string.Visible), GetDataSourceFindById("articulos").FieldCollectionFindByName("Visible"), "DM_VISIBLE", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Favorito", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 310, 16, 130, 65, cCommon.getLanguageString(R.string.Favorito), GetDataSourceFindById("articulos").FieldCollectionFindByName("Favorito"), "DM_FAVORITO", 0);

            // Si hay Device activado, estará configurado el SCA como tal
            if (dDevices.IsDeviceConfiguredSCA()) {
                // The scale switch exists only when an SCA device is configured, which is why
                // ViewInitialized checks Ed_Balanza for null.
                EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Balanza", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelMain"), 410, 16, 130, 65, cCommon.getLanguageString(R.string.Balanza), GetDataSourceFindById("articulos").FieldCollectionFindByName("Balanza"), "DM_BALANZA_ARTICULO", 0);
            }

            EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Imagen", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 420, 16, 155, 150, cCommon.getLanguageString(R.string.Imagen), GetDataSourceFindById("articulos").FieldCollectionFindByName("Imagen"), "DM_IMAGEN",0);
            // Read-only flag image placed beside the name. ViewInitialized fills it with the
            // default language's flag.
            EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_First", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 70, 65, 55, "", null, "DM_NOMBRE_60", 0);
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Image_First").setEditorReadOnly(true);
            // Responsive
            if (pBasics.IsFullSize())
                EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 70, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            else
                EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 70, -1, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);

            // The kitchen name appears only when production or modifiers are active.
            if (pAssist.isProduccionActive() || pAssist.isModificadoresActive()) {
                // Responsive
                if (pBasics.IsFullSize())
                    EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 70, 250, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), GetDataSourceFindById("articulos").FieldCollectionFindByName("NombreCocina"), "DM_NOMBRE_60", 0);
                else {
                    EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_First_C", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 70, 65, 55, "", null, "DM_NOMBRE_60", 0);
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Image_First_C").setEditorReadOnly(true);
                    EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 70, -1, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), GetDataSourceFindById("articulos").FieldCollectionFindByName("NombreCocina"), "DM_NOMBRE_60", 0);
                }
                // On a core licence, the kitchen name is read-only when either the
                // database_upgrade or the advanced_upgrade add-on is missing.
                if (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)) {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setEditorReadOnly(true);
                }
                if (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade)) {
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setEditorReadOnly(true);
                }
            }

            if (dDevices.IsDeviceConfiguredVMA())
                EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_VendingMachine", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 22, 70, 100, 65, cCommon.getLanguageString(R.string.Vending_Machine), GetDataSourceFindById("articulos").FieldCollectionFindByName("VendingCode"), "DM_NOMBRE_60", 0);
            // Segundo idioma
            if(cTranslations.GetCount()==2) {
                // With exactly two languages, a second name editor with no bound field is added.
                // The after-post hook saves it as a translation.
                EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_Second", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 71, 65, 55, "", null, "DM_NOMBRE_60", 0);
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Image_Second").setEditorReadOnly(true);

                // Responsive
                if (pBasics.IsFullSize())
                    EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 71, 350, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);
                else
                    EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Second", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 71, -1, 65, cCommon.getLanguageString(R.string.Nombre), null, "DM_NOMBRE_60", 0);

                if (pAssist.isProduccionActive() || pAssist.isModificadoresActive()) {
                    if (pBasics.IsFullSize())
                        EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina_Second", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 71, 250, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), null, "DM_NOMBRE_60", 0);
                    else {
                        EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Image_Second_C", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 71, 65, 55, "", null, "DM_NOMBRE_60", 0);
                        GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Image_Second_C").setEditorReadOnly(true);
                        EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_NombreCocina_Second", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 71, -1, 65, cCommon.getLanguageString(R.string.Nombre_Cocina), null, "DM_NOMBRE_60", 0);
                    }
                }

            }

            // Licences without the tariff grid get direct price editors. This is the same
            // condition TarifasToTable and TableToTarifas use to choose editor mode.
            if (LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE || (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade))) {

                // Responsive
                if (pBasics.IsFullSize())
                    EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 72, -2, -2, null, null, "DM_NOMBRE_60", 0);
                else
                    EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 72, -1, -2, null, null, "DM_NOMBRE_60", 0);

                if (getCardKind() == pEnum.CardKind.Insert)
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios").setLabelClass("OnInsert");
                else
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios").setLabelClass("OnEdit");

                // Sale tariffs (Tipo 1) that are active, in code order. The loops in
                // TarifasToTable and TableToTarifas count them the same way.
                gsGenericDataSource table = new gsGenericDataSource(null);
                table.setConnectionId("main");
                table.setQuery("SELECT * FROM tm_Tarifas WHERE Estado = 'A' and Tipo = 1 ORDER BY Codigo asc");
                table.ActivateDataConnection();
                table.GetCursor().moveToFirst();

                int height = 65;

                // Only the first three sale rates get a price editor
                int intTarifa = 1;
                // Every row is counted, but only positions 1 to 3 get an editor. Example: five
                // sale tariffs give Ed_Precio_V1 to V3, and the fourth and fifth get none.
                while (!table.GetCursor().getCursor().isAfterLast()) {
                    if (intTarifa < 4) {
                        EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Precio_V" + intTarifa, GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios"),intTarifa, 72, 140, height, table.GetCursor().getString("Nombre"), null, "DM_MONEY", 0);
                    }
                    intTarifa++;
                    table.GetCursor().moveToNext();
                }
                table.CloseDataConnection();
                table.Destroy();

                // Responsive
                if (pBasics.IsFullSize())
                    EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios2", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 72, -2, -2, null, null, "DM_NOMBRE_60", 0);
                else
                    EditorAdd("articulos", pEnum.EditorKindEnum.Panel, "Ed_PanelPrecios2", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 21, 73, -1, -2, null, null, "DM_NOMBRE_60", 0);
                if (getCardKind() == pEnum.CardKind.Insert)
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2").setLabelClass("OnInsertMore");
                else
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2").setLabelClass("OnEditMore");

                gsGenericDataSource table2 = new gsGenericDataSource(null);
                table2.setConnectionId("main");
                table2.setQuery("SELECT * FROM tm_Tarifas WHERE Estado = 'A' and Tipo = 2 ORDER BY Codigo asc");
                table2.ActivateDataConnection();
                table2.GetCursor().moveToFirst();

                // Cost tariffs (Tipo 2) start counting at 4, so only the first one gets an editor,
                // Ed_Precio_C4.
                intTarifa = 4;
                while (!table2.GetCursor().getCursor().isAfterLast()) {
                    if (intTarifa < 5) {
                        EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Precio_C" + intTarifa, GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PanelPrecios2"), intTarifa, 72, 140, height, table2.GetCursor().getString("Nombre"), null, "DM_MONEY", 0);
                    }
                    intTarifa++;
                    table2.GetCursor().moveToNext();
                }
                table2.CloseDataConnection();
                table2.Destroy();
            }

            // IDIOMA PERÚ
            if (cCommon.IsRegionPeru()) EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_IdFiscal", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 180, 160, 65, cCommon.getLanguageString(R.string.Art_Id_Fiscal), GetDataSourceFindById("articulos").FieldCollectionFindByName("IdFiscal"), "DM_NOMBRE_50", 0);
            // Barcode editor. A configured scanner device can fill it.
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_CodigoBarras", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 180, 160, 65, cCommon.getLanguageString(R.string.Cod__Barras), GetDataSourceFindById("articulos").FieldCollectionFindByName("CodBarras"), "DM_NOMBRE_50", 0);

            //NECESARIO PARA PERMITIR LA LECTURA DE CODIGOS DE BARRAS VIA SCANNER/CAMARA O POR FICHERO EN ARTICULOS
            DeviceSCN = dDevices.LoadDeviceSCN();

            // With no scanner device configured, the editor is typed only.
            if (DeviceSCN != null) {
                if (DeviceSCN.IsCamera())
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").setTextCameraBarcode(true);
                if (DeviceSCN.IsTriggered()){
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").setTextTriggeredBarcode(true);
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").setTextTriggeredBarcodeDevice(DeviceSCN);
                }

                // Scanned data may arrive off the UI thread, so it is posted to the main looper
                // before the editor is touched.
                DeviceSCN.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
                    @Override
                    public void onSerialReceived(final String CADENA) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                DeviceSCN_AsyncDataReceived(CADENA);
                            }
                        });
                    }
                });
                // The device is started here. ManuallyDestroyComponents and BeforeClose stop it.
                DeviceSCN.InitAsync();
            }

            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Familia", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 220, 180, 200, 65, cCommon.getLanguageString(R.string.Familia), GetDataSourceFindById("articulos").FieldCollectionFindByName("Familia"), "DM_FAMILIA", 0);
            // Default-unit editor, shown or hidden by the article type listener.
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_UnidadDefecto", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 300, 180, 160, 65, cCommon.getLanguageString(R.string.UnidadDefecto), GetDataSourceFindById("articulos").FieldCollectionFindByName("UnidadDefecto"), "DM_NUMERIC_3DEC", 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Iva", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 20, 240, 150, 65, cCommon.getLanguageString(R.string.IVA_Venta), GetDataSourceFindById("articulos").FieldCollectionFindByName("IVA"), "DM_IMPUESTOS", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Iva2", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 180, 240, 150, 65, cCommon.getLanguageString(R.string.IVA_Compra), GetDataSourceFindById("articulos").FieldCollectionFindByName("IVA2"), "DM_IMPUESTOS", 0);
            // The type combo's change listener is attached in ViewInitialized, not here.
            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoArticulo", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 330, 240, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_Articulo), GetDataSourceFindById("articulos").FieldCollectionFindByName("Tipo"), "DM_TIPO_ARTICULO", 0);

            // The PrecioLibre combo uses a different domain when the CHANGE_PRICE_TICKET region
            // setting is on.
            if(!gsRegionData.GetConfigBoolean("CHANGE_PRICE_TICKET"))
                EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_PrecioLibre", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 460, 240, 200, 65, cCommon.getLanguageString(R.string.Precio_Libre), GetDataSourceFindById("articulos").FieldCollectionFindByName("PrecioLibre"), "DM_PRECIOLIBRE_NEVER", 0);
            else
                EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_PrecioLibre", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 460, 240, 200, 65, cCommon.getLanguageString(R.string.Precio_Libre), GetDataSourceFindById("articulos").FieldCollectionFindByName("PrecioLibre"), "DM_PRECIOLIBRE", 0);


            if (gsRegionData.GetConfigBoolean("AGEV")) {
                EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_AgeV", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab1"), 500, 240, 200, 65, cCommon.getLanguageString(R.string.AGEV), GetDataSourceFindById("articulos").FieldCollectionFindByName("AgeVerification"), "DM_ACTIVO",0);
            }
            // The image editor is linked to the Color field.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen").setFieldColor(GetDataSourceFindById("articulos").FieldCollectionFindByName("Color"));


            //PRIMERA TAB PaGE
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab15", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Tarifas), null, null, 0);

            // The tariff grid lists TMP_TARIFAS1. Only Importe and Impuesto have false as their
            // read-only argument.
            EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Tarifas", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab15"), 20, 305, 550, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Tarifas), GetDataSourceFindById("tarifas"), false, "", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Familia", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 140, 0, cCommon.getLanguageString(R.string.Tipo), GetDataSourceFindById("tarifas").FieldCollectionFindByName("TipoTarifa"), "DM_TIPO_TARIFA", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Importe", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 120, 0, cCommon.getLanguageString(R.string.Importe), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Importe"), "DM_MONEY", false, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TarifaImpuesto", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 120, 0, cCommon.getLanguageString(R.string.Impuesto), GetDataSourceFindById("tarifas").FieldCollectionFindByName("Impuesto"), "DM_IMPUESTOS", false, 0);

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab15").setTabPageIsScrollable(false);
            // Grid edits go into TMP_TARIFAS1, keyed by Codigo. TableToTarifas saves them after
            // post.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas").setAutoEditTable("TMP_TARIFAS1");
            GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Tarifas").setAutoEditClaves(new String[]{"Codigo"});
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TarifaImpuesto").setValueMandatory(false);

            //SEGUNDA TAB
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab2", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Stocks), null, null, 0);
            // Stocks tab: limits, control flags, sale unit, and a current-stock field filled in
            // ViewInitialized.
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_StMin", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 20, 150, 65, cCommon.getLanguageString(R.string.Stock_Minimo), GetDataSourceFindById("articulos").FieldCollectionFindByName("StMin"), "DM_NUMERIC_3DEC", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_StMax", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 20, 150, 65, cCommon.getLanguageString(R.string.Stock_Maximo), GetDataSourceFindById("articulos").FieldCollectionFindByName("StMax"), "DM_NUMERIC_3DEC", 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Controla", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 90, 200, 65, cCommon.getLanguageString(R.string.Controla_Stocks), GetDataSourceFindById("articulos").FieldCollectionFindByName("ControlaStock"), "DM_CONTROLASTOCK", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_VenderSinStock", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 90, 200, 65, cCommon.getLanguageString(R.string.Vender_Sin_Stock), GetDataSourceFindById("articulos").FieldCollectionFindByName("VenderSinStock"), "DM_ESTADO", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_Devolucion", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 150, 200, 65, cCommon.getLanguageString(R.string.Permite_Devolucion), GetDataSourceFindById("articulos").FieldCollectionFindByName("Devolucion"), "DM_DEVOLUCION", 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_CodigoUnidades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 20, 220, 150, 65, cCommon.getLanguageString("Unidades venta"), GetDataSourceFindById("articulos").FieldCollectionFindByName("UnidadCodigo"), "DM_UNIDADES", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_ValorUnidades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 220, 150, 65, cCommon.getLanguageString("Medida"), GetDataSourceFindById("articulos").FieldCollectionFindByName("UnidadValor"), "DM_NUMERIC_4DEC", 0);

            // The current-stock editor has no bound field, and it is filled asynchronously on
            // Edit.
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_StockActual", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2"), 190, 230, 150, 65, cCommon.getLanguageString(R.string.Stock_actual_), null, "DM_NUMERIC_2DEC", true, 0);

            //TERCERA TAB
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab3", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Clasificaciones), null, null, 0);
            // The tab's Modify button is wired to the custom action of the same name, defined in
            // CreateActions.
            EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Propiedades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3"), 510, 10, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Propiedades", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3"), 20, 10, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Clasificaciones), GetDataSourceFindById("propiedades"), false, "", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Propiedad", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Propiedades"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Propiedad", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Propiedades"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Valor_Propiedad", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Propiedades"), 50, 210, 180, 0, cCommon.getLanguageString(R.string.Valor), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Valor_Nombre"), "DM_NOMBRE_60", true, 0);
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Propiedades").setActionOnClick(GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Modificar_Propiedades"));

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3").setTabPageIsScrollable(false);

            //CUARTA TAB
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab4", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Suplementos), null, null, 0);
            // Supplements tab: the force switch, the Modify button and the grid over
            // TMP_SUPLEMENTOS1.
            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_FuerzaSuplementos", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4"), 20, 27, 225, 65, cCommon.getLanguageString(R.string.Fuerza_Suplementos), GetDataSourceFindById("articulos").FieldCollectionFindByName("FuerzaSuplementos"), "DM_FUERZASUPLEMENTOS", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Suplementos", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4"), 510, 80, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Suplementos", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4"), 20, 80, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Suplementos), GetDataSourceFindById("suplementos"), false, "", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Suplemento", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Suplementos"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Suplemento", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Suplementos"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("propiedades").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Suplementos").setActionOnClick(GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Modificar_Suplementos"));

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab4").setTabPageIsScrollable(false);

            //QUINTA TAB
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab5", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Modificadores_y_Grupos_de_Produccion), null, null, 0);
            // Modifiers tab: the force switch, the production group, the production order on
            // licences other than SIODROIDONE, the Modify button and the grid.
            EditorAdd("articulos", pEnum.EditorKindEnum.Switch, "Ed_FuerzaModificadores", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 20, 27, 225, 65, cCommon.getLanguageString(R.string.Fuerza_Modificadores), GetDataSourceFindById("articulos").FieldCollectionFindByName("FuerzaModificadores"), "DM_FUERZAMODIFICADORES", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_GrupProd", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 260, 27, 155, 65, cCommon.getLanguageString(R.string.Grupo_de_Produccion), GetDataSourceFindById("articulos").FieldCollectionFindByName("GrupoProd"), "DM_GRUPOS_PRODUCCION", 0);
            if(LICENSEKIND != cLicenseManager.LicenseKind.SIODROIDONE)
                EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_OrderCocina", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 560, 27, 155, 65, cCommon.getLanguageString(R.string.Orden_produccion), GetDataSourceFindById("articulos").FieldCollectionFindByName("OrderCocina"), "DM_ORDENPRODUCCION",0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Modificar_Modificadores", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 510, 80, 120, 60, cCommon.getLanguageString(R.string.Modificar), null, null, 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Modificadores", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5"), 20, 80, 480, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Modificadores), GetDataSourceFindById("modificadores"), false, "", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Modificador", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Modificadores"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("modificadores").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Modificador", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Modificadores"), 50, 210, 195, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("modificadores").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Modificar_Modificadores").setActionOnClick(GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Modificar_Modificadores"));

            // A change of production group re-runs the printer lookup for the new group.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_GrupProd").addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
                @Override
                public void OnCurrentValueChanged(Object sender, Object value) {
                    cArticulos_Card_GrupoProduccion_OnCurrentValueChanged(sender, value);
                }
            });

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabPageIsScrollable(false);

            //SEXTA TAB
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab6", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Packs), null, null, 0);
            // Pack tab. A change of pack type rebuilds the group lookup through FillPackItems.
            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoPack", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 20, 10, 180, 65, cCommon.getLanguageString(R.string.Tipo_de_Pack), GetDataSourceFindById("articulos").FieldCollectionFindByName("TipoPack"), "DM_PACKS", 0);
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
                @Override
                public void OnCurrentValueChanged(Object sender, final Object newvalue) {
                    FillPackItems((String) newvalue);
                }
            });

            EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Insertar_Producto", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 510, 80, 100, 60, cCommon.getLanguageString(R.string.Insertar), null, null, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Mover_Producto", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 510, 80, 100, 60, cCommon.getLanguageString(R.string.Mover), null, null, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Button, "Ed_Button_Eliminar_Producto", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 510, 80, 100, 60, cCommon.getLanguageString(R.string.Eliminar), null, null, 0);

            // Pack lines grid with product, group, surcharge type, surcharge and auto-insertion
            // columns.
            EditorAdd("articulos", pEnum.EditorKindEnum.Grid, "Gr_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6"), 20, 100, 960, -1, cCommon.getLanguageString(R.string.Lista_de_Articulos___Packs), GetDataSourceFindById("packs"), false, "", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Codigo_Pack", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 170, 140, 0, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("packs").FieldCollectionFindByName("Codigo"), "DM_CODIGO_50", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Nombre_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 210, 390, 0, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("packs").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Grupo_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 210, 200, 0, cCommon.getLanguageString(R.string.Grupo), GetDataSourceFindById("packs").FieldCollectionFindByName("NombreGrupo"), "DM_CODIGO_50", true, 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_TipoRecargo_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 210, 200, 0, cCommon.getLanguageString(R.string.PACK_TIPO_RECARGO), GetDataSourceFindById("packs").FieldCollectionFindByName("TipoRecargo"), "DM_TIPO_RECARGO", false, 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Edit, "Ed_Recargo_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 210, 110, 0, cCommon.getLanguageString(R.string.PACK_RECARGO), GetDataSourceFindById("packs").FieldCollectionFindByName("Recargo"), "DM_MONEY", false, 0);

            EditorAdd("articulos", pEnum.EditorKindEnum.ComboBox, "Ed_Insercion_Packs", GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs"), 50, 210, 230, 0, cCommon.getLanguageString(R.string.PACK_INSERCION), GetDataSourceFindById("packs").FieldCollectionFindByName("AutoInsercion"), "DM_AUTOINSERCION", false, 0);

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6").setTabPageIsScrollable(false);
            // Grid edits go into TMP_PACKS1, keyed by Codigo and Grupo.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs").setAutoEditTable("TMP_PACKS1");
            GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs").setAutoEditClaves(new String[]{"Codigo", "Grupo"});

            // The surcharge editor is only enabled when the surcharge type is "I"
            GetDataViewFindById("articulos").EditorCollectionFindByName("Gr_Packs").setComboValueChangedListener(new gsEditor.OnComboValueChangedListener() {
                @Override
                public void ValueChanged(Object sender, gsEditor thisEditor, ArrayList<gsEditor> Other, Object original) {
                    // Matches editors by names that carry the _EDITVALUESNOW suffix. Example:
                    // choosing "T" disables Recargo and sets it to "0", while "I" enables it.
                    if (thisEditor != null ) {
                        if (pBasics.isEquals("Ed_TipoRecargo_Packs_EDITVALUESNOW", thisEditor.getEditorName())) {
                            // A null surcharge type is handled like any value other than "I".
                            if (original != null)
                                switch ((String) original) {
                                    case "I":
                                        if (Other != null)
                                            for (gsEditor o : Other)
                                                if (pBasics.isEquals("Ed_Recargo_Packs_EDITVALUESNOW", o.getEditorName()))
                                                    ((gsEditText) o.getComponentReference()).setEnabled(true);
                                        break;
                                    default:
                                        if (Other != null)
                                            for (gsEditor o : Other) {
                                                if (pBasics.isEquals("Ed_Recargo_Packs_EDITVALUESNOW", o.getEditorName())) {
                                                    ((gsEditText) o.getComponentReference()).setEnabled(false);
                                                    ((gsEditText) o.getComponentReference()).SetValue("0");
                                                }
                                            }
                                        break;
                                }
                            else if (Other != null)
                                for (gsEditor o : Other) {
                                    if (pBasics.isEquals("Ed_Recargo_Packs_EDITVALUESNOW", o.getEditorName())) {
                                        ((gsEditText) o.getComponentReference()).setEnabled(false);
                                        ((gsEditText) o.getComponentReference()).SetValue("0");
                                    }
                                }
                        }
                    }
                }
            });

            // Forzamos edicion del rellenado tipo recargo...
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoRecargo_Packs").setValueMandatory(true);

            //SEPTIMA TAB PAD
            EditorAdd("articulos", pEnum.EditorKindEnum.TabPage, "Ed_Tab7", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent"), 20, 80, 300, 300, cCommon.getLanguageString(R.string.Pad), null, null, 0);
            // Pad tab: a large image and an info memo bound to the "pad" source.
            EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Imagen_Pad", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7"), 20, 10, 300, 300, cCommon.getLanguageString(R.string.Imagen), GetDataSourceFindById("pad").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);
            EditorAdd("articulos", pEnum.EditorKindEnum.Image, "Ed_Language_Pad", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7"), 20, 170, 65, 55, "", null, "DM_NOMBRE_60", 0);
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Language_Pad").setEditorReadOnly(true);
            EditorAdd("articulos", pEnum.EditorKindEnum.Memo, "Ed_Info_Pad", GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7"), 21, 170, -1, -2, cCommon.getLanguageString(R.string.Informacion), GetDataSourceFindById("pad").FieldCollectionFindByName("Info"), "DM_MEMO", false, 0);

            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen_Pad").setImageSize(pEnum.imageSize.Big);

            // Si hay idioma secundario
            if(cTranslations.GetCount()>1){

                // Y haremos que sea capaz de lanzar el formulario de las traducciones...
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Info_Pad").setTextMultiLanguage(true);

                // With more than one language, the pad text gets a translation window.
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Info_Pad").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object sender, gsEditor editor) {

                        // Vamos a lanzar la ventan de mantenimiento de idiomas
                        final aMultiidioma cI_I = new aMultiidioma(getWindowParent(), context);

                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        cI_I.setCardKind(pEnum.CardKind.Unbound);
                        cI_I.setCardParent(getWindowParent());
                        cI_I.ISPAD = true;
                        cI_I.CLASE = "PROD";

                        cI_I.CODIGO = (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        cI_I.TEXTONATIVO = (String)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue();
                        // The window starts from the current pad translations. On close the card
                        // keeps the window's result, or the list it was given when the window was
                        // cancelled.
                        cI_I.TRANSLATION_VALUES = TRANSLATION_VALUES_PAD;

                        cI_I.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {
                            @Override
                            public void Listener(boolean return_value) {
                                if (return_value)
                                    TRANSLATION_VALUES_PAD = cI_I.RESULT_TRANSLATION_VALUES;
                                else
                                    TRANSLATION_VALUES_PAD = cI_I.TRANSLATION_VALUES;
                            }
                        });

                        cI_I.CreateLayout("main");

                    }
                });
            }

            // The three pack buttons are wired to their custom actions.
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Insertar_Producto").setActionOnClick(GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Insertar_Producto"));
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Eliminar_Producto").setActionOnClick(GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Eliminar_Producto"));
            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Button_Mover_Producto").setActionOnClick(GetDataActionFindById("articulos").ActionCollectionFindByName("Ed_Button_Mover_Producto"));


            // Si hay idioma secundario
            if (cTranslations.GetCount() > 2) {

                // Y haremos que sea capaz de lanzar el formulario de las traducciones...
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);

                // The name uses the translation window only with more than two languages. With
                // exactly two, the separate second-name editor is used instead.
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
                    @Override
                    public void onClick(Object sender, gsEditor editor) {

                        // Vamos a lanzar la ventan de mantenimiento de idiomas
                        final aMultiidioma cI_I = new aMultiidioma(getWindowParent(), context);

                        cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                        cI_I.setCardKind(pEnum.CardKind.Unbound);
                        cI_I.setCardParent(getWindowParent());
                        // Name translations are stored under class "PROD", which is the class the
                        // after-post hook saves them with.
                        cI_I.CLASE = "PROD";

                        cI_I.CODIGO = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                        cI_I.TEXTONATIVO = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue();
                        cI_I.TRANSLATION_VALUES = TRANSLATION_VALUES;

                        cI_I.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {
                            @Override
                            public void Listener(boolean return_value) {
                                if (return_value)
                                    TRANSLATION_VALUES = cI_I.RESULT_TRANSLATION_VALUES;
                                else
                                    TRANSLATION_VALUES = cI_I.TRANSLATION_VALUES;
                            }
                        });

                        cI_I.CreateLayout("main");

                    }
                });

                if (pAssist.isProduccionActive() || pAssist.isModificadoresActive()) {

                    // Y haremos que sea capaz de lanzar el formulario de las traducciones...
                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setTextMultiLanguage(true);

                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_NombreCocina").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {
                        @Override
                        public void onClick(Object sender, gsEditor editor) {

                            // Vamos a lanzar la ventan de mantenimiento de idiomas
                            final aMultiidioma cI_I = new aMultiidioma(getWindowParent(), context);

                            cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
                            cI_I.setCardKind(pEnum.CardKind.Unbound);
                            cI_I.setCardParent(getWindowParent());
                            // Kitchen-name translations use class "NCOC".
                            cI_I.CLASE = "NCOC";

                            cI_I.CODIGO = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                            cI_I.TEXTONATIVO = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_NombreCocina").GetCurrentValue();
                            cI_I.TRANSLATION_VALUES = TRANSLATION_VALUES_COCINA;

                            cI_I.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {
                                @Override
                                public void Listener(boolean return_value) {
                                    if (return_value)
                                        TRANSLATION_VALUES_COCINA = cI_I.RESULT_TRANSLATION_VALUES;
                                    else
                                        TRANSLATION_VALUES_COCINA = cI_I.TRANSLATION_VALUES;
                                }
                            });

                            cI_I.CreateLayout("main");

                        }
                    });

                }
            }


            // Either branch makes the pad tab visible.
            if (!cSiomonitorCommon.isDeviceConfigured())
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7").setTabVisible(true);
            else
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab7").setTabVisible(true);

            // Limited licences hide the tariff tab and use the price editors on the first tab
            // instead.
            if (LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE || (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade))) {
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab15").setTabVisible(false);
            }

            // The SIODROIDONE licence kind hides the stocks tab.
            if (LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE) {
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab2").setTabVisible(false);
            }

            // The classifications and packs tabs are hidden when their features are off.
            if (!pAssist.isClasificacionesActive()) {
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab3").setTabVisible(false);
            }
            if (!pAssist.isPacksActive()) {
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab6").setTabVisible(false);
            }
            // The modifiers tab is shown when production, modifiers or a monitor device is active.
            if (!pAssist.isProduccionActive() && !pAssist.isModificadoresActive() && !cSiomonitorCommon.isDeviceConfigured()) {
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabVisible(false);
            } else {
                GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Tab5").setTabVisible(true);
            }



        }

            /**
             * Looks up the chosen production group and lists each of Impresora1 to Impresora6
             * whose value is "A". Example: printers 1 and 3 give "Imp 1; Imp 3; " with the
             * localized prefix. An empty group skips the lookup.
             */
            void cArticulos_Card_GrupoProduccion_OnCurrentValueChanged(Object sender, Object newvalue) {
                String grupopro = (String) newvalue;

                if (pBasics.isNotNullAndEmpty(grupopro)) {

                    gsGenericDataSource tmp = new gsGenericDataSource(null);
                    tmp.setConnectionId("main");
                    tmp.setQuery("SELECT * from tm_GruposProduccion where Codigo = '" + pBasics.Normalize(grupopro) + "'");
                    tmp.ActivateDataConnection(false);

                    if (tmp.GetCursor().getCursor().getCount() > 0) {
                        String impresoras = "";
                        tmp.GetCursor().getCursor().moveToFirst();
                        if (pBasics.isEquals(tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Impresora1")), "A")) {
                            impresoras = cCommon.getLanguageString(R.string.Imp) + " 1; ";
                        }
                        if (pBasics.isEquals(tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Impresora2")), "A")) {
                            impresoras += cCommon.getLanguageString(R.string.Imp) + " 2; ";
                        }
                        if (pBasics.isEquals(tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Impresora3")), "A")) {
                            impresoras += cCommon.getLanguageString(R.string.Imp) + " 3; ";
                        }
                        if (pBasics.isEquals(tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Impresora4")), "A")) {
                            impresoras += cCommon.getLanguageString(R.string.Imp) + " 4; ";
                        }
                        if (pBasics.isEquals(tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Impresora5")), "A")) {
                            impresoras += cCommon.getLanguageString(R.string.Imp) + " 5; ";
                        }
                        if (pBasics.isEquals(tmp.GetCursor().getCursor().getString(tmp.GetCursor().getCursor().getColumnIndex("Impresora6")), "A")) {
                            impresoras += cCommon.getLanguageString(R.string.Imp) + " 6; ";
                        }
                    }

                    tmp.CloseDataConnection();
                    tmp.Destroy();
                }
            }

            /**
             * Six custom actions named after the card's buttons. CreateFields wires each button to
             * the action with its name, and ODAEL_MODULE dispatches on these names.
             */
            @Override
            public void CreateActions() {

                ActionAdd(
                        "articulos"
                        , 0
                        , "Ed_Button_Modificar_Propiedades"
                        , "Ed_Button_Modificar_Propiedades"
                        , pEnum.ToolBarAction.Custom
                        , null
                );

                ActionAdd(
                        "articulos"
                        , 0
                        , "Ed_Button_Modificar_Suplementos"
                        , "Ed_Button_Modificar_Suplementos"
                        , pEnum.ToolBarAction.Custom
                        , null
                );

                ActionAdd(
                        "articulos"
                        , 0
                        , "Ed_Button_Modificar_Modificadores"
                        , "Ed_Button_Modificar_Modificadores"
                        , pEnum.ToolBarAction.Custom
                        , null
                );

                ActionAdd(
                        "articulos"
                        , 0
                        , "Ed_Button_Insertar_Producto"
                        , "Ed_Button_Insertar_Producto"
                        , pEnum.ToolBarAction.Custom
                        , null
                );

                ActionAdd(
                        "articulos"
                        , 0
                        , "Ed_Button_Eliminar_Producto"
                        , "Ed_Button_Eliminar_Producto"
                        , pEnum.ToolBarAction.Custom
                        , null
                );

                ActionAdd(
                        "articulos"
                        , 0
                        , "Ed_Button_Mover_Producto"
                        , "Ed_Button_Mover_Producto"
                        , pEnum.ToolBarAction.Custom
                        , null
                );

            }

            /**
             * Fills whatever depends on existing editors and data: prices, units, stock, insert
             * defaults, tabs, pack state, family colour and translations.
             */
            @Override
            public void ViewInitialized() {

                // Limited licences fill the price editors here, now that CreateFields has created
                // them.
                if ((LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE) ||
                        (cLicenseManager.isLicenseCore() &&
                                !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)
                        )
                ) {
                    TarifasToTable();
                }

                // An empty sale-unit code defaults to "U".
                if (!pBasics.isNotNullAndEmpty((String) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoUnidades").GetCurrentValue())) {
                    this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoUnidades").SetCurrentValue("U");
                }

                // On Edit, with a PRO or SERVER licence and stock control "S", the current stock
                // is loaded asynchronously. Otherwise the field shows "N/A" and is disabled.
                if (getCardKind() == pEnum.CardKind.Edit) {
                    if (((LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDPRO) || (LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDSERVER))) {
                        if (pBasics.isEquals("S",
                                (String) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Controla").GetCurrentValue())) {
                            final cPersistArticulos.cArticulo ART = new cPersistArticulos.cArticulo();
                            ART.codigo = (String) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
                            ART.controlastock = true;
                            ART.setOnCacheArticuloListener(new cPersistArticulos.cArticulo.OnCacheArticuloListener() {
                                @Override
                                public void onStockInfoUpgraded(cPersistArticulos.cArticulo articulo) {
                                    // The listener writes the value once the stock information has
                                    // been updated.
                                    GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_StockActual").SetCurrentValue(String.valueOf(ART.stockactual));
                                }
                            });
                            ART.FillStocksInfo();
                        } else {
                            GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_StockActual").SetCurrentValue("N/A");
                            ((gsAbstractEditText) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_StockActual").getComponentReference()).setEnabled(false);
                        }
                    }

                }

                // On Insert, the values saved from the last inserted article prefill their
                // editors. Example: if the previous insert used tax "G1", Ed_Iva starts at "G1".
                if (getCardKind() == pEnum.CardKind.Insert) {

                    if (pBasics.isNotNullAndEmpty(cArticulos_Last.Impuestos)) {
                        this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Iva").SetCurrentValue(cArticulos_Last.Impuestos);
                    }

                    if (pBasics.isNotNullAndEmpty(cArticulos_Last.Impuestos2)) {
                        this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Iva2").SetCurrentValue(cArticulos_Last.Impuestos2);
                    }

                    if (pBasics.isNotNullAndEmpty(cArticulos_Last.Balanza)) {
                        // The scale editor exists only when a scale device is configured.
                        if (this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Balanza") != null) {
                            this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Balanza").SetCurrentValue(cArticulos_Last.Balanza);
                        }
                    }

                    if (pBasics.isNotNullAndEmpty(cArticulos_Last.PrecioLibre)) {
                        this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_PrecioLibre").SetCurrentValue(cArticulos_Last.PrecioLibre);
                    }

                    if (pBasics.isNotNullAndEmpty(cArticulos_Last.Tipo)) {
                        this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").SetCurrentValue(cArticulos_Last.Tipo);
                    }

                    if (pBasics.isNotNullAndEmpty(AUTOCREATECODFAMILIA)) {
                        this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Familia").SetCurrentValue(
                                AUTOCREATECODFAMILIA);
                    }

                }

                // Tabs
                ((gsAbstractEditTabComponent) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).ShowPage("Ed_Tab1");
                // Tab rules are applied once here and again on every type change.
                InitTabs();

                // Runs the production-group lookup once for the current value.
                cArticulos_Card_GrupoProduccion_OnCurrentValueChanged(null,
                        this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_GrupProd").GetCurrentValue());

	            // The type listener is attached only now, after the initial values have been set.
	            this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").addOnCurrentValueChangedListener(cArticulos_Card_OnCurrentValueChanged);

                // Once the article has pack lines, the pack type is locked, so the existing lines
                // keep groups of that type.
                if (GetDataSourceFindById("packs").GetCursor().getCount() > 0)
                    ((gsAbstractEditComboBox) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(false);
                else {
                    ((gsAbstractEditComboBox) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(true);
                }

                // On Insert, when the current family has a colour, that colour and the family
                // image are copied into the new article. The image editor is updated directly.
                if (getCardKind() == pEnum.CardKind.Insert) {

                    if (GetDataSourceFindById("main").GetCursor() != null) {
                        if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() >= 0) {

                            if (!GetDataSourceFindById("main").GetCursor().isNull("Color")) {
                                GetDataSourceFindById("articulos").FieldCollectionFindByName("Color").setValue(GetDataSourceFindById("main").GetCursor().getInt("Color"));
                                GetDataSourceFindById("articulos").FieldCollectionFindByName("Imagen").setValue(GetDataSourceFindById("main").GetCursor().getBlob("Imagen"));
                                ((gsEditImage) ((gsAbstractEditImage) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen").getComponentReference()).getComponent()).SetValue(GetDataSourceFindById("main").GetCursor().getBlob("Imagen"));
                            }

                        }
                    }
                }

                // Gestión multiidiomas
                // Comprobar si hay imagenes para mostrar y bindear
                int count =  cTranslations.GetCount();
                // The default language's flag is shown when at least one language exists.
                if(count>=1){
                    // Mostrar default idioma
                    this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
                }
                // With exactly two languages, the second flag is shown. On Edit, the stored
                // translations for the article name, and for the kitchen name when its editor
                // exists, are loaded.
                if(count==2){
                    // Mostrar primera traducción
                    this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));

                    if(getCardKind()==pEnum.CardKind.Edit) {

                        int codigo = cTranslations.GetLanguageCodeAtPos(0);
                        String nombre= cTranslations.GetTranslationForClassCode("PROD", GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), codigo);

                        // Mostrarla
                        this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Nombre_Second").SetCurrentValue(nombre);

                        if(pAssist.isProduccionActive() || pAssist.isModificadoresActive()) {
                            nombre = cTranslations.GetTranslationForClassCode("NCOC", GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), codigo);

                            // Mostrar nombre cocina
                            this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_NombreCocina_Second").SetCurrentValue(nombre);
                        }
                    }
                }

                // Multiidiomas - Pad
                 this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Language_Pad").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());

                // Meter valores de traducciones
                if (getCardKind()==pEnum.CardKind.Edit){
                    // On Edit the three translation lists are loaded from storage. On Insert they
                    // start empty.
                    TRANSLATION_VALUES = cTranslations.GetAllTranslations("PROD",GetDataSourceFindById("articulos").GetCursor().getString("Codigo"));
                    TRANSLATION_VALUES_PAD = cTranslations.GetAllTranslationsPad("PROD",GetDataSourceFindById("articulos").GetCursor().getString("Codigo"));
                    if(pAssist.isProduccionActive() || pAssist.isModificadoresActive())
                        TRANSLATION_VALUES_COCINA = cTranslations.GetAllTranslations("NCOC",GetDataSourceFindById("articulos").GetCursor().getString("Codigo"));
                    else
                        TRANSLATION_VALUES_COCINA = new ArrayList<>();
                }else{
                    TRANSLATION_VALUES = new ArrayList<>();
                    TRANSLATION_VALUES_PAD = new ArrayList<>();
                    TRANSLATION_VALUES_COCINA = new ArrayList<>();
                }

                // Packs
                if (pBasics.isEquals((String) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").GetCurrentValue(), "2")) {
                    // Pack articles have their group lookup built for the current pack type.
                    FillPackItems((String) this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").GetCurrentValue());
                }
            }

            /**
             * Rebuilds the group lookup of the packs grid from the values of the given pack type,
             * in Orden order. A null code has no quotes to double and is placed in the query as
             * is.
             */
            public void FillPackItems(String codigo_pack) {
                // A new list is created on every call, so groups of a previous type do not remain.
                LookupList = new ArrayList<>();
                gsGenericDataSource tmp = new gsGenericDataSource(null);
                tmp.setConnectionId("main");
                // Quotes are doubled so the code can't break out of the SQL literal
                tmp.setQuery("SELECT * from t0_PacksValores where Codigo_Pack = '" + (codigo_pack == null ? null : codigo_pack.replace("'", "''")) + "' order by Orden");
                tmp.ActivateDataConnection(false);

                pCursor _cursor = tmp.GetCursor();
                _cursor.moveToFirst();
                while (!_cursor.getCursor().isAfterLast()) {
                    LookupList.add(new pCommonClases.ComboBoxData(tmp.GetCursor().getString("Codigo"), tmp.GetCursor().getString("Nombre")));
                    _cursor.moveToNext();
                }

                // The group column shows names and stores codes.
                this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Grupo_Packs").setLookupList(LookupList);
                this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Grupo_Packs").setLookupCode("Codigo");
                this.GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Grupo_Packs").setLookupName("Nombre");

                tmp.CloseDataConnection();
                tmp.Destroy();
            }
		
		/**
		 * Enables or disables tab pages. SIODROIDONE only disables the pad tab. Core without
		 * advanced_upgrade disables stocks, classifications and supplements, and sets modifiers
		 * and packs by type. Full licences set everything by type. Example: full licence and type
		 * "2" give classifications, packs and pad, with stocks, supplements and modifiers
		 * disabled.
		 */
		protected void InitTabs() {
			
			if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE) {
				((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab7");
			}
		    else {
				String sTipo = (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoArticulo").GetCurrentValue();
				
				// On core without the advanced_upgrade add-on, stocks, classifications and
				// supplements are disabled whatever the type.
				if (cLicenseManager.isLicenseCore()&&(!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade))) {
					((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab2");
					((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab3");
					((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
					
					// Type "1" keeps modifiers and disables packs, while type "2" does the
					// opposite.
					if (pBasics.isEquals(sTipo, "1")) {
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					} else if (pBasics.isEquals(sTipo, "2")) { 
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					} else if (pBasics.isEquals(sTipo, "3")) { 
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					} else {
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					}
					
					return;
				} else {
					// On full licences, type "1" enables everything except packs.
					if (pBasics.isEquals(sTipo, "1")) {
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab2");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab4");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					} else if  (pBasics.isEquals(sTipo, "2")) {
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab2");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					} else if (pBasics.isEquals(sTipo, "3")) { 
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab2");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					} else {
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab2");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab3");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab4");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab5");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab6");
						((gsAbstractEditTabComponent)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab7");
					}
					
					return;
				}
		        
		    }
		}
		
		/**
		 * The post hooks are added to the shared "articulos" source and removed again in
		 * ManuallyDestroyComponents, so they do not stay on the page's source after the card
		 * closes.
		 */
		@Override
		public void ManuallyCreateComponents() {
			GetDataSourceFindById("articulos").addOnAfterPost(cArticulos_Card_OnAfterPost);
			GetDataSourceFindById("articulos").addOnBeforePost(cArticulos_Card_OnBeforePost);
		};
		
		/**
		 * True when the article has no supplement, modifier or pack lines in its working tables.
		 */
		protected boolean CanChangeTipo() {
			return (!IsLineas("suplementos"))&&(!IsLineas("modificadores"))&&(!IsLineas("packs"));
		}
		
		/**
		 * True when the given source's cursor has at least one row.
		 */
		protected boolean IsLineas(String dsDataSource) {
			return (GetDataSourceFindById(dsDataSource).GetCursor().getCursor().getCount()>0);
		}
		
		@Override
		public void ManuallyDestroyComponents() {
			// Removing the hooks is the counterpart of ManuallyCreateComponents. The scanner is
			// stopped as well.
			GetDataSourceFindById("articulos").removeOnAfterPost(cArticulos_Card_OnAfterPost);
			GetDataSourceFindById("articulos").removeOnBeforePost(cArticulos_Card_OnBeforePost);
			if (DeviceSCN!=null) {
				DeviceSCN.CloseAsync();
			}
		}		
		/**
		 * Puts the scanned text into the barcode editor. Any exception is ignored.
		 */
		private void DeviceSCN_AsyncDataReceived(String sData) {
			try {
				((gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_CodigoBarras").getComponentReference()).SetValue(sData);
			} catch (Exception e) {
				
			}
		}
		
		/**
		 * Shuts the scanner down completely and empties every TMP_ table, so nothing carries over
		 * to the next card.
		 */
		@Override
		public void BeforeClose() {
			//Cerrar el SCN
			if (DeviceSCN!=null) {
				DeviceSCN.CloseAsync();
				DeviceSCN.ClosePort();
				DeviceSCN.DisposePort();
				DeviceSCN = null;
			}
			
			// Only the tariff source is checked for null before its table is cleared.
			if (TTable!=null) {
				TTable.ClearData("TMP_TARIFAS1");
			}
			TTableModificadores.ClearData("TMP_MODIFICADORES1");
			TTablePacks.ClearData("TMP_PACKS1");
			TTablePad.ClearData("TMP_PAD1");
			TTablePropiedades.ClearData("TMP_PROPIEDADES1");
			TTableSuplementos.ClearData("TMP_SUPLEMENTOS1");
		}
		
		/**
		 * Creates every working table in the order the loaders use them.
		 */
		protected void CreateCustomTable() {
			
			CreateCustomTableTarifas();
		    CreateCustomTablePropiedades();
		    CreateCustomTableSuplementos();
		    CreateCustomTableModificadores();
		    CreateCustomTablePacks();
		    CreateCustomTablePad();
			
		}
		
		/**
		 * Drops and recreates TMP_TARIFAS1, then points the shared "tarifas" source at it. The
		 * page's source of the same id reads this table from then on.
		 */
		protected void CreateCustomTableTarifas() {
			try {
			
		        TTable =  GetDataSourceFindById("tarifas");
		
		        TTable.setQuery("DROP TABLE [TMP_TARIFAS1]"); 
		        TTable.ExecuteSQL();
		        TTable.setQuery("CREATE TABLE [TMP_TARIFAS1] (\n" + 
		        		"  [Codigo] nvarchar(50)\n" + 
		        		", [Nombre] nvarchar(80)\n" + 
		        		", [TipoTarifa] nvarchar(1)\n" + 
		        		", [Impuesto] nvarchar(20)\n" + 
		        		", [Importe] numeric(18,2));"); 
		        TTable.ExecuteSQL();
				TTable.setQuery("SELECT * FROM TMP_TARIFAS1"); 
		
			} catch (Exception e) {
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		    }
		}
		
		protected void CreateCustomTablePropiedades() {
			try {
			
				TTablePropiedades =  GetDataSourceFindById("propiedades");
			
		        TTablePropiedades.setQuery("DROP TABLE [TMP_PROPIEDADES1]"); 
		        TTablePropiedades.ExecuteSQL();
		        // One row per property, enforced by the primary key on Codigo.
		        TTablePropiedades.setQuery("CREATE TABLE [TMP_PROPIEDADES1] (\n" + 
		        		"  [Codigo] nvarchar(50)\n" + 
		        		", [Nombre] nvarchar(80)\n" + 
		        		", [Valor] nvarchar(20)\n" + 
		        		", [Valor_Nombre] nvarchar(80), PRIMARY KEY ([Codigo]));"); 
		        TTablePropiedades.ExecuteSQL();
		        TTablePropiedades.setQuery("SELECT * FROM TMP_PROPIEDADES1"); 
		
			} catch (Exception e) {
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		    }
		}
		
		protected void CreateCustomTableSuplementos() {
			try {
			
				TTableSuplementos =  GetDataSourceFindById("suplementos");
			
		        TTableSuplementos.setQuery("DROP TABLE [TMP_SUPLEMENTOS1]"); 
		        TTableSuplementos.ExecuteSQL();
		        // The primary key on Codigo keeps each supplement only once.
		        TTableSuplementos.setQuery("CREATE TABLE [TMP_SUPLEMENTOS1] (\n" + 
		        		"  [Codigo] nvarchar(50)\n" + 
		        		", [Nombre] nvarchar(80)\n" + 
		        		", PRIMARY KEY ([Codigo]));"); 
		        TTableSuplementos.ExecuteSQL();
		        TTableSuplementos.setQuery("SELECT * FROM TMP_SUPLEMENTOS1"); 
		
			} catch (Exception e) {
		        cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		    }
		}
		
		protected void CreateCustomTableModificadores() {
			try {
			
				TTableModificadores =  GetDataSourceFindById("modificadores");
			
		        TTableModificadores.setQuery("DROP TABLE [TMP_MODIFICADORES1]"); 
		        TTableModificadores.ExecuteSQL();
		        TTableModificadores.setQuery("CREATE TABLE [TMP_MODIFICADORES1] (\n" + 
		        		"  [Codigo] nvarchar(50)\n" + 
		        		", [Nombre] nvarchar(80)\n" + 
		        		", PRIMARY KEY ([Codigo]));"); 
		        TTableModificadores.ExecuteSQL();
		        TTableModificadores.setQuery("SELECT * FROM TMP_MODIFICADORES1"); 
		
			} catch (Exception e) {
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		    }
		}
		
		protected void CreateCustomTablePacks() {
			try {
			
				TTablePacks =  GetDataSourceFindById("packs");
			
		        TTablePacks.setQuery("DROP TABLE [TMP_PACKS1]"); 
		        TTablePacks.ExecuteSQL();
		        // TMP_PACKS1 has no key, so the same product may appear under several groups.
		        TTablePacks.setQuery("CREATE TABLE [TMP_PACKS1] (\n" + 
		        		"  [Codigo] nvarchar(50)\n" + 
		        		", [Nombre] nvarchar(80)\n" + 
		        		", [Grupo] nvarchar(20)\n" + 
		        		", [NombreGrupo] nvarchar(80), [TipoRecargo] nvarchar(1), [Recargo] numeric(18,3), [AutoInsercion] nvarchar(1));"); 
		        TTablePacks.ExecuteSQL();
		        TTablePacks.setQuery("SELECT * FROM TMP_PACKS1"); 
		
			} catch (Exception e) {
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		    }
		}
		
		protected void CreateCustomTablePad() {
			try {
			
				TTablePad =  GetDataSourceFindById("pad");
			
		        TTablePad.setQuery("DROP TABLE [TMP_PAD1]"); 
		        TTablePad.ExecuteSQL();
		        // The pad table has no key. The loader and TableToPad each deal with one row per
		        // article.
		        TTablePad.setQuery("CREATE TABLE [TMP_PAD1] (\n" + 
		        		"  [Codigo] nvarchar(50)\n" + 
		        		", [Imagen] image\n" + 
		        		", [Info] text);"); 
		        TTablePad.ExecuteSQL();
		        TTablePad.setQuery("SELECT * FROM TMP_PAD1"); 
		
			} catch (Exception e) {
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
		    }
		}
		
		/**
		 * Locks the pack-type combo when TMP_PACKS1 has rows and unlocks it otherwise. It returns
		 * at once when the combo has no component.
		 */
		private void ActualizaTipoPack() {
			if (GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()==null)
				return;
			
			if (TTablePacks.GetCursor().getCount()>0) {
				((gsAbstractEditComboBox)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(false);
			} else
				((gsAbstractEditComboBox)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_TipoPack").getComponentReference()).setEnabled(true);

		}

		/**
		 * Doubles single quotes for a SQL literal. A null becomes the text "null". Example: O'Neil
		 * becomes O''Neil.
		 */
		private String sqlText(String value)
		{
			return String.valueOf(value).replace("'", "''");
		}

		//TarifasToTable
		
		protected void TarifasToTable()
		{
			// Limited licences fill the four price editors. The others rebuild TMP_TARIFAS1 for
			// the grid.
			if (aArticulos.this.LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE || (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)))
			{
				// Limited licenses show the first three sale prices and the first cost price directly in the editors
				String codigo;
				
				// With no current row the code is null. For a child article nothing is loaded.
				if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1)
				{
					codigo = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
					
					String pertenece = GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA");
					if (pBasics.isNotNullAndEmpty(pertenece)) return;
				}
				else {
					codigo = null;
				}
				
				gsGenericDataSource DS = new gsGenericDataSource(null);
				
				
				DS.setConnectionId("main");
				DS.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 1 order by Codigo asc");
				DS.ActivateDataConnection(false);
				int i = 0;
				
				DS.GetCursor().moveToFirst();
				while (DS.GetCursor().getCursor().isAfterLast() == false)
				{
					// i counts every active sale tariff, and only the first three fill
					// Ed_Precio_V1 to V3, matching how CreateFields named them.
					i += 1;
					if (i < 4)
					{
						gsGenericDataSource DS2  = new gsGenericDataSource(null);
						DS2.setConnectionId("main");
						DS2.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + sqlText(codigo) + "' and Codigo_Tarifa = '" + sqlText(DS.GetCursor().getString("Codigo")) + "'");
						DS2.ActivateDataConnection(false);
						
						DS2.GetCursor().moveToFirst();
						
						Double importe = 0D;
						// A tariff with no stored price shows 0.0.
						if (DS2.GetCursor().getCount() > 0) importe = Double.valueOf(DS2.GetCursor().getDouble("Importe"));
						
						((gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_V" + String.valueOf(i)).getComponentReference()).SetValue(String.valueOf(importe));
						DS2.CloseDataConnection();
						DS2.Destroy();
					}
					DS.GetCursor().moveToNext();
				}
				
				DS.CloseDataConnection();
				DS.Destroy();
				
				DS = new gsGenericDataSource(null);
				
				
				DS.setConnectionId("main");
				DS.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 2 order by Codigo asc");
				DS.ActivateDataConnection(false);
				// Starting from 3, the first cost tariff becomes 4 and fills Ed_Precio_C4. Later
				// ones are skipped.
				i = 3;
				
				DS.GetCursor().moveToFirst();
				while (DS.GetCursor().getCursor().isAfterLast() == false)
				{
					i += 1;
					if (i < 5)
					{
						gsGenericDataSource DS2  = new gsGenericDataSource(null);
						DS2.setConnectionId("main");
						DS2.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + sqlText(codigo) + "' and Codigo_Tarifa = '" + sqlText(DS.GetCursor().getString("Codigo")) + "'");
						DS2.ActivateDataConnection(false);
						
						DS2.GetCursor().moveToFirst();
						
						Double importe = 0D;
						if (DS2.GetCursor().getCount() > 0) importe = Double.valueOf(DS2.GetCursor().getDouble("Importe"));
						
						((gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_C" + String.valueOf(i)).getComponentReference()).SetValue(String.valueOf(importe));
						DS2.CloseDataConnection();
						DS2.Destroy();
					}
	
					DS.GetCursor().moveToNext();
				}
				
				DS.CloseDataConnection();
				DS.Destroy();
			}
			else
			{
				try
				{
					String codigo;

					if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1)
					{
						codigo = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
						
						String pertenece = GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA");
						if (pBasics.isNotNullAndEmpty(pertenece)) return;
					}
					else {
						codigo = null;
					}

					// The table is emptied first, so loading again does not duplicate rows.
					TTable.ClearData("TMP_TARIFAS1");

					gsGenericDataSource DS = new gsGenericDataSource(null);
					DS.setConnectionId("main");
					// Every active tariff is listed, sorted by type.
					DS.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
					DS.ActivateDataConnection(false);

					pCursor DS0 = DS.GetCursor();
					DS0.moveToFirst();
					while (DS0.getCursor().isAfterLast() == false)
					{
						// An existing article on Edit loads its stored price and tax. On Insert,
						// or with no current article, every tariff starts at 0 with no tax.
						if (codigo != null && getCardKind() != pEnum.CardKind.Insert)
						{
							gsGenericDataSource DS2  = new gsGenericDataSource(null);
							DS2.setConnectionId("main");
							DS2.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + sqlText(codigo) + "' and Codigo_Tarifa = '" + sqlText(DS0.getString("Codigo")) + "'");
							DS2.ActivateDataConnection(false);

							ContentValues ins = new ContentValues();
							ins.put("Codigo", DS0.getString("Codigo"));
							ins.put("Nombre", DS0.getString("Nombre"));
							ins.put("TipoTarifa", DS0.getString("Tipo"));

							pCursor DS5 = DS2.GetCursor();
							DS5.moveToFirst();
							if (DS5.getCount() > 0)
							{
								ins.put("Importe", Double.valueOf(DS5.getDouble("Importe")));
								ins.put("Impuesto", DS5.getString("Impuesto"));
							}
							else
							{
								ins.put("Importe", 0);
								ins.put("Impuesto", "");
							}
							TTable.Insert("TMP_TARIFAS1", ins);
							DS2.CloseDataConnection();
							DS2.Destroy();
						}
						else
						{
							ContentValues ins = new ContentValues();
							ins.put("Codigo", DS0.getString("Codigo"));
							ins.put("Nombre", DS0.getString("Nombre"));
							ins.put("TipoTarifa", DS0.getString("Tipo"));
							ins.put("Importe", 0);
							ins.put("Impuesto", "");
							TTable.Insert("TMP_TARIFAS1", ins);
						}
						DS0.moveToNext();
					}
					
					DS.CloseDataConnection();
					DS.Destroy();
					// Refreshes the shared tariff source so the grid shows the new rows.
					TTable.RefreshCursor();
				}
				catch (Exception ex)
				{
					cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
				}
			}
		}
		
		
		//TableToTarifas
		
		protected boolean TableToTarifas(String codigo)
		{
			
			// Mirrors TarifasToTable. Limited licences read the price editors, the others read
			// TMP_TARIFAS1.
			if (aArticulos.this.LICENSEKIND == cLicenseManager.LicenseKind.SIODROIDONE || (cLicenseManager.isLicenseCore() && !cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)))
			{
				gsGenericDataSource DS = new gsGenericDataSource(null);
				DS.setConnectionId("main");
				DS.setQuery("select * from tm_TarifasArticulos");
				DS.ActivateDataConnection(false);
				
				gsGenericDataSource DS2 = new gsGenericDataSource(null);
				DS2.setConnectionId("main");
				DS2.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 1 order by Codigo asc");
				DS2.ActivateDataConnection();
				DS2.GetCursor().moveToFirst();
				int i = 0;
				while (DS2.GetCursor().getCursor().isAfterLast() == false)
				{
					i += 1;
					if (i < 4)
					{
						// Example: "12.5" saves 12.5. "12,50" cannot be parsed by Double.valueOf,
						// so it saves 0.
						String Importe = (String)((gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_V" + String.valueOf(i)).getComponentReference()).GetValue();
						Double Importe0;
						try
						{
							Importe0 = Double.valueOf(Importe);
						}
						catch (Exception ex)
						{
							Importe0 = 0D;
						}
						
						
						DS.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + sqlText(DS2.GetCursor().getString("Codigo")) + "' and Codigo_Articulo = '" + sqlText(codigo) + "'");
						
						// An existing price row has only its Importe changed. A missing one is
						// inserted with a null Impuesto. Every change is logged.
						if (DS.GetCursor().getCount() > 0)
						{
							ContentValues ins = new ContentValues();
							ins.put("Importe", Importe0);
							String[] where = {DS2.GetCursor().getString("Codigo"), codigo};
							DS.Modify("tm_TarifasArticulos", ins, "Codigo_Tarifa=? and Codigo_Articulo=?", where);
							pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + codigo + " tariff " + DS2.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ins));
						}
						else
						{
							ContentValues ins = new ContentValues();
							ins.put("Codigo_Tarifa", DS2.GetCursor().getString("Codigo"));
							ins.put("Codigo_Articulo", codigo);
							ins.put("Importe", Importe0);
							ins.putNull("Impuesto");
							DS.Insert("tm_TarifasArticulos", ins);
							pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + codigo + " tariff " + DS2.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ins));
						}
						
						
					}
					DS2.GetCursor().moveToNext();
				}
				
				DS2.CloseDataConnection();
				DS2.Destroy();

				i = 3;
				DS2 = new gsGenericDataSource(null);
				DS2.setConnectionId("main");
				DS2.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = 2 order by Codigo asc");
				DS2.ActivateDataConnection();
				DS2.GetCursor().moveToFirst();
				while (DS2.GetCursor().getCursor().isAfterLast() == false)
				{
					i += 1;
					if (i < 5)
					{
						String Importe = (String)((gsAbstractEditText)GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Precio_C" + String.valueOf(i)).getComponentReference()).GetValue();
						Double Importe0;
						try
						{
							Importe0 = Double.valueOf(Importe);
						}
						catch (Exception ex)
						{
							Importe0 = 0D;
						}
						DS.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + sqlText(DS2.GetCursor().getString("Codigo")) + "' and Codigo_Articulo = '" + sqlText(codigo) + "'");
						
						if (DS.GetCursor().getCount() > 0)
						{
							ContentValues ins = new ContentValues();
							ins.put("Importe", Importe0);
							// For cost tariffs the update also clears Impuesto.
							ins.putNull("Impuesto");
							String[] where = {DS2.GetCursor().getString("Codigo"), codigo};
							DS.Modify("tm_TarifasArticulos", ins, "Codigo_Tarifa=? and Codigo_Articulo=?", where);
							pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + codigo + " tariff " + DS2.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ins));
						}
						else
						{
							ContentValues ins = new ContentValues();
							ins.put("Codigo_Tarifa", DS2.GetCursor().getString("Codigo"));
							ins.put("Codigo_Articulo", codigo);
							ins.put("Importe", Importe0);
							ins.putNull("Impuesto");
							DS.Insert("tm_TarifasArticulos", ins);
							pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + codigo + " tariff " + DS2.GetCursor().getString("Codigo"), pLogger.ConvertContentValues(ins));
						}
					}
	
					DS2.GetCursor().moveToNext();
				}
				
				DS2.CloseDataConnection();
				DS2.Destroy();
				
				DS.RefreshCursor();
				DS.CloseDataConnection();
				DS.Destroy();
				
				// This mode always reports true.
				return true;
			}
			else
			{
				try
				{
					gsGenericDataSource DS = new gsGenericDataSource(null);
					DS.setConnectionId("main");
					DS.setQuery("select * from tm_TarifasArticulos");
					DS.ActivateDataConnection(false);
					
					//Modificamos todas las tarifas
					pCursor DS0 = TTable.GetCursor();

					DS0.moveToFirst();
					// In grid mode every TMP_TARIFAS1 row is upserted with its Importe and
					// Impuesto.
					while (DS0.getCursor().isAfterLast() == false)
					{
						DS.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + sqlText(DS0.getString("Codigo")) + "' and Codigo_Articulo = '" + sqlText(codigo) + "'");
						if (DS.GetCursor().getCount() > 0)
						{
							ContentValues ins = new ContentValues();
							ins.put("Importe", Double.valueOf(DS0.getDouble("Importe")));
							ins.put("Impuesto", DS0.getString("Impuesto"));
							String[] where = {DS0.getString("Codigo"), codigo};
							DS.Modify("tm_TarifasArticulos", ins, "Codigo_Tarifa=? and Codigo_Articulo=?", where);
							pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + codigo + " tariff " + DS0.getString("Codigo"), pLogger.ConvertContentValues(ins));
						}
						else
						{
							ContentValues ins = new ContentValues();
							ins.put("Codigo_Tarifa", DS0.getString("Codigo"));
							ins.put("Codigo_Articulo", codigo);
							ins.put("Importe", Double.valueOf(DS0.getDouble("Importe")));
							ins.put("Impuesto", DS0.getString("Impuesto"));
							DS.Insert("tm_TarifasArticulos", ins);
							pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + codigo + " tariff " + DS0.getString("Codigo"), pLogger.ConvertContentValues(ins));
						}
						DS0.moveToNext();
					}
					DS.RefreshCursor();
					DS.CloseDataConnection();
					DS.Destroy();
					return true;
				}
				catch (Exception ex)
				{
					cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
					// Any error is shown and false is returned.
					return false;
				}
			}
		}	
		
		
		
		//PropiedadesToTable
		
		protected void PropiedadesToTable()
		{
			String codigo;
			
			try
			{
				// Child articles have no properties loaded, and with no current row the code is
				// null.
				if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1)
				{
					codigo = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");
					
					String pertenece = GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA");
					if (pBasics.isNotNullAndEmpty(pertenece)) return;
				}
				else {
					codigo = null;
				}

				gsGenericDataSource DS = new gsGenericDataSource(null);
				DS.setConnectionId("main");
				DS.setQuery("SELECT * FROM t0_Propiedades order by Nombre");
				DS.ActivateDataConnection(false);
	
				// This source is re-queried for each stored value to look up its name.
				gsGenericDataSource DS2 = new gsGenericDataSource(null);
				DS2.setConnectionId("main");
				DS2.setQuery("SELECT * FROM t0_PropiedadesValores order by Codigo");
				DS2.ActivateDataConnection(false);
	
				pCursor DS0 = DS.GetCursor();
				DS0.moveToFirst();
				while (DS0.getCursor().isAfterLast() == false)
				{
					// An existing article on Edit shows its stored value only when that value
					// still exists for the property. Otherwise both value columns are blank.
					if (codigo != null && getCardKind() != pEnum.CardKind.Insert)
					{
						
						gsGenericDataSource DS3 = new gsGenericDataSource(null);
						DS3.setConnectionId("main");
						DS3.setQuery("select * from tm_ArticulosPropiedades where Codigo_Articulo = '" + sqlText(codigo) + "' and Codigo_Propiedad = '" + sqlText(DS0.getString("Codigo")) + "'");
						DS3.ActivateDataConnection(false);
	
						
						ContentValues ins = new ContentValues();
						ins.put("Codigo", DS0.getString("Codigo"));
						ins.put("Nombre", DS0.getString("Nombre"));
						
						pCursor DS5 = DS3.GetCursor();
						DS5.moveToFirst();
						if (DS5.getCount() > 0	)
						{
							DS2.setQuery("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '" + sqlText(DS0.getString("Codigo")) + "' and Codigo = '" + sqlText(DS5.getString("Valor_Propiedad")) + "'");
							
							pCursor DS4 = DS2.GetCursor();
							DS4.moveToFirst();
							if (DS4.getCount() > 0	)
							{
								ins.put("Valor", DS5.getString("Valor_Propiedad"));
								ins.put("Valor_Nombre", DS4.getString("Nombre"));
							}
							else {
								ins.put("Valor", "");
								ins.put("Valor_Nombre", "");
							}
						}
						else {
							ins.put("Valor", "");
							ins.put("Valor_Nombre", "");
						}
						// Every property gets a row, so the grid also lists the ones that have no
						// value set.
						TTablePropiedades.Insert("TMP_PROPIEDADES1", ins);
	
						DS3.CloseDataConnection();
						DS3.Destroy();
					}
					else {
						ContentValues ins = new ContentValues();
						ins.put("Codigo", DS0.getString("Codigo"));
						ins.put("Nombre", DS0.getString("Nombre"));
						ins.put("Valor", "");
						ins.put("Valor_Nombre", "");
						TTablePropiedades.Insert("TMP_PROPIEDADES1", ins);
					}
					DS0.moveToNext();
				}
				GetDataSourceFindById("propiedades").RefreshCursor();
				
				
				DS2.CloseDataConnection();
				DS2.Destroy();
	
				DS.CloseDataConnection();
				DS.Destroy();
			}
			catch (Exception ex)
			{
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
			}
		}	
		
		
		//TableToPropiedades
		
		protected boolean TableToPropiedades(String codigo)
		{
			try
			{
				gsGenericDataSource DS = new gsGenericDataSource(null);
				DS.setConnectionId("main");
				DS.setQuery("select * from tm_ArticulosPropiedades");
				DS.ActivateDataConnection(false);
	
				// Every working row is upserted, so a property left blank is stored with an empty
				// value.
				pCursor DS0 = TTablePropiedades.GetCursor();
				DS0.moveToFirst();
				while (DS0.getCursor().isAfterLast() == false)
				{
					DS.setQuery("select * from tm_ArticulosPropiedades where Codigo_Propiedad = '" + sqlText(DS0.getString("Codigo")) + "' and Codigo_Articulo = '" + sqlText(codigo) + "'");
					if (DS.GetCursor().getCount() > 0	)
					{
						ContentValues ins = new ContentValues();
						ins.put("Valor_Propiedad", DS0.getString("Valor"));
						String[] where = {DS0.getString("Codigo"), codigo};
						DS.Modify("tm_ArticulosPropiedades", ins, "Codigo_Propiedad=? and Codigo_Articulo=?", where);
					}
					else
					{
						ContentValues ins = new ContentValues();
						ins.put("Codigo_Propiedad", DS0.getString("Codigo"));
						ins.put("Codigo_Articulo", codigo);
						ins.put("Valor_Propiedad", DS0.getString("Valor"));
						DS.Insert("tm_ArticulosPropiedades", ins);
					}
					DS0.moveToNext();
				}
				DS.RefreshCursor();
				DS.CloseDataConnection();
				DS.Destroy();
				return true;
			}
			catch (Exception ex)
			{
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
				return false;
			}
		}

        /**
         * The card has no connection of its own. It works on the sources given through
         * setDataSources.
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

        /**
         * Loads the article's supplement links into TMP_SUPLEMENTOS1, with names from active type
         * "3" articles. Missing ones get the placeholder. Child articles load nothing.
         */
        protected void SuplementosToTable() {
            try {
                gsGenericDataSource _suplementos1 = null;
                gsGenericDataSource _asuplementos1 = null;
                pCursor tmpCursor = null;

                String Codigo = null;

                if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                    Codigo = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");

                    // si tiene perteneceA es que se trata de un suplemento o de
                    // un pack
                    // por lo tanto no tiene suplementos asignados
                    if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                _asuplementos1 = new gsGenericDataSource(null);
                _asuplementos1.setConnectionId("main");
                _asuplementos1.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' order by Nombre");
                _asuplementos1.ActivateDataConnection(false);

                _suplementos1 = new gsGenericDataSource(null);
                _suplementos1.setConnectionId("main");
                _suplementos1.setQuery("select * from tm_ArticulosSuplementos where Codigo_Articulo = '" + toSqlLiteral(Codigo) + "'");
                _suplementos1.ActivateDataConnection(false);

                tmpCursor = _suplementos1.GetCursor();
                tmpCursor.moveToFirst();
                while (tmpCursor.getCursor().isAfterLast() == false) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("Codigo", tmpCursor.getString("Codigo_Suplemento"));

                    _asuplementos1.setQuery("SELECT * FROM tm_Articulos where Tipo = '3' and Estado = 'A' and Codigo = '" + toSqlLiteral(tmpCursor.getString("Codigo_Suplemento")) + "'");

                    pCursor tmpCursor1 = _asuplementos1.GetCursor();
                    tmpCursor1.moveToFirst();

                    // A link whose supplement no longer exists as an active type "3" article shows
                    // the placeholder name.
                    if (tmpCursor1.getCount() > 0)
                        cvalues.put("Nombre", tmpCursor1.getString("Nombre"));
                    else
                        cvalues.put("Nombre", "*** NO EXISTE ***");

                    TTableSuplementos.Insert("TMP_SUPLEMENTOS1", cvalues);

                    tmpCursor.moveToNext();
                }
                GetDataSourceFindById("suplementos").RefreshCursor();

                _suplementos1.CloseDataConnection();
                _suplementos1.Destroy();
                _asuplementos1.CloseDataConnection();
                _asuplementos1.Destroy();
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
            }
        }

        /**
         * Deletes every supplement link of the article and inserts one for each TMP_SUPLEMENTOS1
         * row, so links removed in the card disappear. Returns false after showing any error.
         */
        protected boolean TableToSuplementos(String Codigo) {
            boolean _nret = false;
            try {
                gsGenericDataSource _suplementos1 = null;
                pCursor tmpCursor = null;

                _suplementos1 = new gsGenericDataSource(null);
                _suplementos1.setConnectionId("main");
                _suplementos1.setQuery("select * from tm_ArticulosSuplementos where Codigo_Articulo = '" + toSqlLiteral(pBasics.Normalize(Codigo)) + "'");
                _suplementos1.ActivateDataConnection(false);

                // borramos todos los
                // suplementos del articulo
                _suplementos1.Delete("tm_ArticulosSuplementos", "Codigo_Articulo=?", new String[]{pBasics.Normalize(Codigo)});

                // The working table is the one the grid and the dialog handlers edited.
                tmpCursor = TTableSuplementos.GetCursor();
                tmpCursor.moveToFirst();
                while (tmpCursor.getCursor().isAfterLast() == false) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("Codigo_Articulo", Codigo);
                    cvalues.put("Codigo_Suplemento", tmpCursor.getString("Codigo"));

                    _suplementos1.Insert("tm_ArticulosSuplementos", cvalues);

                    tmpCursor.moveToNext();
                }
                _suplementos1.RefreshCursor();

                _suplementos1.CloseDataConnection();
                _suplementos1.Destroy();

                _nret = true;
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
                _nret = false;
            }
            return _nret;
        }

        /**
         * Loads the article's modifier links into TMP_MODIFICADORES1. Modifiers missing from
         * t0_Modificadores get the placeholder name.
         */
        protected void ModificadoresToTable() {
            try {
                gsGenericDataSource _modificadores1 = null;
                gsGenericDataSource _amodificadores1 = null;
                pCursor tmpCursor = null;

                String Codigo = null;

                if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                    Codigo = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");

                    // si tiene perteneceA es que se trata de un modificador o
                    // de un pack
                    // por lo tanto no tiene modificadores asignados
                    if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                _amodificadores1 = new gsGenericDataSource(null);
                _amodificadores1.setConnectionId("main");
                _amodificadores1.setQuery("SELECT * FROM t0_Modificadores order by Nombre");
                _amodificadores1.ActivateDataConnection(false);

                _modificadores1 = new gsGenericDataSource(null);
                _modificadores1.setConnectionId("main");
                _modificadores1.setQuery("select * from tm_ArticulosModificadores where Codigo_Articulo = '" + toSqlLiteral(Codigo) + "'");
                _modificadores1.ActivateDataConnection(false);

                tmpCursor = _modificadores1.GetCursor();
                tmpCursor.moveToFirst();
                while (tmpCursor.getCursor().isAfterLast() == false) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("Codigo", tmpCursor.getString("Codigo_Modificador"));

                    _amodificadores1.setQuery("SELECT * FROM t0_Modificadores where Codigo = '" + toSqlLiteral(tmpCursor.getString("Codigo_Modificador")) + "'");

                    pCursor tmpCursor1 = _amodificadores1.GetCursor();
                    tmpCursor1.moveToFirst();

                    if (tmpCursor1.getCount() > 0)
                        cvalues.put("Nombre", tmpCursor1.getString("Nombre"));
                    else
                        cvalues.put("Nombre", "*** NO EXISTE ***");

                    TTableModificadores.Insert("TMP_MODIFICADORES1", cvalues);

                    tmpCursor.moveToNext();
                }
                GetDataSourceFindById("modificadores").RefreshCursor();

                _modificadores1.CloseDataConnection();
                _modificadores1.Destroy();
                _amodificadores1.CloseDataConnection();
                _amodificadores1.Destroy();
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
            }
        }

        /**
         * Replaces every modifier link of the article with the rows of TMP_MODIFICADORES1.
         */
        protected boolean TableToModificadores(String Codigo) {
            boolean _nret = false;
            try {
                gsGenericDataSource _modificadores1 = null;
                pCursor tmpCursor = null;

                _modificadores1 = new gsGenericDataSource(null);
                _modificadores1.setConnectionId("main");
                _modificadores1.setQuery("select * from tm_ArticulosModificadores where Codigo_Articulo = '" + toSqlLiteral(pBasics.Normalize(Codigo)) + "'");
                _modificadores1.ActivateDataConnection(false);

                // borramos todos los
                // modificadores del articulo
                _modificadores1.Delete("tm_ArticulosModificadores", "Codigo_Articulo=?", new String[]{pBasics.Normalize(Codigo)});

                tmpCursor = TTableModificadores.GetCursor();
                tmpCursor.moveToFirst();
                while (tmpCursor.getCursor().isAfterLast() == false) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("Codigo_Articulo", Codigo);
                    cvalues.put("Codigo_Modificador", tmpCursor.getString("Codigo"));

                    _modificadores1.Insert("tm_ArticulosModificadores", cvalues);

                    tmpCursor.moveToNext();
                }
                _modificadores1.RefreshCursor();

                _modificadores1.CloseDataConnection();
                _modificadores1.Destroy();

                _nret = true;
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
                _nret = false;
            }
            return _nret;
        }

        /**
         * Three guarded steps. The setup stops on error. Errors while filling the table are
         * ignored, so the refresh and cleanup in the third step still run.
         */
        protected void PacksToTable() {
            gsGenericDataSource _packs1 = null;
            gsGenericDataSource _apacks1 = null;
            gsGenericDataSource _apackscod = null;
            try {
                String Codigo = null;

                if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                    Codigo = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");

                    // si tiene perteneceA es que se trata de un suplemento o de
                    // un pack
                    // por lo tanto no tiene packs asignados
                    if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                // Only active type "1" articles are named in pack lines.
                _apacks1 = new gsGenericDataSource(null);
                _apacks1.setConnectionId("main");
                _apacks1.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' order by Nombre");
                _apacks1.ActivateDataConnection(false);

                _packs1 = new gsGenericDataSource(null);
                _packs1.setConnectionId("main");
                _packs1.setQuery("select * from tm_ArticulosPacks where Codigo_Articulo = '" + toSqlLiteral(Codigo) + "'");
                _packs1.ActivateDataConnection(false);

                // Created here and configured in the next block, where the current pack type is
                // known.
                _apackscod = new gsGenericDataSource(null);
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
                return;
            }

            try {
                pCursor tmpCursor = null;

                _apackscod.setConnectionId("main");
                _apackscod.setQuery("select * from t0_PacksValores where Codigo_Pack = '" + toSqlLiteral(GetDataSourceFindById("articulos").GetCursor().getString("TipoPack")) + "'");
                _apackscod.ActivateDataConnection(false);

                tmpCursor = _packs1.GetCursor();
                tmpCursor.moveToFirst();
                while (tmpCursor.getCursor().isAfterLast() == false) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("Codigo", tmpCursor.getString("Codigo_Pack"));

                    _apacks1.setQuery("SELECT * FROM tm_Articulos where Tipo = '1' and Estado = 'A' and Codigo = '" + toSqlLiteral(tmpCursor.getString("Codigo_Pack")) + "'");

                    pCursor tmpCursor1 = _apacks1.GetCursor();
                    tmpCursor1.moveToFirst();

                    if (tmpCursor1.getCount() > 0)
                        cvalues.put("Nombre", tmpCursor1.getString("Nombre"));
                    else
                        cvalues.put("Nombre", "*** NO EXISTE ***");

                    cvalues.put("Grupo", tmpCursor.getString("Grupo"));

                    // The group name is looked up within the article's pack type. A missing group
                    // gets the placeholder.
                    _apackscod.setQuery("select * from t0_PacksValores where Codigo_Pack = '" + toSqlLiteral(GetDataSourceFindById("articulos").GetCursor().getString("TipoPack")) + "' and Codigo = '" + toSqlLiteral(tmpCursor.getString("Grupo")) + "'");

                    pCursor tmpCursor2 = _apackscod.GetCursor();
                    tmpCursor2.moveToFirst();

                    if (tmpCursor2.getCount() > 0)
                        cvalues.put("NombreGrupo", tmpCursor2.getString("Nombre"));
                    else
                        cvalues.put("NombreGrupo", "*** NO EXISTE ***");

                    cvalues.put("Recargo", tmpCursor.getFloat("Recargo"));

                    // TipoRecargo keeps "I" or "T". Anything else, null included, becomes "N".
                    String zv = tmpCursor.getString("TipoRecargo");
                    if ((pBasics.isEquals("I", zv)) || (pBasics.isEquals("T", zv)))
                        cvalues.put("TipoRecargo", tmpCursor.getString("TipoRecargo"));
                    else
                        cvalues.put("TipoRecargo", "N");

                    // Only F and A are kept for AutoInsercion, and anything else, null
                    // included, becomes N.
                    zv = tmpCursor.getString("AutoInsercion");
                    switch (zv == null ? "" : zv) {
                        case "F":
                            cvalues.put("AutoInsercion", "F");
                            break;
                        case "A":
                            cvalues.put("AutoInsercion", "A");
                            break;
                        default:
                            cvalues.put("AutoInsercion", "N");
                            break;
                    }

                    // Each stored line is copied with its surcharge settings, so the grid shows
                    // them as saved.
                    TTablePacks.Insert("TMP_PACKS1", cvalues);

                    tmpCursor.moveToNext();
                }
            } catch (Exception ex) {
                // un error al rellenar la tabla no impide refrescar y cerrar las conexiones
            }

            try {
                GetDataSourceFindById("packs").RefreshCursor();

                _apackscod.CloseDataConnection();
                _apackscod.Destroy();
                _packs1.CloseDataConnection();
                _packs1.Destroy();
                _apacks1.CloseDataConnection();
                _apacks1.Destroy();
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
            }
        }

        /**
         * Replaces every pack line of the article with the rows of TMP_PACKS1, applying the same
         * TipoRecargo rule as the loader.
         */
        protected boolean TableToPacks(String Codigo) {
            boolean _nret = false;
            try {
                gsGenericDataSource _packs1 = null;
                pCursor tmpCursor = null;

                _packs1 = new gsGenericDataSource(null);
                _packs1.setConnectionId("main");
                _packs1.setQuery("select * from tm_ArticulosPacks where Codigo_Articulo = '" + toSqlLiteral(pBasics.Normalize(Codigo)) + "'");
                _packs1.ActivateDataConnection(false);

                // borramos todos los
                // packs del articulo
                _packs1.Delete("tm_ArticulosPacks", "Codigo_Articulo=?", new String[]{pBasics.Normalize(Codigo)});

                tmpCursor = TTablePacks.GetCursor();
                tmpCursor.moveToFirst();
                while (tmpCursor.getCursor().isAfterLast() == false) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("Codigo_Articulo", Codigo);
                    cvalues.put("Codigo_Pack", tmpCursor.getString("Codigo"));
                    cvalues.put("Grupo", tmpCursor.getString("Grupo"));
                    cvalues.put("Recargo", tmpCursor.getFloat("Recargo"));

                    String zv = tmpCursor.getString("TipoRecargo");
                    if ((pBasics.isEquals("I", zv)) || (pBasics.isEquals("T", zv)))
                        cvalues.put("TipoRecargo", tmpCursor.getString("TipoRecargo"));
                    else
                        cvalues.put("TipoRecargo", "N");

                    zv = tmpCursor.getString("AutoInsercion");
                    switch (zv) {
                        case "F":
                            cvalues.put("AutoInsercion", "F");
                            break;
                        case "A":
                            cvalues.put("AutoInsercion", "A");
                            break;
                        default:
                            cvalues.put("AutoInsercion", "N");
                            break;
                    }

                    // One tm_ArticulosPacks row is inserted for each working row, so a product
                    // listed under two groups gives two rows.
                    _packs1.Insert("tm_ArticulosPacks", cvalues);

                    tmpCursor.moveToNext();
                }
                _packs1.RefreshCursor();

                _packs1.CloseDataConnection();
                _packs1.Destroy();

                _nret = true;
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
                _nret = false;
            }
            return _nret;
        }

        /**
         * Loads the article's pad rows into TMP_PAD1. When there are none, a new pad row is
         * started so the pad editors have a row to edit. Otherwise the first row is made current.
         */
        protected void PadToTable() {
            try {
                gsGenericDataSource _pad1 = null;
                pCursor tmpCursor = null;

                String Codigo = null;

                if (GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() > -1) {
                    Codigo = GetDataSourceFindById("articulos").GetCursor().getString("Codigo");

                    // si tiene perteneceA es que se trata de un suplemento o de
                    // un pack
                    // por lo tanto no tiene pad asignado
                    if (pBasics.isNotNullAndEmpty(GetDataSourceFindById("articulos").GetCursor().getString("PerteneceA")))
                        return;
                }

                _pad1 = new gsGenericDataSource(null);
                _pad1.setConnectionId("main");
                _pad1.setQuery("select * from tm_ArticulosPad where Codigo = '" + toSqlLiteral(Codigo) + "'");
                _pad1.ActivateDataConnection(false);

                tmpCursor = _pad1.GetCursor();
                tmpCursor.moveToFirst();
                while (tmpCursor.getCursor().isAfterLast() == false) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("Codigo", tmpCursor.getString("Codigo"));
                    cvalues.put("Imagen", tmpCursor.getBlob("Imagen"));
                    cvalues.put("Info", tmpCursor.getString("Info"));

                    TTablePad.Insert("TMP_PAD1", cvalues);

                    tmpCursor.moveToNext();
                }
                GetDataSourceFindById("pad").RefreshCursor();

                // An empty pad table triggers Action_Insert on the "pad" source.
                if (TTablePad.GetCursor().getCount() <= 0)
                    GetDataSourceFindById("pad").Action_Insert();
                else
                    GetDataSourceFindById("pad").GetCursor().moveToFirst();

                _pad1.CloseDataConnection();
                _pad1.Destroy();
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
            }
        }

        /**
         * Deletes the article's pad and inserts one row from the pad image and info editors. Every
         * saved top-level article therefore ends up with one pad row, even if it is blank.
         */
        protected boolean TableToPad(String Codigo) {
            boolean _nret = false;

            try {
                gsGenericDataSource _pad1 = null;

                _pad1 = new gsGenericDataSource(null);
                _pad1.setConnectionId("main");
                _pad1.setQuery("select * from tm_ArticulosPad where Codigo = '" + toSqlLiteral(pBasics.Normalize(Codigo)) + "'");
                _pad1.ActivateDataConnection(false);

                _pad1.Delete("tm_ArticulosPad", "Codigo=?", new String[]{pBasics.Normalize(Codigo)});

                ContentValues cvalues = new ContentValues();
                cvalues.put("Codigo", Codigo);
                // The image editor's value is cast to byte[] and the info value to String.
                cvalues.put("Imagen", (byte[]) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Imagen_Pad").GetCurrentValue());
                cvalues.put("Info", (String) GetDataViewFindById("articulos").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue());

                _pad1.Insert("tm_ArticulosPad", cvalues);

                _pad1.CloseDataConnection();
                _pad1.Destroy();

                _nret = true;
            } catch (Exception ex) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Error, ex.getMessage(), ex.getStackTrace());
            }

            return _nret;
        }
    }


	/**
	 * Static holder for values taken from the last inserted article, shared by every card
	 * instance.
	 *
         * Values kept in static fields, shared by every card for the life of the process. On
         * Insert each non-empty one pre-fills its editor; null or empty values leave the editor's
         * own default in place.
	 *

     * Static fields, so a single set of values is shared by the whole process.
	 */
	public static class cArticulos_Last {
		/**
		 * Written by the article card's after-post hook only on Insert. IVA of the last inserted
		 * article.
		 */
		public static String Impuestos;
		public static String Impuestos2;
		public static String Balanza;
		public static String PrecioLibre;
		/**
		 * Type of the last inserted article, which prefills Ed_TipoArticulo on the next insert.
		 */
		public static String Tipo;
	}

    /**
     * Doubles single quotes. Unlike sqlText, a null stays null. Example: O'Neil becomes O''Neil.
     */
    private static String toSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
	
	
	/**
	 * Family card with a basic-data tab and a pad tab. The pad row lives in TMP_PADF through the
	 * shared "padf" source, and name and pad translations are stored under class "FAMI".
	 */
	public class aFamilias_Card extends gsGenericData {
		
		/**
		 * Sets up a 620 by 350 card, without its own scrolling, on tm_Familias under the operation
		 * id "main".
		 */
		public aFamilias_Card(Object windowParent,Context context) {
			super(null);
			
			DataTable = "tm_Familias";
			
			Claves.add("Codigo");
			
			this.context = context;
			setWindowParent(windowParent);									
			
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			
			setHelpCaption("");
			setHelpMessage("");
			
			setCardScrolling(false);
			setCardHeight(350);
			setCardWidth(620);
			
			OperationID = "main";
		}									
		
		/**
		 * Refers to the shared "padf" source once CreateCustomTablePadF has pointed it at
		 * TMP_PADF.
		 */
		gsGenericDataSource TTablePadF;
		
		/**
		 * Filled in ViewInitialized, changed by the translation windows, and saved after post.
		 */
		ArrayList<ContentValues> TRANSLATION_VALUES = null;
		ArrayList<ContentValues> TRANSLATION_VALUES_PAD = null;
		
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
	    
	    /**
	     * Creates TMP_PADF, loads the family pad into it, and builds both tabs.
	     */
	    @Override
	    public void CreateFields() {
	    	
	    	CreateCustomTable();
	    	
	    	PadFToTable();
	    	
	    	EditorAdd("main",pEnum.EditorKindEnum.TabComponent,"Ed_TabComponent",null,20,80,-1,-1, "",null, null,0);
	    	
	    	GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent").setTabCaptionScroll(true);
	    	
	    	// The tab colour marks the mode: green on Edit, blue on Insert.
	    	if (this.getCardKind() == pEnum.CardKind.Edit)
		    	GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.green);
	    	if (this.getCardKind() == pEnum.CardKind.Insert)
		    	GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent").setTabColorDominant(pEnum.ColorDominant.blue);
	    		    	
	    	EditorAdd("main",pEnum.EditorKindEnum.TabPage,"Ed_Tab1",GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"),20,80,300,300,cCommon.getLanguageString(R.string.Datos_Basicos),null, null,0);
	    			
	    			EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Codigo",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),20,80,100,65,cCommon.getLanguageString(R.string.Codigo),GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
			    	
			    	// Visible switch bound to the family's Visible field, the same field the
			    	// family grids use for selection.
			    	EditorAdd("main",pEnum.EditorKindEnum.Switch,"Ed_Visible",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),220,80,130,65,cCommon.getLanguageString(R.string.Visible),GetDataSourceFindById("main").FieldCollectionFindByName("Visible"),"DM_FAMILIAVISIBLE",0);
				    				    					
					EditorAdd("main",pEnum.EditorKindEnum.Image,"Ed_Imagen",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),420,120,155,150,cCommon.getLanguageString(R.string.Imagen),GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"),"DM_IMAGEN",0);
					
			    	EditorAdd("main",pEnum.EditorKindEnum.Image,"Ed_Image_First",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),20,140,65,55,"",null,"DM_NOMBRE_60",0);
			    	GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_First").setEditorReadOnly(true);
			    	if (pBasics.IsFullSize())
				    	EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),20,140,350,65,cCommon.getLanguageString(R.string.Nombre),GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
			    	else
			    		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),20,140,-1,65,cCommon.getLanguageString(R.string.Nombre),GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
			    	
			    	// With exactly two languages, a second name editor with no bound field is
			    	// added. The after-post hook saves it.
			    	if (cTranslations.GetCount() == 2){
			    		EditorAdd("main",pEnum.EditorKindEnum.Image,"Ed_Image_Second",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),20,141,65,55,"",null,"DM_NOMBRE_60",0);
			    		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_Second").setEditorReadOnly(true);
				    	if (pBasics.IsFullSize())
					    	EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre_Second",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),20,141,350,65,cCommon.getLanguageString(R.string.Nombre),null,"DM_NOMBRE_60",0);
				    	else
				    		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre_Second",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab1"),20,141,-1,65,cCommon.getLanguageString(R.string.Nombre),null,"DM_NOMBRE_60",0);
			    	}
			    	
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setFieldColor(GetDataSourceFindById("main").FieldCollectionFindByName("Color"));		
										
					// With more than two languages, the name opens the translation window.
					if (cTranslations.GetCount() > 2){
						GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setTextMultiLanguage(true);
						GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {							
							@Override
							public void onClick(Object sender, gsEditor clickedEditor) {
								
								final aMultiidioma cI_I = new aMultiidioma(getWindowParent(), context);
								cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
								cI_I.setCardKind(pEnum.CardKind.Unbound);
								cI_I.setCardParent(getWindowParent());
								// Family translations use class "FAMI".
								cI_I.CLASE = "FAMI";
								cI_I.CODIGO = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
								cI_I.TEXTONATIVO = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre").GetCurrentValue(); 
								cI_I.TRANSLATION_VALUES = TRANSLATION_VALUES;
								cI_I.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {
									@Override
									public void Listener(boolean result) {
										if (result)
											TRANSLATION_VALUES = cI_I.RESULT_TRANSLATION_VALUES;
										else
											TRANSLATION_VALUES = cI_I.TRANSLATION_VALUES;
									}
								});
								
								cI_I.CreateLayout("main");																
							}
						});
					}			
			    	
			    EditorAdd("main",pEnum.EditorKindEnum.TabPage,"Ed_Tab2",GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent"),20,80,300,300,cCommon.getLanguageString(R.string.Pad),null, null,0);
					
					// The pad image and info are bound to "padf", which reads TMP_PADF.
					EditorAdd("main",pEnum.EditorKindEnum.Image,"Ed_Imagen_Pad",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"),20,10,300,300,cCommon.getLanguageString(R.string.Imagen),GetDataSourceFindById("padf").FieldCollectionFindByName("Imagen"),"DM_IMAGEN",0);
					
			    	EditorAdd("main",pEnum.EditorKindEnum.Image,"Ed_Language_Pad",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"),20,170,65,55,"",null,"DM_NOMBRE_60",0);
			    	GetDataViewFindById("main").EditorCollectionFindByName("Ed_Language_Pad").setEditorReadOnly(true);										
					
					EditorAdd("main",pEnum.EditorKindEnum.Memo,"Ed_Info_Pad",GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tab2"),21,170,-1,-2,cCommon.getLanguageString(R.string.Informacion),GetDataSourceFindById("padf").FieldCollectionFindByName("Info"),"DM_MEMO",false,0);
					
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen_Pad").setImageSize(pEnum.imageSize.Big);
					
					// With more than one language, the pad text opens the translation window in
					// pad mode.
					if (cTranslations.GetCount() > 1){
						GetDataViewFindById("main").EditorCollectionFindByName("Ed_Info_Pad").setTextMultiLanguage(true);
						GetDataViewFindById("main").EditorCollectionFindByName("Ed_Info_Pad").setOnControlLanguageClickListener(new gsEditor.OnEditorControlLanguageClickListener() {							
							@Override
							public void onClick(Object sender, gsEditor clickedEditor) {
								
								final aMultiidioma cI_I = new aMultiidioma(getWindowParent(), context);
								cI_I.setCardCaption(cCommon.getLanguageString(R.string.Traducciones));
								cI_I.setCardKind(pEnum.CardKind.Unbound);
								cI_I.setCardParent(getWindowParent());
								cI_I.ISPAD = true; 
								cI_I.CLASE = "FAMI";
								cI_I.CODIGO = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").GetCurrentValue();
								cI_I.TEXTONATIVO = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue();
								cI_I.TRANSLATION_VALUES = TRANSLATION_VALUES_PAD;
								cI_I.setOnWindowCloseListener(new gsGenericData.OnWindowCloseListener() {
									@Override
									public void Listener(boolean result) {
										if (result)
											TRANSLATION_VALUES_PAD = cI_I.RESULT_TRANSLATION_VALUES;
										else
											TRANSLATION_VALUES_PAD = cI_I.TRANSLATION_VALUES;
									}
								});
								
								cI_I.CreateLayout("main");
							}
						});
					}
	    					    
	    }

		/**
		 * After a family is posted: clears its image files, saves both translation lists, writes
		 * the pad back, and stores the second-language name when exactly two languages exist.
		 */
		protected gsGenericDataSource.OnAfterPost cFamilias_Card_OnAfterPost = new gsGenericDataSource.OnAfterPost() { 
			@Override
			public void onAfterPost(pCursor cursor,ContentValues Values,ContentValues keyValues) {
					
					pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia, Values.getAsString("Codigo"));					
					
					cTranslations.SaveAllTranslations("FAMI", Values.getAsString("Codigo"), TRANSLATION_VALUES);
					cTranslations.SaveAllTranslationsPad("FAMI", Values.getAsString("Codigo"), TRANSLATION_VALUES_PAD);
					
					String CODIGO = Values.getAsString("Codigo");				
					// The pad is written only for a non-empty code.
					if(pBasics.isNotNullAndEmpty(CODIGO))
						TableToPadF(CODIGO);
					
					if (cTranslations.GetCount() == 2){
						int languageCode = cTranslations.GetLanguageCodeAtPos(0);
						String text = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_Second").GetCurrentValue();						
						cTranslations.SetTranslationForClassCode("FAMI", Values.getAsString("Codigo"), languageCode, text);
					}
			} 
		};
		
		@Override
		public void ManuallyCreateComponents() {
			
			// The hook goes on the shared "main" source and is removed in
			// ManuallyDestroyComponents, so it does not stay on the page's source.
			GetDataSourceFindById("main").addOnAfterPost(cFamilias_Card_OnAfterPost);		
			
		}
		
		@Override
		public void ManuallyDestroyComponents() {

			GetDataSourceFindById("main").removeOnAfterPost(cFamilias_Card_OnAfterPost);
			
		}
		
		@Override
		public void CreateActions() {
		}

		@Override
		public void ViewInitialized() {
			// The base initialisation runs first, then flags, translations and tabs are set.
			super.ViewInitialized();
			
			int count = cTranslations.GetCount();
						
			if (count>=1)
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_First").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
			if (count==2){
				GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_Second").SetCurrentValue(cTranslations.GetLanguageFlagAtPos(0));
				
				if (getCardKind() == pEnum.CardKind.Edit){
					int languageCode = cTranslations.GetLanguageCodeAtPos(0);
					String translation = cTranslations.GetTranslationForClassCode("FAMI", GetDataSourceFindById("main").GetCursor().getString("Codigo"), languageCode);
					GetDataViewFindById("main").EditorCollectionFindByName("Ed_Nombre_Second").SetCurrentValue(translation);
				}
			}
			
			GetDataViewFindById("main").EditorCollectionFindByName("Ed_Language_Pad").SetCurrentValue(cTranslations.GetDefaultLanguageFlag());
			
			// On Edit, the stored translations are loaded. On Insert, both lists start empty.
			if (getCardKind() == pEnum.CardKind.Edit){
				TRANSLATION_VALUES = cTranslations.GetAllTranslations("FAMI", GetDataSourceFindById("main").GetCursor().getString("Codigo"));
				TRANSLATION_VALUES_PAD = cTranslations.GetAllTranslationsPad("FAMI", GetDataSourceFindById("main").GetCursor().getString("Codigo"));
			}
			else{
				TRANSLATION_VALUES = new ArrayList<ContentValues>();
				TRANSLATION_VALUES_PAD = new ArrayList<ContentValues>();
			}
			
			InitTabs();
		}
		
		/**
		 * SIODROIDONE disables the pad tab. Every other licence enables it.
		 */
		protected void InitTabs(){
			if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDONE)
				((gsAbstractEditTabComponent)GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).DisablePageByCodigo("Ed_Tab2");
			else
				((gsAbstractEditTabComponent)GetDataViewFindById("main").EditorCollectionFindByName("Ed_TabComponent").getComponentReference()).EnablePageByCodigo("Ed_Tab2");
		}
		
		protected void CreateCustomTable(){		
			
			CreateCustomTablePadF();
			
		}		
		
		// Recreates the temporary table behind the "padf" data source
		protected void CreateCustomTablePadF(){
			
			try{
									
				// The shared "padf" source is pointed at a freshly recreated TMP_PADF.
				TTablePadF = GetDataSourceFindById("padf");
				
				TTablePadF.setQuery("DROP TABLE [TMP_PADF]");
				TTablePadF.ExecuteSQL();
				
				TTablePadF.setQuery("CREATE TABLE [TMP_PADF] (" + '\n' +					
								"  [Codigo] nvarchar(50)" + '\n' +
								", [Imagen] image" + '\n' +
								", [Info] text" + ");"
					);
				TTablePadF.ExecuteSQL();			
				
				TTablePadF.setQuery("SELECT * FROM TMP_PADF");					
				
				
			}catch (Exception e){
				cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
			}
			
		}	
		
		/**
		 * Loads the current family's pad rows into TMP_PADF. With no rows a new pad row is
		 * started, otherwise the first row is made current.
		 */
		protected void PadFToTable(){
			
			try{
			
				String Codigo = null;
				
				if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition()>-1){						
					Codigo = GetDataSourceFindById("main").GetCursor().getString("Codigo");				
				}						
				
				gsGenericDataSource TSQLSource = new gsGenericDataSource(null); 
				TSQLSource.setConnectionId("main");
				
				// Quotes are doubled so the code is safe inside the SQL literal
				TSQLSource.setQuery("select * from tm_FamiliasPad where Codigo = '" + (Codigo != null ? Codigo.replace("'", "''") : null) + "'"); 
				TSQLSource.ActivateDataConnection(false);
				
				pCursor TCursor =TSQLSource.GetCursor();
				
				TCursor.moveToFirst();
				while(!TCursor.getCursor().isAfterLast()){
					
					ContentValues values = new ContentValues();
					values.put("Codigo", TCursor.getString("Codigo"));
					values.put("Imagen", TCursor.getBlob("Imagen"));
					values.put("Info", TCursor.getString("Info"));

					TTablePadF.Insert("TMP_PADF", values);
						
					TCursor.moveToNext();
					
				}	
				
				GetDataSourceFindById("padf").RefreshCursor();
				
				// An empty pad table triggers Action_Insert on "padf", so the pad editors have a
				// row to edit.
				if(TTablePadF.GetCursor().getCount() <=0) GetDataSourceFindById("padf").Action_Insert();
				else GetDataSourceFindById("padf").GetCursor().moveToFirst();
				
				TSQLSource.CloseDataConnection();
				TSQLSource.Destroy();
				
			}catch (Exception e){
				cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
			}
			
		}
		
		/**
		 * Deletes the family's pad and inserts one row from the pad editors. Returns false after
		 * showing any error.
		 */
		protected boolean TableToPadF(String codigo){
			
			try{
						
				gsGenericDataSource TSQLSource = new gsGenericDataSource(null); 
				TSQLSource.setConnectionId("main");
				
				TSQLSource.setQuery("select * from tm_FamiliasPad where Codigo = '" + pBasics.Normalize(codigo) + "'"); 
				TSQLSource.ActivateDataConnection(false);
				
				TSQLSource.Delete("tm_FamiliasPad", "Codigo=?", new String[]{pBasics.Normalize(codigo)});
				
				ContentValues values = new ContentValues();
				values.put("Codigo", codigo);
				// The image editor's value is cast to byte[] and stored as the pad image.
				values.put("Imagen", (byte[])GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen_Pad").GetCurrentValue());
				values.put("Info", (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Info_Pad").GetCurrentValue());
				
				TSQLSource.Insert("tm_FamiliasPad", values);
				
				TSQLSource.CloseDataConnection();
				TSQLSource.Destroy();
							
				return true;
			}catch (Exception e){
				cCommon.ShowAbstractMessage(this.context, pEnum.MensajeKind.Error, e.getMessage(), e.getStackTrace());
				return false;
			}
			
		}
		
	}
}
