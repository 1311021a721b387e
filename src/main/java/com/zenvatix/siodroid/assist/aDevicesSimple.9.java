package com.zenvatix.siodroid.assist;

import android.view.View;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.forms.gsCardDeviceDRA;
import com.zenvatix.siobase.components.forms.gsCardDeviceEDR;
import com.zenvatix.siobase.components.forms.gsCardDeviceGeneric;
import com.zenvatix.siobase.components.forms.gsCardDeviceMON;
import com.zenvatix.siobase.components.forms.gsCardDevicePRT;
import com.zenvatix.siobase.components.forms.gsCardDevicePRX;
import com.zenvatix.siobase.components.forms.gsCardDeviceSCA;
import com.zenvatix.siobase.components.forms.gsCardDeviceSCN;
import com.zenvatix.siobase.components.forms.gsCardDeviceTEF;
import com.zenvatix.siobase.components.forms.gsCardDeviceVFD;
import com.zenvatix.siobase.components.forms.gsCardDeviceVMA;
import com.zenvatix.siobase.components.forms.gsCardDeviceWAN;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siobase.persistence.gsDeviceModel;
import com.zenvatix.siobase.persistence.gsDeviceModels;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import java.util.ArrayList;

/**
 * Device setup form that fills the combos of each device id in data view "main". The editors are
 * named by prefix plus id, such as "Ed_Tipo_PRT", "Ed_Device_PRT", "Ed_Port_PRT" and
 * "Ed_Speed_PRT", so every id used here needs all of these editors.
 */
public class aDevicesSimple extends gsGenericData {

    public interface OnSwitchAction{
        public void onSwitch();
    }

    private OnSwitchAction onSwitchAction;

    public void setOnSwitchAction(OnSwitchAction onSwitchAction){
        this.onSwitchAction=onSwitchAction;
    }

    //region ConstructTemporaryDataSource

    private boolean ACTIVE_PRT = true;
    private boolean ACTIVE_TIK = true;
    private boolean ACTIVE_DRA = true;
    private boolean ACTIVE_VFD = true;
    private boolean ACTIVE_SCN = true;
    private boolean ACTIVE_SCA = true;
    private boolean ACTIVE_WAN = true;
    private boolean ACTIVE_TEF = true;
    private boolean ACTIVE_CO1 = true;
    private boolean ACTIVE_CO2 = true;
    private boolean ACTIVE_CO3 = true;
    private boolean ACTIVE_CO4 = true;
    private boolean ACTIVE_CO5 = true;
    private boolean ACTIVE_CO6 = true;
    private boolean ACTIVE_PRX = true;
    private boolean ACTIVE_VMA = true;
    private boolean ACTIVE_MON = true;
    /**
     * EDR is the only id switched off, so its connection-kind combo is never filled by
     * ConstructTemporaryDataSources.
     */
    private boolean ACTIVE_EDR = false;


    /**
     * Fills the connection-kind combo of every enabled id. Each call is independent, so the order
     * only sets the order of the work.
     */
    private void ConstructTemporaryDataSources() {

        if (ACTIVE_PRT) ConstructTemporaryDataSource("PRT");
        if (ACTIVE_TIK) ConstructTemporaryDataSource("TIK");
        if (ACTIVE_DRA) ConstructTemporaryDataSource("DRA");
        if (ACTIVE_VFD) ConstructTemporaryDataSource("VFD");
        if (ACTIVE_SCN) ConstructTemporaryDataSource("SCN");
        if (ACTIVE_SCA) ConstructTemporaryDataSource("SCA");
        if (ACTIVE_WAN) ConstructTemporaryDataSource("WAN");
        if (ACTIVE_TEF) ConstructTemporaryDataSource("TEF");
        if (ACTIVE_CO1) ConstructTemporaryDataSource("CO1");
        if (ACTIVE_CO2) ConstructTemporaryDataSource("CO2");
        if (ACTIVE_CO3) ConstructTemporaryDataSource("CO3");
        if (ACTIVE_CO4) ConstructTemporaryDataSource("CO4");
        if (ACTIVE_CO5) ConstructTemporaryDataSource("CO5");
        if (ACTIVE_CO6) ConstructTemporaryDataSource("CO6");
        if (ACTIVE_PRX) ConstructTemporaryDataSource("PRX");
        if (ACTIVE_VMA) ConstructTemporaryDataSource("VMA");
        if (ACTIVE_MON) ConstructTemporaryDataSource("MON");
        if (ACTIVE_EDR) ConstructTemporaryDataSource("EDR");

    }

