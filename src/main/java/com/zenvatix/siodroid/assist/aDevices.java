/*
 * Builds a device setup page: a grid with one button per device code, each showing whether that
 * device is stored and, if so, its model name and connection details. FillInfo rebuilds the shared
 * DeviceButtons list, using SetConfig to read each stored device through the per-code dDevices
 * dispatch methods, and ViewInitialized hands that list to the grid and listens for selections.
 * Selecting a button opens the card type for its code through FullFillDeviceCard, preloaded with
 * the stored device when one exists. The card's accept and delete buttons write through dDevices,
 * rebuild the list and push it to the grid again. A toolbar action coded "Simple" is routed
 * through ODAEL_MODULE to an optional OnSwitchAction listener.
 */
package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRX;
import com.zenvatix.siobase.components.devices.gsDeviceSCA;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.devices.gsDeviceVMA;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.forms.gsCardDeviceDRA;
import com.zenvatix.siobase.components.forms.gsCardDeviceGeneric;
import com.zenvatix.siobase.components.forms.gsCardDevicePRT;
import com.zenvatix.siobase.components.forms.gsCardDevicePRX;
import com.zenvatix.siobase.components.forms.gsCardDeviceSCA;
import com.zenvatix.siobase.components.forms.gsCardDeviceSCN;
import com.zenvatix.siobase.components.forms.gsCardDeviceTEF;
import com.zenvatix.siobase.components.forms.gsCardDeviceVFD;
import com.zenvatix.siobase.components.forms.gsCardDeviceVMA;
import com.zenvatix.siobase.components.forms.gsCardDeviceWAN;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.dDevices;

import java.util.ArrayList;

/**
 * Grid-style data page whose single editor, "Grv_Devices", shows DeviceButtons. The device codes
 * used here must agree across FillInfo, the selection listener and the four dispatch methods at
 * the end; otherwise a button opens no card, or reads and writes nothing.
 */
public class aDevices extends gsGenericData{

    /**
     * Holds the result of the inflate call in InstantiatePage. Because inflate is given a parent,
     * that result is the parent itself, so Close empties the layout the caller passed to the
     * constructor.
     */
    private LinearLayout TMP;

    gsAbstractEditGridView eGV;

    /**
     * Callback raised when the "Simple" toolbar action runs; the page only forwards the event and
     * changes none of its own state.
     */
    public interface OnSwitchAction{
        void onSwitch();
    }

    /**
     * Set through setOnSwitchAction and may stay null, in which case the "Simple" action does
     * nothing but is still reported as handled.
     */
    private OnSwitchAction onSwitchAction;


    /**
     * Buttons shown in the grid, cleared and refilled in place by FillInfo; the same list object
     * is handed to the grid each time rather than a new one.
     */
    protected ArrayList<pCommonClases.DeviceButton> DeviceButtons = new ArrayList<pCommonClases.DeviceButton>();

    /**
     * _TMPLAYOUT is cast to LinearLayout without a check, so any other view type throws
     * ClassCastException. The activity supplies the help caption, the help text and the menu.
     */
    public aDevices(Object _TMPLAYOUT, Context _CONTEXT, cSiodroidActivity acti) {
        // Nothing is handed to the base constructor; context is assigned next and must be set
        // before InstantiatePage, which uses it to get the layout inflater.
        super(null);

        context = _CONTEXT;
        Claves.add("Codigo");

        LinearLayout page_Devices = (LinearLayout)_TMPLAYOUT;

        // Inflates the page into the given layout and uses one title resource for both the header
        // text and the card caption.
        InstantiatePage(page_Devices, R.string.Dispositivos);

        // Marks the page as a grid, matching the single ButtonsGrid editor created in
        // CreateFields.
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        acti.setHelpCaption(R.string.Ayuda___Configuracion_de_los_dispositivos);
        acti.setHelpMessage(R.string.HELPDISPOSITIVOS);

        pEnum.pageLayout oldPageLayout = PageLayout;
        PageLayout = pEnum.pageLayout.Single;

        ActivityMenu = acti.ActivityMenu;
        ActivityForm = acti;

        // ODAEL_MODULE is an instance field initializer, so Java has already assigned it after
        // super() returned and before this body ran; the value passed here is never null.
        setOnDataActionAlternative(ODAEL_MODULE);
    }

    /**
     * The title resource is resolved once through cCommon.getLanguageString and reused for the
     * caption TextView and for setCardCaption.
     */
    public void InstantiatePage(LinearLayout _PAGELAYOUT, int resourcestringtitle){

        // Instanstiate the layouts
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate with a non-null parent attaches the assistpage layout to _PAGELAYOUT and returns
        // that parent, so TMP and _PAGELAYOUT are the same view, and the lookups below search
        // inside it.
        TMP = (LinearLayout)inflater.inflate(R.layout.assistpage, _PAGELAYOUT);
        // The inherited viewRoot is pointed at the assistpagebody container; it must be a
        // RelativeLayout or this cast fails.
        viewRoot = (RelativeLayout)TMP.findViewById(R.id.assistpagebody);

        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(resourcestringtitle));
        ((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(resourcestringtitle));
    }

