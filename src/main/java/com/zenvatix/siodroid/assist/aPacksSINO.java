/*
 * Shows a setup-assistant page asking whether item packs are used, and keeps the yes/no answer as
 * "S" or "N" in the "CLNT" / "PACKSSINO" configuration entry. The constructor inflates the
 * assistant layout into the given parent, then sets the caption and help text. CreateFields
 * declares a centred label and a two-by-two button grid, and ViewInitialized creates the two
 * buttons and selects whichever matches the stored code. When the user tries to leave, CanClose
 * saves on first setup, asks before overwriting a changed answer, and refuses while no option is
 * chosen.
 */
package com.zenvatix.siodroid.assist;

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
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import java.util.ArrayList;

public class aPacksSINO extends gsGenericData {
    /**
     * inflate is called with a parent, so it attaches the layout and returns that same parent;
     * Close therefore removes every child of the parent.
     */
    private LinearLayout TMP;
    /**
     * With only a default case, every action makes this handler return false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction gsA) {
            switch (gsA.getAction()) {
                default:
                    return false;
            }
        }
    };
    /**
     * Null until ViewInitialized runs, and every selection method reads it.
     */
    protected gsAbstractEditGridView eGV;
    // Value stored in the configuration when the page was loaded
    protected String ValorAnterior = "";
    /**
     * CreateValores rebuilds this list from empty each time, so it holds exactly the "S" and "N"
     * buttons.
     */
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    public aPacksSINO(Object _parent, Context _context, cSiodroidActivity _ActivityForm) {
        super(null);

        context = _context;

        Claves.add("Codigo");

        // Needs context to be set, because InstantiatePage gets the inflater from it.
        InstantiatePage((LinearLayout) _parent, R.string._Trabaja_con_Packs_de_Articulos_);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Help is set twice: first as resource ids, then as a caption string and a help section.
        _ActivityForm.setHelpCaption(R.string.Ayuda___PACKS_SI_NO);
        _ActivityForm.setHelpMessage(R.string.HELPPACKSSINO);
        _ActivityForm.setSHelpCaption("Ayuda___PACKS_SI_NO");
        _ActivityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PacksYN));

        pEnum.pageLayout tmpPageLayout = PageLayout;
        PageLayout = pEnum.pageLayout.Single;

        ActivityMenu = _ActivityForm.ActivityMenu;
        ActivityForm = _ActivityForm;

        setOnDataActionAlternative(ODAEL_MODULE);
    }

    @Override
    public void CreateFilterBar() {
    }

    @Override
    public void CreateDataConnection() {
    }

    @Override
    public void CreateActions() {
    }

    @Override
    public void CreateFields() {
        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50, 90, -1, -2, cCommon.getLanguageString(R.string.INFOPACKSSINO), null, true, "", 0);
        // ViewInitialized finds the grid by the name "Grv_", so the two must match.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_", null, 50, 130, -1, -1, "", null, true, "", 0);
        gsEditor tmp;

        tmp = GetDataViewFindById("main").EditorCollectionFindByName("Lbl_");
        tmp.setLabelClass("CENTER");

        tmp = GetDataViewFindById("main").EditorCollectionFindByName("Grv_");
        tmp.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        tmp.setGridViewKind(pEnum.GridViewKind.Buttons);
        tmp.setGridItemsType("Button");
        tmp.setGridCellsCanDecreaseSize(true);
        tmp.setGridCellsCanIncreaseSize(true);
        tmp.setGridCols(2);
        tmp.setGridColsLow(2);
        // Two rows by two columns gives the two buttons their space.
        tmp.setGridRows(2);
        tmp.setGridViewButtons(botones);

    }

    @Override
    public void CreateFooterBar() {
    }

    @Override
    public void CreateToolBar() {
    }

    public void InstantiatePage(LinearLayout pParent, int ResIdCaption) {
        TMP = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.assistpage, pParent);
        viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(ResIdCaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        setCardCaption(cCommon.getLanguageString(ResIdCaption));
    }

    @Override
    public void Close() {
        // Runs the base close before releasing the inflated views.
        super.Close();
        // Skipped when TMP is already null, so Close can be called again safely.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    @Override
    public void ViewInitialized() {

        eGV = (gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_").getComponentReference();
        // The buttons are filled before LoadSelection compares their codes with the stored one.
        CreateValores();
        LoadSelection();
    }

    protected void CreateValores() {
        botones.clear();
        pButtonSimple rB;

        rB = new pButtonSimple();
        rB.Codigo = "S";
        rB.Nombre = cCommon.getLanguageString(R.string.Hay_articulos_de_tipo_Pack);
        rB.Imagen = cMain.context.getResources().getDrawable(R.drawable.si);
        botones.add(rB);

        rB = new pButtonSimple();
        rB.Codigo = "N";
        rB.Nombre = cCommon.getLanguageString(R.string.NO_hay_articulos_de_tipo_Pack);
        rB.Imagen = cMain.context.getResources().getDrawable(R.drawable.no);
        botones.add(rB);
    }

    private void LoadSelection() {
        String CodigoActual = gsConfigData.GetConfig("CLNT", "PACKSSINO");

        // Selects each button whose code equals the stored value and records that value; for
        // example, a stored "S" selects index 0. When nothing matches, ValorAnterior remains ""
        // and no button is selected.
        for (int i = 0; i < eGV.getButtons().size(); i++)
            if (pBasics.isEquals(eGV.getButtons().get(i).Codigo, CodigoActual)) {
                eGV.setSelectedElement(eGV.getButtons().indexOf(eGV.getButtons().get(i)));
                ValorAnterior = CodigoActual;
            }
    }


    private Boolean SaveSelection() {
        int SelectedElement = eGV.getSelectedElement();
        // With no selection the empty string is written. The Boolean from SetConfig becomes
        // CanClose's answer.
        return (gsConfigData.SetConfig("CLNT", "PACKSSINO", SelectedElement >= 0 ? eGV.getButtons().get(SelectedElement).Codigo : ""));
    }

    @Override
    public Boolean CanClose() {
        Boolean rt = false;
        int SelectedElement = eGV.getSelectedElement();
        // When no button is selected, the user is alerted and false keeps the page open.
        if (SelectedElement >= 0) {
            // No earlier value means first setup, so the choice is saved silently.
            if (pBasics.isEquals(ValorAnterior, ""))
                rt = SaveSelection();
            else if (!pBasics.isEquals(ValorAnterior, eGV.getButtons().get(SelectedElement).Codigo)) {
                gsAbstractMessage mesg = new gsAbstractMessage(context);
                mesg.setKind(pEnum.MensajeKind.Question);
                mesg.setMessage(cCommon.getLanguageString(R.string.Ha_cambiado_la_seleccion___Desea_guardar_los_cambios_));
                mesg.setExtendedInfo("");
                // Declining leaves the configuration untouched but still returns true, so the page
                // closes.
                if (mesg.Run())
                    rt = SaveSelection();
                else
                    rt = true;
            } else {
                // Same answer as the one stored, so the page closes without writing.
                rt = true;
            }
        } else {
            gsAbstractMessage mesg = new gsAbstractMessage(context);
            mesg.setKind(pEnum.MensajeKind.Alert);
            mesg.setMessage(cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
            mesg.setExtendedInfo("");
            mesg.Run();
            rt = false;
        }

        return rt;
    }

}
