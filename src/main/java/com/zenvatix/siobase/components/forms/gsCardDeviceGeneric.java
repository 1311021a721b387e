/*
 * Builds and runs a configuration card for one peripheral device: DeviceKind picks the title, the
 * icon and the model catalog, and ComboModelos lists that catalog's models. When a model is
 * picked, the card shows the panel for that model's connection kind: serial or USB, network,
 * Bluetooth, keyboard or internal. LoadDeviceParams and the Set... methods copy the stored values
 * of theDevice into plain fields and, where the control already exists, into its widget. Control
 * listeners write edits back into those fields, and the ...PanelIsFilled methods copy the fields
 * into theDevice. Printers get an extra panel of on/off switches below the connection panel. The
 * static Populate...Static helpers build the option lists for ports, speeds, data bits, parity,
 * stop bits and protocol, and need no card instance.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvatix.compliant.api.serialDevice;
import com.zenvatix.compliant.api.usbDevice;
import com.zenvatix.compliant.devicekit.usbDeviceR2;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pSerialPorts;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditButton;
import com.zenvatix.siobase.components.gsEditComboBox;
import com.zenvatix.siobase.components.gsEditSwitch;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siobase.persistence.gsDeviceModel;
import com.zenvatix.siobase.persistence.gsDeviceModels;
import com.zenvatix.siobase.persistence.gsEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Uses the inherited context field and getWindow(), and overrides CreateViewInternal. The
 * constructor marks the card as a device card, and all view work waits until CreateViewInternal
 * runs.
 */
public class gsCardDeviceGeneric extends inoutCard{

    public pEnum.DeviceKindEnum getDeviceKind() {
        return DeviceKind;
    }

    /**
     * Must be called before CreateViewInternal or PopulateModels, because both switch on this
     * value. A switch on a null enum throws. A kind with no case leaves the title empty, the image
     * null and the model list empty.
     */
    public void setDeviceKind(pEnum.DeviceKindEnum deviceKind) {
        DeviceKind = deviceKind;
    }

    /**
     * Chooses the icon, the title and the gsCore model catalog.
     * _ContentModels_OnControlValueChanged also copies it into theDevice whenever a model is
     * picked.
     */
    protected pEnum.DeviceKindEnum DeviceKind;

    public String getTheTargetDevice() {
        return theTargetDevice;
    }

    public void setTheTargetDevice(String theTargetDevice) {
        this.theTargetDevice = theTargetDevice;
    }

    /**
     * Its only use in this class is the string comparison with "PRT" in PrinterParamsPanelCreate.
     * Null or any other value lets the send-drawer switch be added.
     */
    protected String theTargetDevice;

    public gsBaseDevice getTheDevice() {
        return theDevice;
    }

    /**
     * A null argument is ignored, so this setter never clears the device. A non-null one is loaded
     * at once with loadmodel true: no defaults question is asked, and the model is selected in
     * ComboModelos if that control exists yet.
     */
    public void setTheDevice(gsBaseDevice theDevice) {
        if(theDevice!=null){
            this.theDevice = theDevice;
            this.LoadDeviceParams(true);
        }
    }

    /**
     * Shared by every panel. Filled, the ...PanelIsFilled methods, the ...PanelIsVisible methods
     * and the model listener dereference it without a null check, so it must be set before a model
     * is picked or a panel is shown.
     */
    protected gsBaseDevice theDevice;

    /**
     * Stays the same list object for the card's whole life. PopulateModels and ModelsToCombo clear
     * and refill it in place, so ComboModelos, which is handed this list, sees the refreshed
     * content. The other combo lists work differently: their fields are replaced by new lists.
     */
    protected ArrayList<pCommonClases.ComboBoxData> comboModels;

    public gsCardDeviceGeneric(Context context){
        super(context);

        // Created here, not at declaration like the other lists. Any field initializer has already
        // run by the time this line executes, so this is the list PopulateModels will fill.
        comboModels = new ArrayList<>();

        this.setCardKind(pEnum.CardKind.Device);
    }

    /**
     * The order of steps matters. The layout from the superclass must exist before findViewById.
     * The lists must be filled by Populate before ComboModelos is given comboModels. ComboModelos
     * must exist before LoadDeviceParams(true), because SetDeviceModel skips the selection while
     * ComboModelos is null.
     */
    @Override
    protected void CreateViewInternal() {
        super.CreateViewInternal();

        String theTitle="";
        Drawable theImage=null;

        // MON and EDR use the same image resource key as VMA, and only their titles differ. The
        // title strings are passed as keys to getMasterLanguageString, which returns the text to
        // show.
        switch (DeviceKind){
            case VFD:
                theImage = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicevfd"));
                theTitle = cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo VISOR");
                break;
            case DRA:
                theImage = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicedra"));
                theTitle = cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo CAJÓN");
                break;
            case PRT:
                theImage = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprn"));
                theTitle = cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo IMPRESORA");
                break;
            case SCA:
                theImage = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicesca"));
                theTitle = cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo BALANZA");
                break;
            case SCN:
                theImage = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicescn"));
                theTitle = cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo SCANNER");
                break;
            case TEF:
                theImage = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicetef"));
                theTitle = cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo DE PAGO");
                break;
            case WAN:
                theImage = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicewan"));
                theTitle = cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo DE BANDA MAGNÉTICA");
                break;
            case NNO:
                theImage = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicenno"));
                theTitle = cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo PUNTO DE ACCESO NANO");
                break;
            case PRX:
                theImage = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("deviceprx"));
                theTitle = cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo LECTOR DE PROXIMIDAD");
                break;
            case VMA:
                theImage = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicevma"));
                theTitle = cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo VENDING MACHINE");
                break;
            case MON:
                theImage = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicevma"));
                theTitle = cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo MONITOR");
                break;
            case EDR:
                theImage = cComponentsCommon.getDrawable(cComponentsCommon.getMasterDrawableThemeResource("devicevma"));
                theTitle = cComponentsCommon.getMasterLanguageString("Configuración del Dispositivo ELECTRONIC CASH DRAWER");
                break;
        }

        ((TextView)this.findViewById(R.id.lsiopopup_caption)).setText(theTitle);
        ((ImageView)this.findViewById(R.id.device_image)).setImageDrawable(theImage);

        // Both containers come from the inflated card layout. LayoutModels holds only the model
        // combo. LayoutPanels holds the current connection panel and, for printers, the printer
        // switch panel.
        LayoutModels = (LinearLayout)this.findViewById(R.id.device_layout_modelo);
        LayoutPanels = (LinearLayout)this.findViewById(R.id.device_layout_panel);

        // Subclasses can add views here. They run after the layouts are found and before the
        // option lists are built.
        CreateConfigurationPanels();

        Populate();

