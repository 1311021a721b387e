/*
 * Shows the article catalogue from tm_Articulos as a grid page inside a container LinearLayout
 * given by the caller, and prints it on request. The constructor sets the context, inflates the
 * page and takes help texts, menu and form from the activity. The Create* overrides then describe
 * the page: CreateFields declares the "main" fields and the grid with its column editors, and
 * CreateDataConnection gives the query that feeds them. Command_Generic finds the grid again by
 * name and passes it, with a two-field print list, to aListadoFramework. Close releases the base
 * first and then empties the container.
 */
package com.zenvatix.siodroid.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.pInformesLauncher;

public class aListadoArticulos extends gsGenericData {

    /**
     * foo must be a LinearLayout and fActivity must also be a pInformesLauncher; otherwise one of
     * the casts below throws a ClassCastException.
     */
    public aListadoArticulos(Object foo, Context fContext, cSiodroidActivity fActivity) {
		super(null); {

		// context has to be assigned before InstantiatePage, which uses it to get the
		// LayoutInflater.
		context = fContext;

        Claves.add("Codigo");
        InstantiatePage((LinearLayout) foo, R.string.Lista_de_Articulos);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		fActivity.setHelpCaption(R.string.Ayuda___Lista_de_Articulos);
		fActivity.setHelpMessage(R.string.HELPLISTAARTICULOS);

        fActivity.setSHelpCaption("Ayuda___Lista_de_Articulos");
        fActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportArticulos));

		pEnum.pageLayout current =  this.PageLayout;
		// The page is forced to the Single layout, whatever value PageLayout held before.
		this.PageLayout =  pEnum.pageLayout.Single;
        ActivityMenu = fActivity.ActivityMenu;
		// ActivityForm is cast to pInformesLauncher just below and to cSiodroidActivity in
		// Command_Generic, so it must be set here before either use.
		ActivityForm = fActivity;

