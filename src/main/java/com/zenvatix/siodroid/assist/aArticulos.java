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

/*
 * Maintenance screen for families and articles: the data action handler, the new-code
 * dialog handler, the before-delete and after-insert/after-modify hooks, and the
 * constructor that wires them.
 */
public class aArticulos extends gsGenericData {

    private LinearLayout TMP;
    public IArticuloCreated ArticuloCreatedListener;
    public boolean AUTOCREATEARTICULO = false;
    public boolean AUTOMODIFYARTICULO = false;
    public String AUTOCREATECODFAMILIA = "";

    public interface IArticuloCreated {
        void Completed(boolean created);
    }

    cLicenseManager.LicenseKind LICENSEKIND = null;

    public aArticulos(Object personalizedParent, Context activityContext, final cSiodroidActivity SiodroidForm) {

        super((LinearLayout)null);

        context = activityContext;

        Claves.add("Codigo");

        InstantiatePage((LinearLayout)personalizedParent, R.string.Articulos);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        LICENSEKIND = cLicenseManager.getLicenseKind();

        SiodroidForm.setHelpCaption(R.string.Ayuda___Gestion_de_Familias_y_Articulos);
        SiodroidForm.setHelpMessage( R.string.HELPARTICULOS);

        SiodroidForm.setSHelpCaption( "Ayuda___Gestion_de_Familias_y_Articulos");
        SiodroidForm.setSHelpMessage( cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos));


        AddLayer(true, 250, false);
        AddLayer(true, LinearLayout.LayoutParams.FILL_PARENT, false);
        pEnum.pageLayout olddpl = PageLayout;
        super.PageLayout = pEnum.pageLayout.Manual;

        ActivityMenu = SiodroidForm.ActivityMenu;
        ActivityForm = SiodroidForm;

        setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Data action handler for both grids. Returning true marks the action as handled here. Delete
     * returns false when the row may be deleted, so the action is not marked handled at this
     * level. The data source id tells the families grid ("main") from the articles grid
     * ("articulos").
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction dataaction) {

            boolean result = false;

            switch (dataaction.getAction()){
                case Insert: {

                    if (pBasics.isEquals(dataaction.getDataSourceId(), "main")) {

                        // Under a core license without the database_upgrade add-on, families are
                        // capped at 15 and articles at 500 before the card opens. With 15 families
                        // already stored the alert shows and no card opens; with 14 the card
                        // opens.
                        if (cLicenseManager.isLicenseCore() && (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade))){

                            gsGenericDataSource ds = new gsGenericDataSource(null);
                            ds.setConnectionId("main");
                            ds.setQuery("SELECT COUNT(*) from tm_Familias");
                            ds.ActivateDataConnection();

                            // A null or empty count cursor skips the cap, and the insert card
                            // opens as usual.
                            if ((ds.GetCursor() != null) && (ds.GetCursor().getCount() > 0)){
                                ds.GetCursor().moveToFirst();
                                if (ds.GetCursor().getInt(0) >= 15){

                                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                                            , cCommon.getLanguageString(R.string.CORE_MAX_DEPARTMENTS), "");

                                    ds.CloseDataConnection();
                                    ds.Destroy();
                                    // Returns true so the Insert counts as handled even though no
                                    // card opened. The data source is closed and destroyed on both
                                    // exit paths.
                                    return true;
                                }
                            }

                            ds.CloseDataConnection();
                            ds.Destroy();
                        }

                        aFamilias_Card Familia = new aFamilias_Card(getWindowParent(), context);
                        Familia.setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Familia));
                        Familia.setCardKind(pEnum.CardKind.Insert);
                        Familia.setCardParent(getWindowParent());

                        Familia.setDataSources(getDataSources());

                        Familia.CreateLayout("main");
                    }
                    // The two ids are tested independently. An id other than "main" or "articulos"
                    // opens nothing but still returns true.
                    if (pBasics.isEquals(dataaction.getDataSourceId(), "articulos")) {

                        if (cLicenseManager.isLicenseCore() && (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade))){

                            gsGenericDataSource ds = new gsGenericDataSource(null);
                            ds.setConnectionId("main");
                            ds.setQuery("SELECT COUNT(*) from tm_Articulos");
                            ds.ActivateDataConnection();

                            if ((ds.GetCursor() != null) && (ds.GetCursor().getCount() > 0)){
                                ds.GetCursor().moveToFirst();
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

                        aArticulos_Card Articulo = new aArticulos_Card(getWindowParent(), context);
                        Articulo.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Articulo));
                        Articulo.setCardKind(pEnum.CardKind.Insert);
                        Articulo.setCardParent(getWindowParent());

                        Articulo.setDataSources(getDataSources());

                        Articulo.CreateLayout("articulos");

                    }
                    result = true;
                    break;
                }
                case Edit: {

                    if (pBasics.isEquals(dataaction.getDataSourceId(), "main")) {

                        // Reserved codes cannot be edited or deleted: the family "ARBEID" and the
                        // articles "ARBEIDIN" and "ARBEIDUIT". The test reads the current row of
                        // the cursor, so the selected row must be the one being acted on.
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

                            // This break leaves the switch, so an Edit on "main" never reaches the
                            // articles test below.
                            result = true;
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
                    result = true;
                    break;
                }
                case Delete: {

                    if (pBasics.isEquals(dataaction.getDataSourceId(), "main")) {

                        if (pBasics.isEquals("ARBEID", GetDataSourceFindById("main").GetCursor().getString("Codigo"))) {
                            cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                                    , cCommon.getLanguageString(R.string.No_tiene_permiso_para_realizar_esta_operacion_), "");
                            return true;
                        } else {
                            // Not a reserved code, so false is returned and the action is not
                            // marked handled here.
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
                    // A Delete on any other data source id also returns false.
                    break;
                }
                case Custom: {

                    // Known custom codes are "Diferenciaciones", "Duplicar", "OrdenaF" and
                    // "OrdenaA". Any other code does nothing but still returns true.
                    if (pBasics.isEquals(dataaction.getCodigo() ,"Diferenciaciones")) {
                        ExecDiferenciaciones();
                    }
                    else if (pBasics.isEquals(dataaction.getCodigo() ,"Duplicar")) {
                        ExecDuplicar();
                    }
                    else if (pBasics.isEquals(dataaction.getCodigo() ,"OrdenaF")) {

                        // Both grids live in the "main" view and are found by editor name. The
                        // cast chain requires the editor to wrap a gsEditGridView.
                        gsEditGridView gs = (gsEditGridView) ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Familias").getComponentReference()).getComponent();


                        // The listener is installed before Reordena() is called, so the new order
                        // is written when the grid reports it.
                        gs.setOnReordenaListener(new gsEditGridView.OnReordenaListener() {
                            @Override
                            public void onReordena(ArrayList<String> oldarray) {

                                if (oldarray == null) return;

                                // Orden is the 0-based position in the reported list. For [A, B,
                                // C] that gives A=0, B=1, C=2. Each code gets its own Modify.
                                int orden = 0;
                                for (String obj : oldarray) {
                                    String Ref = obj;

                                    gsGenericDataSource ds = new gsGenericDataSource(null);
                                    ds.setConnectionId("main");

                                    ContentValues v = new ContentValues();
                                    v.put("Orden", orden);

                                    // The code is normalized before it goes into the quoted SQL
                                    // filter.
                                    ds.Modify("tm_Familias", v, "Codigo = '"+pBasics.Normalize(Ref) +"'", null);

                                    orden++;
                                }

                                // The cursor is reloaded so the new order shows, then moved to the
                                // first row. An exception here, for example from an empty cursor,
                                // is ignored.
                                GetDataSourceFindById("main").RefreshCursor();

                                try {
                                    pCursor c = GetDataSourceFindById("main").GetCursor();
                                    c.moveToFirst();
                                }catch (Exception e){}
                            }
                        });

                        gs.Reordena();
                    }
                    else if (pBasics.isEquals(dataaction.getCodigo() ,"OrdenaA")) {

                        // The articles grid is also looked up in the "main" view, but its rows
                        // come from the "articulos" data source.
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

                                    ds.Modify("tm_Articulos", v, "Codigo = '"+pBasics.Normalize(Ref) +"'", null);

                                    orden++;
                                }

                                // Refreshes the articles data source, not "main", because the
                                // articles grid reads from it.
                                GetDataSourceFindById("articulos").RefreshCursor();

                                try {
                                    pCursor c = GetDataSourceFindById("articulos").GetCursor();
                                    c.moveToFirst();
                                }catch (Exception e){}
                            }
                        });

                        gs.Reordena();
                    }
                    result = true;
                    break;
                }
            }

            return result;
        }
    };

    /**
     * Handler for the new-code dialog. A cancelok of 0 means confirmed; any other value returns
     * true without doing anything. The dialog settings are saved to preferences before the
     * existence check, so they persist even when the code is rejected.
     */
    protected OnNuevoCodigoButtonClickHandler cIF_C_NuevoCodigoButtonClick = new OnNuevoCodigoButtonClickHandler() {
        public Boolean NuevoCodigo(Object nuevocodigo, int cancelok, String codAct) {

            if (cancelok == 0) {

                ((aArticulos_NuevoCodigo) nuevocodigo).SaveToPrefs();

                gsGenericDataSource ds = null;
                boolean found = false;

                ds = new gsGenericDataSource(null);
                ds.setConnectionId("main");
                // If an article with codAct already exists, an alert shows and false is returned.
                ds.setQuery("SELECT * FROM tm_Articulos where Codigo = '"+ pBasics.Normalize(codAct) +"'");
                ds.ActivateDataConnection(false);

                found = ds.GetCursor().getCursor().getCount() > 0;

                ds.CloseDataConnection();
                ds.Destroy();
                ds = null;

                if (found) {
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                            , cCommon.getLanguageString(R.string.El_codigo_de_articulo_seleccionado_ya_existe_), "");
                    return false;
                }

                try {

                    String Cod = ((aArticulos_NuevoCodigo) nuevocodigo).getCodigo();
                    String Nom = ((aArticulos_NuevoCodigo) nuevocodigo).getNombre();
                    boolean DupStocks = ((aArticulos_NuevoCodigo) nuevocodigo).getDupStocks();
                    boolean DupPacks = ((aArticulos_NuevoCodigo) nuevocodigo).getDupPacks();
                    boolean DupMixes = ((aArticulos_NuevoCodigo) nuevocodigo).getDupSupplements();
                    boolean DupIngregidentes = ((aArticulos_NuevoCodigo) nuevocodigo).getDupModifiers();
                    boolean DupOpen = ((aArticulos_NuevoCodigo) nuevocodigo).getDupOpen();

                    // The source article is the current row of "articulos". It must be read before
                    // the refresh below, which moves the cursor. DupOpen is not passed on; it only
                    // decides whether the edit card opens afterwards.
                    DuplicarArticulo(GetDataSourceFindById("articulos").GetCursor().getString("Codigo"), Cod, Nom, DupStocks, DupPacks,DupMixes,DupIngregidentes);

                    GetDataSourceFindById("articulos").RefreshCursor();
                    GetDataSourceFindById("articulos").GetCursor().getCursor().moveToFirst();

                    // Scans the reloaded cursor for codAct so the edit card opens on that row.
                    // Stopping the loop there leaves the cursor on it.
                    pCursor c = GetDataSourceFindById("articulos").GetCursor();
                    c.moveToFirst();
                    while (!c.getCursor().isAfterLast()) {
                        if (pBasics.isEquals(c.getString("Codigo"), codAct)) {

                            if (((GetDataSourceFindById("articulos").GetCursor().getCursor().getPosition() >= 0))) {

                                if (DupOpen) {
                                    aArticulos_Card Articulo = new aArticulos_Card(getWindowParent(), context);
                                    Articulo.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Articulo_existente));
                                    Articulo.setCardKind(pEnum.CardKind.Edit);
                                    Articulo.setCardParent(getWindowParent());

                                    Articulo.setDataSources(getDataSources());

                                    Articulo.CreateLayout("articulos");
                                }
                            }

                            break;
                        }
                        c.moveToNext();
                    }


                } catch (Exception err) {
                    // Any failure during duplication shows its message and stack trace and returns
                    // false.
                    cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                            , err.getMessage(), err.getStackTrace());

                    return false;
                }
            }

            return true;
        }
    };

    /**
     * Before an article is deleted: if CanDeleteArticulo refuses, its message is shown and the
     * delete is cancelled. Otherwise the article's image files, its dependent data through
     * DeleteArticulo and its "PROD" translations are removed first.
     */
    protected gsGenericDataSource.OnBeforeDelete cArticulos_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

        public Boolean onBeforeDelete(pCursor cursor, ContentValues valores) {

            cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);

            if (!cQuestions.CanDeleteArticulo(valores.getAsString("Codigo"), null, mensaje)) {
                cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Alert
                        , mensaje.value, "");
                return false;

            } else {

                pImageDir.DeleteImageFiles(pImageDir.ImageKind.Articulo, valores.getAsString("Codigo"));

                cQuestions.DeleteArticulo(valores.getAsString("Codigo"), null);

                //Traducciones
                cTranslations.ClearTranslationsForClassCode("PROD", valores.getAsString("Codigo"));

                return true;
            }
        }
    };

    /**
     * Before a family is deleted: only its image files are removed, and only once CanDeleteFamilia
     * allows it.
     */
    protected gsGenericDataSource.OnBeforeDelete cFamilias_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete() {

        public Boolean onBeforeDelete(pCursor cursor, ContentValues valores) {

            cQuestions.Holder<String> mensaje = new cQuestions.Holder<String>(null);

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
     * After an article is inserted, every rate gets a price row for it. Rows that already exist
     * are left alone; missing ones get Importe 0. For example, with 3 rates and 1 existing row, 2
     * rows with Importe 0 are added.
     */
    gsGenericDataSource.OnAfterInsert aArticulos_OnAfterInsert = new gsGenericDataSource.OnAfterInsert() {
        @Override
        public void onAfterInsert(pCursor updatable, ContentValues Valores) {

            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Articulo = '" + pBasics.Normalize(Valores.getAsString("Codigo")) + "'");
            ds.ActivateDataConnection(false);

            gsGenericDataSource ds_tarifas = new gsGenericDataSource(null);
            ds_tarifas.setConnectionId("main");
            ds_tarifas.setQuery("SELECT * FROM tm_Tarifas");
            ds_tarifas.ActivateDataConnection(false);
            pCursor cTarifas = ds_tarifas.GetCursor();

            // Creates a zero price row for every rate that the new article does not have yet
            cTarifas.moveToFirst();
            while (!cTarifas.getCursor().isAfterLast()) {

                // Only the query text is set for each rate; no new connection is opened. The query
                // looks for the pair (article, rate) before inserting.
                ds.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Articulo = '" + pBasics.Normalize(Valores.getAsString("Codigo")) + "' and Codigo_Tarifa = '" + pBasics.Normalize(cTarifas.getString("Codigo")) + "'");

                if (ds.GetCursor().getCount() <= 0) {

                    ContentValues Vals = new ContentValues();

                    Vals.put("Codigo_Tarifa", cTarifas.getString("Codigo"));
                    Vals.put("Codigo_Articulo", Valores.getAsString("Codigo"));
                    Vals.put("Importe", 0);

                    ds.Insert("tm_TarifasArticulos", Vals);

                }

                cTarifas.moveToNext();
            }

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
     * After an article is modified, the articles whose PerteneceA equals its code receive its
     * Familia, Imagen, Tipo, PrecioLibre, Estado and IVA. Their Orden is reset to 0, Favorito is
     * cleared and HasChildren is set to null. Their own code and other columns are not touched.
     */
    gsGenericDataSource.OnAfterModify aArticulos_OnAfterModify = new gsGenericDataSource.OnAfterModify() {
        @Override
        public void onAfterModify(pCursor updatable, ContentValues Valores, ContentValues Valores2) {

            gsGenericDataSource ds = new gsGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery("SELECT * FROM tm_Articulos where PerteneceA = '" + pBasics.Normalize(Valores.getAsString("Codigo")) + "'");
            ds.ActivateDataConnection(false);

            pCursor cTarifas = ds.GetCursor();

            // Copies the shared fields of the article to the articles that belong to it
            cTarifas.moveToFirst();
            while (!cTarifas.getCursor().isAfterLast()) {

                ContentValues Vals = new ContentValues();

                Vals.put("Familia", Valores.getAsString("Familia"));
                Vals.put("Imagen", Valores.getAsByteArray("Imagen"));
                Vals.put("Tipo", Valores.getAsString("Tipo"));
                Vals.put("PrecioLibre", Valores.getAsString("PrecioLibre"));
                Vals.put("Estado", Valores.getAsString("Estado"));
                Vals.put("Orden", 0);
                Vals.put("Favorito", "");
                Vals.put("IVA", Valores.getAsString("IVA"));
                Vals.putNull("HasChildren");

                // Here the child code is bound as a parameter, unlike the quoted filters elsewhere
                // in this class.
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
     */
    public interface OnNuevoCodigoButtonClickHandler {
        Boolean NuevoCodigo(Object nuevo, int cancelok, String codigo);
    }
}