        // The combo gets the model list that PopulateModels has just filled. Each item's code is a
        // model's device code and its text is that model's name, as built by ModelsToCombo.
        ComboModelos  = new gsEditComboBox(context);
        ComboModelos.setViewWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        ComboModelos.setViewHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        ComboModelos.setCaption(cComponentsCommon.getMasterLanguageString("Seleccione el modelo del dispositivo:"));
        ComboModelos.setComboBoxData(comboModels);
        ComboModelos.CreateVisualComponent();
        LayoutModels.addView(ComboModelos);
        // The listener is attached after CreateVisualComponent, and every change is sent to
        // _ContentModels_OnControlValueChanged. That method shows the connection panel, so until a
        // model is chosen no panel appears.
        ComboModelos.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                gsCardDeviceGeneric.this._ContentModels_OnControlValueChanged(sender, newValue);
            }
        });

        // Repeats the load done by setTheDevice. If the device was set before the view existed,
        // ComboModelos was null then, and only this call selects the stored model.
        this.LoadDeviceParams(true);
    }

    /**
     * An empty hook in this class, called once from CreateViewInternal.
     */
    protected void CreateConfigurationPanels(){

    }

    /**
     * Rebuilds the model list and every serial option list. Each Populate... call except
     * PopulateModels replaces its list field. So a control created after this call, such as those
     * in SerialPanelCreate, gets the new list, while a control created earlier keeps the old one.
     */
    protected void Populate() {
        PopulateModels();
        PopulateSerialPorts();
        PopulateUSBPorts();
        PopulateVelocidad();
        PopulateBits();
        PopulateBitsParada();
        PopulateParidad();
        PopulateProtocol();
    }

    /**
     * Copies every serial field, the printer flags, the protocol and the Bluetooth flag from this
     * card into theDevice at once. It does nothing while no device is set.
     */
    void _PanelSerie_OnControlValueChanged(Object sender, Object value) {
        if (this.theDevice != null){
            this.theDevice.setPortBits(GetDeviceSerialBits());
            this.theDevice.setPortParity(GetDeviceSerialParity());
            this.theDevice.setPort(GetDeviceSerialPortNumber());
            this.theDevice.setPortSpeed(GetDeviceSerialSpeed());
            this.theDevice.setPortStopBits(GetDeviceSerialStopBits());

            this.theDevice.setPrintCabecera(GetPrintCabecera());
            this.theDevice.setPrintPie(GetPrintPie());
            this.theDevice.setPortStatus(GetCheckBefore());
            this.theDevice.setPortDrawer(GetSendDrawer());
            this.theDevice.setPortProtocol(GetPortProtocol());
            this.theDevice.setIsBluetooth21AndUp(GetBluetooth21AndUp());
        }
    }

    /**
     * A smaller copy than _PanelSerie_OnControlValueChanged: only the four printer flags are
     * written, and port settings are left as they are.
     */
    void _PanelKeyboard_OnControlValueChanged(Object sender, Object value) {
        if (this.theDevice != null){

            this.theDevice.setPrintCabecera(GetPrintCabecera());
            this.theDevice.setPrintPie(GetPrintPie());
            this.theDevice.setPortStatus(GetCheckBefore());
            this.theDevice.setPortDrawer(GetSendDrawer());

        }
    }

    /**
     * LayoutPanels is cleared by each panel's ...Create method (except the keyboard one), so at
     * most one connection panel is shown at a time.
     */
    protected LinearLayout LayoutModels;
    protected LinearLayout LayoutPanels;

    protected gsEditComboBox ComboModelos;

    /**
     * Returns the live device object, not a copy. Edits made later through the card's ...IsFilled
     * methods show up in the returned object.
     */
    public Object GetCurrentConfig(){
        return this.theDevice;
    }

    /**
     * Before checking, it calls the IsFilled method that matches the model's connection kind. Each
     * of those copies the form into theDevice as a side effect, so calling Filled also saves the
     * form. Serial and USB share the serial panel. Without a model the result is false, and
     * theDevice itself must not be null.
     */
    public boolean Filled(){
        if (this.theDevice.getDeviceModel()!=null){
            switch (this.theDevice.getDeviceModel().getDeviceModelConnectionKind()){
                case Serial:   return this.SerialPanelIsFilled();
                case USB:      return this.SerialPanelIsFilled();
                case Bluetooth:return this.BluetoothPanelIsFilled();
                case Network:  return this.NetworkPanelIsFilled();
                case Keyboard: return this.KeyboardPanelIsFilled();
                case Internal: return this.CasioPanelIsFilled();
            }
            // Reached only for a connection kind with no case above.
            return false;
        }
        else{
            return false;
        }
    }

    /**
     * Fills comboModels from the catalog that matches DeviceKind. A kind with no case leaves the
     * list empty after the clear.
     */
    public void PopulateModels(){

        this.comboModels.clear();

        switch (this.DeviceKind){
            case DRA: ModelsToCombo(gsCore.DeviceModels_CASHDRAWER,comboModels); break;
            case PRT: ModelsToCombo(gsCore.DeviceModels_PRINTER,comboModels); break;
            case SCA: ModelsToCombo(gsCore.DeviceModels_SCALE,comboModels); break;
            case SCN: ModelsToCombo(gsCore.DeviceModels_SCANNER,comboModels); break;
            case TEF: ModelsToCombo(gsCore.DeviceModels_TEF,comboModels); break;
            case VFD: ModelsToCombo(gsCore.DeviceModels_VFD,comboModels); break;
            case WAN: ModelsToCombo(gsCore.DeviceModels_WAND,comboModels); break;
            case NNO: ModelsToCombo(gsCore.DeviceModels_NANO,comboModels); break;
            case PRX: ModelsToCombo(gsCore.DeviceModels_PROXIMITY,comboModels); break;
            case VMA: ModelsToCombo(gsCore.DeviceModels_VMACHINE,comboModels); break;
            case MON: ModelsToCombo(gsCore.DeviceModels_MONITOR,comboModels); break;
            case EDR: ModelsToCombo(gsCore.DeviceModels_ELECTRONIC_DRAWER,comboModels); break;
        }

    }

    /**
     * The list is cleared first, so calling this twice does not duplicate entries. Items follow
     * the order of models.getModels() and are not sorted, unlike the port lists.
     */
    protected void ModelsToCombo(gsDeviceModels models, ArrayList<pCommonClases.ComboBoxData> combo){

        combo.clear();

        for (gsDeviceModel model : models.getModels()) {
            pCommonClases.ComboBoxData item = new pCommonClases.ComboBoxData();
            item.setItemCodigo(model.getDeviceCode());
            item.setItemText(model.getDeviceName());
            combo.add(item);
        }

    }

    /**
     * Copies theDevice's stored values into the card's fields and controls, for the connection
     * kind of its model. With loadmodel true the model is also selected in ComboModelos. Nothing
     * happens when the device or its model is null. For serial and USB, loadmodel false together
     * with a device that has a default speed starts the defaults question instead of a direct
     * copy.
     */
    protected void LoadDeviceParams(boolean loadmodel){

        if((this.theDevice!=null) && (this.theDevice.getDeviceModel() != null)){

            switch (this.theDevice.getDeviceModel().getDeviceModelConnectionKind()){
                case Serial:
                case USB:

                    // loadmodel is false only when the model listener has just changed the model,
                    // so the question comes only after a model switch, never on the first load. A
                    // device with no default speed never triggers it.
                    if ((this.theDevice.GetDefaultSpeed()!=null) && (!loadmodel)) {
                        // Non-modal, so this method returns before the user answers. The fields
                        // and controls are updated later, in onResult, and the code after this
                        // if/else runs at once with the old values still in place.
                        pQuestion.RunNoModal(cComponentsCommon.getMasterLanguageString("Guardar"),
                                cComponentsCommon.getMasterLanguageString("¿Desea utilizar los valores por defecto de este dispositivo?"),
                                context, new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                                        if (dialogResult == pQuestion.DialogResult.OK) {

                                            // The default speed is held as text and parsed into an
                                            // int for EnumFromBaud: "9600" becomes 9600, which is
                                            // turned into the matching speed enum. Text that is
                                            // not a number makes Integer.parseInt throw inside the
                                            // callback.
                                            theDevice.setPortSpeed(pBasics.EnumFromBaud(Integer.parseInt(theDevice.GetDefaultSpeed())));

                                            if (theDevice.GetDefaultPort() != null) {
                                                theDevice.setPort(theDevice.GetDefaultPort());
                                            }

                                            // Only "7" and "8" are recognised. Any other text
                                            // leaves the device's current data bits unchanged.
                                            if (theDevice.GetDefaultBits() != null) {
                                                if (pBasics.isEquals(theDevice.GetDefaultBits(), "7")) {
                                                    theDevice.setPortBits(pEnum.SerialPortBitsEnum.b_7);
                                                }
                                                if (pBasics.isEquals(theDevice.GetDefaultBits(), "8")) {
                                                    theDevice.setPortBits(pEnum.SerialPortBitsEnum.b_8);
                                                }
                                            }

                                            // Four stop-bit strings are recognised: "0", "1", "15"
                                            // and "2". Any other text keeps the current stop bits.
                                            if (theDevice.GetDefaultStopBits() != null) {
                                                if (pBasics.isEquals(theDevice.GetDefaultStopBits(), "0")) {
                                                    theDevice.setPortStopBits(pEnum.SerialPortStopBitsEnum.sb_0);
                                                }

                                                if (pBasics.isEquals(theDevice.GetDefaultStopBits(), "1")) {
                                                    theDevice.setPortStopBits(pEnum.SerialPortStopBitsEnum.sb_1);
                                                }

                                                if (pBasics.isEquals(theDevice.GetDefaultStopBits(), "15")) {
                                                    theDevice.setPortStopBits(pEnum.SerialPortStopBitsEnum.sb_15);
                                                }

                                                if (pBasics.isEquals(theDevice.GetDefaultStopBits(), "2")) {
                                                    theDevice.setPortStopBits(pEnum.SerialPortStopBitsEnum.sb_2);
                                                }
                                            }

                                            // The comparisons use the exact strings "Even", "None"
                                            // and "Odd". Any other text keeps the current parity.
                                            if (theDevice.GetDefaultParity() != null) {
                                                if (pBasics.isEquals(theDevice.GetDefaultParity(), "Even")) {
                                                    theDevice.setPortParity(pEnum.SerialPortParityEnum.prt_Even);
                                                }

                                                if (pBasics.isEquals(theDevice.GetDefaultParity(), "None")) {
                                                    theDevice.setPortParity(pEnum.SerialPortParityEnum.prt_None);
                                                }

                                                if (pBasics.isEquals(theDevice.GetDefaultParity(), "Odd")) {
                                                    theDevice.setPortParity(pEnum.SerialPortParityEnum.prt_Odd);
                                                }
                                            }

                                            // After the defaults are applied, the device values
                                            // are copied into the card fields and combos, so the
                                            // panel shows what was just set.
                                            SetDeviceSerialBits(theDevice.getPortBits());
                                            SetDeviceSerialParity(theDevice.getPortParity());

                                            // The port combo is changed only when the device has a
                                            // default port. Otherwise PortNumber and the combo
                                            // keep whatever was there before.
                                            if (theDevice.GetDefaultPort() != null) {
                                                SetDeviceSerialPortNumber(theDevice.getPort());
                                            }

                                            SetDeviceSerialSpeed(theDevice.getPortSpeed());
                                            SetDeviceSerialStopBits(theDevice.getPortStopBits());

                                            SetPrintCabecera(theDevice.getPrintCabecera());
                                            SetPrintPie(theDevice.getPrintPie());
                                            SetCheckBefore(theDevice.getPortStatus());
                                            SetSendDrawer(theDevice.getPortDrawer());
                                            SetPortProtocol(theDevice.getPortProtocol());

                                            if (loadmodel) {
                                                SetDeviceModel();
                                            }
                                        } else {
                                            // Cancel path: no default is applied. The device's
                                            // current values are shown instead, which is the same
                                            // copy the no-question branch below makes.
                                            SetDeviceSerialBits(theDevice.getPortBits());
                                            SetDeviceSerialParity(theDevice.getPortParity());
                                            SetDeviceSerialPortNumber(theDevice.getPort());
                                            SetDeviceSerialSpeed(theDevice.getPortSpeed());
                                            SetDeviceSerialStopBits(theDevice.getPortStopBits());

                                            SetPrintCabecera(theDevice.getPrintCabecera());
                                            SetPrintPie(theDevice.getPrintPie());
                                            SetCheckBefore(theDevice.getPortStatus());
                                            SetSendDrawer(theDevice.getPortDrawer());
                                            SetPortProtocol(theDevice.getPortProtocol());
                                            if (loadmodel) {
                                                SetDeviceModel();
                                            }
                                        }
                                    }
                                });
                    } else {
                        // A device without a default speed, or a load with loadmodel true, copies
                        // the stored values at once with no question asked.
                        SetDeviceSerialBits(theDevice.getPortBits());
                        SetDeviceSerialParity(theDevice.getPortParity());
                        SetDeviceSerialPortNumber(theDevice.getPort());
                        SetDeviceSerialSpeed(theDevice.getPortSpeed());
                        SetDeviceSerialStopBits(theDevice.getPortStopBits());

                        SetPrintCabecera(theDevice.getPrintCabecera());
                        SetPrintPie(theDevice.getPrintPie());
                        SetCheckBefore(theDevice.getPortStatus());
                        SetSendDrawer(theDevice.getPortDrawer());
                        SetPortProtocol(theDevice.getPortProtocol());

                    }
                    // Serial and USB select the model after the values are copied. The network,
                    // Bluetooth, internal and keyboard cases below select it first.
                    if (loadmodel) {
                        SetDeviceModel();
                    }
                    break;
                // The stored port goes only into NetworkPortNumber. That setter does not touch
                // NetworkAddress, so a panel that already exists shows the new value only after
                // NetworkPanelCreate runs again.
                case Network:
                    if (loadmodel) {
                        SetDeviceModel();
                    }
                    SetDeviceNetworkPortNumber(theDevice.getPort());

                    SetPrintCabecera(theDevice.getPrintCabecera());
                    SetPrintPie(theDevice.getPrintPie());
                    SetCheckBefore(theDevice.getPortStatus());
                    SetSendDrawer(theDevice.getPortDrawer());
                    break;
                // The stored port is a Bluetooth address. It is kept in BluetoothPortNumber and
                // turned into a device name only when BluetoothPanelCreate fills the text field.
                // The Bluetooth 2.1 flag is loaded only in this case.
                case Bluetooth:
                            if (loadmodel) {
                                SetDeviceModel();
                            }
                    SetDeviceBluetoothPortNumber(theDevice.getPort());

                    SetPrintCabecera(theDevice.getPrintCabecera());
                    SetPrintPie(theDevice.getPrintPie());
                    SetBluetooth21AndUp(theDevice.getIsBluetooth21AndUp());
                    SetCheckBefore(theDevice.getPortStatus());
                    SetSendDrawer(theDevice.getPortDrawer());
                    break;
                // Internal and keyboard connections have no port to load. Only the model and the
                // four printer flags are copied.
                case Internal:
                    if (loadmodel) {
                        SetDeviceModel();
                    }

                    SetPrintCabecera(theDevice.getPrintCabecera());
                    SetPrintPie(theDevice.getPrintPie());
                    SetCheckBefore(theDevice.getPortStatus());
                    SetSendDrawer(theDevice.getPortDrawer());
                    break;

                case Keyboard:

                    if (loadmodel) {
                        SetDeviceModel();
                    }

                    SetPrintCabecera(theDevice.getPrintCabecera());
                    SetPrintPie(theDevice.getPrintPie());
                    SetCheckBefore(theDevice.getPortStatus());
                    SetSendDrawer(theDevice.getPortDrawer());

                    break;
            }

        }

    }

    /**
     * Runs on every change of the model combo. It looks up the chosen code in the catalog for
     * DeviceKind and stores the model on theDevice. It then hides all panels, and if a model was
     * found it reloads the parameters only when the model really changed, before showing the panel
     * that matches the model's connection kind. Values that are not ComboBoxData are ignored.
     */
    void _ContentModels_OnControlValueChanged(Object sender, Object newValue) {

        String ModelCode = "";
        boolean chamodel = false;

        if ((newValue != null) && (newValue instanceof pCommonClases.ComboBoxData)){

            ModelCode = ((pCommonClases.ComboBoxData) newValue).getItemCodigo();

            // theDevice must be set by this point, because it is dereferenced here without a
            // check.
            this.theDevice.setDeviceKind(this.DeviceKind);

            switch (this.DeviceKind){
                case VFD:
                    // chamodel compares object references, not codes. Picking the model the device
                    // already holds gives true only if GetModelByCode returns that same instance.
                    // If the lookup throws, chamodel is false, and the next line sets the model to
                    // null.
                    try{chamodel = (theDevice.getDeviceModel()== gsCore.DeviceModels_VFD.GetModelByCode(ModelCode));}catch (Exception ex){chamodel=false;}
                    try {this.theDevice.setDeviceModel(gsCore.DeviceModels_VFD.GetModelByCode(ModelCode));} catch (Exception ex) {this.theDevice.setDeviceModel(null);}
                    break;
                case DRA:
                    try{chamodel = (theDevice.getDeviceModel()== gsCore.DeviceModels_CASHDRAWER.GetModelByCode(ModelCode));}catch (Exception ex){chamodel=false;}
                    try {this.theDevice.setDeviceModel(gsCore.DeviceModels_CASHDRAWER.GetModelByCode(ModelCode));} catch (Exception ex) {this.theDevice.setDeviceModel(null);}
                    break;
                case PRT:
                    try{chamodel = (theDevice.getDeviceModel()== gsCore.DeviceModels_PRINTER.GetModelByCode(ModelCode));}catch (Exception ex){chamodel=false;}
                    try {this.theDevice.setDeviceModel(gsCore.DeviceModels_PRINTER.GetModelByCode(ModelCode));} catch (Exception ex) {this.theDevice.setDeviceModel(null);}
                    break;
                case SCA:
                    try{chamodel = (theDevice.getDeviceModel()== gsCore.DeviceModels_SCALE.GetModelByCode(ModelCode));}catch (Exception ex){chamodel=false;}
                    try {this.theDevice.setDeviceModel(gsCore.DeviceModels_SCALE.GetModelByCode(ModelCode));} catch (Exception ex) {this.theDevice.setDeviceModel(null);}
                    break;
                case SCN:
                    try{chamodel = (theDevice.getDeviceModel()== gsCore.DeviceModels_SCANNER.GetModelByCode(ModelCode));}catch (Exception ex){chamodel=false;}
                    try {this.theDevice.setDeviceModel(gsCore.DeviceModels_SCANNER.GetModelByCode(ModelCode));} catch (Exception ex) {this.theDevice.setDeviceModel(null);}
                    break;
                case TEF:
                    try{chamodel = (theDevice.getDeviceModel()== gsCore.DeviceModels_TEF.GetModelByCode(ModelCode));}catch (Exception ex){chamodel=false;}
                    try {this.theDevice.setDeviceModel(gsCore.DeviceModels_TEF.GetModelByCode(ModelCode));} catch (Exception ex) {this.theDevice.setDeviceModel(null);}
                    break;
                case WAN:
                    try{chamodel = (theDevice.getDeviceModel()== gsCore.DeviceModels_WAND.GetModelByCode(ModelCode));}catch (Exception ex){chamodel=false;}
                    try {this.theDevice.setDeviceModel(gsCore.DeviceModels_WAND.GetModelByCode(ModelCode));} catch (Exception ex) {this.theDevice.setDeviceModel(null);}
                    break;
                case NNO:
                    try{chamodel = (theDevice.getDeviceModel()== gsCore.DeviceModels_NANO.GetModelByCode(ModelCode));}catch (Exception ex){chamodel=false;}
                    try {this.theDevice.setDeviceModel(gsCore.DeviceModels_NANO.GetModelByCode(ModelCode));} catch (Exception ex) {this.theDevice.setDeviceModel(null);}
                    break;
                case PRX:
                    try{chamodel = (theDevice.getDeviceModel()== gsCore.DeviceModels_PROXIMITY.GetModelByCode(ModelCode));}catch (Exception ex){chamodel=false;}
                    try {this.theDevice.setDeviceModel(gsCore.DeviceModels_PROXIMITY.GetModelByCode(ModelCode));} catch (Exception ex) {this.theDevice.setDeviceModel(null);}
                    break;
                case VMA:
                    try{chamodel = (theDevice.getDeviceModel()== gsCore.DeviceModels_VMACHINE.GetModelByCode(ModelCode));}catch (Exception ex){chamodel=false;}
                    try {this.theDevice.setDeviceModel(gsCore.DeviceModels_VMACHINE.GetModelByCode(ModelCode));} catch (Exception ex) {this.theDevice.setDeviceModel(null);}
                    break;
                case MON:
                    try{chamodel = (theDevice.getDeviceModel()== gsCore.DeviceModels_MONITOR.GetModelByCode(ModelCode));}catch (Exception ex){chamodel=false;}
                    try {this.theDevice.setDeviceModel(gsCore.DeviceModels_MONITOR.GetModelByCode(ModelCode));} catch (Exception ex) {this.theDevice.setDeviceModel(null);}
                    break;
                case EDR:
                    try{chamodel = (theDevice.getDeviceModel()== gsCore.DeviceModels_ELECTRONIC_DRAWER.GetModelByCode(ModelCode));}catch (Exception ex){chamodel=false;}
                    try {this.theDevice.setDeviceModel(gsCore.DeviceModels_ELECTRONIC_DRAWER.GetModelByCode(ModelCode));} catch (Exception ex) {this.theDevice.setDeviceModel(null);}
                    break;
            }
            // All five panels are hidden before one is shown again. Each hide call checks for
            // null, so hiding a panel that was never created does nothing except hide the printer
            // panel for printers.
            this.SerialPanelIsVisible(false);
            this.KeyboardPanelIsVisible(false);
            this.CasioPanelIsVisible(false);
            this.NetworkPanelIsVisible(false);
            this.BluetoothPanelIsVisible(false);

            // The device name is set to the selected model code, not to the model's display name.
            this.theDevice.setDeviceName(ModelCode);
            this.theDevice.setDeviceKind(this.DeviceKind);

            // A failed lookup leaves the model null, so no panel is shown and the card stays empty
            // below the combo.
            if (this.theDevice.getDeviceModel() !=null){

                // Example: the device holds model A and the user picks B, so chamodel is false and
                // LoadDeviceParams(false) may ask whether to use B's defaults. Re-picking A gives
                // chamodel true, so there is no reload and no question, but the panel is still
                // rebuilt.
                if (!chamodel) this.LoadDeviceParams(false);

                // Serial and USB both open the serial panel, which switches its port list between
                // serial and USB entries inside SerialPanelCreate.
                switch (this.theDevice.getDeviceModel().getDeviceModelConnectionKind()){
                    case Serial:
                        this.SerialPanelIsVisible(true);
                        break;
                    case USB:
                        this.SerialPanelIsVisible(true);
                        break;
                    case Network:
                        this.NetworkPanelIsVisible(true);
                        break;
                    case Bluetooth:
                        this.BluetoothPanelIsVisible(true);
                        break;
                    case Keyboard:
                        this.KeyboardPanelIsVisible(true);
                        break;
                    case Internal:
                        this.CasioPanelIsVisible(true);
                        break;

                }
            }

        }

    }

    /**
     * Selects the device's model code in ComboModelos. Nothing happens without a model or before
     * the combo exists. Any exception from SetValue or from a null device is swallowed.
     */
    protected void SetDeviceModel(){
        try {
            if ((this.theDevice.getDeviceModel() != null) && (this.ComboModelos != null)) {
                this.ComboModelos.SetValue(getTheDevice().getDeviceModel().getDeviceCode());
            }
        } catch (Exception ex) {
        }
    }

    //region SERIAL
    /*****
     * PANEL SERIE
     * ***/
    public pEnum.SerialPortStopBitsEnum GetDeviceSerialStopBits() {
        return PortStopBits;
    }
    /**
     * Sets the stop-bits field first, then moves the combo to the literal at the same index as the
     * enum's ordinal. This depends on SerialPortStopBitsLit listing its literals in the same order
     * as the enum constants. A null argument is stored and then throws at ordinal() if the combo
     * exists.
     */
    public void SetDeviceSerialStopBits(pEnum.SerialPortStopBitsEnum portstopbits) {
        PortStopBits = portstopbits;
        if (this.ComboParada!=null){
            this.ComboParada.SetValue(pEnum.SerialPortStopBitsLit[this.PortStopBits.ordinal()]);
        }
    }
    /**
     * The starting values below stay in effect until LoadDeviceParams or a combo listener replaces
     * them. SerialPanelCreate reads them when it builds the combos.
     */
    pEnum.SerialPortStopBitsEnum PortStopBits = pEnum.SerialPortStopBitsEnum.sb_0;

    public pEnum.SerialPortParityEnum GetDeviceSerialParity() {
        return PortParity;
    }
    /**
     * Follows the stop-bits pattern: SerialPortParityLit must be indexed in the same order as the
     * parity enum.
     */
    public void SetDeviceSerialParity(pEnum.SerialPortParityEnum portParity) {
        PortParity = portParity;
        if (this.ComboParidad!=null){
            this.ComboParidad.SetValue(pEnum.SerialPortParityLit[this.PortParity.ordinal()]);
        }
    }

    pEnum.SerialPortParityEnum PortParity = pEnum.SerialPortParityEnum.prt_None;

    public pEnum.SerialPortProtocolEnum GetPortProtocol() {
        return PortProtocol;
    }
    /**
     * PortProtocol itself is declared further down, next to the printer flags, and starts as None.
     */
    public void SetPortProtocol(pEnum.SerialPortProtocolEnum portProtocol) {
        PortProtocol = portProtocol;
        if (this.ComboProtocol!=null){
            this.ComboProtocol.SetValue(pEnum.SerialPortProtocolLit[this.PortProtocol.ordinal()]);
        }
    }

    public String GetDeviceSerialPortNumber() {
        return PortNumber;
    }
    /**
     * The port code is passed to the combo as it is, with no literal table. The combo can only
     * show it if the current port list holds an item with that code.
     */
    public void SetDeviceSerialPortNumber(String portNumber) {
        PortNumber = portNumber;
        if (this.ComboPuerto!=null){
            this.ComboPuerto.SetValue(PortNumber);
        }
    }
    String PortNumber = "";

    public pEnum.SerialPortBitsEnum GetDeviceSerialBits() {
        return PortBits;
    }

    /**
     * The combo value is looked up through SerialPortBitsLit by ordinal, the same way as the other
     * enum setters.
     */
    public void SetDeviceSerialBits(pEnum.SerialPortBitsEnum portBits) {
        PortBits = portBits;
        if (this.ComboBits!=null){
            this.ComboBits.SetValue(pEnum.SerialPortBitsLit[this.PortBits.ordinal()]);
        }
    }
    pEnum.SerialPortBitsEnum PortBits = pEnum.SerialPortBitsEnum.b_8;

    public pEnum.SerialPortSpeedEnum GetDeviceSerialSpeed() {
        return PortSpeed;
    }
    /**
     * Same ordinal-to-literal rule, here with SerialPortSpeedLit.
     */
    public void SetDeviceSerialSpeed(pEnum.SerialPortSpeedEnum portSpeed) {
        PortSpeed = portSpeed;
        if (this.ComboVelocidad!=null){
            this.ComboVelocidad.SetValue(pEnum.SerialPortSpeedLit[this.PortSpeed.ordinal()]);
        }
    }
    pEnum.SerialPortSpeedEnum PortSpeed = pEnum.SerialPortSpeedEnum.bps_9600;

    /*****
     * PANEL BLUETOOTH
     * ***/
    public String GetDeviceBluetoothPortNumber() {
        return BluetoothPortNumber;
    }

    /**
     * Unlike the serial setters, this one only stores the value. BluetoothAddress is filled from
     * it only when BluetoothPanelCreate runs.
     */
    public void SetDeviceBluetoothPortNumber(String portNumber) {
        BluetoothPortNumber = portNumber;
    }

    String BluetoothPortNumber = "";

    /*****
     * PANEL NETWORK
     * ***/
    public String GetDeviceNetworkPortNumber() {
        return NetworkPortNumber;
    }

    /**
     * Like the Bluetooth setter, this one only stores the value. NetworkAddress reads it when
     * NetworkPanelCreate builds the field.
     */
    public void SetDeviceNetworkPortNumber(String portNumber) {
        NetworkPortNumber = portNumber;
    }

    String NetworkPortNumber = "";
    /*****
     * FIN PANEL NETWORK
     * ***/

    FlowLayout LayoutSerial;
    /**
     * The controls below are null until their panel is created. The Set... methods check for null,
     * so values can be set before any panel exists.
     */
    gsEditComboBox ComboPuerto;
    gsEditComboBox ComboBits;
    gsEditComboBox ComboParada;
    gsEditComboBox ComboParidad;
    gsEditComboBox ComboProtocol;
    gsEditComboBox ComboVelocidad;

    gsEditButton ButtonBuscarEmparejados;
    gsEditText BluetoothAddress;

    gsEditText NetworkAddress;

    gsEditButton ButtonComprobarSerial;
    gsEditButton ButtonComprobarCasio;
    gsEditButton ButtonComprobarBluetooth;
    gsEditButton ButtonComprobarNetwork;

    /**
     * Each switch uses "S" as its yes value and "N" as its no value. The setters and click
     * listeners convert between those strings and the boolean fields.
     */
    gsEditSwitch PrinterPrintCabecera;
    gsEditSwitch PrinterPrintPie;
    gsEditSwitch PrinterSendDrawer;
    gsEditSwitch PrinterCheckBefore;
    gsEditSwitch SwitchBluetooth21AndUp;

    FlowLayout LayoutPrinterParams;

    /**
     * Starting values for the switches. Bluetooth21AndUp starts true, so a new Bluetooth panel
     * shows the 2.1-or-higher option until a stored value is loaded.
     */
    boolean PrintCabecera = false;
    boolean PrintPie = false;
    boolean Bluetooth21AndUp = true;
    boolean SendDrawer = false;
    boolean PrinterGetStatus = false;
    pEnum.SerialPortProtocolEnum PortProtocol = pEnum.SerialPortProtocolEnum.None;

    FlowLayout LayoutCasio;
    FlowLayout LayoutBluetooth;
    FlowLayout LayoutNetwork;

    public boolean GetPrintCabecera() {
        return PrintCabecera;
    }

    /**
     * Stores the flag and, if the switch exists, mirrors it there: true becomes "S" and false
     * becomes "N". SetPrintPie, SetCheckBefore, SetSendDrawer and SetBluetooth21AndUp follow the
     * same pattern.
     */
    public void SetPrintCabecera(boolean printCabecera) {
        PrintCabecera = printCabecera;
        if (PrinterPrintCabecera!=null) {
            if (this.PrintCabecera){
                this.PrinterPrintCabecera.SetValue("S");
            }
            else{
                this.PrinterPrintCabecera.SetValue("N");
            }
        }
    }

    public boolean GetPrintPie() {
        return PrintPie;
    }

    public void SetPrintPie(boolean printPie) {
        PrintPie = printPie;
        if (PrinterPrintPie!=null) {
            if (this.PrintPie){
                this.PrinterPrintPie.SetValue("S");
            }
            else{
                this.PrinterPrintPie.SetValue("N");
            }
        }
    }

    public boolean GetCheckBefore() {
        return PrinterGetStatus;
    }

    public void SetCheckBefore(boolean checkBefore) {
        // The check-before flag is held in PrinterGetStatus, and the ...PanelIsFilled methods save
        // it into theDevice through setPortStatus.
        PrinterGetStatus = checkBefore;
        if (PrinterCheckBefore!=null) {
            if (this.PrinterGetStatus){
                this.PrinterCheckBefore.SetValue("S");
            }
            else{
                this.PrinterCheckBefore.SetValue("N");
            }
        }
    }

    public boolean GetSendDrawer() {
        return SendDrawer;
    }

    public void SetSendDrawer(boolean sendDrawer) {
        SendDrawer = sendDrawer;
        if (PrinterSendDrawer!=null) {
            if (this.SendDrawer){
                this.PrinterSendDrawer.SetValue("S");
            }
            else{
                this.PrinterSendDrawer.SetValue("N");
            }
        }
    }

    public boolean GetBluetooth21AndUp() {
        return this.Bluetooth21AndUp;
    }

    /**
     * Unlike the other flags, this one is saved into theDevice only by BluetoothPanelIsFilled and
     * _PanelSerie_OnControlValueChanged.
     */
    public void SetBluetooth21AndUp(boolean bluetooth21AndUp) {
        this.Bluetooth21AndUp = bluetooth21AndUp;
        if (this.SwitchBluetooth21AndUp!=null) {
            if (this.Bluetooth21AndUp){
                this.SwitchBluetooth21AndUp.SetValue("S");
            }
            else{
                this.SwitchBluetooth21AndUp.SetValue("N");
            }
        }
    }

    /**
     * Holds the last paired-device spinner made by BluetoothBuscarEmparejados, so the next search
     * can remove it from the layout before adding a new one.
     */
    Spinner spn = null;

    /**
     * Builds a fresh layout and four new switches on every call, and overwrites the fields without
     * disposing of the old ones. Each switch starts from the current boolean field. Its click
     * listener reads the switch value back and passes it through the setter.
     */
    public void PrinterParamsPanelCreate(){
        LayoutPrinterParams = new FlowLayout(context);
        LayoutPrinterParams.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        PrinterPrintCabecera = new gsEditSwitch(context);
        PrinterPrintCabecera.setViewWidth(250);
        PrinterPrintCabecera.setViewHeight(65);
        PrinterPrintCabecera.setCaption("");
        PrinterPrintCabecera.setTextYes(cComponentsCommon.getMasterLanguageString("Imprimir logotipo cabecera"));
        PrinterPrintCabecera.setTextNo(cComponentsCommon.getMasterLanguageString("No imprimir logotipo cabecera"));
        PrinterPrintCabecera.setValueYes("S");
        PrinterPrintCabecera.setValueNo("N");

        PrinterPrintCabecera.IsTranslationEnabled = false;
        PrinterPrintCabecera.CreateVisualComponent();

        // The switch starts from the stored flag, so rebuilding the panel keeps the user's earlier
        // choice.
        if (this.GetPrintCabecera()){
            this.PrinterPrintCabecera.SetValue("S");
        }
        else{
            this.PrinterPrintCabecera.SetValue("N");
        }

        // Reads the switch's current value after the click: "S" sets the flag to true, anything
        // else to false.
        PrinterPrintCabecera.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor caller) {
                if (pBasics.isEquals((String)PrinterPrintCabecera.GetValue(),"S")){
                    SetPrintCabecera(true);
                }
                else{
                    SetPrintCabecera(false);
                }
            }
        });

        LayoutPrinterParams.addView(PrinterPrintCabecera);

        PrinterPrintPie = new gsEditSwitch(context);
        PrinterPrintPie.setViewWidth(250);
        PrinterPrintPie.setViewHeight(65);
        PrinterPrintPie.setCaption("");
        PrinterPrintPie.setTextYes(cComponentsCommon.getMasterLanguageString("Imprimir logotipo pie"));
        PrinterPrintPie.setTextNo(cComponentsCommon.getMasterLanguageString("No imprimir logotipo pie"));
        PrinterPrintPie.setValueYes("S");
        PrinterPrintPie.setValueNo("N");

        PrinterPrintPie.IsTranslationEnabled = false;
        PrinterPrintPie.CreateVisualComponent();

        if (this.GetPrintPie()){
            this.PrinterPrintPie.SetValue("S");
        }
        else{
            this.PrinterPrintPie.SetValue("N");
        }

        PrinterPrintPie.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor caller) {
                if (pBasics.isEquals((String)PrinterPrintPie.GetValue(),"S")){
                    SetPrintPie(true);
                }
                else{
                    SetPrintPie(false);
                }
            }
        });

        LayoutPrinterParams.addView(PrinterPrintPie);

        PrinterCheckBefore = new gsEditSwitch(context);
        PrinterCheckBefore.setViewWidth(250);
        PrinterCheckBefore.setViewHeight(65);
        PrinterCheckBefore.setCaption("");
        PrinterCheckBefore.setTextYes(cComponentsCommon.getMasterLanguageString("Obtener estado"));
        PrinterCheckBefore.setTextNo(cComponentsCommon.getMasterLanguageString("No obtener estado"));
        PrinterCheckBefore.setValueYes("S");
        PrinterCheckBefore.setValueNo("N");

        PrinterCheckBefore.IsTranslationEnabled = false;
        PrinterCheckBefore.CreateVisualComponent();

        if (this.GetCheckBefore()){
            this.PrinterCheckBefore.SetValue("S");
        }
        else{
            this.PrinterCheckBefore.SetValue("N");
        }

        PrinterCheckBefore.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor caller) {
                if (pBasics.isEquals((String)PrinterCheckBefore.GetValue(),"S")){
                    SetCheckBefore(true);
                }
                else{
                    SetCheckBefore(false);
                }
            }
        });

        LayoutPrinterParams.addView(PrinterCheckBefore);

        PrinterSendDrawer = new gsEditSwitch(context);
        PrinterSendDrawer.setViewWidth(250);
        PrinterSendDrawer.setViewHeight(65);
        PrinterSendDrawer.setCaption("");
        PrinterSendDrawer.setTextYes(cComponentsCommon.getMasterLanguageString("Send_drawer"));
        PrinterSendDrawer.setTextNo(cComponentsCommon.getMasterLanguageString("No_send_drawer"));
        PrinterSendDrawer.setValueYes("S");
        PrinterSendDrawer.setValueNo("N");

        PrinterSendDrawer.IsTranslationEnabled = false;
        PrinterSendDrawer.CreateVisualComponent();

        if (this.GetSendDrawer()){
            this.PrinterSendDrawer.SetValue("S");
        }
        else{
            this.PrinterSendDrawer.SetValue("N");
        }

        PrinterSendDrawer.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor caller) {
                if (pBasics.isEquals((String)PrinterSendDrawer.GetValue(),"S")){
                    SetSendDrawer(true);
                }
                else{
                    SetSendDrawer(false);
                }
            }
        });

        // The send-drawer switch is created and listened to in all cases, but added to the layout
        // only when theTargetDevice is not "PRT".
        if(!(pBasics.isEquals("PRT",this.getTheTargetDevice()))){
            LayoutPrinterParams.addView(PrinterSendDrawer);
        }

    }

    /**
     * Disposes each switch that exists and clears the layout. After this every related field is
     * null, so the Set... methods simply store their flag.
     */
    public void PrinterParamsPanelDestroy(){
        if(this.PrinterPrintPie!=null) {
            this.PrinterPrintPie.Dispose();
            this.PrinterPrintPie = null;
        }
        if(this.PrinterPrintCabecera!=null) {
            this.PrinterPrintCabecera.Dispose();
            this.PrinterPrintCabecera = null;
        }
        if(this.PrinterCheckBefore!=null) {
            this.PrinterCheckBefore.Dispose();
            this.PrinterCheckBefore = null;
        }
        if(this.PrinterSendDrawer!=null) {
            this.PrinterSendDrawer.Dispose();
            this.PrinterSendDrawer = null;
        }

        if(this.LayoutPrinterParams!=null){
            this.LayoutPrinterParams.removeAllViews();
            this.LayoutPrinterParams = null;
        }

    }

    /**
     * Adds the printer layout below the connection panel already in LayoutPanels. Nothing happens
     * if either layout is null.
     */
    public void PrinterParamsPanelShow(){
        if (this.LayoutPanels!=null){
            if (this.LayoutPrinterParams!=null){
                this.LayoutPanels.addView(this.LayoutPrinterParams);
            }
        }
    }

    /**
     * Removing a view that is not a child of LayoutPanels does nothing, so repeated hide calls are
     * harmless.
     */
    public void PrinterParamsPanelHide(){
        if (this.LayoutPanels!=null){
            if (this.LayoutPrinterParams!=null){
                this.LayoutPanels.removeView(this.LayoutPrinterParams);
            }
        }
    }

    /**
     * Sends the device's test command, then always closes and disposes of the port, even when the
     * test throws. The IOException still reaches the caller. The Casio, Bluetooth, keyboard and
     * network test methods do the same steps.
     */
    public void SerialPanelButtonTestClick(View view) throws IOException {
        if ((this.theDevice!=null)){
            try {
                this.theDevice.Command_Test();
            } finally {
                this.theDevice.ClosePort();
                this.theDevice.DisposePort();
            }
        }
    }

    /**
     * Clears LayoutPanels, which also removes any printer panel, then builds the port, speed,
     * bits, parity, stop bits and protocol combos and the test button. Each combo starts from the
     * matching field. Its listener writes straight into that field rather than through the setter,
     * so the combo is not set again.
     */
    public void SerialPanelCreate(){
        this.LayoutPanels.removeAllViews();
        LayoutSerial = new FlowLayout(context);
        LayoutSerial.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        ComboPuerto = new gsEditComboBox(context);
        ComboPuerto.setViewWidth(180);
        ComboPuerto.setViewHeight(65);
        ComboPuerto.setCaption(cComponentsCommon.getMasterLanguageString("Puerto:"));

        // The port list depends on the connection kind. USB uses comboUSBPorts, whose codes are
        // device identifiers, with the caption "Dispositivo:". Serial uses comboSerialPorts, whose
        // codes are device paths. Any other kind keeps the "Puerto:" caption and gets no list.
        switch (theDevice.getDeviceModel().getDeviceModelConnectionKind()) {

            case USB:
                    ComboPuerto.setCaption(cComponentsCommon.getMasterLanguageString("Dispositivo:"));
                    ComboPuerto.setComboBoxData(comboUSBPorts);
                break;

            case Serial:
                ComboPuerto.setCaption(cComponentsCommon.getMasterLanguageString("Puerto:"));
                ComboPuerto.setComboBoxData(comboSerialPorts);
                break;

        }

        ComboPuerto.CreateVisualComponent();

        // Selects the stored port. If that code is missing from the current list, the combo cannot
        // show it, but PortNumber keeps the value.
        ComboPuerto.SetValue(this.GetDeviceSerialPortNumber());

        ComboPuerto.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                // Stores the item code, meaning the device path or USB identifier, not the text
                // such as "COM1" that the user sees.
                PortNumber = ((pCommonClases.ComboBoxData) newValue).getItemCodigo();
            }
        });

        LayoutSerial.addView(ComboPuerto);

        ComboVelocidad = new gsEditComboBox(context);
        ComboVelocidad.setViewWidth(180);
        ComboVelocidad.setViewHeight(65);
        ComboVelocidad.setCaption(cComponentsCommon.getMasterLanguageString("Velocidad:"));
        ComboVelocidad.setComboBoxData(comboVelocidad);
        ComboVelocidad.CreateVisualComponent();

        ComboVelocidad.SetValue(pEnum.SerialPortSpeedLit[this.GetDeviceSerialSpeed().ordinal()]);

        ComboVelocidad.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                // The enum comes from the item object that PopulateVelocidadStatic attached
                // through getByLit. The other option combos cast their item objects in the same
                // way.
                PortSpeed = (pEnum.SerialPortSpeedEnum)((pCommonClases.ComboBoxData)newValue).getItemObject();
            }
        });

        LayoutSerial.addView(ComboVelocidad);

        ComboBits = new gsEditComboBox(context);
        ComboBits.setViewWidth(180);
        ComboBits.setViewHeight(65);
        ComboBits.setCaption(cComponentsCommon.getMasterLanguageString("Bits:"));
        ComboBits.setComboBoxData(comboBits);
        ComboBits.CreateVisualComponent();

        ComboBits.SetValue(pEnum.SerialPortBitsLit[this.GetDeviceSerialBits().ordinal()]);

        ComboBits.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                PortBits = (pEnum.SerialPortBitsEnum)((pCommonClases.ComboBoxData)newValue).getItemObject();
            }
        });

        LayoutSerial.addView(ComboBits);

        ComboParidad = new gsEditComboBox(context);
        ComboParidad.setViewWidth(180);
        ComboParidad.setViewHeight(65);
        ComboParidad.setCaption(cComponentsCommon.getMasterLanguageString("Paridad:"));

        // MustTranslate is set before CreateVisualComponent, only on the parity and protocol
        // combos. The speed, bits and stop-bit items are shown as their literals.
        ComboParidad.MustTranslate = true;
        ComboParidad.setComboBoxData(comboParidad);
        ComboParidad.CreateVisualComponent();

        ComboParidad.SetValue(pEnum.SerialPortParityLit[this.GetDeviceSerialParity().ordinal()]);

        ComboParidad.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                PortParity = (pEnum.SerialPortParityEnum)((pCommonClases.ComboBoxData)newValue).getItemObject();
            }
        });

        LayoutSerial.addView(ComboParidad);

        ComboParada = new gsEditComboBox(context);
        ComboParada.setViewWidth(180);
        ComboParada.setViewHeight(65);
        ComboParada.setCaption(cComponentsCommon.getMasterLanguageString("Bits de parada:"));
        ComboParada.setComboBoxData(comboParada);
        ComboParada.CreateVisualComponent();

        ComboParada.SetValue(pEnum.SerialPortStopBitsLit[this.GetDeviceSerialStopBits().ordinal()]);

        ComboParada.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                PortStopBits = (pEnum.SerialPortStopBitsEnum)((pCommonClases.ComboBoxData)newValue).getItemObject();
            }
        });

        LayoutSerial.addView(ComboParada);

        ComboProtocol = new gsEditComboBox(context);
        ComboProtocol.setViewWidth(180);
        ComboProtocol.setViewHeight(65);
        ComboProtocol.setCaption(cComponentsCommon.getMasterLanguageString("Control_de_flujo_"));
        ComboProtocol.MustTranslate = true;
        ComboProtocol.setComboBoxData(comboProtocol);
        ComboProtocol.CreateVisualComponent();

        ComboProtocol.SetValue(pEnum.SerialPortProtocolLit[this.GetPortProtocol().ordinal()]);

        ComboProtocol.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                PortProtocol = (pEnum.SerialPortProtocolEnum)((pCommonClases.ComboBoxData)newValue).getItemObject();
            }
        });

        LayoutSerial.addView(ComboProtocol);

        ButtonComprobarSerial = new gsEditButton(context);
        ButtonComprobarSerial.setViewWidth(180);
        ButtonComprobarSerial.setViewHeight(65);
        ButtonComprobarSerial.setCaption(cComponentsCommon.getMasterLanguageString("Comprobar"));
        ButtonComprobarSerial.CreateVisualComponent();

        ButtonComprobarSerial.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor caller) {
                try {
                    // Copies the panel into theDevice before the test, so the test runs with what
                    // is on screen. The boolean result is ignored, so the test also runs when no
                    // port is chosen.
                    SerialPanelIsFilled();

                    SerialPanelButtonTestClick(ButtonComprobarSerial);

                } catch (IOException e) {
                    // A failed test only prints a stack trace, and the user sees no message from
                    // this listener.
                    e.printStackTrace();
                }
            }
        });
        LayoutSerial.addView(ButtonComprobarSerial);

        LayoutPanels.addView(LayoutSerial);
    }

    /**
     * Copies the serial fields, the printer flags, the protocol and the status flag into theDevice
     * on every call, even when the result will be false. The Bluetooth flag is not copied. The
     * result is whatever pBasics.isNotNullAndEmpty reports for PortNumber, the only value checked.
     */
    public boolean SerialPanelIsFilled(){

        this.theDevice.setPort(this.PortNumber);
        this.theDevice.setPortSpeed(this.PortSpeed);
        this.theDevice.setPortBits(this.PortBits);
        this.theDevice.setPortParity(this.PortParity);
        this.theDevice.setPortStopBits(this.PortStopBits);

        this.theDevice.setPrintCabecera(this.PrintCabecera);
        this.theDevice.setPrintPie(this.PrintPie);
        this.theDevice.setPortDrawer(this.SendDrawer);

        this.theDevice.setPortProtocol(this.PortProtocol);
        this.theDevice.setPortStatus(this.PrinterGetStatus);

        return pBasics.isNotNullAndEmpty(this.PortNumber);
    }

    /**
     * Showing always rebuilds the panel from the current fields, so values loaded since the last
     * build appear. For printers, the switch panel is created again and added after the serial
     * panel. Hiding removes the panel and, for printers, the switch panel.
     */
    public void SerialPanelIsVisible(boolean value){

        if (value){

            if((this.LayoutSerial!=null)){
                this.LayoutPanels.removeView(this.LayoutSerial);
            }

            this.LayoutSerial = null;

            this.SerialPanelCreate();

            // This checks the device's own kind, which the model listener copies from DeviceKind
            // before calling this method.
            if (this.theDevice.getDeviceKind() == pEnum.DeviceKindEnum.PRT){
                this.PrinterParamsPanelCreate();
                this.PrinterParamsPanelShow();
            }
        }
        else{

            if((this.LayoutSerial != null) ){
                this.LayoutPanels.removeView(this.LayoutSerial);
            }

            if (this.theDevice.getDeviceKind() == pEnum.DeviceKindEnum.PRT){
                this.PrinterParamsPanelHide();
            }

            this.LayoutSerial = null;

        }

    }
    //endregion

    //region CASIO
    public void CasioPanelButtonTestClick(View view) throws IOException {
        if ((this.theDevice!=null)){
            try {
                this.theDevice.Command_Test();
            } finally {
                this.theDevice.ClosePort();
                this.theDevice.DisposePort();
            }
        }
    }

    /**
     * The internal-connection panel holds only a test button. Like the other ...Create methods, it
     * first clears LayoutPanels.
     */
    public void CasioPanelCreate(){
        this.LayoutPanels.removeAllViews();
        LayoutCasio = new FlowLayout(context);
        LayoutCasio.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        ButtonComprobarCasio = new gsEditButton(context);
        ButtonComprobarCasio.setViewWidth(180);
        ButtonComprobarCasio.setViewHeight(65);
        ButtonComprobarCasio.setCaption(cComponentsCommon.getMasterLanguageString("Comprobar"));
        ButtonComprobarCasio.CreateVisualComponent();

        ButtonComprobarCasio.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor caller) {
                try {
                    // Copies the printer flags into theDevice before the test, and the constant
                    // true result is ignored.
                    CasioPanelIsFilled();

                    CasioPanelButtonTestClick(ButtonComprobarCasio);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        LayoutCasio.addView(ButtonComprobarCasio);

        LayoutPanels.addView(LayoutCasio);
    }

    /**
     * The internal connection has no port to check. The flags are copied and the result is always
     * true.
     */
    public boolean CasioPanelIsFilled(){

        this.theDevice.setPrintCabecera(this.PrintCabecera);
        this.theDevice.setPrintPie(this.PrintPie);
        this.theDevice.setPortDrawer(this.SendDrawer);

        this.theDevice.setPortStatus(this.PrinterGetStatus);

        return true;
    }

    /**
     * Follows the same show and hide pattern as SerialPanelIsVisible, with the printer switches
     * added below the test button for printers.
     */
    public void CasioPanelIsVisible(boolean value){

        if (value){

            if((this.LayoutCasio!=null)){
                this.LayoutPanels.removeView(this.LayoutCasio);
            }

            this.LayoutCasio = null;

            this.CasioPanelCreate();

            if (this.theDevice.getDeviceKind() == pEnum.DeviceKindEnum.PRT){
                this.PrinterParamsPanelCreate();
                this.PrinterParamsPanelShow();
            }

        }
        else{

            if((this.LayoutCasio != null) ){
                this.LayoutPanels.removeView(this.LayoutCasio);
            }

            if (this.theDevice.getDeviceKind() == pEnum.DeviceKindEnum.PRT){
                this.PrinterParamsPanelHide();
            }

            this.LayoutCasio = null;

        }

    }
    //endregion

    //region BLUETOOTH
    //BLUETOOTH ---------
    public void BluetoothPanelButtonTestClick(View view) throws IOException {
        if ((this.theDevice!=null)){
            try {
                this.theDevice.Command_Test();
            } finally {
                this.theDevice.ClosePort();
                this.theDevice.DisposePort();
            }
        }
    }

    /**
     * The text field shows a device name, while the field and theDevice keep an address.
     * BluetoothPort converts between the two in each direction. The search button opens a list of
     * paired devices, and the switch records whether the device uses Bluetooth 2.1 or higher.
     */
    public void BluetoothPanelCreate(){
        this.LayoutPanels.removeAllViews();
        LayoutBluetooth = new FlowLayout(context);
        LayoutBluetooth.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        BluetoothAddress = new gsEditText(context);
        BluetoothAddress.setLayoutParams(new LinearLayout.LayoutParams(180, 65));
        BluetoothAddress.setViewWidth(180);
        BluetoothAddress.setViewHeight(65);
        BluetoothAddress.setCaption(cComponentsCommon.getMasterLanguageString("Puerto:"));
        BluetoothAddress.CreateVisualComponent();

        // The stored address is shown as its paired-device name through getNameFromAddress.
        BluetoothAddress.SetValue(BluetoothPort.getNameFromAddress(this.GetDeviceBluetoothPortNumber()));

        BluetoothAddress.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                // Each edit turns the typed or chosen name back into an address and stores it in
                // BluetoothPortNumber.
                BluetoothPortNumber = BluetoothPort.getAddressFromName((String) newValue);
            }
        });
        LayoutBluetooth.addView(BluetoothAddress);

        ButtonBuscarEmparejados = new gsEditButton(context);
        ButtonBuscarEmparejados.setViewWidth(180);
        ButtonBuscarEmparejados.setViewHeight(65);
        ButtonBuscarEmparejados.setCaption(cComponentsCommon.getMasterLanguageString("Buscar"));
        ButtonBuscarEmparejados.CreateVisualComponent();

        ButtonBuscarEmparejados.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor caller) {
                BluetoothBuscarEmparejados();
            }
        });
        LayoutBluetooth.addView(ButtonBuscarEmparejados);


        SwitchBluetooth21AndUp = new gsEditSwitch(context);
        SwitchBluetooth21AndUp.setViewWidth(250);
        SwitchBluetooth21AndUp.setViewHeight(65);
        SwitchBluetooth21AndUp.setCaption("");
        SwitchBluetooth21AndUp.setTextYes(cComponentsCommon.getMasterLanguageString("Bluetooth 2.1 o superior"));
        SwitchBluetooth21AndUp.setTextNo(cComponentsCommon.getMasterLanguageString("Bluetooth 2.0 o inferior"));
        SwitchBluetooth21AndUp.setValueYes("S");
        SwitchBluetooth21AndUp.setValueNo("N");

        SwitchBluetooth21AndUp.IsTranslationEnabled = false;
        SwitchBluetooth21AndUp.CreateVisualComponent();

        if (this.Bluetooth21AndUp){
            this.SwitchBluetooth21AndUp.SetValue("S");
        }
        else{
            this.SwitchBluetooth21AndUp.SetValue("N");
        }

        // The listener writes the flag directly instead of calling SetBluetooth21AndUp, so the
        // switch is not set again.
        SwitchBluetooth21AndUp.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor caller) {
                if (pBasics.isEquals((String) SwitchBluetooth21AndUp.GetValue(),"S")){
                    Bluetooth21AndUp = true;
                }
                else{
                    Bluetooth21AndUp = false;
                }
            }
        });

        LayoutBluetooth.addView(SwitchBluetooth21AndUp);

        ButtonComprobarBluetooth = new gsEditButton(context);
        ButtonComprobarBluetooth.setViewWidth(180);
        ButtonComprobarBluetooth.setViewHeight(65);
        ButtonComprobarBluetooth.setCaption(cComponentsCommon.getMasterLanguageString("Comprobar"));
        ButtonComprobarBluetooth.CreateVisualComponent();

        ButtonComprobarBluetooth.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor caller) {
                try {
                    BluetoothPanelIsFilled();

                    BluetoothPanelButtonTestClick(ButtonComprobarBluetooth);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        LayoutBluetooth.addView(ButtonComprobarBluetooth);

        LayoutPanels.addView(LayoutBluetooth);

    }

    /**
     * Reads the address from the text field, not from BluetoothPortNumber, by converting the shown
     * name again. The panel must exist, or BluetoothAddress is null. Returns true only if that
     * conversion gives a non-empty address, so a name with no matching paired device fails.
     */
    public boolean BluetoothPanelIsFilled(){

    this.theDevice.setPort(BluetoothPort.getAddressFromName((String)BluetoothAddress.GetValue()));

    this.theDevice.setPrintCabecera(this.PrintCabecera);
    this.theDevice.setPrintPie(this.PrintPie);
    this.theDevice.setPortDrawer(this.SendDrawer);

    this.theDevice.setPortStatus(this.PrinterGetStatus);
    this.theDevice.setIsBluetooth21AndUp(this.Bluetooth21AndUp);

        return pBasics.isNotNullAndEmpty(BluetoothPort.getAddressFromName((String)BluetoothAddress.GetValue()));
    }

    /**
     * Follows the same show and hide pattern as the serial panel. On hide, the layout field is
     * cleared before the printer panel is hidden.
     */
    public void BluetoothPanelIsVisible(boolean value){

        if (value){

            if((this.LayoutBluetooth!=null)){
                this.LayoutPanels.removeView(this.LayoutBluetooth);
            }

            this.LayoutBluetooth = null;

            this.BluetoothPanelCreate();

            if (this.theDevice.getDeviceKind() == pEnum.DeviceKindEnum.PRT){
                this.PrinterParamsPanelCreate();
                this.PrinterParamsPanelShow();
            }

        }
        else{

            if((this.LayoutBluetooth!= null) ){
                this.LayoutPanels.removeView(this.LayoutBluetooth);
            }

            this.LayoutBluetooth = null;

            if (this.theDevice.getDeviceKind() == pEnum.DeviceKindEnum.PRT){
                this.PrinterParamsPanelHide();
            }

        }

    }

    /**
     * Lists the paired devices in a dialog-mode spinner. The chosen entry's text goes into
     * BluetoothAddress, and its change listener is called so that BluetoothPortNumber follows. A
     * null list from BluetoothPort leaves everything unchanged.
     */
    public void BluetoothBuscarEmparejados(){

        final LinkedList bluetoothdevices = BluetoothPort.getBluetoothPairedDevices();

        if (bluetoothdevices!=null){

            // A raw ArrayAdapter shows each element through its toString(). The selection listener
            // later casts the elements back to BluetoothPort.BluetoothElement.
            ArrayAdapter adapter = new ArrayAdapter(this.context, android.R.layout.simple_spinner_item, bluetoothdevices);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // The previous spinner is removed, so repeated searches do not stack spinners in the
            // layout.
            if (spn!=null){
                this.LayoutBluetooth.removeView(spn);
            }

            // Dialog mode is requested through the four-argument Spinner constructor, which is
            // used only at API level 11 and above. Older levels use the default mode.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            {
                spn = new Spinner(this.context, null,
                        android.R.attr.spinnerStyle,
                        Spinner.MODE_DIALOG
                ) {
                    // A tap on the device already selected changes no selection: it is reported all the same.
                    @Override
                    public void setSelection(int position) {
                        boolean same = position == getSelectedItemPosition();
                        super.setSelection(position);
                        if (same && getOnItemSelectedListener() != null)
                            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
                    }
                };
            }
            else{
                spn = new Spinner(this.context);
            }

            // The spinner is added to the layout but kept invisible, so only the dialog opened by
            // performClick is seen.
            spn.setVisibility(View.INVISIBLE);

            this.LayoutBluetooth.addView(spn);

            spn.setAdapter(adapter);

            // Android reports the initial selection (position 0) once the spinner is laid out.
            // That first report is ignored, so the field keeps its value until the user taps a
            // device.
            spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                private boolean initialSelection = true;
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                    if (initialSelection) {
                        initialSelection = false;
                        if (pos == 0) return;
                    }

                    BluetoothPort.BluetoothElement bte =  ((BluetoothPort.BluetoothElement)parent.getItemAtPosition(pos));

                    // SetValue updates the text. The change listener is then called by hand with
                    // the same text, so BluetoothPortNumber gets the address for the chosen
                    // device.
                    BluetoothAddress.SetValue(bte.toString());
                    BluetoothAddress.onControlChangeValueListener.onChangeValue(this,bte.toString());

                }
                public void onNothingSelected(AdapterView<?> arg0){}
            });

            // Opens the device list at once, as if the user had tapped the spinner.
            spn.performClick();
        }
    }

    //FIN BLUETOOTH ---------
    //endregion

    //region KEYBOARD
    public void KeyboardPanelButtonTestClick(View view) throws IOException {
        if ((this.theDevice!=null)){
            try {
                this.theDevice.Command_Test();
            } finally {
                this.theDevice.ClosePort();
                this.theDevice.DisposePort();
            }
        }
    }

    /**
     * No controls are built for the keyboard connection, so showing it adds only the printer
     * switches, and only for printers.
     */
    public void KeyboardPanelCreate(){

    }

    /**
     * Keyboard connections have no port. Only the printer flags are copied, and the result is
     * always true.
     */
    public boolean KeyboardPanelIsFilled(){

        this.theDevice.setPrintCabecera(this.PrintCabecera);
        this.theDevice.setPrintPie(this.PrintPie);
        this.theDevice.setPortDrawer(this.SendDrawer);

        this.theDevice.setPortStatus(this.PrinterGetStatus);

        return true;
    }

    /**
     * KeyboardPanelCreate does not clear LayoutPanels, unlike the other ...Create methods. Showing
     * it relies on the hide calls the model listener makes just before.
     */
    public void KeyboardPanelIsVisible(boolean value){

        if (value){

            this.KeyboardPanelCreate();

            if (this.theDevice.getDeviceKind() == pEnum.DeviceKindEnum.PRT){
                this.PrinterParamsPanelCreate();
                this.PrinterParamsPanelShow();
            }

        }
        else{

            if (this.theDevice.getDeviceKind() == pEnum.DeviceKindEnum.PRT){
                this.PrinterParamsPanelHide();
            }
        }

    }
    //endregion

    //region NETWORK
    public void NetworkPanelButtonTestClick(View view) throws IOException {
        if ((this.theDevice!=null)){
            try {
                this.theDevice.Command_Test();
            } finally {
                this.theDevice.ClosePort();
                this.theDevice.DisposePort();
            }
        }
    }

    /**
     * Builds a text field for the network port and a test button. The field starts from
     * NetworkPortNumber, and each edit is written back as plain text, with no conversion.
     */
    public void NetworkPanelCreate(){
        this.LayoutPanels.removeAllViews();
        LayoutNetwork = new FlowLayout(context);
        LayoutNetwork.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        NetworkAddress = new gsEditText(context);
        NetworkAddress.setLayoutParams(new LinearLayout.LayoutParams(180, 65));
        NetworkAddress.setViewWidth(180);
        NetworkAddress.setViewHeight(65);
        NetworkAddress.setCaption(cComponentsCommon.getMasterLanguageString("Puerto:"));
        NetworkAddress.CreateVisualComponent();

        NetworkAddress.SetValue(this.GetDeviceNetworkPortNumber());

        NetworkAddress.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                NetworkPortNumber = (String) newValue;
            }
        });
        LayoutNetwork.addView(NetworkAddress);

        ButtonComprobarNetwork = new gsEditButton(context);
        ButtonComprobarNetwork.setViewWidth(180);
        ButtonComprobarNetwork.setViewHeight(65);
        ButtonComprobarNetwork.setCaption(cComponentsCommon.getMasterLanguageString("Comprobar"));
        ButtonComprobarNetwork.CreateVisualComponent();

        ButtonComprobarNetwork.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor caller) {

                try {
                    // As with the other panels, the form is copied into theDevice before the test
                    // and the result is ignored.
                    NetworkPanelIsFilled();

                    NetworkPanelButtonTestClick(ButtonComprobarNetwork);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        LayoutNetwork.addView(ButtonComprobarNetwork);

        LayoutPanels.addView(LayoutNetwork);
    }

    /**
     * Reads the port from the text field, not from NetworkPortNumber. So NetworkAddress must
     * exist, which holds only after NetworkPanelCreate. True means the text is non-empty according
     * to pBasics.isNotNullAndEmpty.
     */
    public boolean NetworkPanelIsFilled(){

        this.theDevice.setPort((String)NetworkAddress.GetValue());

        this.theDevice.setPrintCabecera(this.PrintCabecera);
        this.theDevice.setPrintPie(this.PrintPie);
        this.theDevice.setPortDrawer(this.SendDrawer);

        this.theDevice.setPortStatus(this.PrinterGetStatus);

        return pBasics.isNotNullAndEmpty((String)NetworkAddress.GetValue());
    }

    /**
     * Follows the same show and hide pattern as the Bluetooth panel.
     */
    public void NetworkPanelIsVisible(boolean value){

        if (value){

            if((this.LayoutNetwork!=null)){
                this.LayoutPanels.removeView(this.LayoutNetwork);
            }

            this.LayoutNetwork = null;

            this.NetworkPanelCreate();

            if (this.theDevice.getDeviceKind() == pEnum.DeviceKindEnum.PRT){
                this.PrinterParamsPanelCreate();
                this.PrinterParamsPanelShow();
            }

        }
        else{

            if((this.LayoutNetwork != null) ){
                this.LayoutPanels.removeView(this.LayoutNetwork);
            }

            this.LayoutNetwork = null;

            if (this.theDevice.getDeviceKind() == pEnum.DeviceKindEnum.PRT){
                this.PrinterParamsPanelHide();
            }

        }

    }
    //endregion

    public void PopulateSerialPorts() {

        // The old list is emptied, then the field points to a new list. A control already holding
        // the old list sees it empty, so SerialPanelCreate must run after this to get the new one.
        this.comboSerialPorts.clear();
        this.comboSerialPorts = PopulateSerialPortsStatic();

    }

    /**
     * Returns the serial ports to offer as items whose code is a device path and whose text is a
     * label. On known hardware only certain paths are kept and renamed, for example to "COM1". On
     * other hardware every path is listed under its own path. The result is sorted by label.
     */
    public static ArrayList<pCommonClases.ComboBoxData> PopulateSerialPortsStatic() {

        ArrayList<pCommonClases.ComboBoxData> combo = new ArrayList<>();
        String[] deviceslist = null;
        pCommonClases.ComboBoxData comboboxdatasub;

        pSerialPorts serialports = new pSerialPorts();

        // On an emulator two fixed entries are returned at once, without probing and without
        // sorting.
        if (pBasics.isEMULATOR()){

            comboboxdatasub = new pCommonClases.ComboBoxData();
            comboboxdatasub.setItemCodigo("/dev/sep1");
            comboboxdatasub.setItemText("SERIAL #1");
            combo.add(comboboxdatasub);

            comboboxdatasub = new pCommonClases.ComboBoxData();
            comboboxdatasub.setItemCodigo("/dev/sep2");
            comboboxdatasub.setItemText("SERIAL #2");
            combo.add(comboboxdatasub);

            return  combo;
        }

        // The ordinal of the device identifier chooses how device paths are listed.
        int deviceidentifier = pCompliant.getDeviceIdentifier().ordinal();

        try {
            // These device identifiers list their ports through the compliant serial API
            switch (deviceidentifier) {
                case 0:
                case 9:
                case 13:
                case 19:
                case 28:
                case 17:
                case 18:
                case 25:
                case 15:
                case 16:
                case 21:
                    deviceslist = serialDevice.getDevices(pCompliant.getDeviceIdentifier(), cComponentsCommon.context);
                    break;
                // Every other identifier lists paths through pSerialPorts. An exception from
                // either source is swallowed, which leaves deviceslist null.
                default:deviceslist = serialports.getAllDevicesPath();
            }
        } catch (Exception ex) {
        }

        //Borro lo que hubiera
        combo.clear();

        // A failed or empty probe gives an empty list, not null, so callers can hand the result to
        // a combo directly.
        if (deviceslist==null  )return combo;

        // For each path, the first matching hardware check in the chain decides the label. A path
        // not listed for that hardware is dropped, so the combo may show fewer ports than the
        // system reports.
        for (String device : deviceslist) {

            // These branches map fixed device paths to labels. Example: on hardware matched by
            // isECOPLUS, "/dev/ttyO1" becomes "COM2", and a path such as "/dev/ttyO5" is left out.
            if (pBasics.isECOPLUS()) {
                if (pBasics.isEquals("/dev/ttyO0", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM1");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttyO1", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM2");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttyO2", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM3");
                    combo.add(comboboxdatasub);
                }
            } else if (pBasics.isECOPLUSA9()) {
                if (pBasics.isEquals("/dev/ttymxc0", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM1");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttymxc1", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM2");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttymxc2", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM3");
                    combo.add(comboboxdatasub);
                }
            } else if (pBasics.isECOMINI()) {
                if (pBasics.isEquals("/dev/ttymxc0", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM1");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttymxc1", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM2");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttymxc2", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM3");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttymxc3", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM4");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttymxc4", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM5");
                    combo.add(comboboxdatasub);
                }
            } else if (pBasics.isDYNAMICA910inch()) {
                if (pBasics.isEquals("/dev/ttymxc0", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM1");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttymxc1", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM2");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttymxc2", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM3");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttymxc3", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM4");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttymxc4", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM5");
                    combo.add(comboboxdatasub);
                }
            } else if (pBasics.isSAM4S_SAP4000()) {
                if (pBasics.isEquals("/dev/ttymxc0", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM1");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttymxc1", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM2");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttymxc2", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM3");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttymxc3", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM4");
                    combo.add(comboboxdatasub);
                }

            } else if (pBasics.isCHDROID()) {
                // This branch keeps only two paths, and their labels follow the path number:
                // "/dev/ttymxc0" becomes "COM0" and "/dev/ttymxc3" becomes "COM3".
                if (pBasics.isEquals("/dev/ttymxc0", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM0");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttymxc3", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM3");
                    combo.add(comboboxdatasub);
                }
            } else if ((pBasics.isCitaqH())||(pBasics.isCitaqV())) {
                // "/dev/ttyS1" gets a translated label from the COM_PRINTER key, so its place
                // after sorting depends on the language in use.
                if (pBasics.isEquals("/dev/ttyS1", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText(psCommon.getMasterLanguageString("COM_PRINTER"));
                    combo.add(comboboxdatasub);
                }
                if (pBasics.isEquals("/dev/ttyS3", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM1");
                    combo.add(comboboxdatasub);
                }
            } else if (pBasics.isZONERICH()) {
                if (pBasics.isEquals("/dev/ttyS0", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM1");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttyS1", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM2");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttyS2", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM3");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttyS3", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM4");
                    combo.add(comboboxdatasub);
                }
            } else if (pBasics.isECOPLUSOCTACORE()) {
                if (pBasics.isEquals("/dev/com1", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM1");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/com2", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM2");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/com3", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM3");
                    combo.add(comboboxdatasub);
                }
            } else if (pBasics.isECOPLUS66()) {
                if (pBasics.isEquals("/dev/com1", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM1");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/com2", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM2");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/com4", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText(psCommon.getMasterLanguageString("ECO66_VISORINTERNO"));
                    combo.add(comboboxdatasub);
                }
            } else if ((pBasics.isEcoIntel())||(pBasics.isECONANO())||(pBasics.isECO60())) {
                if (pBasics.isEquals("/dev/com1", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM1");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/com2", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM2");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/com3", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM3");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/com4", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM4");
                    combo.add(comboboxdatasub);
                }

                // For this group the first USB serial adapter, "/dev/ttyUSB0", is offered with the
                // label "USB", next to COM1 to COM4.
                if (pBasics.isEquals("/dev/ttyUSB0", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("USB");
                    combo.add(comboboxdatasub);
                }
            } else if ((pBasics.isSunmiT1())||(pBasics.isSunmiT1Mini())||(pBasics.isSunmiK1())) {
                // Inside this group a second check chooses the port: "/dev/ttyHSL3" when one of
                // the inner checks matches, otherwise "/dev/ttyHSL1". Either way the only label is
                // "COM1".
                if ((pBasics.isSunmiT2())||(pBasics.isSunmiT2Lite())||(pBasics.isSunmiT2Mini())) {
                    if (pBasics.isEquals("/dev/ttyHSL3", device)) {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device);
                        comboboxdatasub.setItemText("COM1");
                        combo.add(comboboxdatasub);
                    }
                } else {
                    if (pBasics.isEquals("/dev/ttyHSL1", device)) {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device);
                        comboboxdatasub.setItemText("COM1");
                        combo.add(comboboxdatasub);
                    }
                }
            } else if ((pBasics.isApexa())||(pBasics.isP2CIntel())) {
                if (pBasics.isEquals("/dev/ttyS0", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM1");
                    combo.add(comboboxdatasub);
                }
                if (pBasics.isEquals("/dev/ttyS1", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM2");
                    combo.add(comboboxdatasub);
                }
                if (pBasics.isEquals("/dev/ttyS2", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM3");
                    combo.add(comboboxdatasub);
                }
                if (pBasics.isEquals("/dev/ttyS3", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM4");
                    combo.add(comboboxdatasub);
                }
                if (pBasics.isEquals("/dev/ttyS4", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM5");
                    combo.add(comboboxdatasub);
                }
            } else if (pBasics.isPelribex_DCR()) {
                if (pBasics.isEquals("/dev/ttyS0", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM1");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttyS1", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM2");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttyS2", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM3");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttyUSB0", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM4");
                    combo.add(comboboxdatasub);
                }

                if (pBasics.isEquals("/dev/ttyUSB1", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM5");
                    combo.add(comboboxdatasub);
                }
            } else if (pBasics.isPelribex_Apexa()) {
                // The two variants map the same paths differently. In the first, "/dev/ttyUSB2"
                // becomes COM1, ttyUSB1 COM2, ttyUSB0 COM3, ttyUSB3 COM4, ttyS4 COM5 and ttyS1
                // COM6. In the second, ttyUSB0 to ttyUSB3 become COM1 to COM4, ttyS1 COM6 and
                // ttyS4 COM7. A stored path therefore shows a different label on each variant.
                if (!pBasics.isNewPelribex_Apexa()) {
                    if (pBasics.isEquals("/dev/ttyS1", device)) {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device);
                        comboboxdatasub.setItemText("COM6");
                        combo.add(comboboxdatasub);
                    }

                    if (pBasics.isEquals("/dev/ttyS4", device)) {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device);
                        comboboxdatasub.setItemText("COM5");
                        combo.add(comboboxdatasub);
                    }

                    if (pBasics.isEquals("/dev/ttyUSB0", device)) {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device);
                        comboboxdatasub.setItemText("COM3");
                        combo.add(comboboxdatasub);
                    }

                    if (pBasics.isEquals("/dev/ttyUSB1", device)) {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device);
                        comboboxdatasub.setItemText("COM2");
                        combo.add(comboboxdatasub);
                    }

                    if (pBasics.isEquals("/dev/ttyUSB2", device)) {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device);
                        comboboxdatasub.setItemText("COM1");
                        combo.add(comboboxdatasub);
                    }

                    if (pBasics.isEquals("/dev/ttyUSB3", device)) {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device);
                        comboboxdatasub.setItemText("COM4");
                        combo.add(comboboxdatasub);
                    }
                }
                else {

                    if (pBasics.isEquals("/dev/ttyS1", device)) {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device);
                        comboboxdatasub.setItemText("COM6");
                        combo.add(comboboxdatasub);
                    }

                    if (pBasics.isEquals("/dev/ttyS4", device)) {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device);
                        comboboxdatasub.setItemText("COM7");
                        combo.add(comboboxdatasub);
                    }

                    if (pBasics.isEquals("/dev/ttyUSB0", device)) {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device);
                        comboboxdatasub.setItemText("COM1");
                        combo.add(comboboxdatasub);
                    }

                    if (pBasics.isEquals("/dev/ttyUSB1", device)) {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device);
                        comboboxdatasub.setItemText("COM2");
                        combo.add(comboboxdatasub);
                    }

                    if (pBasics.isEquals("/dev/ttyUSB2", device)) {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device);
                        comboboxdatasub.setItemText("COM3");
                        combo.add(comboboxdatasub);
                    }

                    if (pBasics.isEquals("/dev/ttyUSB3", device)) {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device);
                        comboboxdatasub.setItemText("COM4");
                        combo.add(comboboxdatasub);
                    }
                }
            } else if (pBasics.isSAM4S_SAP6600()) {
                // The label order is not the path order here: "/dev/ttyS0" is COM1, "/dev/ttyS2"
                // is COM2 and "/dev/ttyS1" is COM3.
                if (pBasics.isEquals("/dev/ttyS0", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM1");
                    combo.add(comboboxdatasub);
                }
                if (pBasics.isEquals("/dev/ttyS2", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM2");
                    combo.add(comboboxdatasub);
                }
                if (pBasics.isEquals("/dev/ttyS1", device)) {
                    comboboxdatasub = new pCommonClases.ComboBoxData();
                    comboboxdatasub.setItemCodigo(device);
                    comboboxdatasub.setItemText("COM3");
                    combo.add(comboboxdatasub);
                }


            } else {
                // Fallback for unrecognised hardware: every reported path is offered, and its
                // label is the path itself.
                comboboxdatasub = new pCommonClases.ComboBoxData();
                comboboxdatasub.setItemCodigo(device);
                comboboxdatasub.setItemText(device);
                combo.add(comboboxdatasub);
            }
        }

        // Sorting is by label text, ignoring case, so the order is alphabetical, not numeric.
        // Example: "COM10" would sort before "COM2". It does not depend on the path, so
        // "/dev/ttyS2" labelled COM2 comes after "/dev/ttyS1" labelled COM3 only if their labels
        // compare that way.
        Collections.sort(combo, new Comparator<pCommonClases.ComboBoxData>() {
            @Override
            public int compare(pCommonClases.ComboBoxData t, pCommonClases.ComboBoxData t1) {
                return t.getItemText().compareToIgnoreCase(t1.getItemText());
            }
        });

        return  combo;
    }

    /**
     * Replaces the USB list field in the same way PopulateSerialPorts does, so only controls
     * created afterwards get the new list.
     */
    public void PopulateUSBPorts() {
        this.comboUSBPorts.clear();
        this.comboUSBPorts = PopulateUSBPortsStatic();
    }

    /**
     * Lists the USB devices reported by usbDevice.Initialize as combo items labelled with each
     * entry's name. Below API level 12 nothing is probed and an empty list is returned.
     */
    public static ArrayList<pCommonClases.ComboBoxData> PopulateUSBPortsStatic(){

        ArrayList<pCommonClases.ComboBoxData> combo = new ArrayList<>();
        pCommonClases.ComboBoxData comboboxdatasub;

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            List<usbDeviceR2.DeviceEntry> listdevices = usbDevice.Initialize(pCompliant.getDeviceIdentifier(),cComponentsCommon.context);

            switch (pCompliant.getDeviceIdentifier())
            {
                // For this one device identifier, the item code is the entry's deviceName.
                case Velopos:
                    for ( usbDeviceR2.DeviceEntry device : listdevices )
                    {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        comboboxdatasub.setItemCodigo(device.deviceName);
                        comboboxdatasub.setItemText(device.name);
                        combo.add(comboboxdatasub);
                    }
                    break;
                default:
                    for ( usbDeviceR2.DeviceEntry device : listdevices )
                    {
                        comboboxdatasub = new pCommonClases.ComboBoxData();
                        // Every other identifier uses vendor id and product id joined by a slash
                        // as the code. Example: vendor 1234 and product 5678 give "1234/5678". Two
                        // identical devices therefore share one code.
                        comboboxdatasub.setItemCodigo(device.device.getVendorId() + "/" +  device.device.getProductId());
                        comboboxdatasub.setItemText(device.name);
                        combo.add(comboboxdatasub);
                    }
                    break;
            }

            // Sorted by label, ignoring case, like the serial list.
            Collections.sort(combo, new Comparator<pCommonClases.ComboBoxData>() {
                @Override
                public int compare(pCommonClases.ComboBoxData t, pCommonClases.ComboBoxData t1) {
                    return t.getItemText().compareToIgnoreCase(t1.getItemText());
                }
            });

        }

        return  combo;
    }

    public void PopulateVelocidad() {

        this.comboVelocidad.clear();
        // Same replace-the-field pattern as the port lists, so this runs before SerialPanelCreate
        // hands the list to ComboVelocidad.
        this.comboVelocidad = PopulateVelocidadStatic();

    }

    /**
     * Makes one item per literal in SerialPortSpeedLit, with the literal as both code and text and
     * the matching enum, from getByLit, as the item object. The order follows the literal array,
     * which the setters index by ordinal. The bits, parity, protocol and stop-bit builders below
     * work the same way with their own literal arrays.
     */
    public static ArrayList<pCommonClases.ComboBoxData> PopulateVelocidadStatic() {

        ArrayList<pCommonClases.ComboBoxData> combo = new ArrayList<>();
        pCommonClases.ComboBoxData comboboxdatasub;

        for (String portspeed : pEnum.SerialPortSpeedLit){
            comboboxdatasub = new pCommonClases.ComboBoxData();
            comboboxdatasub.setItemCodigo(portspeed);
            comboboxdatasub.setItemText(portspeed);
            comboboxdatasub.setItemObject(pEnum.SerialPortSpeedEnum.getByLit(portspeed));

            combo.add(comboboxdatasub);
        }

        return combo;
    }

    /**
     * These lists start empty at construction. Populate fills them with new lists during
     * CreateViewInternal.
     */
    ArrayList<pCommonClases.ComboBoxData> comboUSBPorts = new ArrayList<>();
    ArrayList<pCommonClases.ComboBoxData> comboSerialPorts = new ArrayList<>();

    ArrayList<pCommonClases.ComboBoxData> comboVelocidad = new ArrayList<>();
    ArrayList<pCommonClases.ComboBoxData> comboBits = new ArrayList<>();
    ArrayList<pCommonClases.ComboBoxData> comboParidad = new ArrayList<>();
    ArrayList<pCommonClases.ComboBoxData> comboParada = new ArrayList<>();
    ArrayList<pCommonClases.ComboBoxData> comboProtocol = new ArrayList<>();

    /**
     * Called from Populate, before ComboBits is built by SerialPanelCreate.
     */
    public void PopulateBits() {
        this.comboBits.clear();
        this.comboBits = PopulateBitsStatic();
    }

    public static ArrayList<pCommonClases.ComboBoxData> PopulateBitsStatic() {

        ArrayList<pCommonClases.ComboBoxData> combo = new ArrayList<>();
        pCommonClases.ComboBoxData comboboxdatasub;

        for (String portbits : pEnum.SerialPortBitsLit){
            comboboxdatasub = new pCommonClases.ComboBoxData();
            comboboxdatasub.setItemCodigo(portbits);
            comboboxdatasub.setItemText(portbits);
            comboboxdatasub.setItemObject(pEnum.SerialPortBitsEnum.getByLit(portbits));
            combo.add(comboboxdatasub);
        }

        return combo;
    }

    /**
     * The parity literals are shown through a combo with MustTranslate set, while the codes remain
     * the raw literals.
     */
    public void PopulateParidad() {
        this.comboParidad.clear();
        this.comboParidad = PopulateParidadStatic();
    }

    public static ArrayList<pCommonClases.ComboBoxData> PopulateParidadStatic() {

        ArrayList<pCommonClases.ComboBoxData> combo = new ArrayList<>();
        pCommonClases.ComboBoxData comboboxdatasub;

        for (String portparidad : pEnum.SerialPortParityLit){
            comboboxdatasub = new pCommonClases.ComboBoxData();
            comboboxdatasub.setItemCodigo(portparidad);
            comboboxdatasub.setItemText(portparidad);
            comboboxdatasub.setItemObject(pEnum.SerialPortParityEnum.getByLit(portparidad));
            combo.add(comboboxdatasub);
        }

        return combo;
    }

    /**
     * The protocol items keep PortProtocol's enum as their item object, so the ComboProtocol
     * listener can cast it back.
     */
    public void PopulateProtocol() {
        this.comboProtocol.clear();
        this.comboProtocol = PopulateProtocolStatic();
    }

    public static ArrayList<pCommonClases.ComboBoxData> PopulateProtocolStatic() {

        ArrayList<pCommonClases.ComboBoxData> combo = new ArrayList<>();
        pCommonClases.ComboBoxData comboboxdatasub;

        for (String portprotocol : pEnum.SerialPortProtocolLit){
            comboboxdatasub = new pCommonClases.ComboBoxData();
            comboboxdatasub.setItemCodigo(portprotocol);
            comboboxdatasub.setItemText(portprotocol);
            comboboxdatasub.setItemObject(pEnum.SerialPortProtocolEnum.getByLit(portprotocol));
            combo.add(comboboxdatasub);
        }

        return combo;
    }


    /**
     * Builds the stop-bit list that ComboParada shows, from SerialPortStopBitsLit.
     */
    public void PopulateBitsParada() {
        this.comboParada.clear();
        this.comboParada = PopulateBitsParadaStatic();
    }

    public static ArrayList<pCommonClases.ComboBoxData> PopulateBitsParadaStatic() {

        ArrayList<pCommonClases.ComboBoxData> combo = new ArrayList<>();
        pCommonClases.ComboBoxData comboboxdatasub;

        for (String portstopbits : pEnum.SerialPortStopBitsLit){
            comboboxdatasub = new pCommonClases.ComboBoxData();
            comboboxdatasub.setItemCodigo(portstopbits);
            comboboxdatasub.setItemText(portstopbits);
            comboboxdatasub.setItemObject(pEnum.SerialPortStopBitsEnum.getByLit(portstopbits));
            combo.add(comboboxdatasub);
        }

        return combo;
    }

    /**
     * Sets the card window's soft-input mode to SOFT_INPUT_STATE_ALWAYS_HIDDEN, which keeps the
     * on-screen keyboard hidden when the window gains focus. It needs a window from getWindow().
     */
    public void HideKeyboard() {

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }
}
