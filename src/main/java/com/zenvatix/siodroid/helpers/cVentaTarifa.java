/*
 * Shows a card with a one-choice button grid of tariffs from tm_Tarifas, preselects TarifaActual
 * when the card is shown, and reports the result through OnSetValueButtonClickTarifasHandler. The
 * constructor sizes the card and registers TheCard_OnButtonClick. CreateDataConnection and
 * CreateFields define the main query and a grid bound to its Codigo and Nombre columns.
 * ViewInitialized wires the show callback and the change listeners. A change in the grid calls
 * Force_Method_Unbound_Ok, and the exit listener then forwards action 0 with the chosen Codigo, 1
 * on cancel, or 2 when no editor is passed. TarifaActual must be set before the card is shown for
 * the preselection to run.
 */
package com.zenvatix.siodroid.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditGridView;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractCardUnbound;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButtonSimple;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cVentaTarifa extends gsGenericData {

    gsEditor jADFamilias;

    /**
     * Codigo of the tariff to preselect; null or empty skips the preselection scan.
     */
    public String TarifaActual;

    public cVentaTarifa(Object windowParent, Context context) {
        super(null);
        this.DataTable = "tm_Tarifas";

        this.Claves.add("Codigo");
        this.context = context;
        this.setWindowParent(windowParent);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.setHelpCaption("");
        this.setHelpMessage("");

        // Default card is a third of the screen in each direction, so a 1200 px high screen gives
        // 400. When pBasics.isPlus8Inch() holds, both branches below make it half (600) and turn
        // fullScreen off.
        this.setCardHeight(pBasics.getScreenHeight() / 3);
        this.setCardWidth(pBasics.getScreenWidth() / 3);

        // Routes the card's exit events to TheCard_OnButtonClick below.
        this.setOnUnboundExitListener(TheCard_OnButtonClick);

        this.PageLayout = pEnum.pageLayout.Single_Not_Scroll;

        if (pBasics.isPlus8Inch()) {
            if (pBasics.screenInches<9) {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 2);
            } else {
                this.setCardHeight(pBasics.getScreenHeight() / 2);
                this.setCardWidth(pBasics.getScreenWidth() / 2);
            }
            this.fullScreen = false;
        }

    }

    /**
     * Maps exits to handler actions. A null editor gives 2, BTOK with a non-empty selection gives
     * 0 plus the Codigo, and BTCANCEL gives 1, each returning the handler's answer. BTOK with
     * nothing selected matches no branch and falls through to false, as does any other editor
     * name.
     */
    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor editor) {

            if (editor==null) {
                return OnSetValueButtonClick(2,null);
            }

            if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {
                if (pBasics.isNotNullAndEmpty(GetCurrentValue()))
                    return OnSetValueButtonClick(0, GetCurrentValue());
            }

            if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {
                return OnSetValueButtonClick(1, null);
            }


            return false;
        }
    };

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
    public void CreateDataConnection() {

        // Only rows with Tipo '1' and Estado 'A' are loaded, ordered by Nombre; the grid below is
        // also set to order by text.
        this.QueryAdd(
                "main",
                "SELECT * FROM tm_Tarifas where Tipo = '1' and Estado = 'A' order by Nombre",
                "main");
    }

    @Override
    public void CreateFields() {


        //Codigo
        this.FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
        this.FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);

        this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2, -1, -2, cCommon.getLanguageString(R.string.HELPER_TARIFAS_EXPLANATION), null, "DM_NOMBRE_60", 0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");

        //BOTONES PERSONALIZADOS
        this.EditorAdd("main",
                pEnum.EditorKindEnum.ButtonsGrid,
                "Grv_Tarifas",
                null,
                20, 60,
                -1,
                -1,
                "",
                this.GetDataSourceFindById("main"), true, "", 0);

        // Sets up the button grid. Each cell shows Nombre and carries Codigo, and only one cell
        // can be selected at a time. The layout is 4 columns (2 in the low setting) by 2 rows,
        // ordered by text only.
        gsEditor editor = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Tarifas");
        editor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        editor.setGridItemsType("Articulo");
        editor.setGridCellsCanDecreaseSize(true);
        editor.setGridCellsCanIncreaseSize(true);
        editor.setGridCols(4);
        editor.setGridColsLow(2);
        editor.setGridRows(2);
        editor.setGridItemsHeight(155.0);
        editor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
        editor.setFieldCodigo(this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"));
        editor.setFieldImage(null);
        editor.setFieldSelected(null);
        editor.setFieldTexto(this.GetDataSourceFindById("main").FieldCollectionFindByName("Nombre"));
        editor.setFieldColor(null);
        editor.setTableName("TMP_SUPLEMENTOS_VENTA");
        editor.setKeyFields(new String[]{"Codigo"});
        editor.setGridOrderByCode(false);
        editor.setGridOrderByCount(false);
        editor.setGridOrderByOrder(false);
        editor.setGridOrderByText(true);

        // Large screens get 120-high cells with the default text size; others get 70-high cells
        // with 13-size text.
        if (pBasics.isPlus8Inch()) {
            editor.setGridElementoHeight(120f);
        } else {
            editor.setGridElementoTextSize(13f);
            editor.setGridElementoHeight(70f);
        }

        editor.setGridCanChangeValues(true);

    }

    @Override
    public void CreateActions() {

    }

    @Override
    public void DataInitialized() {

    }

    @Override
    public void ViewInitialized() {

        // Grid component shared by the show callback and both change listeners; it is final so the
        // anonymous classes can capture it.
        final gsAbstractEditGridView eGV = (gsAbstractEditGridView) this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_Tarifas").getComponentReference();

        // Preselect the current tariff when the card is shown
        this.TheCardUnbound.setOnCallbackShow(new gsAbstractCardUnbound.iCallbackShow() {
            @Override
            public void onShow() {

                // Walks the cursor from the first row until Codigo equals TarifaActual. With no
                // match the loop stops after the last row and nothing is selected.
                if (pBasics.isNotNullAndEmpty(TarifaActual)) {
                    eGV.getDataCursor().moveToFirst();
                    while (!eGV.getDataCursor().getCursor().isAfterLast()) {

                        if (pBasics.isEquals(TarifaActual,eGV.getDataCursor().getString("Codigo"))) {
                            // Selection is posted to the main thread. The position is read when
                            // the runnable runs, so it relies on the cursor still resting on the
                            // matched row, where the break leaves it.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    eGV.setSelectedElement(eGV.getDataCursor().getCursor().getPosition());
                                }
                            });

                            break;
                        }

                        eGV.getDataCursor().moveToNext();
                    }
                }

            }
        });

        ((gsEditGridView) eGV.getComponent())
                .setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
                    @Override
                    public void onChangeValue(Object o, Object o1) {
                        // A selection change in the grid finishes the card through
                        // Force_Method_Unbound_Ok for main.
                        Force_Method_Unbound_Ok("main");
                    }
                });


            // The abstract wrapper gets the same listener, so a change reported through either
            // layer has the same effect. BTOK is then hidden, leaving these listeners as the path
            // that confirms a choice.
            eGV.setOnControlChangeValueListener(new gsAbstractEditBaseControl.OnAbstractControlChangeValueListener() {
                @Override
                public void onChangeValue(Object o, Object o1) {
                    Force_Method_Unbound_Ok("main");
                }
            });

        ((gsAbstractEditButtonSimple) this.GetDataFooterFindByIdNoCreate("main").EditorCollectionFindByName("BTOK").getComponentReference()).setVisible(false);



    }

    public String GetCurrentValue() {

        gsAbstractEditGridView tmp;

        tmp = (gsAbstractEditGridView) ((gsGenericData) this).GetDataViewFindById("main").EditorCollectionFindByName("Grv_Tarifas").getComponentReference();

        // A negative selected index means nothing is chosen and gives null; otherwise Codigo is
        // read from the grid cursor's current row.
        if (tmp.getSelectedElement()>=0)
            return tmp.getDataCursor().getString("Codigo");
        else
            return null;
    }

    /**
     * Receives this helper as sender, the action (0 chosen, 1 cancel, 2 no editor) and the Codigo,
     * which is non-null only for action 0.
     */
    public interface OnSetValueButtonClickTarifasHandler {
        public abstract Boolean ValueButtonClick(Object sender, int action, String value);
    }
    public OnSetValueButtonClickTarifasHandler onSetValueButtonClickHandler = null;

    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickTarifasHandler handler) {
        onSetValueButtonClickHandler = handler;
    }

    /**
     * Returns false when no handler is set, so the exit listener also returns false in that case.
     */
    protected boolean OnSetValueButtonClick(int action, String value) {
        if (onSetValueButtonClickHandler != null) {
            return onSetValueButtonClickHandler.ValueButtonClick(this, action, value);
        }
        return false;
    }


}
