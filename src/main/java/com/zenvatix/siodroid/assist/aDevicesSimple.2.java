package com.zenvatix.siodroid.assist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.compliant.api.printerDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.forms.inoutCard;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditButton;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.devices.pSecondaryScreenConfigurator;
import com.zenvatix.siodroid.devices.pTBSSecondaryScreenConfigurator;

public class aDevicesSimple extends gsGenericData {

    private LinearLayout TMP;
    private OnSwitchAction onSwitchAction;

    public aDevicesSimple(Object o, Context con, final cSiodroidActivity tv) {

        // The base is built with null, so context has to be set right away, before InstantiatePage
        // inflates through it.
        super(null);
        context = con;

        // Records in this grid are keyed by "Codigo".
        Claves.add("Codigo");
        InstantiatePage((LinearLayout) o, R.string.Dispositivos);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        tv.setHelpCaption(R.string.Ayuda___Devices_Fast);
        tv.setHelpMessage(R.string.HELPDEVICESFAST);
        tv.setSHelpCaption("Ayuda___Devices_Fast");
        tv.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Devices));

        this.AddLayer(false, -1, true);

        pEnum.pageLayout layout = PageLayout;
        this.PageLayout = pEnum.pageLayout.Manual;
        this.ActivityMenu = tv.ActivityMenu;
        this.ActivityForm = tv;
        // Keeps the soft keyboard hidden when this page opens.
        ActivityForm.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Routes data actions to ODAEL_MODULE, which turns the "Avanzado" custom action into the
        // switch callback.
        this.setOnDataActionAlternative(ODAEL_MODULE);

    }

    public void InstantiatePage(LinearLayout parent, int Caption) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to parent and returns parent itself,
        // so TMP is the caller's container rather than the inflated page, and Close later empties
        // that container.
        TMP=(LinearLayout) inflater.inflate(R.layout.assistpage, parent);
        viewRoot=(RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(Caption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        this.setCardCaption(cCommon.getLanguageString(Caption));
    }

    @Override
    public void Close() {
        super.Close();
        // Null check makes a second Close a no-op. Since TMP is the parent passed to
        // InstantiatePage, this clears everything in that container.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    gsAbstractEditBaseControl.OnAbstractControlClickListener PARAMSADICIONALES_CLICK = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override public void onClick(Object sender, final gsEditor editormain) {

            // Editor names end in the three-character device id, and every lookup below takes
            // those last three characters. A name shorter than three characters throws here.
            gsBaseDevice RID = GetDeviceById(editormain.getEditorName().substring(editormain.getEditorName().length() - 3));
            if (RID != null) {
                // Internal and network devices never reach the parameter card. Each one either
                // opens its own configurator activity or shows "nothing to configure", then
                // returns. When no device matches the id, the code falls through to the card.
                if (RID.getDeviceModel().getDeviceModelConnectionKind() == pEnum.DeviceConnectionKindEnum.Internal) {
                    if (pBasics.isEquals("VFD00015", RID.getDeviceModel().getDeviceCode())
                            || pBasics.isEquals("VFD00016", RID.getDeviceModel().getDeviceCode())) {
                        Intent intentcanal = new Intent(getContext(), pSecondaryScreenConfigurator.class);
                        intentcanal.putExtra("MODEL", RID.getDeviceModel().getDeviceCode());
                        getContext().startActivity(intentcanal);
                    } else if (pBasics.isEquals("VFD00024", RID.getDeviceModel().getDeviceCode())) {
                        Intent intentcanal = new Intent(getContext(), pTBSSecondaryScreenConfigurator.class);
                        intentcanal.putExtra("MODEL", RID.getDeviceModel().getDeviceCode());
                        intentcanal.putExtra("ADDRESS", "");
                        getContext().startActivity(intentcanal);
                    }
                    else
                        gsGenericCommon.ShowMessageOneButton(pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Nothing_to_configure_here), "", context);
                    return;
                } else if (RID.getDeviceModel().getDeviceModelConnectionKind() == pEnum.DeviceConnectionKindEnum.Network) {
                    if (pBasics.isEquals("VFD00023", RID.getDeviceModel().getDeviceCode())) {
                        Intent intentcanal = new Intent(getContext(), pTBSSecondaryScreenConfigurator.class);
                        intentcanal.putExtra("MODEL", RID.getDeviceModel().getDeviceCode());
                        // For the network model, the device's port value is what the configurator
                        // receives as ADDRESS.
                        intentcanal.putExtra("ADDRESS", RID.getPort());
                        getContext().startActivity(intentcanal);
                    } else
                        gsGenericCommon.ShowMessageOneButton(pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Nothing_to_configure_here), "", context);
                    return;
                }
            }

            final inoutCard theCard = new inoutCard(cComponentsCommon.context);
            theCard.setCaption(cCommon.getLanguageString(R.string.Parametros_adicionales));
            theCard.setCancelable(true);
            theCard.Scrolling=true;

            // Both the dismiss and cancel paths call dismiss again on the same card.
            theCard.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    theCard.dismiss();
                }
            });

            theCard.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    theCard.dismiss();
                }
            });

            theCard.setCardKind(pEnum.CardKind.DeviceParams);
            // On screens the helper reports as over 8 inches, the card sizes to its content; on
            // smaller ones it fills the screen.
            if (pBasics.isPlus8Inch())
                theCard.CreateView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            else
                theCard.CreateView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);



            // The footer is sized for the two buttons added below.
            theCard.SetFooterDimension(2, 1);
            final gsEditButtonSimple eb = new gsEditButtonSimple(cComponentsCommon.context);
            gsEditor editorEDB = new gsEditor();
            editorEDB.setWebClass("MODIFY");
            eb.setEditor(editorEDB);
            eb.setCaption(cComponentsCommon.getLanguageString(R.string.Aceptar));
            eb.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            eb.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            eb.CreateVisualComponent();
            eb.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
                @Override
                public void onClick(Object sender, final gsEditor editorEDB) {
                    final String RID = editormain.getEditorName().substring(editormain.getEditorName().length() - 3);


                    // Settings are saved only on Accept; Cancel, back or outside touch just
                    // dismiss.
                    SetDeviceExtendedParams(RID);

                    theCard.dismiss();
                }
            });
            final gsEditButtonSimple ebc = new gsEditButtonSimple(cComponentsCommon.context);
            gsEditor editorEDBC = new gsEditor();
            editorEDBC.setWebClass("CANCEL");
            ebc.setEditor(editorEDBC);
            ebc.setCaption(cComponentsCommon.getLanguageString(R.string.Cancelar));
            ebc.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            ebc.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            ebc.CreateVisualComponent();
            ebc.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
                @Override
                public void onClick(Object sender, final gsEditor editorEDBC) {
                    theCard.dismiss();
                }
            });
            theCard.AddFooterComponent(eb);
            theCard.AddFooterComponent(ebc);
            theCard.EndFooter();

            // These fields live on the instance, not per card. If no device matches, they keep the
            // values from the previous card or the field defaults.
            gsBaseDevice RRID = GetDeviceById(editormain.getEditorName().substring(editormain.getEditorName().length() - 3));

            if (RRID != null) {
                ComboParidad_ORIGINALVALUE = RRID.getPortParity();
                ComboProtocol_ORIGINALVALUE = RRID.getPortProtocol();
                ComboParada_ORIGINALVALUE = RRID.getPortStopBits();
                ComboBits_ORIGINALVALUE = RRID.getPortBits();
                // Boolean device settings are held as "S"/"N" strings, not booleans.
                if (RRID.getPortStatus())
                    CheckStatus_ORIGINALVALUE = "S";
                else
                    CheckStatus_ORIGINALVALUE = "N";
                if (RRID.getIsBluetooth21AndUp())
                    Bluetooth21_ORIGINALVALUE = "S";
                else
                    Bluetooth21_ORIGINALVALUE = "N";

                if (RRID.getPrintCabecera()) PrintCabecera_ORIGINALVALUE = "S";
                else PrintCabecera_ORIGINALVALUE = "N";
                if (RRID.getPrintPie()) PrintPie_ORIGINALVALUE = "S";
                else PrintPie_ORIGINALVALUE = "N";
                if (RRID.getPortDrawer()) OpenDrawer_ORIGINALVALUE = "S";
                else OpenDrawer_ORIGINALVALUE = "N";

                if (isPrinter(editormain.getEditorName().substring(editormain.getEditorName().length() - 3))) {
                    // The graphic fields are only copied when the printer reports graphic mode;
                    // otherwise they are forced to "N" and width 0.
                    if (((gsDevicePRT) RRID).IsGraphicModeAvailable()) {
                        if (RRID.getGraphicPrint()) GraphicMode_ORIGINALVALUE = "S";
                        else GraphicMode_ORIGINALVALUE = "N";

                        // A width of 0 copies through unchanged, so this stores getGraphicWidth()
                        // in every case.
                        if (RRID.getGraphicWidth() != 0)
                            GraphicWidth_ORIGINALVALUE = RRID.getGraphicWidth();
                        else
                            GraphicWidth_ORIGINALVALUE = 0;
                    } else {
                        GraphicMode_ORIGINALVALUE = "N";
                        GraphicWidth_ORIGINALVALUE = 0;
                    }
                } else {
                    GraphicMode_ORIGINALVALUE = "N";
                    GraphicWidth_ORIGINALVALUE = 0;
                }
            }

            // First the Speed
            switch (getConnectionKind(editormain.getEditorName().substring(editormain.getEditorName().length() - 3))) {
                case 0:
                case 1:
                case 2:
                    theCard.AddBodyLinearComponent(CreateSpeedDropbox(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                    theCard.AddBodyLinearComponent(CreateBitsDropbox(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                    theCard.AddBodyLinearComponent(CreateParidadDropbox(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                    theCard.AddBodyLinearComponent(CreateParadaDropbox(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                    theCard.AddBodyLinearComponent(CreateProtocolDropbox(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                    break;
                case 7:
                    theCard.AddBodyLinearComponent(CreateBluetooth21Selector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                    break;
            }

            if (isPrinter(editormain.getEditorName().substring(editormain.getEditorName().length() - 3))) {
                theCard.AddBodyLinearComponent(CreateCheckStatusSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                theCard.AddBodyLinearComponent(CreatePrintCabeceraSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                theCard.AddBodyLinearComponent(CreatePrintPieSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                // The open-drawer row is only offered when isKitchen holds for this id.
                if (isKitchen(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)))
                    theCard.AddBodyLinearComponent(CreateOpenDrawerSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                // This cast assumes every id for which isPrinter holds maps to a gsDevicePRT.
                if (((gsDevicePRT) RRID).IsGraphicModeAvailable()) {
                    theCard.AddBodyLinearComponent(CreateGraphicSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                    theCard.AddBodyLinearComponent(CreateGraphicWidthSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                }
            }

            theCard.show();


        }
    };

    /**
     * Defaults used until a card copies a device's current settings: 9600 bps, 8 bits, no parity,
     * no protocol, and Bluetooth 2.1 on.
     */
    pEnum.SerialPortSpeedEnum ComboVelocidad_ORIGINALVALUE = pEnum.SerialPortSpeedEnum.bps_9600;
    pEnum.SerialPortBitsEnum ComboBits_ORIGINALVALUE = pEnum.SerialPortBitsEnum.b_8;
    pEnum.SerialPortParityEnum ComboParidad_ORIGINALVALUE = pEnum.SerialPortParityEnum.prt_None;
    pEnum.SerialPortStopBitsEnum ComboParada_ORIGINALVALUE = pEnum.SerialPortStopBitsEnum.sb_0;
    pEnum.SerialPortProtocolEnum ComboProtocol_ORIGINALVALUE = pEnum.SerialPortProtocolEnum.None;
    String PrintCabecera_ORIGINALVALUE = "N";
    String PrintPie_ORIGINALVALUE = "N";
    String OpenDrawer_ORIGINALVALUE = "N";
    String GraphicMode_ORIGINALVALUE = "N";
    int GraphicWidth_ORIGINALVALUE = 0;
    String CheckStatus_ORIGINALVALUE = "N";
    String Bluetooth21_ORIGINALVALUE = "S";


    gsAbstractEditBaseControl.OnAbstractControlClickListener TEST_CLICK = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override public void onClick(Object sender, gsEditor editormain) {

            // The printer device is reset for this terminal's identifier before each test, not
            // only on the first one.
            new printerDevice().reset(pCompliant.getDeviceIdentifier());

            // The button's editor name carries the device id in its last three characters, as in
            // the parameter card.
            String RID = editormain.getEditorName().substring(editormain.getEditorName().length() - 3);
            TestDevice(
                    RID,
                    ((gsEditButton) ((gsAbstractEditButton) editormain.getComponentReference()).getComponent()));
        }
    };

    int sectionIndex = 0;

    int AggregationPanelIndexElement = 0;
    int AggregationPanelElementsRow = 0;

    View.OnClickListener VOCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view tag names the section. The confirmation text is looked up under "ADD" plus
            // that tag, so each tag needs a matching language entry.
            if (new pQuestion(
                    cCommon.getLanguageString(R.string.Informacion),
                    cCommon.getLanguageString("ADD" + (String) v.getTag()),
                    context).Run()) {
                ShowSection((String) v.getTag());
                // The aggregate panel is rebuilt only after the section is shown and only when the
                // user confirms.
                RecalculateAggregatePanel();
            }

        }
    };

    int RECORDS_SAVED = 0;
    int RECORDS_COMPUTED = 0;
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Custom:
                    // Only the "Avanzado" custom action does anything. It is handed to
                    // onSwitchAction, which may be unset.
                    if (pBasics.isEquals("Avanzado", action.getCodigo())) {
                        if (onSwitchAction != null) {
                            onSwitchAction.onSwitch();
                        }
                    }

                    // Every Custom action reports as handled, even when its code is not
                    // "Avanzado". All other actions return false.
                    return true;
            }
            return false;
        }
    };

}
