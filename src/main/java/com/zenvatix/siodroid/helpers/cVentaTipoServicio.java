/*
 * Lets the user pick a service type from a one-choice button grid filled from tm_TiposServicio,
 * preselecting ServicioActual when the card appears. The constructor sizes the card and hooks
 * TheCard_OnButtonClick as the exit listener. CreateDataConnection loads the main query, and
 * CreateFields binds the grid's cells to its Codigo and Nombre fields. ViewInitialized adds the
 * show callback and the change listeners, and a grid change calls Force_Method_Unbound_Ok. The
 * exit listener then passes action 0 with the chosen Codigo, 1 on cancel or 2 with no editor to
 * OnSetValueButtonClickTarifasHandler. ServicioActual has to be assigned before the card is shown.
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

public class cVentaTipoServicio extends gsGenericData {

    gsEditor jADFamilias;

    /**
     * Codigo of the service type to preselect; null or empty leaves the grid unselected.
     */
    public String ServicioActual;

    public cVentaTipoServicio(Object windowParent, Context context) {
        super(null);
        this.DataTable = "tm_TiposServicio";

        this.Claves.add("Codigo");
        this.context = context;
        this.setWindowParent(windowParent);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        this.setHelpCaption("");
        this.setHelpMessage("");

        // Starts at a third of the screen, e.g. 1920 px wide gives 640. When pBasics.isPlus8Inch()
        // holds, both branches below use half (960) and disable fullScreen.
        this.setCardHeight(pBasics.getScreenHeight()/3);
        this.setCardWidth(pBasics.getScreenWidth()/3);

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
     * A null editor sends action 2, and BTCANCEL sends 1. BTOK sends 0 with the Codigo only when
     * GetCurrentValue is non-empty. Otherwise BTOK falls through both checks and, like unknown
     * editor names, returns false.
     */
    protected gsGenericData.OnUnboundExitListener TheCard_OnButtonClick = new gsGenericData.OnUnboundExitListener() {
        @Override
        public Boolean Listener(gsEditor editor) {

            if (editor==null) {
                return OnSetValueButtonClick(2,null);
            }

            if (pBasics.isEquals(editor.getEditorName(), "BTOK")) {
                if (pBasics.isNotNullAndEmpty(GetCurrentValue()))
                    return OnSetValueButtonClick(0,GetCurrentValue());
            }

            if (pBasics.isEquals(editor.getEditorName(), "BTCANCEL")) {
                return OnSetValueButtonClick(1,null);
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

        // Loads rows with Estado 'A' whose Ambito is 'P' or 'B', sorted by Nombre.
        this.QueryAdd(
                "main",
                "SELECT * FROM tm_TiposServicio where Estado = 'A' and (Ambito = 'P' or Ambito = 'B') order by Nombre",
                "main");
    }

    @Override
    public void CreateFields() {


        //Codigo
        this.FieldAdd("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_ARTICULO");
        this.FieldAdd("main", "Nombre", "DM_NOMBRE_60", true, false);

        this.EditorAdd("main", pEnum.EditorKindEnum.Label, "Edd_Explanation", null, 2, 2, -1, -2, cCommon.getLanguageString(R.string.HELPER_SERVICIO_EXPLANATION), null, "DM_NOMBRE_60", 0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Edd_Explanation").setLabelClass("HELPER_CENTER");

        //BOTONES PERSONALIZADOS
        this.EditorAdd("main",
                pEnum.EditorKindEnum.ButtonsGrid,
                "Grv_TiposServicio",
                null,
                20, 60,
                -1,
                -1,
                "",
                this.GetDataSourceFindById("main"), true, "", 0);

        // One-selection grid that shows Nombre and keys each cell by Codigo. It uses 4 columns (2
        // in the low setting) and 2 rows, and ordering by text is the only order flag turned on.
        gsEditor editor = this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_TiposServicio");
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

        // Bigger screens use 120-high cells; smaller ones use 70-high cells with 13-size text.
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

        // Captured as final by the show callback and both change listeners below.
        final gsAbstractEditGridView eGV = (gsAbstractEditGridView) this.GetDataViewFindById("main").EditorCollectionFindByName("Grv_TiposServicio").getComponentReference();

        // Preselect the current service type when the card is shown
        this.TheCardUnbound.setOnCallbackShow(new gsAbstractCardUnbound.iCallbackShow() {
            @Override
            public void onShow() {

                // Linear scan from the first row comparing Codigo with ServicioActual. If no row
                // matches, the cursor ends after the last row and no selection is made.
                if (pBasics.isNotNullAndEmpty(ServicioActual)) {
                    eGV.getDataCursor().moveToFirst();
                    while (!eGV.getDataCursor().getCursor().isAfterLast()) {

                        if (pBasics.isEquals(ServicioActual,eGV.getDataCursor().getString("Codigo"))) {
                            // The post runs later on the main thread and reads the cursor position
                            // then, so it depends on the break leaving the cursor on the matching
                            // row.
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
                        // Picking a cell completes the card for main without needing BTOK.
                        Force_Method_Unbound_Ok("main");
                    }
                });


            // Same handling on the abstract wrapper, so a change arriving through either layer
            // finishes the card. BTOK is hidden just after, so these listeners are how a choice is
            // confirmed.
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

        tmp = (gsAbstractEditGridView) ((gsGenericData) this).GetDataViewFindById("main").EditorCollectionFindByName("Grv_TiposServicio").getComponentReference();

        // Returns null while the selected index is negative; otherwise it reads Codigo from the
        // row the grid cursor is on.
        if (tmp.getSelectedElement()>=0)
            return tmp.getDataCursor().getString("Codigo");
        else
            return null;
    }

    /**
     * Callback gets this helper, the action code and the Codigo, which is null for actions 1 and
     * 2.
     */
    public interface OnSetValueButtonClickTarifasHandler {
        public abstract Boolean ValueButtonClick(Object sender, int action, String value);
    }
    public OnSetValueButtonClickTarifasHandler onSetValueButtonClickHandler = null;

    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickTarifasHandler handler) {
        onSetValueButtonClickHandler = handler;
    }

    /**
     * With no handler registered this yields false, which the exit listener returns unchanged.
     */
    protected boolean OnSetValueButtonClick(int action, String value) {
        if (onSetValueButtonClickHandler != null) {
            return onSetValueButtonClickHandler.ValueButtonClick(this, action, value);
        }
        return false;
    }


}
