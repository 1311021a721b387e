package com.zenvatix.siodroid.assist;

import android.widget.LinearLayout;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceEDR;
import com.zenvatix.siobase.components.devices.gsDeviceMON;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRX;
import com.zenvatix.siobase.components.devices.gsDeviceSCA;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.devices.gsDeviceVMA;
import com.zenvatix.siobase.components.devices.gsDeviceWAN;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;

/**
 * Device configuration data. For each of eighteen devices, keyed by a three-letter code, it keeps
 * an active flag, a visible flag and a device slot. It also holds listeners that route editor
 * changes to the code found in the editor's name.
 */
public class aDevicesSimple extends gsGenericData {
    /**
     * Single callback with no arguments and no result; the instance is kept in onSwitchAction.
     */
    public interface OnSwitchAction {
        void onSwitch();
    }

    String Bluetooth21_LASTVALUE;
    String CheckStatus_LASTVALUE;
    /**
     * The serial settings are held as pEnum serial-port types rather than raw numbers or strings.
     */
    pEnum.SerialPortBitsEnum ComboBits_LASTVALUE;
    pEnum.SerialPortStopBitsEnum ComboParada_LASTVALUE;
    pEnum.SerialPortParityEnum ComboParidad_LASTVALUE;
    pEnum.SerialPortProtocolEnum ComboProtocol_LASTVALUE;
    pEnum.SerialPortSpeedEnum ComboVelocidad_LASTVALUE;
    String GraphicMode_LASTVALUE;
    int GraphicWidth_LASTVALUE;
    LinearLayout LILTEMPO;
    String OpenDrawer_LASTVALUE;
    String PrintCabecera_LASTVALUE;
    String PrintPie_LASTVALUE;
    private LinearLayout TMP;
    private OnSwitchAction onSwitchAction;

    /**
     * There is one ACTIVE_ flag per device code. The codes are the same three letters the
     * listeners search for after an underscore in editor names and pass to DeviceChanged and
     * DeviceConnectionChanged. Adding a device means keeping all of these in step.
     */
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
     * EDR is the only device that starts inactive; every other ACTIVE_ flag starts true.
     */
    private boolean ACTIVE_EDR = false;

    /**
     * There is one VISIBLE_ flag per device code, using the same eighteen codes as the ACTIVE_
     * flags.
     */
    private boolean VISIBLE_PRT = true;
    private boolean VISIBLE_TIK = true;
    private boolean VISIBLE_DRA = true;
    private boolean VISIBLE_VFD = true;
    private boolean VISIBLE_SCN = true;
    private boolean VISIBLE_SCA = true;
    private boolean VISIBLE_WAN = true;
    private boolean VISIBLE_TEF = true;
    private boolean VISIBLE_CO1 = true;
    private boolean VISIBLE_CO2 = true;
    private boolean VISIBLE_CO3 = true;
    private boolean VISIBLE_CO4 = true;
    private boolean VISIBLE_CO5 = true;
    private boolean VISIBLE_CO6 = true;
    private boolean VISIBLE_PRX = true;
    private boolean VISIBLE_VMA = true;
    private boolean VISIBLE_MON = true;
    /**
     * Likewise, EDR is the only device that starts hidden; every other VISIBLE_ flag starts true.
     */
    private boolean VISIBLE_EDR = false;

    private int PANEL_SEC = 0;

    /**
     * Every device slot starts null, so any reader must handle a slot that has not been assigned.
     */
    gsDevicePRT Device_PRT = null;
    /**
     * TIK is declared as gsDevicePRT, the same type as PRT and CO1 to CO6. These eight slots hold
     * the same kind of device object and differ only by their code.
     */
    gsDevicePRT Device_TIK = null;
    gsDeviceDRA Device_DRA = null;

    gsDeviceVFD Device_VFD = null;

    gsDeviceSCN Device_SCN = null;

    gsDeviceSCA Device_SCA = null;

    gsDeviceWAN Device_WAN = null;

    gsDeviceTEF Device_TEF = null;

    /**
     * CO1 to CO6 are six slots of one type, each with its own ACTIVE_ and VISIBLE_ flag and its
     * own editor suffix.
     */
    gsDevicePRT Device_CO1 = null;
    gsDevicePRT Device_CO2 = null;
    gsDevicePRT Device_CO3 = null;
    gsDevicePRT Device_CO4 = null;
    gsDevicePRT Device_CO5 = null;
    gsDevicePRT Device_CO6 = null;

    gsDevicePRX Device_PRX = null;

    gsDeviceVMA Device_VMA = null;

    gsDeviceMON Device_MON = null;

    gsDeviceEDR Device_EDR = null;


    /**
     * Only TIPOCONEXION_VALUECHANGE reads this flag in the code shown. Connection-type edits are
     * ignored while it stays false.
     */
    boolean isCurrentDevicesLoaded = false;

