/*
 * Shows every row of tm_Clientes as a grid page inside a container LinearLayout given by the
 * caller, and hands it to the print framework on request. The constructor sets the context first,
 * because InstantiatePage needs it to inflate the assistpage layout, and then copies help texts,
 * menu and form from the activity. CreateFields declares the "main" fields, then the Gr_Clientes
 * grid, then the editors that hang on it by that name. CreateDataConnection supplies the query for
 * the same "main" source. Command_Generic and Close both depend on state set in the constructor:
 * ActivityForm and TMP.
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

public class aListadoClientes extends gsGenericData {

	/**
	 * foo is cast to LinearLayout, and fActivity is later used as a pInformesLauncher through
	 * ActivityForm. A caller passing anything else gets a ClassCastException.
	 */
	public aListadoClientes(Object foo, Context fContext, cSiodroidActivity fActivity) {
		super(null); {

            // Must come before InstantiatePage, which calls context.getSystemService to inflate
            // the page.
            context = fContext;

            Claves.add("Codigo");
            InstantiatePage((LinearLayout) foo, R.string.Lista_de_Clientes);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

            fActivity.setHelpCaption(R.string.Ayuda___Lista_de_Clientes);
            fActivity.setHelpMessage(R.string.HELPLISTACLIENTES);

            fActivity.setSHelpCaption("Ayuda___Lista_de_Clientes");
            fActivity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportClientes));

            pEnum.pageLayout current = this.PageLayout;
            // The page is set to the Single layout, replacing whatever PageLayout held before.
            this.PageLayout = pEnum.pageLayout.Single;
            ActivityMenu = fActivity.ActivityMenu;
            // ActivityForm is needed right away for the pInformesLauncher cast below, and again in
            // Command_Generic as a cSiodroidActivity.
            ActivityForm = fActivity;

            //asignamos opcion de print mostrar selector impresora.
            ((pInformesLauncher) ActivityForm).print_showticketprinter = true;
		}
	}
	/**
	 * TMP refers to the container the page was inflated into. Since inflate is given a non-null
	 * parent, it returns that parent, so TMP is the caller's LinearLayout.
	 */
	private LinearLayout TMP;

    /**
     * Inflates assistpage into TMP2 and stores the returned layout in TMP. It then points viewRoot
     * at assistpagebody and writes the translated caption to both the bold header TextView and the
     * card caption. With a null TMP2, the cast instead needs assistpage's own root to be a
     * LinearLayout.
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

        // The base is closed before the container is emptied, so it still finds the page views in
        // place.
        super.Close();

        // Emptying TMP clears every child of the caller's container, not only this page. The null
        // check and reset make a repeated Close skip this step.
        if (TMP!=null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP=null;
        }

    }

    @Override
    public void CreateFields() {

   		// Fields are declared before any editor because each editor looks its field up by name. A
   		// name mismatch would hand a missing field to EditorAdd.
   		FieldAdd("main", "Codigo" , "DM_CODIGO_20",
                true,
                false, true);
   		FieldAdd("main", "Nombre" , "DM_NOMBRE_60",
                true,
                false);
        FieldAdd("main", "Direccion" , "DM_NOMBRE_60",
                true,
                false);
        FieldAdd("main", "Poblacion" , "DM_NOMBRE_60",
                false,
                false);
	    FieldAdd("main", "CPostal" , "DM_CODIGO_20",
            true,
            false, "N");
		FieldAdd("main", "Provincia" , "DM_NOMBRE_60",
                true,
                false, "1");
        FieldAdd("main", "Telefono" , "DM_CODIGO_20",
                true,
                false);
        FieldAdd("main", "NIF" , "DM_CODIGO_20",
                false,
                false);
        FieldAdd("main", "Email" , "DM_NOMBRE_60",
                true,
                false);
        // The two Unbound_ fields take an extra flag plus the name of a bound field, Descuento and
        // Tarifa. Neither Descuento nor Tarifa is declared as a field here, but SELECT * returns
        // all columns of tm_Clientes.
        FieldAdd("main", "Unbound_Nombre_Descuento" , "DM_DESCUENTOS",
        true,
        false, true, "Descuento");
        FieldAdd("main", "Unbound_Nombre_Tarifa" , "DM_TARIFAS",
        false,
        false, true, "Tarifa");
   		FieldAdd("main", "Estado" , "DM_ESTADO",
                true,
                false, "A");

        // The grid must be added before the Edit editors, which pass
        // GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes") as their parent.
        // It is also found again by that name in Command_Generic.
        EditorAdd("main", 
				pEnum.EditorKindEnum.Grid, 
				"Gr_Clientes" , 
				null, 
				10 , 
				80 , 
				-1 , 
				-1 , 
				cCommon.getLanguageString("Lista de Clientes"), 
				GetDataSourceFindById("main"), 
				true , 
				"" , 
				0);

   		// Each Edit editor gets the grid as parent, a translated label, one field of the "main"
   		// source and a domain. The domain can differ from the field's: Ed_Poblacion uses
   		// DM_NOMBRE_20 for a DM_NOMBRE_60 field.
   		EditorAdd("main", 
				pEnum.EditorKindEnum.Edit, 
				"Ed_Codigo" , 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 
				50 , 
				170 , 
				70 , 
				cCommon.getLanguageString("Código"), 
				GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), 
				"DM_CODIGO_20",
				0);

    	EditorAdd("main", 
				pEnum.EditorKindEnum.Edit, 
				"Ed_Nombre" , 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 
				50 , 
				210 , 
				225 , 
				cCommon.getLanguageString("Nombre"), 
				GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), 
				"DM_NOMBRE_60",
				0);

		EditorAdd("main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Direccion" ,
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"),
				50 ,
				210 ,
				100 ,
				cCommon.getLanguageString("Dirección"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Direccion"),
				"DM_NOMBRE_60",
				0);

		EditorAdd("main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Poblacion" ,
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"),
				50 ,
				210 ,
				100 ,
				cCommon.getLanguageString("Población"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Poblacion"),
				"DM_NOMBRE_20",
				0);

		EditorAdd("main",
				pEnum.EditorKindEnum.Edit,
				"Ed_CPostal" ,
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"),
				50 ,
				210 ,
				100 ,
				cCommon.getLanguageString("C.Postal"),
				GetDataSourceFindById("main").FieldCollectionFindByName("CPostal"),
				"DM_CODIGO_20",
				0);

		EditorAdd("main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Provincia" ,
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"),
				50 ,
				210 ,
				100 ,
				cCommon.getLanguageString("Provincia"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Provincia"),
				"DM_NOMBRE_60",
				0);

		EditorAdd("main",
				pEnum.EditorKindEnum.Edit,
				"Ed_Telefono" ,
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"),
				50 ,
				210 ,
				100 ,
				cCommon.getLanguageString("Teléfono"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Telefono"),
				"DM_CODIGO_20",
				0);

		EditorAdd("main",
				pEnum.EditorKindEnum.Edit,
				"Ed_NIF" ,
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"),
				50 ,
				210 ,
				100 ,
				cCommon.getLanguageString("NIF"),
				GetDataSourceFindById("main").FieldCollectionFindByName("NIF"),
				"DM_CODIGO_20",
				0);

		EditorAdd("main",
				pEnum.EditorKindEnum.Edit,
				"Ed_EMAIL" ,
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"),
				50 ,
				210 ,
				100 ,
				cCommon.getLanguageString("e-mail"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Email"),
				"DM_NOMBRE_60",
				0);

    	// The editor names are only lookup keys. Ed_Tipo shows the Unbound_Nombre_Descuento field
    	// under the "Descuento" label, and Ed_Balanza below shows Unbound_Nombre_Tarifa under
    	// "Tarifa".
    	EditorAdd("main", 
				pEnum.EditorKindEnum.Edit, 
				"Ed_Tipo" , 
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"), 
				50 , 
				210 , 
				80 , 
				cCommon.getLanguageString("Descuento"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Descuento"),
				"DM_CODIGO_20",
				0);

		EditorAdd("main" ,
				pEnum.EditorKindEnum.Edit,
				"Ed_Balanza" ,
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"),
				50 ,
				210 ,
				80 ,
				cCommon.getLanguageString("Tarifa"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Tarifa"),
				"DM_CODIGO_20",
				0);

		EditorAdd("main" ,
				pEnum.EditorKindEnum.Edit,
				"Ed_Estado" ,
				GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes"),
				50 ,
				210 ,
				80 ,
				cCommon.getLanguageString("Estado"),
				GetDataSourceFindById("main").FieldCollectionFindByName("Estado"),
				"DM_ESTADO",
				0);

    }

    @Override
    public void CreateDataConnection() {

		// No WHERE clause, so every client row is loaded, ordered by Nombre. Using * means any
		// column a field names, including Descuento and Tarifa for the unbound lookups, comes back
		// if the table has it.
		QueryAdd("main", 
		"SELECT * FROM tm_Clientes order by Nombre", 
		"main");

	}

    /**
     * Left empty, so the page contributes no filter bar, toolbar, footer or actions.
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
	 * Looks up the grid by the same Gr_Clientes name used in CreateFields and builds a print list
	 * over the "main" source, with mPrint2Lines off, Codigo passed with 10 and Nombre with -1. It
	 * then calls aListadoFramework.doPrintCommand with fAction, the grid, the activity, the
	 * translated title and an empty second text.
	 */
	public void Command_Generic(pEnum.PrintAction fAction){ 

        gsEditGrid tmp;

        // The chain of casts needs the editor's component reference to be a gsAbstractEditGrid
        // whose component is a gsEditGrid. A renamed grid would make the lookup return null and
        // fail here.
        tmp = (gsEditGrid)((gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Clientes").getComponentReference()).getComponent();
        aListadoFramework.IntraListado tmplist = new  aListadoFramework.IntraListado();
        tmplist.mDataSource = GetDataSourceFindById("main");
        tmplist.mPrint2Lines=false;
        tmplist.AddPrintField("Codigo", "Codigo", 10 , false, 1);
        tmplist.AddPrintField("Nombre", "Nombre", -1 , false, 1);
        aListadoFramework.doPrintCommand(fAction,tmp, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Clientes), "", tmplist);

	}


}
