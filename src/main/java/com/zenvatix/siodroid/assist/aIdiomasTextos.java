/*
 * Manages the rows of table t0_IdiomasTextos through one page with two views over the same "main"
 * data source. The "main" view shows the rows as a button grid of images and names, and the "grid"
 * view shows them as an editable table. One button in each view switches to the other through a
 * ChangeView action. ODAEL_MODULE takes over Insert and Edit and opens an aIdiomasTextos_Card that
 * shares this page's data sources, so the card works on the row the cursor is on. Before any
 * delete, cValores_OnBeforeDelete asks cQuestions.CanDeleteIdioma and shows an alert when the row
 * may not be removed.
 */
package com.zenvatix.siodroid.assist;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cQuestions;
import com.zenvatix.siodroid.commons.persistence.cTranslations;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

public class aIdiomasTextos extends gsGenericData {
    public aIdiomasTextos (Object parentLayout, Context context, cSiodroidActivity parent){
        super(null);

        this.context = context;
        Claves.add("Codigo");

        // context must already be assigned here, because InstantiatePage uses it to get the layout
        // inflater.
        InstantiatePage((LinearLayout)parentLayout, R.string.Idiomas);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        parent.setHelpCaption(R.string.Ayuda___Gestion_de_Idiomas);
        parent.setHelpMessage(R.string.HELPIDIOMAS);
        this.ActivityMenu = parent.ActivityMenu;
        this.ActivityForm = parent;

        pEnum.pageLayout cd = this.PageLayout;
        this.PageLayout = pEnum.pageLayout.Single_Actions;

        // ODAEL_MODULE is a field initializer, which Java runs before this constructor body, so
        // the listener passed here is already built.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    private LinearLayout TMP;
    public void InstantiatePage(LinearLayout parentLayout, int captionid)  {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a non-null root attaches the layout to parentLayout and returns that
        // root, so TMP is parentLayout itself.
        this.TMP = (LinearLayout)inflater.inflate(R.layout.assistpage, parentLayout);

        this.viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(captionid));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        this.setCardCaption(cCommon.getLanguageString(captionid));
    }

    @Override
    public void Close(){
        super.Close();
        // The null check makes a repeated Close harmless, since TMP is cleared after the first
        // call.
        if (TMP!=null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP=null;
        }
    }