    /**
     * TIK and CO1 to CO6 share the printer model list. An unknown id returns null, and callers
     * must treat that as having no models.
     */
    private gsDeviceModels GetDeviceModels(String idDevice){
        if (pBasics.isEquals(idDevice,"PRT")) return gsCore.DeviceModels_PRINTER;
        else if (pBasics.isEquals(idDevice,"TIK")) return gsCore.DeviceModels_PRINTER;
        else if (pBasics.isEquals(idDevice,"DRA")) return gsCore.DeviceModels_CASHDRAWER;
        else if (pBasics.isEquals(idDevice,"VFD")) return gsCore.DeviceModels_VFD;
        else if (pBasics.isEquals(idDevice,"SCN")) return gsCore.DeviceModels_SCANNER;
        else if (pBasics.isEquals(idDevice,"SCA")) return gsCore.DeviceModels_SCALE;
        else if (pBasics.isEquals(idDevice,"WAN")) return gsCore.DeviceModels_WAND;
        else if (pBasics.isEquals(idDevice,"TEF")) return gsCore.DeviceModels_TEF;
        else if (pBasics.isEquals(idDevice,"CO1")) return gsCore.DeviceModels_PRINTER;
        else if (pBasics.isEquals(idDevice,"CO2")) return gsCore.DeviceModels_PRINTER;
        else if (pBasics.isEquals(idDevice,"CO3")) return gsCore.DeviceModels_PRINTER;
        else if (pBasics.isEquals(idDevice,"CO4")) return gsCore.DeviceModels_PRINTER;
        else if (pBasics.isEquals(idDevice,"CO5")) return gsCore.DeviceModels_PRINTER;
        else if (pBasics.isEquals(idDevice,"CO6")) return gsCore.DeviceModels_PRINTER;
        else if (pBasics.isEquals(idDevice,"PRX")) return gsCore.DeviceModels_PROXIMITY;
        else if (pBasics.isEquals(idDevice,"VMA")) return gsCore.DeviceModels_VMACHINE;
        else if (pBasics.isEquals(idDevice,"MON")) return gsCore.DeviceModels_MONITOR;
        else if (pBasics.isEquals(idDevice,"EDR")) return gsCore.DeviceModels_ELECTRONIC_DRAWER;
        else return null;
    }

    /**
     * Builds the connection-kind choices for one device from the kinds its models actually use,
     * then selects "no connection defined".
     */
    private void ConstructTemporaryDataSource(String idDevice){
        
        gsDeviceModels models=GetDeviceModels(idDevice);

        // 99 stands for "no connection defined"; the rest are connection kind ordinals
        ArrayList<Integer> Kinds = new ArrayList<>();
        // Added first and unconditionally, so the list is never empty even when models is null,
        // and the "99" selected below always exists.
        Kinds.add(99);
        if (models!=null){
            for (gsDeviceModel model: models.getModels())
            {
                // Keeps each ordinal only once, in the order it first appears among the models.
                // For example, models on USB, Serial and USB give 99, 2, 0.
                if (!existsValue(Kinds,model.getDeviceModelConnectionKind().ordinal())) {
                    Kinds.add(model.getDeviceModelConnectionKind().ordinal());
                }
            }
        }

        ArrayList<pCommonClases.ComboBoxData> DataSource = new ArrayList<>();
        for (int nKind : Kinds) {
            pCommonClases.ComboBoxData data = new pCommonClases.ComboBoxData();
            data.setItemCodigo(String.valueOf(nKind));
            // An ordinal that is neither 99 nor 0 to 8 still gets an item with a code, but its
            // text is left unset.
            switch (nKind) {
                case 99:  data.setItemText(cCommon.getLanguageString("CONEXION_NO_DEFINIDA")); break;
                case 0:   data.setItemText(cCommon.getLanguageString("CONEXION_SERIE")); break;
                case 1:   data.setItemText(cCommon.getLanguageString("CONEXION_PARALELO")); break;
                case 2:   data.setItemText(cCommon.getLanguageString("CONEXION_USB"));  break;
                case 3:   data.setItemText(cCommon.getLanguageString("CONEXION_RED")); break;
                case 4:   data.setItemText(cCommon.getLanguageString("CONEXION_WINDOWS")); break;
                case 5:   data.setItemText(cCommon.getLanguageString("CONEXION_IMPRESORA")); break;
                case 6:   data.setItemText(cCommon.getLanguageString("CONEXION_TECLADO"));  break;
                case 7:   data.setItemText(cCommon.getLanguageString("CONEXION_BLUETOOTH")); break;
                case 8:   data.setItemText(cCommon.getLanguageString("CONEXION_INTERNA"));  break;
            }
            DataSource.add(data);
        }

        gsAbstractEditComboBox combo = (gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + idDevice).getComponentReference();
        combo.setComboBoxData(DataSource);
        // Resets the selection on every rebuild, so any kind chosen earlier is dropped.
        combo.SetValue("99");
    }