        //asignamos opcion de print mostrar selector impresora.
        ((pInformesLauncher)ActivityForm).print_showticketprinter =  true;

		}
	}

	/**
	 * Holds the container the page was inflated into; LayoutInflater.inflate with a non-null
	 * parent returns that parent, so this is the caller's own LinearLayout.
	 */
	private LinearLayout TMP;

    /**
     * Inflates assistpage into TMP2, keeps the result in TMP, points viewRoot at the
     * assistpagebody RelativeLayout, and shows the caption for fcaptionId both on the bold header
     * TextView and as the card caption. If TMP2 is null, inflate returns the new layout's root
     * instead, and the cast holds only if that root is a LinearLayout.
     */
    public void InstantiatePage( LinearLayout TMP2, int fcaptionId){

        LinearLayout TMP1;
        TMP1 = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, TMP2);
        TMP = TMP1;
        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(fcaptionId));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(fcaptionId));

    }

    @Override
    public void Close() {

        // super.Close runs while the page views are still attached to TMP.
        super.Close();

        // Because TMP is the caller's container, clearing it also removes any other views the
        // caller had put there. Nulling TMP makes a second Close skip this block.
        if (TMP!=null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP=null;
        }

    }


    @Override
    public void CreateFields() {

   		// Fields must be declared before the editors below, which fetch them by name through
   		// FieldCollectionFindByName. Codigo also gets NEXT_ARTICULO through setFieldDomainNext.
   		FieldAdd("main", "Codigo" , "DM_CODIGO_20", 
                true, 
                false, true).setFieldDomainNext("NEXT_ARTICULO");
   		FieldAdd("main", "Nombre" , "DM_NOMBRE_60", 
                true, 
                false);
   		FieldAdd("main", "Familia" , "DM_CODIGO_20", 
                true, 
                false);
   		FieldAdd("main", "CodBarras" , "DM_CODIGO_20", 
                false, 
                false);
   		FieldAdd("main", "Estado" , "DM_ESTADO", 
                true, 
                false, "A");
   		FieldAdd("main", "PrecioLibre" , "DM_ESTADO", 
                true, 
                false, "N");
   		FieldAdd("main", "Tipo" , "DM_TIPO_ARTICULO", 
                true, 
                false, "1");
   		FieldAdd("main", "Orden" , "DM_ORDEN_ARTICULOS", 
                true, 
                false);
   		FieldAdd("main", "Imagen" , "DM_IMAGEN", 
                false, 
                false, "noimage.png");
        FieldAdd("main" , "IVA" , "DM_IMPUESTOS",
                true,
                false);
        FieldAdd("main" , "HasChildren" , "DM_NOMBRE_20",
        true,
        false);

   		// The Unbound_ fields pass an extra flag and the name of a bound field declared above
   		// (Familia, IVA). The Ed_Familia and Ed_IVA editors are bound to these fields instead of
   		// to Familia and IVA.
   		FieldAdd("main", "Unbound_Nombre_Familia" , "DM_NOMBREFAMILIAS", 
                false, 
                false, true, "Familia");
   		FieldAdd("main", "Unbound_Nombre_Impuestos" , "DM_IMPUESTOS", 
                false, 
                false, true, "IVA");
		FieldAdd("main", "Balanza" , "DM_BALANZA_ARTICULO",
				true,
				false, "N");

		// The grid is added first, with a null parent and the whole "main" data source. Every Edit
		// editor after it finds the grid by the name Gr_Articulos, so that name must match here,
		// in the lookups below and in Command_Generic.
		EditorAdd("main" , 
				pEnum.EditorKindEnum.Grid, 
				"Gr_Articulos" , 
				null, 
				10 , 
				80 , 
				-1 , 
				-1 , 
				cCommon.getLanguageString("Lista de Artículos"), 
				GetDataSourceFindById("main"), 
				true , 
				"" , 
				0);


   		// Each Edit editor takes the grid as its parent and binds to one field. The domain passed
   		// here need not be the field's own: Ed_Familia shows a DM_NOMBREFAMILIAS field using
   		// DM_NOMBRE_60.
   		EditorAdd("main" , 
				pEnum.EditorKindEnum.Edit, 
				"Ed_Codigo" , 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 
				50 , 
				170 , 
				70 , 
				cCommon.getLanguageString("Código"), 
				GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), 
				"DM_CODIGO_20",
				0);

    	EditorAdd("main" , 
				pEnum.EditorKindEnum.Edit, 
				"Ed_Nombre" , 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 
				50 , 
				210 , 
				225 , 
				cCommon.getLanguageString("Nombre"), 
				GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), 
				"DM_NOMBRE_60",
				0);

    	EditorAdd("main" , 
				pEnum.EditorKindEnum.Edit, 
				"Ed_Familia" , 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 
				50 , 
				210 , 
				100 , 
				cCommon.getLanguageString("Familia"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Familia"),
				"DM_NOMBRE_60",
				0);

    	EditorAdd("main" , 
				pEnum.EditorKindEnum.Edit, 
				"Ed_Barras" , 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 
				50 , 
				210 , 
				100 , 
				cCommon.getLanguageString("Cod. Barra"),
				GetDataSourceFindById("main").FieldCollectionFindByName("CodBarras"),
				"DM_NOMBRE_20",
				0);

		EditorAdd("main" ,
				pEnum.EditorKindEnum.Edit,
				"Ed_IVA" ,
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"),
				50 ,
				210 ,
				100 ,
				cCommon.getLanguageString("Impuestos"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Impuestos"),
				"DM_NOMBRE_60",
				0);

    	EditorAdd("main" , 
				pEnum.EditorKindEnum.Edit, 
				"Ed_Tipo" , 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 
				50 , 
				210 , 
				100 , 
				cCommon.getLanguageString("Tipo"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"),
				"DM_TIPO_ARTICULO",
				0);

		EditorAdd("main" ,
				pEnum.EditorKindEnum.Edit,
				"Ed_Balanza" ,
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"),
				50 ,
				210 ,
				100 ,
				cCommon.getLanguageString("Balanza"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Balanza"),
				"DM_BALANZA_ARTICULO",
				0);

		 EditorAdd("main" , 
				pEnum.EditorKindEnum.Edit, 
				"Ed_Estado" , 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos"), 
				50 , 
				210 , 
				100 , 
				cCommon.getLanguageString("Estado"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Estado"),
				"DM_ESTADO",
				0);

    }

    @Override
    public void CreateDataConnection() {

		// Loads only rows whose PerteneceA is NULL or an empty string, sorted by Nombre. The
		// selected columns include every bound field the editors show: Codigo, Nombre, Familia,
		// CodBarras, Estado, IVA, Tipo and Balanza.
		QueryAdd("main", 
		"SELECT Codigo, Nombre, Familia, CodBarras, Estado, IVA, Tipo, Balanza FROM tm_Articulos where (PerteneceA is null or PerteneceA = '') order by Nombre", 
		"main");

	}

    /**
     * These four hooks stay empty, so this page adds no filter bar, toolbar, footer or actions of
     * its own.
     */
    @Override
    public void CreateFilterBar() {

	}

    @Override
    public void CreateToolBar() {

	}

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void CreateActions() {

	}

	/**
	 * Gets the gsEditGrid behind Gr_Articulos and builds a print description of the "main" data
	 * source, with mPrint2Lines off, Codigo passed with 10 and Nombre with -1. Both go to
	 * aListadoFramework.doPrintCommand, together with fAction, the translated list title and an
	 * empty second text.
	 */
	public void Command_Generic(pEnum.PrintAction fAction){ 
        gsEditGrid tmp;

        // The casts assume the Gr_Articulos component reference is a gsAbstractEditGrid that wraps
        // a gsEditGrid. If the name lookup returns null, this line throws a NullPointerException.
        tmp = (gsEditGrid)((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Articulos").getComponentReference()).getComponent();
        aListadoFramework.IntraListado tmplist = new  aListadoFramework.IntraListado();
        tmplist.mDataSource = GetDataSourceFindById("main");
        tmplist.mPrint2Lines=false;
        tmplist.AddPrintField("Codigo", "Codigo", 10 , false, 1);
        tmplist.AddPrintField("Nombre", "Nombre", -1 , false, 1);
        aListadoFramework.doPrintCommand(fAction,tmp, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Articulos), "", tmplist);

	}


}