    /**
     * Lets the base class close first, then strips every child from the page layout and drops the
     * reference. The null check makes a second Close call do nothing here.
     */
    @Override
    public void Close() {

        super.Close();

        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }

    }

    /**
     * Creates the one ButtonsGrid editor "Grv_Devices" on data view "main", sets its grid shape
     * and selection mode, then fills DeviceButtons through FillInfo.
     */
    @Override
    public void CreateFields() {

        // The editor name given here is the one every later lookup uses. Renaming it means
        // changing each GetDataViewFindById("main").EditorCollectionFindByName call in this class.
        EditorAdd("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Devices", null, 50, 130, -1, -1,
                "", null, true, "", 0);
        // Fetches the editor just added so it can be configured; this relies on the "main" view
        // existing once EditorAdd returns.
        gsEditor dt = GetDataViewFindById("main").EditorCollectionFindByName("Grv_Devices");

        dt.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        dt.setGridViewKind(pEnum.GridViewKind.Devices);
        dt.setGridCellsCanDecreaseSize(true);
        dt.setGridCellsCanIncreaseSize(true);
        // Three columns normally, with setGridColsLow giving a one-column value, and four rows.
        // Cells may grow or shrink from the 100 by 100 item size set below.
        dt.setGridCols(3);
        dt.setGridColsLow(1);
        dt.setGridRows(4);
        dt.setGridItemsWidth(100.0);
        dt.setGridItemsHeight(100.0);
        // Selection mode for the grid; taps are delivered to the OnControlSelectListener installed
        // in ViewInitialized.
        dt.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);

        dt.setFieldOrder(null);

        dt.setMustBeTranslated(true);


        // Builds DeviceButtons from stored device data once the grid editor exists.
        FillInfo();

    }

    /**
     * Declares the one custom action, coded "Simple", on data action "main". Its Custom kind is
     * what routes it to the Custom case in ODAEL_MODULE.
     */
    @Override
    public void CreateActions() {
        ActionAdd("main", 0, "Simple",
                cCommon.getLanguageString(R.string.MODO_SIMPLE),
                pEnum.ToolBarAction.Custom, "main", "modo_simple");

    }

    /**
     * The toolbar entry is looked up by name, so it depends on CreateActions having added an
     * action named exactly "Simple".
     */
    @Override
    public void CreateToolBar() {
        ToolBarActionAdd("main", GetDataActionFindById("main").ActionCollectionFindByName("Simple"));
    }

    /**
     * These hooks are left empty; device data is read and written through dDevices in the methods
     * below.
     */
    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    protected void ManuallyDestroyComponents() {

    }

    @Override
    protected void ManuallyCreateComponents() {

    }

    /**
     * Action handler registered in the constructor. Every Custom action is reported as handled
     * (true), whatever its code, but only the code "Simple" fires onSwitchAction, and only when a
     * listener is set. Any other action kind returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction actionToExecute) {

            // Starts as handled; only the default branch sets it to false.
            Boolean ret = true;

            switch (actionToExecute.getAction()) {
                case Custom:

                    // Compares the action code with the "Simple" name used in CreateActions.
                    if (pBasics.isEquals("Simple",actionToExecute.getCodigo())){

                        if (onSwitchAction != null)
                    {
                        onSwitchAction.onSwitch();
                    }

                    }

                    break;
                default:
                    // false tells the caller that this handler did not deal with the action.
                    ret = false;
                    break;
            }

            return ret;
        }
    };

    /**
     * Hands DeviceButtons to the grid component and installs the selection listener. Both steps
     * look the grid up through the "main" and "Grv_Devices" names from CreateFields and cast its
     * component to gsAbstractEditGridView.
     */
    @Override
    protected void ViewInitialized() {

        ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Devices").getComponentReference()).setDevices(DeviceButtons);
        ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Devices").getComponentReference()).setOnControlSelectListener(new gsAbstractEditGridView.OnControlSelectListener() {
            // The selected value is cast to String and used as the device code, which alone picks
            // the card type; isSelected and col are not consulted.
            @Override
            public void onSelect(Object sender, Object value, boolean isSelected, int col) {

                final String DEVICECODE = (String)value;

                // The six CO codes share the PRT card with PRT itself. This matches FillInfo,
                // which gives them the PRT device kind, and SaveDevice, which casts them to
                // gsDevicePRT.
                if (pBasics.isEquals(DEVICECODE,"PRT") || pBasics.isEquals(DEVICECODE,"CO1") || pBasics.isEquals(DEVICECODE,"CO2") || pBasics.isEquals(DEVICECODE,"CO3") || pBasics.isEquals(DEVICECODE,"CO4") || pBasics.isEquals(DEVICECODE,"CO5") || pBasics.isEquals(DEVICECODE,"CO6")){

                    // Each card is built with the page context and a null second argument, then
                    // completed and shown by FullFillDeviceCard.
                    gsCardDevicePRT POPUP = new gsCardDevicePRT(context,null);

                    FullFillDeviceCard(POPUP, DEVICECODE);

                }
                // These checks are separate ifs rather than else-ifs; because the codes are
                // distinct, at most one matches, and a code not listed opens nothing.
                if (pBasics.isEquals(DEVICECODE,"DRA")){

                    gsCardDeviceDRA POPUP = new gsCardDeviceDRA(context,null);

                    FullFillDeviceCard(POPUP, DEVICECODE);

                }
                if (pBasics.isEquals(DEVICECODE,"VFD")){

                    gsCardDeviceVFD POPUP = new gsCardDeviceVFD(context,null);

                    FullFillDeviceCard(POPUP, DEVICECODE);

                }
                if (pBasics.isEquals(DEVICECODE,"SCN")){

                    gsCardDeviceSCN POPUP = new gsCardDeviceSCN(context,null);

                    FullFillDeviceCard(POPUP, DEVICECODE);
                }
                if (pBasics.isEquals(DEVICECODE,"SCA")){

                    gsCardDeviceSCA POPUP = new gsCardDeviceSCA(context,null);

                    FullFillDeviceCard(POPUP, DEVICECODE);
                }
                if (pBasics.isEquals(DEVICECODE,"WAN")){

                    gsCardDeviceWAN POPUP = new gsCardDeviceWAN(context,null);

                    FullFillDeviceCard(POPUP, DEVICECODE);
                }
                if (pBasics.isEquals(DEVICECODE,"TEF")){

                    gsCardDeviceTEF POPUP = new gsCardDeviceTEF(context,null);

                    FullFillDeviceCard(POPUP, DEVICECODE);
                }
                if (pBasics.isEquals(DEVICECODE,"PRX")){

                    gsCardDevicePRX POPUP = new gsCardDevicePRX(context,null);

                    FullFillDeviceCard(POPUP, DEVICECODE);
                }
                if (pBasics.isEquals(DEVICECODE,"VMA")){

                    gsCardDeviceVMA POPUP = new gsCardDeviceVMA(context,null);

                    FullFillDeviceCard(POPUP, DEVICECODE);
                }

            }
        });

    }

    /**
     * Adds accept, cancel and delete buttons to the card footer, wires their actions, loads any
     * stored device for DEVICECODE into the card and shows it. The card's own fields and its
     * Filled and getTheDevice logic live in the card class; this method only drives save, delete
     * and refresh around them.
     */
    private void FullFillDeviceCard(final gsCardDeviceGeneric POPUP, final String DEVICECODE){

        gsEditButtonSimple acceptButton = new gsEditButtonSimple(context);
        acceptButton.setCaption(gsGenericCommon.getMasterLanguageString("Aceptar"));
        gsEditor editorAccept = new gsEditor();
        editorAccept.setWebClass("INSERT");
        acceptButton.setEditor(editorAccept);
        acceptButton.CreateVisualComponent();
        POPUP.AddFooterComponent(acceptButton);

        gsEditButtonSimple cancelButton = new gsEditButtonSimple(context);
        cancelButton.setCaption(gsGenericCommon.getMasterLanguageString("Cancelar"));
        gsEditor editorCancel = new gsEditor();
        editorCancel.setWebClass("CANCEL");
        cancelButton.setEditor(editorCancel);
        cancelButton.CreateVisualComponent();
        POPUP.AddFooterComponent(cancelButton);

        gsEditButtonSimple deleteButton = new gsEditButtonSimple(context);
        deleteButton.setCaption(gsGenericCommon.getMasterLanguageString("Eliminar"));
        gsEditor editorDelete = new gsEditor();
        editorDelete.setWebClass("SELECT");
        deleteButton.setEditor(editorDelete);
        deleteButton.CreateVisualComponent();
        POPUP.AddFooterComponent(deleteButton);

        // The view is created only after all three footer components are added. The footer is then
        // sized and closed with EndFooter, and the click listeners are attached to the same button
        // objects afterwards.
        POPUP.CreateView();

        POPUP.SetFooterDimension(3,1);
        POPUP.EndFooter();

        // Accept hides the keyboard, then saves only when the card holds a device and Filled
        // returns true. With no device held, nothing happens and the card stays open. With an
        // incomplete device, a modal message asks for all fields and the card also stays open.
        acceptButton.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor mEditor) {

                POPUP.HideKeyboard();

                if (POPUP.getTheDevice() != null){

                    if (POPUP.Filled()){

                        // Saving comes before FillInfo so the rebuilt buttons read the newly
                        // stored device; the refreshed list is pushed to the grid before the card
                        // closes.
                        SaveDevice(DEVICECODE, POPUP.getTheDevice());

                        FillInfo();

                        ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Devices").getComponentReference()).setDevices(DeviceButtons);

                        // Dismissed only after a successful save; the other accept paths keep the
                        // card open.
                        POPUP.dismiss();

                    } else {
                        pMessage.ShowMessageModal(POPUP.getContext(),
                                cComponentsCommon.getMasterLanguageString("Información"),
                                cComponentsCommon.getMasterLanguageString("Debe rellenar todos los campos antes de poder continuar."));
                    }
                }

            }
        });
        // Cancel closes the card without writing anything.
        cancelButton.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor mEditor) {
                POPUP.dismiss();
            }
        });
        // Delete removes the stored device for DEVICECODE only if the card holds a device, then
        // rebuilds the list and pushes it to the grid. The card is dismissed in every case.
        deleteButton.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor mEditor) {

                if (POPUP.getTheDevice() != null){

                    DeleteDevice(DEVICECODE);

                    // Rebuilding after the delete makes the list reflect the deletion before it
                    // goes back to the grid.
                    FillInfo();

                    ((gsAbstractEditGridView) GetDataViewFindById("main").EditorCollectionFindByName("Grv_Devices").getComponentReference()).setDevices(DeviceButtons);

                }

                POPUP.dismiss();
            }
        });

        // The target code is set before any stored device is loaded, and both happen before show,
        // so the card has both when it appears.
        POPUP.setTheTargetDevice(DEVICECODE);

        // A device is loaded only when dDevices reports it as configured; otherwise setTheDevice
        // is not called at all.
        if (IsDeviceConfigured(DEVICECODE)){

            POPUP.setTheDevice(LoadDevice(DEVICECODE));

        }

        POPUP.show();

    }

    /**
     * Rebuilds DeviceButtons from scratch: each code gets a new button with empty text, its device
     * kind and the lines filled by SetConfig. PRT is always added; every other code is added only
     * if IsOptionsSelectable allows it. SetConfig runs before that check, so each candidate device
     * is still loaded even when its button is then left out.
     */
    protected void FillInfo(){

        // Clearing first keeps the repeated calls after save or delete from duplicating buttons.
        DeviceButtons.clear();

        pCommonClases.DeviceButton dvb = new pCommonClases.DeviceButton();
        dvb.setItemCodigo("PRT");
        dvb.setItemText("");
        dvb.setDeviceKind(pEnum.DeviceKindEnum.PRT);
        SetConfig(dvb);
        DeviceButtons.add(dvb);

        pCommonClases.DeviceButton dvb2 = new pCommonClases.DeviceButton();
        dvb2.setItemCodigo("DRA");
        dvb2.setItemText("");
        dvb2.setDeviceKind(pEnum.DeviceKindEnum.DRA);
        SetConfig(dvb2);
        if (IsOptionsSelectable("DRA")){
            DeviceButtons.add(dvb2);
        }
        pCommonClases.DeviceButton dvb3 = new pCommonClases.DeviceButton();
        dvb3.setItemCodigo("VFD");
        dvb3.setItemText("");
        dvb3.setDeviceKind(pEnum.DeviceKindEnum.VFD);
        SetConfig(dvb3);
        if (IsOptionsSelectable("VFD")){
            DeviceButtons.add(dvb3);
        }
        pCommonClases.DeviceButton dvb5 = new pCommonClases.DeviceButton();
        dvb5.setItemCodigo("SCN");
        dvb5.setItemText("");
        dvb5.setDeviceKind(pEnum.DeviceKindEnum.SCN);
        SetConfig(dvb5);
        if (IsOptionsSelectable("SCN")){
            DeviceButtons.add(dvb5);
        }
        pCommonClases.DeviceButton dvb6 = new pCommonClases.DeviceButton();
        dvb6.setItemCodigo("SCA");
        dvb6.setItemText("");
        dvb6.setDeviceKind(pEnum.DeviceKindEnum.SCA);
        SetConfig(dvb6);
        if (IsOptionsSelectable("SCA")){
            DeviceButtons.add(dvb6);
        }
        pCommonClases.DeviceButton dvb7 = new pCommonClases.DeviceButton();
        dvb7.setItemCodigo("WAN");
        dvb7.setItemText("");
        dvb7.setDeviceKind(pEnum.DeviceKindEnum.WAN);
        SetConfig(dvb7);
        if (IsOptionsSelectable("WAN")){
            DeviceButtons.add(dvb7);
        }


        // The six CO buttons are considered only when gsConfigData.GetConfig for "CAJA" and
        // "TIPOINSTALACION" returns "1". Each uses the PRT device kind and is still subject to
        // IsOptionsSelectable; otherwise none of them can appear, even if stored.
        if (pBasics.isEquals(gsConfigData.GetConfig("CAJA","TIPOINSTALACION"), "1")){

            pCommonClases.DeviceButton dvb8 = new pCommonClases.DeviceButton();
            dvb8.setItemCodigo("CO1");
            dvb8.setItemText("");
            dvb8.setDeviceKind(pEnum.DeviceKindEnum.PRT);
            SetConfig(dvb8);
            if (IsOptionsSelectable("CO1")){
                DeviceButtons.add(dvb8);
            }
            pCommonClases.DeviceButton dvb9 = new pCommonClases.DeviceButton();
            dvb9.setItemCodigo("CO2");
            dvb9.setItemText("");
            dvb9.setDeviceKind(pEnum.DeviceKindEnum.PRT);
            SetConfig(dvb9);
            if (IsOptionsSelectable("CO2")){
                DeviceButtons.add(dvb9);
            }
            pCommonClases.DeviceButton dvb10 = new pCommonClases.DeviceButton();
            dvb10.setItemCodigo("CO3");
            dvb10.setItemText("");
            dvb10.setDeviceKind(pEnum.DeviceKindEnum.PRT);
            SetConfig(dvb10);
            if (IsOptionsSelectable("CO3")){
                DeviceButtons.add(dvb10);
            }
            pCommonClases.DeviceButton dvb11 = new pCommonClases.DeviceButton();
            dvb11.setItemCodigo("CO4");
            dvb11.setItemText("");
            dvb11.setDeviceKind(pEnum.DeviceKindEnum.PRT);
            SetConfig(dvb11);
            if (IsOptionsSelectable("CO4")){
                DeviceButtons.add(dvb11);
            }
            pCommonClases.DeviceButton dvb12 = new pCommonClases.DeviceButton();
            dvb12.setItemCodigo("CO5");
            dvb12.setItemText("");
            dvb12.setDeviceKind(pEnum.DeviceKindEnum.PRT);
            SetConfig(dvb12);
            if (IsOptionsSelectable("CO5")){
                DeviceButtons.add(dvb12);
            }
            pCommonClases.DeviceButton dvb13 = new pCommonClases.DeviceButton();
            dvb13.setItemCodigo("CO6");
            dvb13.setItemText("");
            dvb13.setDeviceKind(pEnum.DeviceKindEnum.PRT);
            SetConfig(dvb13);
            if (IsOptionsSelectable("CO6")){
                DeviceButtons.add(dvb13);
            }

        }

        // These three are added after the CO group, so when present they follow it in list order.
        pCommonClases.DeviceButton dvb14 = new pCommonClases.DeviceButton();
        dvb14.setItemCodigo("TEF");
        dvb14.setItemText("");
        dvb14.setDeviceKind(pEnum.DeviceKindEnum.TEF);
        SetConfig(dvb14);
        if (IsOptionsSelectable("TEF")){
            DeviceButtons.add(dvb14);
        }
        pCommonClases.DeviceButton dvb15 = new pCommonClases.DeviceButton();
        dvb15.setItemCodigo("PRX");
        dvb15.setItemText("");
        dvb15.setDeviceKind(pEnum.DeviceKindEnum.PRX);
        SetConfig(dvb15);
        if (IsOptionsSelectable("PRX")){
            DeviceButtons.add(dvb15);
        }
        pCommonClases.DeviceButton dvb16 = new pCommonClases.DeviceButton();
        dvb16.setItemCodigo("VMA");
        dvb16.setItemText("");
        dvb16.setDeviceKind(pEnum.DeviceKindEnum.VMA);
        SetConfig(dvb16);
        if (IsOptionsSelectable("VMA")){
            DeviceButtons.add(dvb16);
        }

    }
    protected void SetConfig(pCommonClases.DeviceButton DeviceButton){

        String configString = "";

        if (IsDeviceConfigured(DeviceButton.getItemCodigo())) {

            // LoadDevice is called only after IsDeviceConfigured returns true, and it may still
            // return null, which the next check handles.
            gsBaseDevice theDevice = LoadDevice(DeviceButton.getItemCodigo());

            if (theDevice == null) {
                DeviceButton.setIsFilled(false);
                DeviceButton.setConfigLine1("");
                DeviceButton.setConfigLine2("");
            } else if (theDevice.getConnectionKind() == null){
                DeviceButton.setIsFilled(false);
                DeviceButton.setConfigLine1("");
                DeviceButton.setConfigLine2("");
            } else {
                DeviceButton.setIsFilled(true);
                DeviceButton.setConfigLine1(theDevice.getDeviceModel().getDeviceName());
                switch (theDevice.getDeviceModel().getDeviceModelConnectionKind()){
                    case Serial:

                        // Translate the serial device path into the port name shown for each terminal model
                        if (pBasics.isECOPLUS()){

                            // Each terminal-model branch maps a few known serial paths to a short
                            // label and otherwise falls back to the raw port path. configString
                            // starts empty, so += and = give the same result here. The first model
                            // check that matches decides which table applies.
                            if (pBasics.isEquals("/dev/ttyO0",theDevice.getPort())){
                                configString += "COM1";
                            } else if (pBasics.isEquals("/dev/ttyO1",theDevice.getPort())){
                                configString += "COM2";
                            } else if (pBasics.isEquals("/dev/ttyO2",theDevice.getPort())){
                                configString += "COM3";
                            } else {
                                configString = theDevice.getPort();
                            }

                        } else if (pBasics.isECOPLUSA9()){

                            if (pBasics.isEquals("/dev/ttymxc0",theDevice.getPort())){
                                configString += "COM1";
                            } else if (pBasics.isEquals("/dev/ttymxc1",theDevice.getPort())){
                                configString += "COM2";
                            } else if (pBasics.isEquals("/dev/ttymxc2",theDevice.getPort())){
                                configString += "COM3";
                            } else {
                                configString = theDevice.getPort();
                            }

                        } else if (pBasics.isECOMINI()){

                            if (pBasics.isEquals("/dev/ttymxc0",theDevice.getPort())){
                                configString += "COM1";
                            } else if (pBasics.isEquals("/dev/ttymxc1",theDevice.getPort())){
                                configString += "COM2";
                            } else if (pBasics.isEquals("/dev/ttymxc2",theDevice.getPort())){
                                configString += "COM3";
                            } else if (pBasics.isEquals("/dev/ttymxc3",theDevice.getPort())){
                                configString += "COM4";
                            } else if (pBasics.isEquals("/dev/ttymxc4",theDevice.getPort())){
                                configString += "COM5";
                            } else {
                                configString = theDevice.getPort();
                            }

                        } else if (pBasics.isDYNAMICA910inch()){

                            if (pBasics.isEquals("/dev/ttymxc0",theDevice.getPort())){
                                configString += "COM1";
                            } else if (pBasics.isEquals("/dev/ttymxc1",theDevice.getPort())){
                                configString += "COM2";
                            } else if (pBasics.isEquals("/dev/ttymxc2",theDevice.getPort())){
                                configString += "COM3";
                            } else if (pBasics.isEquals("/dev/ttymxc3",theDevice.getPort())){
                                configString += "COM4";
                            } else{
                                configString = theDevice.getPort();
                            }

                        } else if (pBasics.isSAM4S_SAP4000()){

                            if (pBasics.isEquals("/dev/ttymxc0",theDevice.getPort())){
                                configString += "COM1";
                            } else if (pBasics.isEquals("/dev/ttymxc1",theDevice.getPort())){
                                configString += "COM2";
                            } else if (pBasics.isEquals("/dev/ttymxc2",theDevice.getPort())){
                                configString += "COM3";
                            } else if (pBasics.isEquals("/dev/ttymxc3",theDevice.getPort())){
                                configString += "COM4";
                            } else{
                                configString = theDevice.getPort();
                            }

                        } else if (pBasics.isCHDROID()){

                            // This table maps only two paths, giving COM0 and COM3; any other path
                            // is shown as it is.
                            if (pBasics.isEquals("/dev/ttymxc0",theDevice.getPort())){
                                configString += "COM0";
                            } else if (pBasics.isEquals("/dev/ttymxc3",theDevice.getPort())){
                                configString += "COM3";
                            } else {
                                configString = theDevice.getPort();
                            }

                        } else if (pBasics.isCitaqH() || pBasics.isCitaqV()){

                            // One path here is shown as a translated label from the master
                            // language table instead of a COM name, and both /dev/ttyS0 and
                            // /dev/ttyS3 come out as COM1.
                            if (pBasics.isEquals("/dev/ttyS0",theDevice.getPort())){
                                configString += "COM1";
                            } else if (pBasics.isEquals("/dev/ttyS1",theDevice.getPort())){
                                configString = psCommon.getMasterLanguageString("COM_PRINTER");
                            } else if (pBasics.isEquals("/dev/ttyS3",theDevice.getPort())){
                                configString += "COM1";
                            } else {
                                configString = theDevice.getPort();
                            }

                        } else if (pBasics.isECOPLUSOCTACORE()){

                            if (pBasics.isEquals("/dev/com1",theDevice.getPort())){
                                configString += "COM1";
                            } else if (pBasics.isEquals("/dev/com2",theDevice.getPort())) {
                                configString += "COM2";
                            } else if (pBasics.isEquals("/dev/com3",theDevice.getPort())) {
                                configString += "COM3";
                            } else {
                                configString = theDevice.getPort();
                            }

                        } else if (pBasics.isECOPLUS66()) {

                            if (pBasics.isEquals("/dev/com1", theDevice.getPort())) {
                                configString += "COM1";
                            } else if (pBasics.isEquals("/dev/com2", theDevice.getPort())) {
                                configString += "COM2";
                            } else if (pBasics.isEquals("/dev/com4", theDevice.getPort())) {
                                // /dev/com4 is shown with a translated label rather than as COM4;
                                // /dev/com3 is not listed, so it is shown as the raw path.
                                configString += psCommon.getMasterLanguageString("ECO66_VISORINTERNO");
                            } else {
                                configString = theDevice.getPort();
                            }

                        } else if (pBasics.isEcoIntel()){

                            if (pBasics.isEquals("/dev/com1",theDevice.getPort())){
                                configString += "COM1";
                            } else if (pBasics.isEquals("/dev/com2",theDevice.getPort())) {
                                configString += "COM2";
                            } else if (pBasics.isEquals("/dev/com3",theDevice.getPort())) {
                                configString += "COM3";
                            } else if (pBasics.isEquals("/dev/com4",theDevice.getPort())) {
                                configString += "COM4";
                            } else if (pBasics.isEquals("/dev/ttyUSB0",theDevice.getPort())) {
                                // A USB serial adapter path is labelled "USB" rather than given a
                                // COM number.
                                configString += "USB";
                            } else {
                                configString = theDevice.getPort();
                            }

                        } else if (pBasics.isECONANO()){

                            if (pBasics.isEquals("/dev/com1",theDevice.getPort())){
                                configString += "COM1"; 
                            } else if (pBasics.isEquals("/dev/com2",theDevice.getPort())) {
                                configString += "COM2"; 
                            } else if (pBasics.isEquals("/dev/com3",theDevice.getPort())) {
                                configString += "COM3";
                            } else if (pBasics.isEquals("/dev/com4",theDevice.getPort())) {
                                configString += "COM4";
                            } else if (pBasics.isEquals("/dev/ttyUSB0",theDevice.getPort())) {
                                configString += "USB";
                            } else {
                                configString = theDevice.getPort();
                            }

                        } else if (pBasics.isECO60()) {

                            if (pBasics.isEquals("/dev/com1", theDevice.getPort())) {
                                configString += "COM1";
                            } else if (pBasics.isEquals("/dev/com2", theDevice.getPort())) {
                                configString += "COM2";
                            } else if (pBasics.isEquals("/dev/com3", theDevice.getPort())) {
                                configString += "COM3";
                            } else if (pBasics.isEquals("/dev/com4", theDevice.getPort())) {
                                configString += "COM4";
                            } else if (pBasics.isEquals("/dev/ttyUSB0", theDevice.getPort())) {
                                configString += "USB";
                            } else {
                                configString = theDevice.getPort();
                            }

                        } else if (pBasics.isPelribex_DCR()){

                            if (pBasics.isEquals("/dev/ttyS0",theDevice.getPort())){
                                configString += "COM1"; 
                            } else if (pBasics.isEquals("/dev/ttyS1",theDevice.getPort())){
                                configString += "COM2"; 
                            } else if (pBasics.isEquals("/dev/ttyS2",theDevice.getPort())){
                                configString += "COM3"; 
                            } else if (pBasics.isEquals("/dev/ttyUSB0",theDevice.getPort())){
                                // In this table the two USB adapter paths continue the COM
                                // numbering as COM4 and COM5.
                                configString += "COM4"; 
                            } else if (pBasics.isEquals("/dev/ttyUSB1",theDevice.getPort())){
                                configString += "COM5";
                            } else {
                                configString = theDevice.getPort();
                            }

                        } else if (pBasics.isPelribex_Apexa()){

                            // A further model check picks one of two tables that label the same
                            // paths differently. For example, /dev/ttyUSB0 is COM3 in the first
                            // table and COM1 in the second, and /dev/ttyS4 is COM5 versus COM7.
                            if (!pBasics.isNewPelribex_Apexa()){

                                if (pBasics.isEquals("/dev/ttyS1",theDevice.getPort())){
                                    configString += "COM6";
                                } else if (pBasics.isEquals("/dev/ttyS4",theDevice.getPort())){
                                    configString += "COM5";
                                } else if (pBasics.isEquals("/dev/ttyUSB0",theDevice.getPort())){
                                    configString += "COM3";
                                } else if (pBasics.isEquals("/dev/ttyUSB1",theDevice.getPort())){
                                    configString += "COM2"; 
                                } else if (pBasics.isEquals("/dev/ttyUSB2",theDevice.getPort())){
                                    configString += "COM1";
                                } else if (pBasics.isEquals("/dev/ttyUSB3",theDevice.getPort())){
                                    configString += "COM4";
                                } else {
                                    configString = theDevice.getPort();
                                }

                            } else {

                                if (pBasics.isEquals("/dev/ttyS1",theDevice.getPort())){
                                    configString += "COM6"; 
                                } else if (pBasics.isEquals("/dev/ttyS4",theDevice.getPort())){
                                    configString += "COM7";
                                } else if (pBasics.isEquals("/dev/ttyUSB0",theDevice.getPort())){
                                    configString += "COM1"; 
                                } else if (pBasics.isEquals("/dev/ttyUSB1",theDevice.getPort())){
                                    configString += "COM2"; 
                                } else if (pBasics.isEquals("/dev/ttyUSB2",theDevice.getPort())){
                                    configString += "COM3";
                                } else if (pBasics.isEquals("/dev/ttyUSB3",theDevice.getPort())){
                                    configString += "COM4";
                                } else {
                                    configString = theDevice.getPort();
                                }

                            }

                        } else if (pBasics.isSunmiT1() || pBasics.isSunmiT1Mini() || pBasics.isSunmiK1() ){

                            // A further check chooses between two single-entry tables, mapping
                            // /dev/ttyHSL3 or /dev/ttyHSL1 to COM1; any other path is shown raw.
                            if (pBasics.isSunmiT2() || pBasics.isSunmiT2Lite() || pBasics.isSunmiT2Mini() ){

                                if (pBasics.isEquals("/dev/ttyHSL3",theDevice.getPort())){
                                    configString += "COM1";
                                } else {
                                    configString = theDevice.getPort();
                                }

                            } else {

                                if (pBasics.isEquals("/dev/ttyHSL1",theDevice.getPort())){
                                    configString += "COM1";
                                } else {
                                    configString = theDevice.getPort();
                                }

                            }

                        } else {
                            // No model check matched, so the raw port path is shown.
                            configString = theDevice.getPort();
                        }
                        configString = configString+" , "+pBasics.BaudFromEnum(theDevice.getPortSpeed());

                        DeviceButton.setConfigLine2(configString);

                        break;
                    // USB devices show the raw port with the speed, with no COM mapping.
                    case USB: DeviceButton.setConfigLine2(theDevice.getPort() + " , "+pBasics.BaudFromEnum(theDevice.getPortSpeed()));

                        break;
                    // Keyboard devices show a fixed string resource in place of port and speed.
                    case Keyboard: DeviceButton.setConfigLine2(cCommon.getLanguageString(R.string.Sin_parametros_configurables));
                        break;
                    // The port field is passed to BluetoothPort.getNameFromAddress, which turns it
                    // into the name shown.
                    case Bluetooth: DeviceButton.setConfigLine2(BluetoothPort.getNameFromAddress(theDevice.getPort()));
                        break;
                    // Network devices show the stored port text unchanged.
                    case Network: DeviceButton.setConfigLine2(theDevice.getPort());
                        break;
                }
            }

        } else {
            // Unconfigured devices get the same empty, unfilled state as the failed-load cases
            // above.
            DeviceButton.setIsFilled(false);
            DeviceButton.setConfigLine1("");
            DeviceButton.setConfigLine2("");
        }

    }
    /**
     * Delegates to dDevices; FillInfo uses it to decide which buttons appear, and PRT is added
     * without calling it.
     */
    protected boolean IsOptionsSelectable(String DEVICECODE){
        return dDevices.IsDeviceOptionable(DEVICECODE);
    }
    /**
     * Maps each code to its own dDevices check. The fifteen codes here match those FillInfo can
     * add, and any other code returns false.
     */
    protected Boolean IsDeviceConfigured(String DEVICECODE){
        if (pBasics.isEquals(DEVICECODE,"VFD"))
            return dDevices.IsDeviceConfiguredVFD();
        if (pBasics.isEquals(DEVICECODE,"SCN"))
            return dDevices.IsDeviceConfiguredSCN();
        if (pBasics.isEquals(DEVICECODE,"SCA"))
            return dDevices.IsDeviceConfiguredSCA();
        if (pBasics.isEquals(DEVICECODE,"PRT"))
            return dDevices.IsDeviceConfiguredPRT();
        if (pBasics.isEquals(DEVICECODE,"CO1"))
            return dDevices.IsDeviceConfiguredCO1();
        if (pBasics.isEquals(DEVICECODE,"CO2"))
            return dDevices.IsDeviceConfiguredCO2();
        if (pBasics.isEquals(DEVICECODE,"CO3"))
            return dDevices.IsDeviceConfiguredCO3();
        if (pBasics.isEquals(DEVICECODE,"CO4"))
            return dDevices.IsDeviceConfiguredCO4();
        if (pBasics.isEquals(DEVICECODE,"CO5"))
            return dDevices.IsDeviceConfiguredCO5();
        if (pBasics.isEquals(DEVICECODE,"CO6"))
            return dDevices.IsDeviceConfiguredCO6();
        if (pBasics.isEquals(DEVICECODE,"DRA"))
            return dDevices.IsDeviceConfiguredDRA();
        if (pBasics.isEquals(DEVICECODE,"WAN"))
            return dDevices.IsDeviceConfiguredWAN();
        if (pBasics.isEquals(DEVICECODE,"TEF"))
            return dDevices.IsDeviceConfiguredTEF();
        if (pBasics.isEquals(DEVICECODE,"PRX"))
            return dDevices.IsDeviceConfiguredPRX();
        if (pBasics.isEquals(DEVICECODE,"VMA"))
            return dDevices.IsDeviceConfiguredVMA();
        return false;
    };
    /**
     * Same per-code dispatch for loading, returned as gsBaseDevice so SetConfig can read the model
     * and port without knowing the concrete class. An unknown code returns null, which SetConfig
     * treats as unfilled.
     */
    protected gsBaseDevice LoadDevice(String DEVICECODE){
        if (pBasics.isEquals(DEVICECODE,"VFD"))
            return dDevices.LoadDeviceVFD();
        if (pBasics.isEquals(DEVICECODE,"SCN"))
            return dDevices.LoadDeviceSCN();
        if (pBasics.isEquals(DEVICECODE,"SCA"))
            return dDevices.LoadDeviceSCA();
        if (pBasics.isEquals(DEVICECODE,"PRT"))
            return dDevices.LoadDevicePRT();
        if (pBasics.isEquals(DEVICECODE,"CO1"))
            return dDevices.LoadDeviceCO1();
        if (pBasics.isEquals(DEVICECODE,"CO2"))
            return dDevices.LoadDeviceCO2();
        if (pBasics.isEquals(DEVICECODE,"CO3"))
            return dDevices.LoadDeviceCO3();
        if (pBasics.isEquals(DEVICECODE,"CO4"))
            return dDevices.LoadDeviceCO4();
        if (pBasics.isEquals(DEVICECODE,"CO5"))
            return dDevices.LoadDeviceCO5();
        if (pBasics.isEquals(DEVICECODE,"CO6"))
            return dDevices.LoadDeviceCO6();
        if (pBasics.isEquals(DEVICECODE,"DRA"))
            return dDevices.LoadDeviceDRA();
        if (pBasics.isEquals(DEVICECODE,"WAN"))
            return dDevices.LoadDeviceWAN();
        if (pBasics.isEquals(DEVICECODE,"TEF"))
            return dDevices.LoadDeviceTEF();
        if (pBasics.isEquals(DEVICECODE,"PRX"))
            return dDevices.LoadDevicePRX();
        if (pBasics.isEquals(DEVICECODE,"VMA"))
            return dDevices.LoadDeviceVMA();
        return null;
    };
    /**
     * Casts DEVICE to the class its code expects before saving: gsDevicePRT for PRT and for every
     * CO code. A device of another class throws ClassCastException, and an unknown code saves
     * nothing without an error.
     */
    protected void SaveDevice(String DEVICECODE, Object DEVICE){
        if (pBasics.isEquals(DEVICECODE,"VFD"))
            dDevices.SaveDeviceVFD((gsDeviceVFD)DEVICE);
        if (pBasics.isEquals(DEVICECODE,"SCA"))
            dDevices.SaveDeviceSCA((gsDeviceSCA)DEVICE);
        if (pBasics.isEquals(DEVICECODE,"SCN"))
            dDevices.SaveDeviceSCN((gsDeviceSCN)DEVICE);
        if (pBasics.isEquals(DEVICECODE,"PRT"))
            dDevices.SaveDevicePRT((gsDevicePRT)DEVICE);
        if (pBasics.isEquals(DEVICECODE,"CO1"))
            dDevices.SaveDeviceCO1((gsDevicePRT)DEVICE);
        if (pBasics.isEquals(DEVICECODE,"CO2"))
            dDevices.SaveDeviceCO2((gsDevicePRT)DEVICE);
        if (pBasics.isEquals(DEVICECODE,"CO3"))
            dDevices.SaveDeviceCO3((gsDevicePRT)DEVICE);
        if (pBasics.isEquals(DEVICECODE,"CO4"))
            dDevices.SaveDeviceCO4((gsDevicePRT)DEVICE);
        if (pBasics.isEquals(DEVICECODE,"CO5"))
            dDevices.SaveDeviceCO5((gsDevicePRT)DEVICE);
        if (pBasics.isEquals(DEVICECODE,"CO6"))
            dDevices.SaveDeviceCO6((gsDevicePRT)DEVICE);
        if (pBasics.isEquals(DEVICECODE,"DRA"))
            dDevices.SaveDeviceDRA((gsDeviceDRA)DEVICE);
        if (pBasics.isEquals(DEVICECODE,"WAN"))
            dDevices.SaveDeviceWAN((gsDeviceWAN)DEVICE);
        if (pBasics.isEquals(DEVICECODE,"TEF"))
            dDevices.SaveDeviceTEF((gsDeviceTEF)DEVICE);
        if (pBasics.isEquals(DEVICECODE,"PRX"))
            dDevices.SaveDevicePRX((gsDevicePRX)DEVICE);
        if (pBasics.isEquals(DEVICECODE,"VMA"))
            dDevices.SaveDeviceVMA((gsDeviceVMA)DEVICE);
    };
    /**
     * Unlike the other three dispatchers, deletion passes the code straight to dDevices with no
     * per-code branch.
     */
    protected void DeleteDevice(String DEVICECODE){
        dDevices.DeleteDevice(DEVICECODE);
    };
    /**
     * Replaces any earlier listener; passing null makes the "Simple" action do nothing again.
     */
    public void setOnSwitchAction(OnSwitchAction _oPS){
        this.onSwitchAction = _oPS;
    }
}
