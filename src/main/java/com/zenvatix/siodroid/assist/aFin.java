/*
 * Builds a page that shows one centered label inside a LinearLayout supplied by the caller. The
 * constructor stores the context, inflates the assistpage layout into that parent and captions it,
 * then sets help text on the parent activity and copies its menu and form references. CreateFields
 * adds the single label to the "main" view. Every other Create hook is empty, so the page has no
 * data connection, actions or bars. Close undoes the inflation.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;

public class aFin extends gsGenericData {
    public aFin(Object parentLayout, Context context, cSiodroidActivity parent){
        super(null);

        this.context = context;
        Claves.add("Codigo");

        // context must already be assigned at this point, because InstantiatePage asks it for the
        // layout inflater.
        InstantiatePage((LinearLayout)parentLayout, R.string.Fin_del_proceso_de_Configuracion);


        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;


        parent.setHelpCaption(R.string.Ayuda___Enhorabuena);
        parent.setHelpMessage(R.string.HELPFIN);

        pEnum.pageLayout cd = this.PageLayout;
        this.PageLayout = pEnum.pageLayout.Single;

        this.ActivityMenu = parent.ActivityMenu;
        this.ActivityForm = parent;
    }


    private LinearLayout TMP;
    public void InstantiatePage(LinearLayout parentLayout, int captionid)  {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a non-null root attaches the layout to parentLayout and returns that
        // root, so TMP is parentLayout itself and viewRoot is looked up inside it.
        this.TMP = (LinearLayout)inflater.inflate(R.layout.assistpage, parentLayout);

        this.viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(captionid));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        this.setCardCaption(cCommon.getLanguageString(captionid));
    }

    @Override
    public void Close(){
        super.Close();
        // The null check lets Close run more than once; after the first call TMP is null and the
        // views are not touched again.
        if (TMP!=null){
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP=null;
        }
    }

    @Override
    public void CreateFields(){
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 0, 0, -1, -1, cCommon.getLanguageString(R.string.ENHORABUENA), null, "DM_STRING", 0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER_CENTER_2BIG");
    };

    @Override
    public void CreateDataConnection(){}

    @Override
    public void CreateActions(){}

    @Override
    public void CreateToolBar() {}
    @Override
    public void CreateFilterBar() {}
    @Override
    public void CreateFooterBar(){}


}
