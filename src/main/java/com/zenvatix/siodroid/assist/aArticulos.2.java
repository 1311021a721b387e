package com.zenvatix.siodroid.assist;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siobase.persistence.gsSubscriptor;
import com.zenvatix.siobase.persistence.gsSubscriptorSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

/**
 * Assistant page over families (tm_Familias, source "main") and top-level articles (tm_Articulos,
 * source "articulos"). It has two views, "main" with button grids and "grid" with a table, plus
 * several sources that get no SQL.
 */
public class aArticulos extends gsGenericData {

    private LinearLayout TMP;
    /**
     * Read only in CreateDataConnection, so it must be set before that runs. Null or empty loads
     * every family; any other value loads just the family with that code.
     */
    public String AUTOCREATECODFAMILIA;
    protected gsGenericDataSource.OnBeforeDelete cArticulos_OnBeforeDelete;
    protected gsGenericDataSource.OnBeforeDelete cFamilias_OnBeforeDelete;
    gsGenericDataSource.OnAfterInsert aArticulos_OnAfterInsert;
    gsGenericDataSource.OnAfterModify aArticulos_OnAfterModify;
    
	public void InstantiatePage(LinearLayout pOwner,int pCaption) {
        // When a root is passed, LayoutInflater.inflate attaches the layout to it and returns that
        // root. TMP is therefore pOwner itself, so the lookups below search all of pOwner.
        TMP = (LinearLayout) ((LayoutInflater) context
                .getSystemService("layout_inflater")).inflate(
                R.layout.assistpage, pOwner);
        
        this.viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(pCaption));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        // The card caption and the header text use the same language string.
        this.setCardCaption(cCommon.getLanguageString(pCaption));
	}
	
	@Override
	public void Close() {
		super.Close();
        // The null check lets Close run before InstantiatePage, and clearing TMP turns a second
        // Close into a no-op. Because TMP is pOwner, this empties everything the owner holds.
        if (TMP!=null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
	}
    
    @Override
    public void CreateFields() {
        this.FieldAdd("main","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_FAMILIA");
        this.FieldAdd("main","Nombre","DM_NOMBRE_60",true,false);
        this.FieldAdd("main","Visible","DM_FAMILIAVISIBLE",true,false,"A");
        this.FieldAdd("main","Orden","DM_ORDEN_FAMILIAS",true,false).setFieldDomainNext("DM_NEXT_ORDEN_FAMILIAS");
        this.FieldAdd("main","Imagen","DM_IMAGEN",false,false);
        this.FieldAdd("main","Color","",false,false,null);

        // The same family grid is built again for the "grid" view below with identical settings. A
        // change made here needs repeating there, or the two views will differ.
        this.EditorAdd("main",pEnum.EditorKindEnum.ButtonsGrid,"Grv_Familias",null,20,130,-1,-1,cCommon.getLanguageString(R.string.Lista_de_Familias),this.GetDataSourceFindById("main"),true,"",0);
        // Editor lookup is per view, so the same name "Grv_Familias" can exist in both "main" and
        // "grid".
        gsEditor wGrv_Familias = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Familias");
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
        wGrv_Familias.setFieldSelected(this.GetDataSourceFindById("main").FieldCollectionFindByName("Visible"));
        wGrv_Familias.setFieldTexto(this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        wGrv_Familias.setFieldColor(this.GetDataSourceFindById("main").FieldCollectionFindByName("Color"));
        wGrv_Familias.setGridOrderByCode(false);
        wGrv_Familias.setGridOrderByCount(false);
        wGrv_Familias.setGridOrderByOrder(true);
        wGrv_Familias.setGridOrderByText(true);
        wGrv_Familias.setGridCanChangeValues(false);
        
                
        this.FieldAdd("articulos","Codigo","DM_CODIGO_20",true,false,true).setFieldDomainNext("NEXT_ARTICULO");
        this.FieldAdd("articulos","Nombre","DM_NOMBRE_60",true,false);
        this.FieldAdd("articulos","NombreCocina","DM_NOMBRE_60",false,false);
        this.FieldAdd("articulos","Familia","DM_CODIGO_20",true,false);
        this.FieldAdd("articulos","CodBarras","DM_CODIGO_20",false,false);
        this.FieldAdd("articulos","Estado","DM_ESTADO",true,false,"A");
        this.FieldAdd("articulos","Favorito","DM_FAVORITO",false,false,"N");

        //change price at ticket
        if(!gsRegionData.GetConfigBoolean("CHANGE_PRICE_TICKET"))
            this.FieldAdd("articulos","PrecioLibre","DM_ESTADO",true,false,"N");
        else
            this.FieldAdd("articulos","PrecioLibre","DM_ESTADO",true,false,"U");
        // The PrecioLibre default just above depends on CHANGE_PRICE_TICKET: "N" when it is off
        // and "U" when it is on.
        this.FieldAdd("articulos","Tipo","DM_CODIGO_20",true,false,"1");
        this.FieldAdd("articulos","Orden","DM_ORDEN_ARTICULOS",true,false).setFieldDomainNext("DM_NEXT_ORDEN_ARTICULOS");
        this.FieldAdd("articulos","Imagen","DM_IMAGEN",false,false);
        this.FieldAdd("articulos","IVA","DM_IMPUESTOS",true,false);
        this.FieldAdd("articulos","IVA2","DM_IMPUESTOS",true,false);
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
        this.FieldAdd("articulos","VenderSinStock","DM_ESTADO",true,false,"A");

        //vending
        this.FieldAdd("articulos","VendingCode","DM_NOMBRE_60",false,false,"");
        this.FieldAdd("articulos","AgeVerification","DM_ACTIVO",false,false,"N");

        this.FieldAdd("articulos","OrderCocina","DM_ORDENPRODUCCION",false,false);
        this.FieldAdd("articulos","IdFiscal","DM_NOMBRE_60",false,false);

        // Defaults to 1, while UnidadValor defaults to 0.
        this.FieldAdd("articulos","UnidadDefecto","DM_NUMERIC_3DEC",false,false,1f);

        this.EditorAdd("main",pEnum.EditorKindEnum.Button,"Bt_ButtonGrid",null,50,90,150,60,cCommon.getLanguageString(R.string.Vista_Rejilla),this.GetDataSourceFindById("main"),false,"",1);
        this.EditorAdd("main",pEnum.EditorKindEnum.ButtonsGrid,"Grv_Articulos",null,300,130,-1,-1,cCommon.getLanguageString(R.string.Lista_de_Articulos),this.GetDataSourceFindById("articulos"),true,"",1);
        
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
        // Article selection is read from Estado, while the family grids use Visible.
        wGrv_Articulos.setFieldSelected(this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"));
        wGrv_Articulos.setFieldTexto(this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"));
        wGrv_Articulos.setFieldHasChildren(this.GetDataSourceFindById("articulos").FieldCollectionFindByName("HasChildren"));
        wGrv_Articulos.setFieldColor(this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Color"));
        wGrv_Articulos.setGridOrderByCode(false);
        wGrv_Articulos.setGridOrderByCount(false);
        wGrv_Articulos.setGridOrderByOrder(true);
        wGrv_Articulos.setGridOrderByText(true);
        wGrv_Articulos.setGridCanChangeValues(false);
        
        // This has to follow the EditorAdd of Bt_ButtonGrid, because the lookup by name only finds
        // editors that were already added.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("ButtonGrid"));
        
        // Same source and settings as the family grid in the "main" view.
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
        
		this.EditorAdd("grid",pEnum.EditorKindEnum.Button,"Bt_ButtonGridView",null,50,90,150,60,cCommon.getLanguageString(R.string.Vista_Botones),this.GetDataSourceFindById("main"),false,"",1);
        
        // Gr_Articulos must exist before the three Edit columns, which look it up as their parent.
        this.EditorAdd("grid",pEnum.EditorKindEnum.Grid,"Gr_Articulos",null,300,130,-1,-1,cCommon.getLanguageString(R.string.Lista_de_Articulos),this.GetDataSourceFindById("articulos"),true,"",1);
        this.EditorAdd("grid",pEnum.EditorKindEnum.Edit,"Ed_Codigo",this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Articulos"),50,170,70,cCommon.getLanguageString(R.string.Codigo),this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
        this.EditorAdd("grid",pEnum.EditorKindEnum.Edit,"Ed_Nombre",this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Articulos"),50,210,325,cCommon.getLanguageString(R.string.Nombre),this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
        this.EditorAdd("grid",pEnum.EditorKindEnum.Edit,"Ed_Estado",this.GetDataViewFindById("grid").EditorCollectionFindByName("Gr_Articulos"),50,210,100,cCommon.getLanguageString(R.string.Estado),this.GetDataSourceFindById("articulos").FieldCollectionFindByName("Estado"),"DM_ESTADO",0);

        // This must come after Bt_ButtonGridView is added. Its action is taken from the "grid"
        // actions, while the "main" button's action is taken from "main".
        this.GetDataViewFindById("grid").EditorCollectionFindByName("Bt_ButtonGridView").setActionOnClick(this.GetDataActionFindById("grid").ActionCollectionFindByName("ButtonGridView"));
        
        
        /////////////////////////
        //TARIFAS
        /////////////////////////
        this.FieldAdd("tarifas","Codigo","DM_CODIGO_20",true,true);
        this.FieldAdd("tarifas","Nombre","DM_NOMBRE_60",true,true);
        this.FieldAdd("tarifas","TipoTarifa","DM_TIPO_TARIFA",true,true);
        this.FieldAdd("tarifas","Importe","DM_MONEY",false,false);
        this.FieldAdd("tarifas","Impuesto","DM_IMPUESTOS",false,false);
        
 
        /////////////////////////
        //PROPIEDADES
        /////////////////////////
        this.FieldAdd("propiedades","Codigo","DM_CODIGO_20",true,true);
        this.FieldAdd("propiedades","Nombre","DM_NOMBRE_60",true,true);
        this.FieldAdd("propiedades","Valor","DM_NOMBRE_60",true,true);
        this.FieldAdd("propiedades","Valor_Nombre","DM_NOMBRE_60",true,true);
        
        
        /////////////////////////
        //SUPLEMENTOS
        /////////////////////////
        this.FieldAdd("suplementos","Codigo","DM_CODIGO_50",true,true);
        this.FieldAdd("suplementos","Nombre","DM_NOMBRE_60",true,true);

        
        /////////////////////////
        //MODIFICADORES
        /////////////////////////
        this.FieldAdd("modificadores","Codigo","DM_CODIGO_50",true,true);
        this.FieldAdd("modificadores","Nombre","DM_NOMBRE_60",true,true);

        /////////////////////////
        //PACKS
        /////////////////////////
        this.FieldAdd("packs","Codigo","DM_CODIGO_50",true,true);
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
        this.FieldAdd("pad","Imagen","DM_IMAGEN",false,false);
        this.FieldAdd("pad","Info","DM_MEMO",false,false);

        /////////////////////////
        //ADITIONAL PAD X FAMILIA
        /////////////////////////
        this.FieldAdd("padf","Codigo","DM_CODIGO_50",true,true);
        this.FieldAdd("padf","Imagen","DM_IMAGEN",false,false);
        this.FieldAdd("padf","Info","DM_MEMO",false,false);


    }


    @Override
    public void CreateDataConnection() {
        if (pBasics.isNotNullAndEmpty(AUTOCREATECODFAMILIA)){
        	// Doubling single quotes keeps a code that contains an apostrophe inside the SQL
        	// literal, e.g. O'B becomes O''B. The filter is by code, so this returns at most the
        	// rows with that one code.
        	this.QueryAdd("main","SELECT * FROM tm_Familias where Codigo = '" + AUTOCREATECODFAMILIA.replace("'", "''") +"' order by Orden, Nombre","main");
        }else{
        	this.QueryAdd("main","SELECT * FROM tm_Familias order by Orden, Nombre","main");
        }
        // Only articles with no PerteneceA, whether null or empty, are loaded, so articles that
        // belong to another one never show in these grids.
        this.QueryAdd("articulos","SELECT * FROM tm_Articulos where (PerteneceA is null or PerteneceA = '') order by Orden, Nombre","main",true);
        
        //Bindings
		gsSubscriptor wsubscriptor = new gsSubscriptor();
        wsubscriptor.setSubscriptorName("name");
		wsubscriptor.setSubscriptorDestination(this.GetDataSourceFindById("articulos"));
		gsSubscriptorSource wsprovider = wsubscriptor.AddSource("familia", this.GetDataSourceFindById("main"));
		wsprovider.AddFieldMap("Codigo", "Familia");
		wsprovider.AttachBinding();
		
		// The handler fields are read at this moment. They must already hold their handlers,
		// because assigning a field later does not change what the data source was given.
		this.GetDataSourceFindById("articulos").addOnAfterModify(aArticulos_OnAfterModify);
		this.GetDataSourceFindById("articulos").addOnAfterInsert(aArticulos_OnAfterInsert);
		this.GetDataSourceFindById("articulos").addOnBeforeDelete(cArticulos_OnBeforeDelete);
		
		this.GetDataSourceFindById("main").addOnBeforeDelete(cFamilias_OnBeforeDelete);
		
        // These sources get an empty SQL text with the "internal" argument, so nothing is selected
        // for them here.
        this.QueryAdd("tarifas","","internal");
        this.QueryAdd("propiedades","","internal");
        this.QueryAdd("suplementos","","internal");
        this.QueryAdd("modificadores","","internal");
        this.QueryAdd("packs","","internal");

        this.QueryAdd("pad","","internal");
        this.QueryAdd("padf","","internal");

    }

}