    /**
     * Listener for the connection-type editors. It turns the changed editor's name into a
     * three-letter device code and calls DeviceConnectionChanged with it, never DeviceChanged.
     * Only the editor name decides the call; newvalue is never read. A null control, a control
     * without an editor, or a name rejected by pBasics.isNotNullAndEmpty produces no call.
     */
    gsAbstractEditBaseControl.OnAbstractControlChangeValueListener TIPOCONEXION_VALUECHANGE = new gsAbstractEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newvalue) {

            // Until isCurrentDevicesLoaded becomes true (it starts false), connection-type changes
            // are dropped without any dispatch. The other four listeners have no such gate and
            // dispatch on every change, whether or not the flag is set.
            if (isCurrentDevicesLoaded == false)
                return;

            //Get the changed item
            gsEditBaseControl tcButton = (gsEditBaseControl) control;

            //Dispatch by the device suffix in the editor name
            if (tcButton != null)
                if (tcButton.getEditor() != null)
                    if (pBasics.isNotNullAndEmpty(tcButton.getEditor().getEditorName())) {
                        // Suffixes are matched with contains, not only at the end of the name, and
                        // each test is a separate if, not else-if. One editor name can therefore
                        // fire several calls in the order of these tests. For example, "X_PRT_TIK"
                        // calls DeviceConnectionChanged("PRT") and then
                        // DeviceConnectionChanged("TIK").
                        if (tcButton.getEditor().getEditorName().contains("_PRT")) {
                            DeviceConnectionChanged("PRT");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_TIK")) {
                            DeviceConnectionChanged("TIK");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_DRA")) {
                            DeviceConnectionChanged("DRA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_VFD")) {
                            DeviceConnectionChanged("VFD");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_SCN")) {
                            DeviceConnectionChanged("SCN");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_SCA")) {
                            DeviceConnectionChanged("SCA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_WAN")) {
                            DeviceConnectionChanged("WAN");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_TEF")) {
                            DeviceConnectionChanged("TEF");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO1")) {
                            DeviceConnectionChanged("CO1");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO2")) {
                            DeviceConnectionChanged("CO2");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO3")) {
                            DeviceConnectionChanged("CO3");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO4")) {
                            DeviceConnectionChanged("CO4");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO5")) {
                            DeviceConnectionChanged("CO5");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO6")) {
                            DeviceConnectionChanged("CO6");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_PRX")) {
                            DeviceConnectionChanged("PRX");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_VMA")) {
                            DeviceConnectionChanged("VMA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_MON")) {
                            DeviceConnectionChanged("MON");
                        }
                        // EDR is dispatched like every other code, even though its ACTIVE_ and
                        // VISIBLE_ flags start false. No listener checks those flags before
                        // calling.
                        if (tcButton.getEditor().getEditorName().contains("_EDR")) {
                            DeviceConnectionChanged("EDR");
                        }
                    }
        }
    };
    /**
     * The device, port, port-free and speed listeners all resolve to the same DeviceChanged(code)
     * call. They differ only in the control type the cast expects. A null control passes the cast
     * and is then skipped by the null check.
     */
    gsAbstractEditBaseControl.OnAbstractControlChangeValueListener DEVICE_VALUECHANGE = new gsAbstractEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newvalue) {

            //Get the changed item
            gsEditBaseControl tcButton = (gsEditBaseControl) control;

            //Dispatch by the device suffix in the editor name
            if (tcButton != null)
                if (tcButton.getEditor() != null)
                    if (pBasics.isNotNullAndEmpty(tcButton.getEditor().getEditorName())) {
                        // For example, an editor named "Port_CO1" contains "_CO1" and calls
                        // DeviceChanged("CO1"). A name containing none of the listed suffixes
                        // calls nothing.
                        if (tcButton.getEditor().getEditorName().contains("_PRT")) {
                            DeviceChanged("PRT");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_TIK")) {
                            DeviceChanged("TIK");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_DRA")) {
                            DeviceChanged("DRA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_VFD")) {
                            DeviceChanged("VFD");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_SCN")) {
                            DeviceChanged("SCN");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_SCA")) {
                            DeviceChanged("SCA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_WAN")) {
                            DeviceChanged("WAN");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_TEF")) {
                            DeviceChanged("TEF");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO1")) {
                            DeviceChanged("CO1");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO2")) {
                            DeviceChanged("CO2");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO3")) {
                            DeviceChanged("CO3");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO4")) {
                            DeviceChanged("CO4");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO5")) {
                            DeviceChanged("CO5");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO6")) {
                            DeviceChanged("CO6");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_PRX")) {
                            DeviceChanged("PRX");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_VMA")) {
                            DeviceChanged("VMA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_MON")) {
                            DeviceChanged("MON");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_EDR")) {
                            DeviceChanged("EDR");
                        }
                    }
        }
    };
    /**
     * Port editors go to DeviceChanged, not DeviceConnectionChanged, so a port change is handled
     * exactly like a device change for that code.
     */
    gsAbstractEditBaseControl.OnAbstractControlChangeValueListener PORT_VALUECHANGE = new gsAbstractEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newvalue) {

            //Get the changed item
            gsEditBaseControl tcButton = (gsEditBaseControl) control;

            //Dispatch by the device suffix in the editor name
            if (tcButton != null)
                if (tcButton.getEditor() != null)
                    if (pBasics.isNotNullAndEmpty(tcButton.getEditor().getEditorName())) {
                        if (tcButton.getEditor().getEditorName().contains("_PRT")) {
                            DeviceChanged("PRT");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_TIK")) {
                            DeviceChanged("TIK");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_DRA")) {
                            DeviceChanged("DRA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_VFD")) {
                            DeviceChanged("VFD");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_SCN")) {
                            DeviceChanged("SCN");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_SCA")) {
                            DeviceChanged("SCA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_WAN")) {
                            DeviceChanged("WAN");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_TEF")) {
                            DeviceChanged("TEF");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO1")) {
                            DeviceChanged("CO1");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO2")) {
                            DeviceChanged("CO2");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO3")) {
                            DeviceChanged("CO3");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO4")) {
                            DeviceChanged("CO4");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO5")) {
                            DeviceChanged("CO5");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO6")) {
                            DeviceChanged("CO6");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_PRX")) {
                            DeviceChanged("PRX");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_VMA")) {
                            DeviceChanged("VMA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_MON")) {
                            DeviceChanged("MON");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_EDR")) {
                            DeviceChanged("EDR");
                        }
                    }
        }
    };
    /**
     * This listener casts the control to gsEditText, while the others cast to gsEditBaseControl.
     * It must only be attached to gsEditText controls, because any other non-null control throws
     * ClassCastException at the cast. The result is routed to DeviceChanged, the same handler used
     * for device, port and speed edits.
     */
    gsAbstractEditBaseControl.OnAbstractControlChangeValueListener PORTFREE_VALUECHANGE = new gsAbstractEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newvalue) {

            //Get the changed item
            gsEditText tcButton = (gsEditText) control;

            //Dispatch by the device suffix in the editor name
            if (tcButton != null)
                if (tcButton.getEditor() != null)
                    if (pBasics.isNotNullAndEmpty(tcButton.getEditor().getEditorName())) {
                        if (tcButton.getEditor().getEditorName().contains("_PRT")) {
                            DeviceChanged("PRT");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_TIK")) {
                            DeviceChanged("TIK");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_DRA")) {
                            DeviceChanged("DRA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_VFD")) {
                            DeviceChanged("VFD");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_SCN")) {
                            DeviceChanged("SCN");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_SCA")) {
                            DeviceChanged("SCA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_WAN")) {
                            DeviceChanged("WAN");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_TEF")) {
                            DeviceChanged("TEF");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO1")) {
                            DeviceChanged("CO1");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO2")) {
                            DeviceChanged("CO2");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO3")) {
                            DeviceChanged("CO3");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO4")) {
                            DeviceChanged("CO4");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO5")) {
                            DeviceChanged("CO5");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO6")) {
                            DeviceChanged("CO6");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_PRX")) {
                            DeviceChanged("PRX");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_VMA")) {
                            DeviceChanged("VMA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_MON")) {
                            DeviceChanged("MON");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_EDR")) {
                            DeviceChanged("EDR");
                        }
                    }
        }
    };
    /**
     * Speed editors route the same way. The chosen speed in newvalue is not read here; only the
     * editor name selects the code.
     */
    gsAbstractEditBaseControl.OnAbstractControlChangeValueListener SPEED_VALUECHANGE = new gsAbstractEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newvalue) {

            //Get the changed item
            gsEditBaseControl tcButton = (gsEditBaseControl) control;

            //Dispatch by the device suffix in the editor name
            if (tcButton != null)
                if (tcButton.getEditor() != null)
                    if (pBasics.isNotNullAndEmpty(tcButton.getEditor().getEditorName())) {
                        if (tcButton.getEditor().getEditorName().contains("_PRT")) {
                            DeviceChanged("PRT");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_TIK")) {
                            DeviceChanged("TIK");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_DRA")) {
                            DeviceChanged("DRA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_VFD")) {
                            DeviceChanged("VFD");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_SCN")) {
                            DeviceChanged("SCN");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_SCA")) {
                            DeviceChanged("SCA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_WAN")) {
                            DeviceChanged("WAN");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_TEF")) {
                            DeviceChanged("TEF");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO1")) {
                            DeviceChanged("CO1");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO2")) {
                            DeviceChanged("CO2");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO3")) {
                            DeviceChanged("CO3");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO4")) {
                            DeviceChanged("CO4");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO5")) {
                            DeviceChanged("CO5");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_CO6")) {
                            DeviceChanged("CO6");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_PRX")) {
                            DeviceChanged("PRX");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_VMA")) {
                            DeviceChanged("VMA");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_MON")) {
                            DeviceChanged("MON");
                        }
                        if (tcButton.getEditor().getEditorName().contains("_EDR")) {
                            DeviceChanged("EDR");
                        }
                    }
        }
    };
}