    @Override
    public void CreateFields(){
        FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_IDIOMA");
        FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
        // Estado, Imprimir and Cocina share the DM_ESTADO domain and each passes "A" as its extra
        // argument. Estado also drives the selected state of the button grid below.
        FieldAdd("main", "Estado", "DM_ESTADO", true, false,"A");
        FieldAdd("main", "Imprimir", "DM_ESTADO", true, false,"A");
        FieldAdd("main", "Cocina", "DM_ESTADO", true, false,"A");
        FieldAdd("main", "Imagen", "DM_IMAGEN", true, false);
        FieldAdd("main", "Orden", "DM_NUMERIC_0DEC", true, false);
        // IdiomaRef is the only field added with false as its first flag. No editor in the grid
        // view shows it; only the card's combo box edits it.
        FieldAdd("main", "IdiomaRef", "DM_IDIOMAS_PARAMETROS", false, false);





        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Rejilla), GetDataSourceFindById("main"), false, "", 0);
        // The button grid binds its cells to the data source. Codigo identifies each row, Imagen
        // supplies the picture, Nombre the caption and Estado the selected state. With no order
        // field set, ordering falls to the Text mode set below.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Idiomas", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Idiomas), GetDataSourceFindById("main"), true, "", 0);
        gsEditor grv = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Idiomas");
        grv.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        grv.setGridItemsType("Button");
        grv.setGridCellsCanDecreaseSize(true);
        grv.setGridCellsCanIncreaseSize(true);
        // Six columns normally and three on the low setting, four rows, cells of 100 by 100 that
        // may shrink or grow.
        grv.setGridCols(6);
        grv.setGridColsLow(3);
        grv.setGridRows(4);
        grv.setGridItemsWidth(100);
        grv.setGridItemsHeight(100);
        grv.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
        grv.setFieldCodigo(GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        grv.setFieldImage(GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"));
        grv.setFieldOrder(null);
        grv.setFieldSelected(GetDataSourceFindById("main").FieldCollectionFindByName("Estado"));
        grv.setFieldTexto(GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));


        // Relies on CreateActions having registered ButtonGrid in the "main" action set; that
        // action changes the view to "grid".
        GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));



        EditorAdd("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGridView", null, 50, 90, 150, 60, cCommon.getLanguageString(R.string.Vista_Botones), GetDataSourceFindById("main"), false, "", 0);

        // Gr_Idiomas is a table grid. The Edit editors below name it as their parent, so they are
        // attached to it over the same Codigo, Nombre, Estado, Imprimir, Cocina and Orden fields.
        EditorAdd("grid", pEnum.EditorKindEnum.Grid, "Gr_Idiomas", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Idiomas), GetDataSourceFindById("main"), true, "", 0);

        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 170,70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 210,325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 210,100, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Imprimir", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 210,100, cCommon.getLanguageString(R.string.Imprimir), GetDataSourceFindById("main").FieldCollectionFindByName("Imprimir"), "DM_ESTADO", 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Cocina", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 210,100, cCommon.getLanguageString(R.string.Cocina), GetDataSourceFindById("main").FieldCollectionFindByName("Cocina"), "DM_ESTADO", 0);
        EditorAdd("grid", pEnum.EditorKindEnum.Edit, "Ed_Orden", GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Idiomas"), 50, 210,100, cCommon.getLanguageString(R.string.Orden), GetDataSourceFindById("main").FieldCollectionFindByName("Orden"), "DM_NUMERIC_0DEC", 0);

        // Mirror of the "main" view's button: ButtonGridView changes the view back to "main".
        GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(this.GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));


    };

    @Override
    public void CreateToolBar() {

        // Both views get the default toolbar built from the "main" data source and actions, so the
        // toolbar acts on the same rows whichever view is shown.
        CreateDefaultToolBar("main", "main", "main", 0);

        CreateDefaultToolBar("grid", "main", "main", 0);

    }
    @Override
    public void CreateFilterBar() {

    }
    @Override
    public void CreateFooterBar(){}

    @Override
    public void CreateDataConnection(){
        // Rows are read sorted by Nombre; setTableName names t0_IdiomasTextos as the data source's
        // table.
        QueryAdd("main", "SELECT * FROM t0_IdiomasTextos order by Nombre", "main");

        GetDataSourceFindById("main").setTableName("t0_IdiomasTextos");

        // Every delete on the data source first passes through cValores_OnBeforeDelete.
        GetDataSourceFindById("main").addOnBeforeDelete(cValores_OnBeforeDelete);

    }

    /**
     * Reads Codigo from the values about to be deleted and passes it to
     * cQuestions.CanDeleteIdioma, which fills messagedefault with the reason. When the answer is
     * no, the reason is shown as an Alert message and false is returned; otherwise true is
     * returned.
     */
    gsGenericDataSource.OnBeforeDelete cValores_OnBeforeDelete = new gsGenericDataSource.OnBeforeDelete()
    {
        public Boolean onBeforeDelete(pCursor cursor, ContentValues values)
        {
            cQuestions.Holder<String> messagedefault = new cQuestions.Holder<String>(null);
            if (!cQuestions.CanDeleteIdioma(values.getAsInteger("Codigo"), null, messagedefault)){
                gsAbstractMessage m = new gsAbstractMessage(context);

                m.setKind(pEnum.MensajeKind.Alert);
                m.setMessage(messagedefault.value);
                m.setExtendedInfo("");

                m.Run();

                return false;
            }

            return true;
        }
    };

    @Override
    public void CreateActions(){
        this.CreateDefaultActions("main","main");


        // The two actions point at each other's view, so the button in one view switches to the
        // other and back.
        this.ActionAdd("main",0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView,"grid");
        this.ActionAdd("grid",0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView,"main");
    }

    @Override
    public Boolean CanClose(){
        return true;
    }




    /**
     * Handles Insert and Edit by opening aIdiomasTextos_Card on this page's window and data
     * sources, and returns true for both. Any other action returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
        public Boolean OnDataActionExecute(gsAction action)
        {
            Boolean ret=false;
            switch (action.getAction()){
                case Insert:
                    // A new language card opens only while cTranslations.GetCount() is below
                    // cCommon.GetMaxMultilanguages(). For example, with a count of 3 and a maximum
                    // of 3 nothing opens, yet the action still returns true.
                    if (cTranslations.GetCount()<cCommon.GetMaxMultilanguages()){
                        aIdiomasTextos_Card idioma = new aIdiomasTextos_Card(getWindowParent(), context);
                        idioma.setCardCaption(cCommon.getLanguageString(R.string.Insertar_Idioma));
                        idioma.setCardKind(pEnum.CardKind.Insert);
                        idioma.setCardParent(getWindowParent());
                        idioma.setDataSources(getDataSources());
                        idioma.CreateLayout("main");
                    }
                    ret=true;
                    break;
                case Edit:
                    Boolean candelete = false;
                    switch (psCommon.currentPragma.PRAGMAKIND){
                        case ithqan_cashr_market:
                        case ithqan_cashr_beta:
                        case ithqan_cli_market:
                            switch (cLicenseManager.getLicenseKind()){
                                case SIODROIDONE:
                                    candelete = (GetDataSourceFindById("main").GetCursor().getInt("Codigo") != 0);
                                    if (GetDataSourceFindById("main").GetCursor().getInt("Codigo") == 1) {
                                        candelete=false;
                                    }
                                    break;
                                default:
                                    candelete = (GetDataSourceFindById("main").GetCursor().getInt("Codigo") != 0);
                                    if (GetDataSourceFindById("main").GetCursor().getInt("Codigo") == 1) {
                                        candelete=false;
                                    }
                                    break;
                            }
                            break;
                        default:
                            candelete = GetDataSourceFindById("main").GetCursor().getInt("Codigo")!=0;
                            break;
                    }

                    // Unlike Insert, Edit opens the card with no count limit, on the row the
                    // cursor is on.
                    aIdiomasTextos_Card idioma = new aIdiomasTextos_Card(getWindowParent(), context);
                    idioma.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Idioma));
                    idioma.setCardKind(pEnum.CardKind.Edit);
                    idioma.setCardParent(getWindowParent());
                    idioma.setDataSources(getDataSources());
                    idioma.candeleterecord=candelete;
                    idioma.CreateLayout("main");
                    ret=true;
                    break;
                default:
                    ret=false;
                    break;
            }

            return ret;
        }
    };


    /**
     * Card for one language row, 430 wide by 500 high, bound to t0_IdiomasTextos with Codigo as
     * key. It has no data connection of its own. The caller sets the data sources with
     * setDataSources before CreateLayout, so its editors read and write the page's current row.
     */
    public class aIdiomasTextos_Card extends gsGenericData {
        public aIdiomasTextos_Card(Object Parent, Context context){
            super(null);


            this.DataTable = "t0_IdiomasTextos";

            Claves.add("Codigo");

            this.context = context;
            this.setWindowParent(Parent);

            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            setHelpCaption("");
            setHelpMessage("");

            setCardHeight(500);
            setCardWidth(430);

        }


        @Override
        public void CreateFields(){
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", null, 20, 83, 350, 65, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Orden", null, 20, 83, 350, 65, cCommon.getLanguageString(R.string.Orden), GetDataSourceFindById("main").FieldCollectionFindByName("Orden"), "DM_NUMERIC_0DEC", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 20, 86, 130, 65, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Estado"), "DM_ESTADO", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Imprimir", null, 21, 86, 130, 65, cCommon.getLanguageString(R.string.Imprimir), GetDataSourceFindById("main").FieldCollectionFindByName("Imprimir"), "DM_ESTADO", 0);
            EditorAdd("main", pEnum.EditorKindEnum.Switch, "Ed_Cocina", null, 21, 86, 130, 65, cCommon.getLanguageString(R.string.Cocina), GetDataSourceFindById("main").FieldCollectionFindByName("Cocina"), "DM_ESTADO", 0);

            // IdiomaRef is edited only here, as a combo box over the DM_IDIOMAS_PARAMETROS domain.
            EditorAdd("main", pEnum.EditorKindEnum.ComboBox, "Ed_IdiomaRef", null, 22, 86, 250, 65, cCommon.getLanguageString(R.string.Idioma), GetDataSourceFindById("main").FieldCollectionFindByName("IdiomaRef"), "DM_IDIOMAS_PARAMETROS", 0);

            EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Imagen", null, 20, 260, 155, 150, cCommon.getLanguageString(R.string.Imagen), GetDataSourceFindById("main").FieldCollectionFindByName("Imagen"), "DM_IMAGEN", 0);

            // The image editor opens on the Idiomas section and category by default.
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setDefaultSection("Idiomas");
            GetDataViewFindById("main").EditorCollectionFindByName("Ed_Imagen").setImageDefaultCategory("Idiomas");

        };

        @Override
        public void CreateDataConnection(){
            // Left empty because the data sources arrive from the page through setDataSources.
            return;
        }
        @Override
        public void CreateActions(){}

        @Override
        public void CreateToolBar() {}
        @Override
        public void CreateFilterBar() {}
        @Override
        public void CreateFooterBar(){}
    }





}
