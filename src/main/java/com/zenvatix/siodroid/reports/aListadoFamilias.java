/*
 * Lists the product families from tm_Familias, ordered by Nombre, in a grid with code, name and
 * state columns, and prints the code and name. The constructor inflates the page at once and wires
 * the help texts and menu from the launching activity. That activity must also be a
 * pInformesLauncher, whose ticket-printer option is switched on. CreateDataConnection supplies the
 * "main" query that the grid from CreateFields is bound to, and Command_Generic prints from that
 * same source.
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

public class aListadoFamilias extends gsGenericData {

	private LinearLayout TMP;
	
	/**
	 * The activity serves as help host, menu source and ActivityForm, and it is cast to
	 * pInformesLauncher, so any other activity type throws ClassCastException.
	 */
	public aListadoFamilias(Object pForm, Context pContext, cSiodroidActivity activity)
	{
		super(null);

		// Must be assigned before InstantiatePage, which obtains the inflater from this context.
		context=pContext;
		
		Claves.add("Codigo");

        InstantiatePage((LinearLayout)pForm, R.string.Lista_de_Familias);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        activity.setHelpCaption(R.string.Ayuda___Lista_de_Familias);
        activity.setHelpMessage(R.string.HELPLISTAFAMILIAS);

        activity.setSHelpCaption("Ayuda___Lista_de_Familias");
        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportFamilias));

        pEnum.pageLayout mPageLayout = PageLayout;
        PageLayout = pEnum.pageLayout.Single;
		
		//Menu
		ActivityMenu = activity.ActivityMenu;
		// Stored for Command_Generic, which casts it back to cSiodroidActivity for printing.
		ActivityForm = activity;
		((pInformesLauncher) ActivityForm).print_showticketprinter=true;

	}

    /**
     * Inflating into the non-null pForm attaches the assistpage layout and returns pForm, so TMP
     * refers to the caller's container, which Close later clears.
     */
    public void InstantiatePage(LinearLayout pForm, int strID) {
        TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, pForm);

        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
                .setText(cCommon.getLanguageString(strID));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(strID));
    }

    @Override
    public void Close()
    {
        super.Close();

        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }


	public void CreateFields()
	{
		// Codigo is the key field; its next value comes from the domain sequence "NEXT_FAMILIA".
		// Visible defaults to "A" and Imagen to "noimage.png".
		this.FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_FAMILIA");
		this.FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);
		this.FieldAdd("main", "Visible", "DM_ESTADO", true, false, "A");
		this.FieldAdd("main", "Orden", "DM_ORDEN_FAMILIAS", true, false);
		this.FieldAdd("main", "Imagen", "DM_IMAGEN", false, false, "noimage.png");

        // The grid shows Codigo, Nombre and Visible (captioned Estado); Orden and Imagen are
        // loaded as fields but get no column.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Familias", null, 220, 80, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Familias), GetDataSourceFindById("main"),true,"",0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Familias"),50, 170, 70, cCommon.getLanguageString(R.string.Codigo), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Familias"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Estado", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Familias"), 50, 210, 100, cCommon.getLanguageString(R.string.Estado), GetDataSourceFindById("main").FieldCollectionFindByName("Visible"), "DM_ESTADO", 0);
		
	}

	public void CreateFilterBar()
	{
	}

    public void CreateFooterBar()
    {
    }

    public void CreateToolBar()
    {
    }

    @Override
    public void CreateActions()
    {
    }

    public void CreateDataConnection()
	{
        // Families are read from the "main" connection, sorted by name.
        QueryAdd("main","SELECT * FROM tm_Familias order by Nombre","main");
	}
	
	public void Command_Generic(pEnum.PrintAction command)
	{
        gsEditGrid mSourceGrid=(gsEditGrid) ((gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Familias").getComponentReference()).getComponent();
        // The print layout lists only Codigo and Nombre, one line per record; Codigo is given
        // width 10, and Nombre gets the width value -1.
        aListadoFramework.IntraListado il = new aListadoFramework.IntraListado();
        il.mDataSource=GetDataSourceFindById("main");
        il.mPrint2Lines=false;
        il.AddPrintField("Codigo", "Codigo", 10, false, 1);
        il.AddPrintField("Nombre", "Nombre", -1, false, 1);
		// Prints with the localized list title and an empty subtitle.
		aListadoFramework.doPrintCommand(command, mSourceGrid,(cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Lista_de_Familias), "", il);
	}

}
