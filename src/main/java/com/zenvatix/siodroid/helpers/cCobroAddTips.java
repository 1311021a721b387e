/*
 * Shows a small dialog with the ticket amount, an editable tip and a label giving their sum. The
 * caller sets ammount and tip before the view initializes, because ViewInitialized formats both
 * into their editors and draws the total. Each change to the tip editor reparses it into tip and
 * redraws the label. OK and Cancel are forwarded to the registered handler as button ids 0 and 1,
 * and the caller can then read tip.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import java.text.NumberFormat;
import java.util.ArrayList;

public class cCobroAddTips extends gsGenericData {
    gsEditor jADFamilias;
    /**
     * Only read, never updated from the Ed_Ammount editor, so the total always uses the value the
     * caller set.
     */
    public double ammount=0;
    /**
     * Holds the caller's starting tip until the first edit, then the last parsed value of Ed_Tip.
     */
    public double tip=0;
    public aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClickHandler=null;
    public sdTicketPago TPA;

    public cCobroAddTips(Object windowparent,Context ctx ) {
        super(null);

        //Tabla principal
        DataTable = "tm_Familias";

        Claves.add("Codigo");

        this.context = ctx;
        this.setWindowParent(windowparent);

        //por defecto lo abrimos en modo búsqueda
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        //Caption de la ayuda
        setHelpCaption("");

        //Texto de ayuda
        setHelpMessage("");

        //Tamaño estándar del formulario de edición de datos
        setCardHeight(pBasics.getScreenHeight() / 3);
        // Every screen starts at a third of its height and width; screens over 8 inches get half
        // the height in both branches and are not shown full screen.
        setCardWidth(pBasics.getScreenWidth() / 3);


        // The instance field initializer for TheCard_OnButtonClick has already run before this
        // constructor body, so a non-null listener is registered.
        setOnUnboundExitListener(TheCard_OnButtonClick);

        PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches < 9.0)
            {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            else
            {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 3);
            }
            this.fullScreen= false;
        }

    }

    @Override
    public void CreateToolBar() {
    }

    @Override
    public void CreateFields() {

        EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Ammount", null, 20, 80, -1, 66, cCommon.getLanguageString("Total ticket"), null, "DM_MONEY",true,0);
        EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Tip", null, 20, 81, -1, 66, cCommon.getLanguageString("Propina"), null, "DM_MONEY",false,0);
        EditorAdd("main",pEnum.EditorKindEnum.Label, "Ed_Total", null, 20, 150, 370, 50,"", null, "DM_STRING_60",true,0);
        // The total is a label, not an edit, so the user cannot type into it; ShowTotal is its
        // only writer.
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Total").setLabelClass("CENTER_CENTER_2BIG_BOLD");

        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tip").addOnCurrentValueChangedListener(new gsEditor.OnCurrentValueChangedListener() {
            @Override
            public void OnCurrentValueChanged(Object sender, Object newObject) {
                // Text that Double.valueOf rejects is read in the locale number format. Text that
                // neither accepts, such as empty text, sets the tip to 0. The total then shows the
                // amount alone.
                String temp = (String)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tip").GetCurrentValue();
                try{
                    tip = Double.valueOf(temp);
                }catch(Exception e){
                    try{
                        // NumberFormat.getInstance uses the default locale and parses only the
                        // leading number, so "2,5" gives 2.5 in a comma-decimal locale and "3abc"
                        // gives 3.
                        tip = NumberFormat.getInstance().parse(temp).doubleValue();
                    }catch(Exception e2){
                        tip = 0.0;
                    }
                }
                // Redrawn on every keystroke change, so the label always matches the latest parsed
                // tip.
                ShowTotal();
            }
        });
    }

    protected void ShowTotal(){
        // Example: ammount 20 and tip 2.5 give the translated "Total con propina:" text, a space,
        // then 22.5 formatted by cMain.nFormat.
        String temp = cCommon.getLanguageString("Total con propina:")+" "+ cMain.nFormat.format(ammount+tip);
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Total").SetCurrentValue(temp);
    }

    @Override
    public void ViewInitialized() {
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Ammount").SetCurrentValue(cMain.nFormat.format(ammount));
        GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tip").SetCurrentValue(cMain.nFormat.format(tip));
        ((gsEditText) ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tip").getComponentReference()).getComponent()).requestFocus();

        // Called here so the label shows the starting sum before any edit.
        ShowTotal();

    };

    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor Editor) {
            // Returns true for BTOK and BTCANCEL, which are reported as ids 0 and 1; any other
            // editor returns false and is not handled here. The handler's own result is ignored.
            if (pBasics.isEquals(Editor.getEditorName(), "BTOK"))
                OnSetValueButtonClick(0, null);
            else if(pBasics.isEquals(Editor.getEditorName(), "BTCANCEL"))
                OnSetValueButtonClick(1, null);
            else
                return false;

            return true;
        }
    };

    @Override
    public void DataInitialized() {
    };

    @Override
    public void CreateFooterBar() {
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

    public void setOnSetValueButtonClickHandler(aArticulosHelper.OnSetValueButtonClickSuplementosHandler onSetValueButtonClick)
    {
        onSetValueButtonClickHandler = onSetValueButtonClick;
    }

    protected boolean OnSetValueButtonClick(int buttondefId, ArrayList<String> selected)
    {
        // With no handler registered, the press does nothing and false is returned.
        if (onSetValueButtonClickHandler != null)
            return onSetValueButtonClickHandler.ValueButtonClick(this, buttondefId, selected);
        else
            return false;
    }
}