    //endregion

    //region LoadDevicesCombobox

    private void LoadDevicesCombobox(String idDevice, String tipoDevice) {

        gsDeviceModels models = GetDeviceModels(idDevice);
        // tipoDevice must be a decimal ordinal such as "2". Anything else, null included, makes
        // Integer.valueOf throw NumberFormatException.
        int kind = Integer.valueOf(tipoDevice);

        ArrayList<pCommonClases.ComboBoxData> DataSource = new ArrayList<>();
        if (models!=null){
            for (gsDeviceModel model: models.getModels())
            {
                // Only models on the chosen kind are listed. With "99" no model matches, so the
                // device combo is set to an empty list.
                if (pBasics.isEquals(Integer.valueOf(kind),Integer.valueOf(model.getDeviceModelConnectionKind().ordinal()))) {
                    pCommonClases.ComboBoxData data = new pCommonClases.ComboBoxData();
                    data.setItemCodigo(model.getDeviceCode());
                    data.setItemText(model.getDeviceName());
                    DataSource.add(data);
                }
            }
        }

        gsAbstractEditComboBox combo = (gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Device_" + idDevice).getComponentReference();
        combo.setComboBoxData(DataSource);
    }

    //endregion

    //region LoadPortsCombobox

    private void LoadPortsCombobox(String idDevice, String tipoDevice) {
        ArrayList<pCommonClases.ComboBoxData> DataSource;
        // Parallel (1) is offered the same list as serial. Every other kind returns without
        // touching the port combo, so its previous items stay.
        switch (Integer.valueOf(tipoDevice)) {
            case 0:
                DataSource = GetSerialPorts();
                break;
            case 1:
                DataSource = GetSerialPorts();
                break;
            case 2:
                DataSource = GetUSBPorts();
                break;
            case 7:
                DataSource = GetBluetoothPorts();
                break;
            default:
                return;
        }
        gsAbstractEditComboBox combo = (gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_" + idDevice).getComponentReference();
        combo.setComboBoxData(DataSource);
    }

    private ArrayList<pCommonClases.ComboBoxData> GetSerialPorts() {
        return gsCardDeviceGeneric.PopulateSerialPortsStatic();
    }

    private ArrayList<pCommonClases.ComboBoxData> GetUSBPorts() {
        return gsCardDeviceGeneric.PopulateUSBPortsStatic();
    }

    private ArrayList<pCommonClases.ComboBoxData> GetBluetoothPorts() {
        ArrayList<pCommonClases.ComboBoxData> result = new ArrayList<>();
        // The item code is the paired device id and the shown text is the element's toString.
        for (BluetoothPort.BluetoothElement element : BluetoothPort.getBluetoothPairedDevices()
                ) {
            pCommonClases.ComboBoxData data = new pCommonClases.ComboBoxData();
            data.setItemCodigo(element.getId());
            data.setItemText(element.toString());
            result.add(data);
        }
        return result;
    }

    private void LoadSpeedCombobox(String idDevice) {
        ArrayList<pCommonClases.ComboBoxData> DataSource = gsCardDeviceGeneric.PopulateVelocidadStatic();
        // When the speed list is null the combo is left untouched and no default is set.
        if (DataSource != null) {
            gsAbstractEditComboBox combo = (gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + idDevice).getComponentReference();
            combo.setComboBoxData(DataSource);
            // The stored value is the speed literal at the bps_9600 ordinal, not the ordinal
            // itself.
            combo.SetValue(pEnum.SerialPortSpeedLit[pEnum.SerialPortSpeedEnum.bps_9600.ordinal()]);
        }
    }

    //endregion

    //region TestDevice

    protected void TestDevice(String idDevice, Object sender){

        // Does nothing when no device is configured for this id.
        gsBaseDevice device = GetDeviceById(idDevice);
        gsCardDeviceGeneric deviceHelper=null;

        if (device != null){
            if (pBasics.isEquals(idDevice, "PRT")) {
                deviceHelper = new gsCardDevicePRT(this.context, device);
            } else if (pBasics.isEquals(idDevice, "DRA")) {
                deviceHelper = new gsCardDeviceDRA(this.context, device);
            } else if (pBasics.isEquals(idDevice, "VFD")){
                deviceHelper = new gsCardDeviceVFD(this.context, device);
            } else if (pBasics.isEquals(idDevice, "SCN")){
                deviceHelper = new gsCardDeviceSCN(this.context, device);
            } else if (pBasics.isEquals(idDevice, "SCA")){
                deviceHelper = new gsCardDeviceSCA(this.context, device);
            } else if (pBasics.isEquals(idDevice, "WAN")){
                deviceHelper = new gsCardDeviceWAN(this.context, device);
            } else if (pBasics.isEquals(idDevice, "TEF")){

                // These payment terminals are tested through their payment module
                if (pBasics.isEquals(device.getDeviceModel().getDeviceCode(),"TEF00021") ||
                        pBasics.isEquals(device.getDeviceModel().getDeviceCode(),"TEF00022")) {
                    cExporterPaymentSkeleton module = cExporterPaymentSkeleton.instantiatePayment(device.getDeviceModel().getDeviceCode(), device.getPort());
                    module.startPaymentProcedure(this.context);
                    module.doTest(this.context,0.0,0);
                    return;
                }

                deviceHelper = new gsCardDeviceTEF(this.context, device);
            } else if (pBasics.isEquals(idDevice, "TIK")){
                // TIK and CO1 to CO6 use the printer helper, which matches their printer models in
                // GetDeviceModels.
                deviceHelper = new gsCardDevicePRT(this.context, device);
            } else if (pBasics.isEquals(idDevice, "CO1")){
                deviceHelper = new gsCardDevicePRT(this.context, device);
            } else if (pBasics.isEquals(idDevice, "CO2")){
                deviceHelper = new gsCardDevicePRT(this.context, device);
            } else if (pBasics.isEquals(idDevice, "CO3")){
                deviceHelper = new gsCardDevicePRT(this.context, device);
            } else if (pBasics.isEquals(idDevice, "CO4")){
                deviceHelper = new gsCardDevicePRT(this.context, device);
            } else if (pBasics.isEquals(idDevice, "CO5")){
                deviceHelper = new gsCardDevicePRT(this.context, device);
            } else if (pBasics.isEquals(idDevice, "CO6")){
                deviceHelper = new gsCardDevicePRT(this.context, device);
            } else if (pBasics.isEquals(idDevice, "PRX")){
                deviceHelper = new gsCardDevicePRX(this.context, device);
            } else if (pBasics.isEquals(idDevice, "VMA")){
                deviceHelper = new gsCardDeviceVMA(this.context, device);
            } else if (pBasics.isEquals(idDevice, "MON")){
                deviceHelper = new gsCardDeviceMON(this.context, device);
            } else if (pBasics.isEquals(idDevice, "EDR")){
                deviceHelper = new gsCardDeviceEDR(this.context, device);
            }
            // An id with no branch above leaves deviceHelper null, so nothing is tested. sender
            // must be a View or this cast throws ClassCastException.
            if (deviceHelper != null) TestDevice(deviceHelper, device, (View) sender);
        }
    };

    /**
     * Runs the helper's test for the device's connection kind. Exceptions are swallowed, so a
     * failed test never reaches the caller.
     */
    protected void TestDevice(gsCardDeviceGeneric deviceHelper, gsBaseDevice device, View sender){
        if (deviceHelper!=null && device!=null){
            switch (device.getConnectionKind()){
                // Serial and USB devices share the serial panel test.
                case Serial:
                case USB:
                    try { deviceHelper.SerialPanelButtonTestClick(sender); }  catch (Exception ignore) {}
                    break;
                case Internal:
                    try { deviceHelper.CasioPanelButtonTestClick(sender);; }  catch (Exception ignore) {}
                    break;
                case Network:
                    try { deviceHelper.NetworkPanelButtonTestClick(sender); } catch (Exception ignore) {}
                    break;
                case Keyboard:
                    try { deviceHelper.KeyboardPanelButtonTestClick(sender); } catch (Exception ignore) {}
                    break;
                case Bluetooth:
                    try { deviceHelper.BluetoothPanelButtonTestClick(sender); } catch (Exception ignore) {}
                    break;
                // Any kind not listed above, parallel included, runs no test.
                default:
                    break;
            }
        }
    }

    @Override
    public void CreateActions() {

    }

    @Override
    public void CreateDataConnection() {

    }

    @Override
    public void CreateToolBar() {

    }

    @Override
    public void CreateFilterBar() {

    }

    @Override
    public void CreateFooterBar() {

    }

    @Override
    public void BeforeClose() {

    }

    //endregion

}
