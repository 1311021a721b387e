/*
 * Builds and runs a device setup page with one row of editors per device slot, each slot keyed by
 * a three-letter code. setActiveDevices decides which slots are offered, CreateFields and
 * ViewInitialized build and wire their editors in data view "main", and LoadInformation fills them
 * from stored devices. Editors are found by joining a prefix to the code, so the shared listeners
 * read the code back from the editor name and pass it to DeviceConnectionChanged or DeviceChanged.
 * Once loading has finished, these rebuild the slot's device through SetDevice. The
 * extra-parameters card moves settings through the ORIGINALVALUE and LASTVALUE fields into the
 * held device. CanClose asks the user and then lets SaveInformation validate, save or delete each
 * slot.
 */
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenvatix.compliant.api.printerDevice;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.forms.inoutCard;
import com.zenvatix.siobase.components.gsEditButton;
import com.zenvatix.siobase.components.gsEditButtonSimple;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.devices.pSecondaryScreenConfigurator;
import com.zenvatix.siodroid.devices.pTBSSecondaryScreenConfigurator;
import android.util.DisplayMetrics;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.pAssist;
import android.util.Log;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.components.forms.gsCardDeviceGeneric;
import com.zenvatix.siobase.components.gsEditComboBox;
import com.zenvatix.siobase.components.gsEditSwitch;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import android.view.Gravity;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.gsEditImage;
import com.zenvatix.siobase.components.gsEditPanel;
import com.zenvatix.siobase.components.gsImageButton;
import com.zenvatix.siobase.gateway.gsAbstractEditPanel;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import java.util.ArrayList;
import com.zenvatix.siobase.components.forms.gsCardDeviceDRA;
import com.zenvatix.siobase.components.forms.gsCardDeviceEDR;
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
import com.zenvatix.siobase.persistence.gsDeviceModel;
import com.zenvatix.siobase.persistence.gsDeviceModels;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;

/**
 * Device configuration data. For each of eighteen devices, keyed by a three-letter code, it keeps
 * an active flag, a visible flag and a device slot. It also holds listeners that route editor
 * changes to the code found in the editor's name.
 *
 * Builds the device setup form, with one row of editors for each device kind that setActiveDevices
 * leaves active.
 *
 * Holds one device object per fixed three-letter id and the original and last-chosen value of each
 * serial and print setting shown on the form.
 *
 * Setup screen for a fixed set of peripheral ids (PRT, TIK, DRA, VFD, SCN, SCA, WAN, TEF, CO1 to
 * CO6, PRX, VMA, MON, EDR), each guarded by its ACTIVE_ flag.
 *
 * Device setup screen. Each slot code (PRT, TIK, DRA, VFD, SCN, SCA, WAN, TEF, CO1-CO6, PRX, VMA,
 * MON, EDR) has an ACTIVE flag, a VISIBLE flag and a current device. The same codes are passed as
 * strings to LoadDevice, SaveDevice and DeleteDevice.
 *
 * Device setup form that fills the combos of each device id in data view "main". The editors are
 * named by prefix plus id, such as "Ed_Tipo_PRT", "Ed_Device_PRT", "Ed_Port_PRT" and
 * "Ed_Speed_PRT", so every id used here needs all of these editors.
 */
public class aDevicesSimple extends gsGenericData {
    /**
     * Callback that ODAEL_MODULE fires when the custom action with code "Avanzado" runs. It is set
     * through setOnSwitchAction and may stay null, in which case the action does nothing else.
     */
    public interface OnSwitchAction {
        void onSwitch();
    }

    /**
     * The LASTVALUE fields hold what the user last chose on the extra-parameters card. Each Create
     * builder seeds its field from the held device, its listener updates it, and
     * SetDeviceExtendedParams copies it into the device when the card is accepted. These fields
     * are never reset, so a field whose builder did not run on the current card keeps the value an
     * earlier card left.
     */
    String Bluetooth21_LASTVALUE;
    String CheckStatus_LASTVALUE;
    pEnum.SerialPortBitsEnum ComboBits_LASTVALUE;
    pEnum.SerialPortStopBitsEnum ComboParada_LASTVALUE;
    pEnum.SerialPortParityEnum ComboParidad_LASTVALUE;
    pEnum.SerialPortProtocolEnum ComboProtocol_LASTVALUE;
    pEnum.SerialPortSpeedEnum ComboVelocidad_LASTVALUE;
    String GraphicMode_LASTVALUE;
    int GraphicWidth_LASTVALUE;
    /**
     * Current horizontal row of the aggregate panel. addIconForPending replaces it at the start of
     * every row and appends icons to it, so within one rebuild every icon lands in the most
     * recently opened row.
     */
    LinearLayout LILTEMPO;
    String OpenDrawer_LASTVALUE;
    String PrintCabecera_LASTVALUE;
    String PrintPie_LASTVALUE;
    /**
     * Holds what InstantiatePage got back from the inflater. Close empties it and sets it to null.
     */
    private LinearLayout TMP;
    /**
     * Null until setOnSwitchAction is called. ODAEL_MODULE checks for null before firing it.
     */
    private OnSwitchAction onSwitchAction;

    /**
     * There is one ACTIVE_ flag per device code. The codes are the same three letters the
     * listeners search for after an underscore in editor names and pass to DeviceChanged and
     * DeviceConnectionChanged. Adding a device means keeping all of these in step.
     *
	 * Each flag decides whether ViewInitialized wires the matching section. A section left off is
	 * never looked up.
     */
    //#region VARS
    /**
     * A slot is "pending" when it is active but not yet visible. By default every slot is both,
     * except EDR, which is neither.
     */
    //region ConstructTemporaryDataSource

    private boolean ACTIVE_PRT = true;
    /**
     * TIK starts true, but setActiveDevices always assigns it again. It ends true only when PRT is
     * still active and the ALLOWTWOPRINTERS setting is "S", so this starting value never survives
     * into CreateFields.
     */
    private boolean ACTIVE_TIK = true;
    private boolean ACTIVE_DRA = true;
    private boolean ACTIVE_VFD = true;
    private boolean ACTIVE_SCN = true;
    private boolean ACTIVE_SCA = true;
    private boolean ACTIVE_WAN = true;
    private boolean ACTIVE_TEF = true;
    /**
     * setActiveDevices turns off CO1 to CO6 together in every check that touches them: missing
     * printer models, production not possible, TIPOINSTALACION other than "1", or a core license
     * missing either upgrade. Since they also start equal, the six kitchen flags always hold the
     * same value.
     */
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
     *
	 * EDR is the only section off by default. Its editors are not looked up unless this flag is
	 * true.
     *
     * EDR is the only id switched off, so LoadInformation never loads it and Device_EDR stays
     * null.
     *
     * EDR is the only id switched off, so its connection-kind combo is never filled by
     * ConstructTemporaryDataSources.
     */
    private boolean ACTIVE_EDR = false;

    /**
     * There is one VISIBLE_ flag per device code, using the same eighteen codes as the ACTIVE_
     * flags.
     *
	 * VISIBLE_* record whether a device's section is shown and are kept in step by
	 * SetVisibleProperty. The aggregate panel offers only devices whose flag is false.
     */
    private boolean VISIBLE_PRT = true;
    /**
     * LoadAndShowDeviceInfo overwrites the VISIBLE_ flag of every active slot through ShowSection
     * or HideSection. These starting values therefore matter only for inactive slots, and
     * isPendingDevices and RecalculateAggregatePanel test ACTIVE_ first, so they never read them
     * there.
     */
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
    private boolean VISIBLE_EDR = false;

    /**
     * Counts the row panels created so far. setEditorAlternateRowColor reads its parity. When PRT
     * and TIK are both created, PRT gets RowOddRound at 0 and TIK gets RowEvenRound at 1.
     * ShowSection later sets the class of shown panels again by show order.
     */
    private int PANEL_SEC = 0;

    /**
     * Every device slot starts null, so any reader must handle a slot that has not been assigned.
     *
	 * A null field means no device is held for that id. SetDevice clears it when the type is "99".
     *

	 * TIK and CO1 to CO6 are declared as gsDevicePRT, the same type as PRT, so every id for which
	 * isPrinter returns true is backed by that one class.
     */
    //Current selected device
    gsDevicePRT Device_PRT = null;
    /**
     * TIK is declared as gsDevicePRT, the same type as PRT and CO1 to CO6. These eight slots hold
     * the same kind of device object and differ only by their code.
     *
     * TIK and CO1-CO6 share the printer type, so HasPrinterChanged can compare them the same way
     * as PRT.
     */
    gsDevicePRT Device_TIK = null;
    /**
     * LoadInformation fills each slot from storage. CreateDeviceById fills it when the user picks
     * a connection for an empty slot, and SetDevice clears it when the connection becomes "99".
     * SaveInformation saves every non-null slot and deletes every null one, so the value left here
     * decides what ends up stored.
     */
    gsDeviceDRA Device_DRA = null;

    gsDeviceVFD Device_VFD = null;

    gsDeviceSCN Device_SCN = null;

    gsDeviceSCA Device_SCA = null;

    gsDeviceWAN Device_WAN = null;

    gsDeviceTEF Device_TEF = null;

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
     *

	 * Gate for SetDevice.
     *
     * Stays false while the screen is being filled and for one second after, so change events
     * raised during loading never reach SetDevice.
     */
    boolean isCurrentDevicesLoaded = false;

    /**
     * Attached to every Ed_Tipo_ combo. It is the only handler that reaches
     * DeviceConnectionChanged, the method that shows the port, speed and button editors for the
     * chosen connection and refills the model and port lists.
     */
    gsAbstractEditBaseControl.OnAbstractControlChangeValueListener TIPOCONEXION_VALUECHANGE = new gsAbstractEditBaseControl.OnAbstractControlChangeValueListener() {
        @Override
        public void onChangeValue(Object control, Object newvalue) {

            // While loading, LoadAndShowDeviceInfo calls DeviceConnectionChanged directly, so
            // dropping these events loses no visibility update for stored devices.
            if (isCurrentDevicesLoaded == false)
                return;

            //Get the changed item
            gsEditBaseControl tcButton = (gsEditBaseControl) control;

            //Dispatch by the device suffix in the editor name
            if (tcButton != null)
                if (tcButton.getEditor() != null)
                    if (pBasics.isNotNullAndEmpty(tcButton.getEditor().getEditorName())) {
                        // Each contains test runs on its own, not as an else chain. The names
                        // built by the CreateEditorsFor methods end in exactly one code, and no
                        // editor prefix contains a code, so only one branch matches.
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
                        if (tcButton.getEditor().getEditorName().contains("_EDR")) {
                            DeviceConnectionChanged("EDR");
                        }
                    }
        }
    };
    /**
     * Attached to every Ed_Device_ model combo. It has no loading gate of its own; DeviceChanged
     * calls SetDevice only after isCurrentDevicesLoaded is set, so early model events only change
     * the combo.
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
     * Attached to every Ed_Port_ combo. It routes exactly like the model handler, so picking a
     * port rebuilds the whole device through SetDevice, not only its port.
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
     * Attached to every Ed_PortFree_ text editor. Unlike the other handlers it casts the sender to
     * gsEditText, so it only suits editors whose component is a gsEditText, as InitializeSection
     * and LoadAndShowDeviceInfo arrange.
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
     * Attached to every Ed_Speed_ combo. SetDevice reads the speed literal back through
     * SerialPortSpeedEnum.getByLit, but only for connection kinds 0 to 2.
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

    /**
     * The constructor builds the page inside o, which is cast to LinearLayout. The activity tv
     * supplies the help captions and messages, the menu, and the window whose soft keyboard is
     * kept hidden.
     */
    public aDevicesSimple(Object o, Context con, final cSiodroidActivity tv) {

        super(null);
        // context must be assigned before InstantiatePage, which uses it to get the layout
        // inflater.
        context = con;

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
        ActivityForm.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // ODAEL_MODULE is a field initializer, so it has already been created when this
        // constructor body runs after super.
        this.setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Inflates assistpage into parent and keeps its assistpagebody as viewRoot. The translated
     * caption goes into the bold header text and also becomes the card caption.
     */
    public void InstantiatePage(LinearLayout parent, int Caption) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because parent is not null, LayoutInflater attaches the layout to it and returns parent
        // itself. TMP is therefore the parent layout, and Close later removes everything inside
        // it.
        TMP=(LinearLayout) inflater.inflate(R.layout.assistpage, parent);
        viewRoot=(RelativeLayout) TMP.findViewById(R.id.assistpagebody);
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(Caption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
        this.setCardCaption(cCommon.getLanguageString(Caption));
    }

    /**
     * Runs the base close first and then clears TMP. The null check and the reset to null make a
     * second Close skip this step.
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
     * Handles the extra-parameters button. The slot code is the last three characters of the
     * clicked editor's name, so Ed_SerialParams_VFD gives VFD. A device whose model connection
     * kind is Internal or Network never reaches the card: a few model codes open a screen
     * configurator activity, and the rest get a message.
     */
    gsAbstractEditBaseControl.OnAbstractControlClickListener PARAMSADICIONALES_CLICK = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override public void onClick(Object sender, final gsEditor editormain) {

            // RID is null when the slot holds no device. The model checks are then skipped and the
            // card is built.
            gsBaseDevice RID = GetDeviceById(editormain.getEditorName().substring(editormain.getEditorName().length() - 3));
            if (RID != null) {
                if (RID.getDeviceModel().getDeviceModelConnectionKind() == pEnum.DeviceConnectionKindEnum.Internal) {
                    // VFD00015 and VFD00016 open pSecondaryScreenConfigurator with only the MODEL
                    // extra. VFD00024 opens pTBSSecondaryScreenConfigurator with an empty ADDRESS
                    // extra.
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
                    // This return ends the handler for every Internal device, whatever its model,
                    // so the card below is built only for other kinds.
                    return;
                } else if (RID.getDeviceModel().getDeviceModelConnectionKind() == pEnum.DeviceConnectionKindEnum.Network) {
                    // Among Network devices only VFD00023 has a configurator. Its ADDRESS extra is
                    // the port held by the device.
                    if (pBasics.isEquals("VFD00023", RID.getDeviceModel().getDeviceCode())) {
                        Intent intentcanal = new Intent(getContext(), pTBSSecondaryScreenConfigurator.class);
                        intentcanal.putExtra("MODEL", RID.getDeviceModel().getDeviceCode());
                        intentcanal.putExtra("ADDRESS", RID.getPort());
                        getContext().startActivity(intentcanal);
                    } else
                        gsGenericCommon.ShowMessageOneButton(pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Nothing_to_configure_here), "", context);
                    return;
                }
            }

            // The card is built on the shared cComponentsCommon context, while the combos and
            // switches inside it use this page's context.
            final inoutCard theCard = new inoutCard(cComponentsCommon.context);
            theCard.setCaption(cCommon.getLanguageString(R.string.Parametros_adicionales));
            theCard.setCancelable(true);
            theCard.Scrolling=true;

            // Both dismiss and cancel end in dismiss. The card itself keeps no result; everything
            // the user picks is held in the LASTVALUE fields.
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
            // When isPlus8Inch is true the card wraps its content; otherwise it fills the screen.
            if (pBasics.isPlus8Inch())
                theCard.CreateView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            else
                theCard.CreateView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);



            // The footer holds the two buttons added below, Aceptar and Cancelar.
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
                    // The code is taken again from the editor captured by the outer handler. The
                    // button's own editor only has a web class set and no name.
                    final String RID = editormain.getEditorName().substring(editormain.getEditorName().length() - 3);


                    // Only changes the held device in memory. Storage is written later, when
                    // SaveInformation runs on close.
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

            // Copies the device's current settings into the ORIGINALVALUE fields. Each builder
            // below sets its own pair again from the device, so these copies matter only for
            // fields whose builder does not run on this card.
            gsBaseDevice RRID = GetDeviceById(editormain.getEditorName().substring(editormain.getEditorName().length() - 3));

            if (RRID != null) {
                ComboParidad_ORIGINALVALUE = RRID.getPortParity();
                ComboProtocol_ORIGINALVALUE = RRID.getPortProtocol();
                ComboParada_ORIGINALVALUE = RRID.getPortStopBits();
                ComboBits_ORIGINALVALUE = RRID.getPortBits();
                // Booleans become "S" or "N" because the switches built below use those strings as
                // their yes and no values.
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

                // Graphic settings are copied only for printer slots whose device reports graphic
                // mode. Otherwise they fall back to "N" and width 0, the same values
                // SetDeviceExtendedParams writes when graphic mode is missing.
                if (isPrinter(editormain.getEditorName().substring(editormain.getEditorName().length() - 3))) {
                    if (((gsDevicePRT) RRID).IsGraphicModeAvailable()) {
                        if (RRID.getGraphicPrint()) GraphicMode_ORIGINALVALUE = "S";
                        else GraphicMode_ORIGINALVALUE = "N";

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
                // Which serial controls appear depends on the kind in Ed_Tipo_. Kinds 0 to 2
                // (labels CONEXION_SERIE, CONEXION_PARALELO, CONEXION_USB) get speed, bits,
                // parity, stop bits and flow control. Kind 7 (CONEXION_BLUETOOTH) gets only the
                // Bluetooth version switch. Any other kind, 99 included, adds none.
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

            // Printer slots get status, header-logo and footer-logo switches. Only kitchen slots
            // CO1 to CO6 add the drawer switch, and the two graphic controls appear only when the
            // printer reports graphic mode.
            if (isPrinter(editormain.getEditorName().substring(editormain.getEditorName().length() - 3))) {
                theCard.AddBodyLinearComponent(CreateCheckStatusSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                theCard.AddBodyLinearComponent(CreatePrintCabeceraSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                theCard.AddBodyLinearComponent(CreatePrintPieSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                if (isKitchen(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)))
                    theCard.AddBodyLinearComponent(CreateOpenDrawerSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                if (((gsDevicePRT) RRID).IsGraphicModeAvailable()) {
                    theCard.AddBodyLinearComponent(CreateGraphicSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                    theCard.AddBodyLinearComponent(CreateGraphicWidthSelector(editormain.getEditorName().substring(editormain.getEditorName().length() - 3)));
                }
            }

            // The card shows without blocking. Its buttons act later, through their listeners.
            theCard.show();


        }
    };

    /**
     * Defaults used until a card copies a device's current settings: 9600 bps, 8 bits, no parity,
     * no protocol, and Bluetooth 2.1 on.
     *
	 * This default is overwritten once CreateSpeedDropbox runs. The matching LASTVALUE stays null
	 * until then.
     */
    pEnum.SerialPortSpeedEnum ComboVelocidad_ORIGINALVALUE = pEnum.SerialPortSpeedEnum.bps_9600;
    pEnum.SerialPortBitsEnum ComboBits_ORIGINALVALUE = pEnum.SerialPortBitsEnum.b_8;
    pEnum.SerialPortParityEnum ComboParidad_ORIGINALVALUE = pEnum.SerialPortParityEnum.prt_None;
    pEnum.SerialPortStopBitsEnum ComboParada_ORIGINALVALUE = pEnum.SerialPortStopBitsEnum.sb_0;
    pEnum.SerialPortProtocolEnum ComboProtocol_ORIGINALVALUE = pEnum.SerialPortProtocolEnum.None;
    /**
     * Switch defaults are "S" or "N", matching the setValueYes and setValueNo strings of the
     * switches.
     */
    String PrintCabecera_ORIGINALVALUE = "N";
    String PrintPie_ORIGINALVALUE = "N";
    String OpenDrawer_ORIGINALVALUE = "N";
    String GraphicMode_ORIGINALVALUE = "N";
    int GraphicWidth_ORIGINALVALUE = 0;
    String CheckStatus_ORIGINALVALUE = "N";
    String Bluetooth21_ORIGINALVALUE = "S";


    /**
     * Handles the test button. It resets the compliant printer for this device identifier on every
     * click, even when the slot is empty and TestDevice then does nothing.
     */
    gsAbstractEditBaseControl.OnAbstractControlClickListener TEST_CLICK = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {
        @Override public void onClick(Object sender, gsEditor editormain) {

            new printerDevice().reset(pCompliant.getDeviceIdentifier());

            String RID = editormain.getEditorName().substring(editormain.getEditorName().length() - 3);
            // The button component is passed on as the sender view for the helper's test methods.
            TestDevice(
                    RID,
                    ((gsEditButton) ((gsAbstractEditButton) editormain.getComponentReference()).getComponent()));
        }
    };

    /**
     * Counts the sections shown since the last LoadInformation, which resets it. ShowSection uses
     * its parity for the row class, so showing PRT, DRA and VFD gives Odd, Even, Odd. Sections
     * added later from the aggregate panel continue the count.
     */
    int sectionIndex = 0;

    /**
     * Running count of icons placed in the aggregate panel; RecalculateAggregatePanel resets it to
     * 0 on each rebuild.
     */
    int AggregationPanelIndexElement = 0;
    /**
     * Icons per row of the aggregate panel: 12 when isPlus8Inch is true, otherwise 3.
     */
    int AggregationPanelElementsRow = 0;

    /**
     * Click handler for aggregate panel icons. The icon's tag holds the slot code, which picks the
     * question text (PRX asks with the string for "ADDPRX") and the section to show. The panel is
     * rebuilt afterwards so the icon of the newly shown slot disappears.
     */
    View.OnClickListener VOCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (new pQuestion(
                    cCommon.getLanguageString(R.string.Informacion),
                    cCommon.getLanguageString("ADD" + (String) v.getTag()),
                    context).Run()) {
                ShowSection((String) v.getTag());
                RecalculateAggregatePanel();
            }

        }
    };

    /**
     * Both are reset by SaveInformation. SaveDevice adds to COMPUTED when it starts and to SAVED
     * when it ends, and SaveInformation reports a failure when the two differ.
     */
    int RECORDS_SAVED = 0;
    int RECORDS_COMPUTED = 0;
    /**
     * Every Custom action returns true, whatever its code, but only "Avanzado" fires
     * onSwitchAction. Any other action kind returns false.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {
        @Override
        public Boolean OnDataActionExecute(gsAction action) {
            switch (action.getAction()) {
                case Custom:
                    if (pBasics.isEquals("Avanzado", action.getCodigo())) {
                        if (onSwitchAction != null) {
                            onSwitchAction.onSwitch();
                        }
                    }

                    return true;
            }
            return false;
        }
    };
	

	/**
	 * Narrows the ACTIVE_ flags from their defaults. Every flag except TIK can only be switched
	 * off here, so calling it again never turns a slot back on. LoadDevices runs before any gsCore
	 * model list is read.
	 */
	protected void setActiveDevices(){
		gsDevicesData.LoadDevices();
		
		// A group of slots is dropped when its model list is null or empty. The printer list
		// serves PRT, TIK and CO1 to CO6, the same mapping GetDeviceModels uses.
		if (gsCore.DeviceModels_PRINTER.getModels()==null || gsCore.DeviceModels_PRINTER.getModels().size()<=0){
			ACTIVE_PRT = false;
			ACTIVE_TIK = false;
			ACTIVE_CO1 = false;
			ACTIVE_CO2 = false;
			ACTIVE_CO3 = false;
			ACTIVE_CO4 = false;
			ACTIVE_CO5 = false;
			ACTIVE_CO6 = false;
		}
		
		if (gsCore.DeviceModels_CASHDRAWER.getModels()==null || gsCore.DeviceModels_CASHDRAWER.getModels().size()<=0){
			ACTIVE_DRA = false;
		}
		
		if (gsCore.DeviceModels_VFD.getModels()==null || gsCore.DeviceModels_VFD.getModels().size()<=0){
			ACTIVE_VFD = false;
		}
		
		if (gsCore.DeviceModels_SCANNER.getModels()==null || gsCore.DeviceModels_SCANNER.getModels().size()<=0){
			ACTIVE_SCN = false;
		}
		
		if (gsCore.DeviceModels_SCALE.getModels()==null || gsCore.DeviceModels_SCALE.getModels().size()<=0){
			ACTIVE_SCA = false;
		}
		
		if (gsCore.DeviceModels_WAND.getModels()==null || gsCore.DeviceModels_WAND.getModels().size()<=0){
			ACTIVE_WAN = false;
		}
		
		if (gsCore.DeviceModels_TEF.getModels()==null || gsCore.DeviceModels_TEF.getModels().size()<=0){
			ACTIVE_TEF = false;
		}
		
		if (gsCore.DeviceModels_PROXIMITY.getModels()==null || gsCore.DeviceModels_PROXIMITY.getModels().size()<=0){
			ACTIVE_PRX = false;
		}
		
		if (gsCore.DeviceModels_VMACHINE.getModels()==null || gsCore.DeviceModels_VMACHINE.getModels().size()<=0){
			ACTIVE_VMA = false;
		}
		
		if (gsCore.DeviceModels_MONITOR.getModels()==null || gsCore.DeviceModels_MONITOR.getModels().size()<=0){
			ACTIVE_MON = false;
		}
		
		if (gsCore.DeviceModels_ELECTRONIC_DRAWER.getModels()==null || gsCore.DeviceModels_ELECTRONIC_DRAWER.getModels().size()<=0){
			ACTIVE_EDR = false;
		}
		
		
		// SIODROIDONE licenses lose MON and EDR whatever models exist.
		switch (cLicenseManager.getLicenseKind()) {
		case SIODROIDONE:
			ACTIVE_EDR = false;
			ACTIVE_MON = false;
			break;
		}

		if (!pAssist.isProduccionPossible()){
			ACTIVE_CO1 = false;
			ACTIVE_CO2 = false;
			ACTIVE_CO3 = false;
			ACTIVE_CO4 = false;
			ACTIVE_CO5 = false;
			ACTIVE_CO6 = false;
		}
		
		// Kitchen printers need both checks to pass: production must be possible and
		// TIPOINSTALACION must equal "1". Either one failing turns off all six.
		if (!pBasics.isEquals(gsConfigData.GetConfig("CAJA", "TIPOINSTALACION"), "1")){
			ACTIVE_CO1 = false;
			ACTIVE_CO2 = false;
			ACTIVE_CO3 = false;
			ACTIVE_CO4 = false;
			ACTIVE_CO5 = false;
			ACTIVE_CO6 = false;
		}
		
		// This decides TIK from the setting, but only when the printer-model check above left PRT
		// active. It must stay after that check, or the check could turn TIK off again after the
		// setting turned it on.
		if ( ACTIVE_PRT && pBasics.isEquals(gsConfigData.GetConfig("CAJA", "ALLOWTWOPRINTERS"), "S") ){
			ACTIVE_TIK = true;
		} else{
			ACTIVE_TIK = false;
		}
		

		// A core license without database_upgrade loses PRX, WAN, MON and the kitchen printers.
		// Without advanced_upgrade it loses MON and the kitchen printers, so a core license
		// holding only database_upgrade still keeps those two groups off.
		if (cLicenseManager.isLicenseCore() && ! cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.database_upgrade)){
			ACTIVE_PRX = false;
			ACTIVE_WAN = false;
			ACTIVE_MON = false;
			ACTIVE_CO1 = false;
			ACTIVE_CO2 = false;
			ACTIVE_CO3 = false;
			ACTIVE_CO4 = false;
			ACTIVE_CO5 = false;
			ACTIVE_CO6 = false;
		}
	
		
		if (cLicenseManager.isLicenseCore() && ! cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.coreAddedFunctionalityEnum.advanced_upgrade)){
			ACTIVE_MON = false;
			ACTIVE_CO1 = false;
			ACTIVE_CO2 = false;
			ACTIVE_CO3 = false;
			ACTIVE_CO4 = false;
			ACTIVE_CO5 = false;
			ACTIVE_CO6 = false;
		}

	}
	
	/**
	 * setActiveDevices runs first, so the ACTIVE_ flags are final before anything reads them. Each
	 * active slot gets its fixed position from 70 to 87 and the aggregate panel gets 88. An
	 * inactive slot leaves a gap in the numbers instead of moving later slots up.
	 */
	@Override
	public void CreateFields() {
		
		setActiveDevices();
		
		if (pBasics.isPlus8Inch()){
			if (ACTIVE_PRT) CreateEditorsForPlus8("PRT", 70);
			if (ACTIVE_TIK) CreateEditorsForPlus8("TIK", 71);
			if (ACTIVE_DRA) CreateEditorsForPlus8("DRA", 72);
			if (ACTIVE_VFD) CreateEditorsForPlus8("VFD", 73);
			if (ACTIVE_SCN) CreateEditorsForPlus8("SCN", 74);
			if (ACTIVE_SCA) CreateEditorsForPlus8("SCA", 75);
			if (ACTIVE_WAN) CreateEditorsForPlus8("WAN", 76);
			if (ACTIVE_TEF) CreateEditorsForPlus8("TEF", 77);
			if (ACTIVE_CO1) CreateEditorsForPlus8("CO1", 78);
			if (ACTIVE_CO2) CreateEditorsForPlus8("CO2", 79);
			if (ACTIVE_CO3) CreateEditorsForPlus8("CO3", 80);
			if (ACTIVE_CO4) CreateEditorsForPlus8("CO4", 81);
			if (ACTIVE_CO5) CreateEditorsForPlus8("CO5", 82);
			if (ACTIVE_CO6) CreateEditorsForPlus8("CO6", 83);
			if (ACTIVE_PRX) CreateEditorsForPlus8("PRX", 84);
			if (ACTIVE_VMA) CreateEditorsForPlus8("VMA", 85);
			if (ACTIVE_MON) CreateEditorsForPlus8("MON", 86);
			if (ACTIVE_EDR) CreateEditorsForPlus8("EDR", 87);
			CreateAggregatorForPlus8(88);
		}else{
			if (ACTIVE_PRT) CreateEditorsForMinus8("PRT", 70);
			if (ACTIVE_TIK) CreateEditorsForMinus8("TIK", 71);
			if (ACTIVE_DRA) CreateEditorsForMinus8("DRA", 72);
			if (ACTIVE_VFD) CreateEditorsForMinus8("VFD", 73);
			if (ACTIVE_SCN) CreateEditorsForMinus8("SCN", 74);
			if (ACTIVE_SCA) CreateEditorsForMinus8("SCA", 75);
			if (ACTIVE_WAN) CreateEditorsForMinus8("WAN", 76);
			if (ACTIVE_TEF) CreateEditorsForMinus8("TEF", 77);
			if (ACTIVE_CO1) CreateEditorsForMinus8("CO1", 78);
			if (ACTIVE_CO2) CreateEditorsForMinus8("CO2", 79);
			if (ACTIVE_CO3) CreateEditorsForMinus8("CO3", 80);
			if (ACTIVE_CO4) CreateEditorsForMinus8("CO4", 81);
			if (ACTIVE_CO5) CreateEditorsForMinus8("CO5", 82);
			if (ACTIVE_CO6) CreateEditorsForMinus8("CO6", 83);
			if (ACTIVE_PRX) CreateEditorsForMinus8("PRX", 84);
			if (ACTIVE_VMA) CreateEditorsForMinus8("VMA", 85);
			if (ACTIVE_MON) CreateEditorsForMinus8("MON", 86);
			if (ACTIVE_EDR) CreateEditorsForMinus8("EDR", 87);
			CreateAggregatorForMinus8(88);
		}
	}
	

	/**
	 * The ratio is height over width in pixels. A 1024x768 screen gives 0.75 and uses the _43
	 * layout, a 1024x600 screen gives about 0.59 and uses _169, and any screen wider than 1024
	 * pixels uses _169.
	 */
	private void CreateEditorsForPlus8(String kind, int pos){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float yInch = (float) metrics.heightPixels/metrics.widthPixels;

		// Near-4:3 screens up to 1024 px wide get the narrower layout
		if (  (yInch >= 0.7) && (metrics.widthPixels<=1024) ){
			CreateEditorsForPlus8_43(kind, pos);
		}else{
			CreateEditorsForPlus8_169(kind, pos);
		}
		
	}
	
	
	/**
	 * Puts the slot image at (1, pos) and its panel at (2, pos). Inside the panel go the title
	 * label at (1,1) and seven editors at (1,2) to (7,2). This layout has narrower widths than
	 * _169: 125, 255 and 110 for the combos and 90 for the buttons.
	 */
	private void CreateEditorsForPlus8_43(String kind, int pos){

		this.EditorAdd("main", pEnum.EditorKindEnum.Image			, "Ed_Image_"+kind							, null														, 1, pos			, 60, 80, null, null, "DM_NOMBRE_20", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Panel			, "Ed_Panel_"+kind							, null														, 2, pos			, -1, -2, null, null, "DM_NOMBRE_20", 0);										
		this.EditorAdd("main", pEnum.EditorKindEnum.Label			, "Ed_Numero_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 1, 1			, -2, -2, null, null, "DM_NOMBRE_20", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Tipo_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 1, 2			, 125, 65, cCommon.getLanguageString(R.string.Tipo_de_Conexion)		, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Device_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 2, 2			, 255, 65, cCommon.getLanguageString(R.string.Dispositivo_)			, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Port_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 3, 2			, 110, 65, cCommon.getLanguageString(R.string.Puerto_)				, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit			, "Ed_PortFree_"+kind						, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 4, 2			, 110, 65, cCommon.getLanguageString(R.string.Puerto_)				, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Speed_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 5, 2			, 110, 65, cCommon.getLanguageString(R.string.Velocidad_)			, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Button		, "Ed_SerialParams_"+kind					, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 6, 2			, 90, 65, cCommon.getLanguageString(R.string.Parametros_adicionales), null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Button		, "Ed_Test_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 7, 2			, 90, 65, cCommon.getLanguageString(R.string.Comprobar)				, null, null, 0);

		// The title label gets its own class. The image is read-only, and InitializeSection
		// disables it as well.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_"+kind).setLabelClass("LEFT_BOLD_CENTERED_RECTANGLE_BLUE");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_"+kind).setEditorReadOnly(true);

		// Both buttons carry their text as caption but are set to show no caption.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_"+kind).setNoCaption(true);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_"+kind).setNoCaption(true);
		
		// Sets the row colour by creation order through PANEL_SEC. ShowSection later sets the
		// class of shown panels again by show order.
		this.setEditorAlternateRowColor(GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind));
	}

	
	
	/**
	 * Same editors and names as the _43 layout, with wider widths (150, 260, 120 and 100), used
	 * for wider or flatter screens.
	 */
	private void CreateEditorsForPlus8_169(String kind, int pos){

		this.EditorAdd("main", pEnum.EditorKindEnum.Image			, "Ed_Image_"+kind							, null														, 1, pos			, 60, 80, null, null, "DM_NOMBRE_20", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Panel			, "Ed_Panel_"+kind							, null														, 2, pos			, -1, -2, null, null, "DM_NOMBRE_20", 0);										
		this.EditorAdd("main", pEnum.EditorKindEnum.Label			, "Ed_Numero_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 1, 1			, -2, -2, null, null, "DM_NOMBRE_20", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Tipo_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 1, 2			, 150, 65, cCommon.getLanguageString(R.string.Tipo_de_Conexion)		, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Device_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 2, 2			, 260, 65, cCommon.getLanguageString(R.string.Dispositivo_)			, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Port_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 3, 2			, 120, 65, cCommon.getLanguageString(R.string.Puerto_)				, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit			, "Ed_PortFree_"+kind						, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 4, 2			, 120, 65, cCommon.getLanguageString(R.string.Puerto_)				, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Speed_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 5, 2			, 120, 65, cCommon.getLanguageString(R.string.Velocidad_)			, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Button		, "Ed_SerialParams_"+kind					, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 6, 2			, 100, 65, cCommon.getLanguageString(R.string.Parametros_adicionales), null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Button		, "Ed_Test_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 7, 2			, 100, 65, cCommon.getLanguageString(R.string.Comprobar)				, null, null, 0);

		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_"+kind).setLabelClass("LEFT_BOLD_CENTERED_RECTANGLE_BLUE");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_"+kind).setEditorReadOnly(true);

		GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_"+kind).setNoCaption(true);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_"+kind).setNoCaption(true);
		
		this.setEditorAlternateRowColor(GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind));
	}

	
	/**
	 * Stacks the editors in one column at (1,2) to (1,7) inside the panel, with the test button
	 * beside the extra-parameters button at (2,7). Widths match the _169 layout.
	 */
	private void CreateEditorsForMinus8(String kind, int pos){

		this.EditorAdd("main", pEnum.EditorKindEnum.Image			, "Ed_Image_"+kind							, null														, 1, pos			, 60, 80, null, null, "DM_NOMBRE_20", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Panel			, "Ed_Panel_"+kind							, null														, 2, pos			, -1, -2, null, null, "DM_NOMBRE_20", 0);										
		this.EditorAdd("main", pEnum.EditorKindEnum.Label			, "Ed_Numero_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 1, 1			, -2, -2, null, null, "DM_NOMBRE_20", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Tipo_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 1, 2			, 150, 65, cCommon.getLanguageString(R.string.Tipo_de_Conexion)		, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Device_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 1, 3			, 260, 65, cCommon.getLanguageString(R.string.Dispositivo_)			, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Port_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 1, 4			, 120, 65, cCommon.getLanguageString(R.string.Puerto_)				, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit			, "Ed_PortFree_"+kind						, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 1, 5			, 120, 65, cCommon.getLanguageString(R.string.Puerto_)				, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Speed_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 1, 6			, 120, 65, cCommon.getLanguageString(R.string.Velocidad_)			, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Button		, "Ed_SerialParams_"+kind					, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 1, 7			, 100, 65, cCommon.getLanguageString(R.string.Parametros_adicionales), null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Button		, "Ed_Test_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 2, 7			, 100, 65, cCommon.getLanguageString(R.string.Comprobar)				, null, null, 0);

		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_"+kind).setLabelClass("LEFT_BOLD_CENTERED_RECTANGLE_BLUE");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_"+kind).setEditorReadOnly(true);

		GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_"+kind).setNoCaption(true);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_"+kind).setNoCaption(true);
		
		
		this.setEditorAlternateRowColor(GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind));
	}

	/**
	 * Adds the "AAA" row that holds icons for slots that can still be added. "AAA" is not a slot
	 * code, so no listener routes anything for it.
	 */
	private void CreateAggregatorForPlus8(int CurrentRow) {
		//PANEL
		this.EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Image_AAA", null, 1, CurrentRow, 60, 80, null, null, "DM_NOMBRE_20", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_AAA", null, 2, CurrentRow, -1, -2, null, null, "DM_NOMBRE_20", 0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_AAA").setEditorReadOnly(true);
	}

	/**
	 * The small layout gets no Ed_Image_AAA, so RecalculateAggregatePanel looks up that image only
	 * when isPlus8Inch is true.
	 */
	private void CreateAggregatorForMinus8(int CurrentRow) {
		//PANEL
		this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_AAA", null, 2, CurrentRow, -1, -2, null, null, "DM_NOMBRE_20", 0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
	}

	/**
	 * A null editor leaves PANEL_SEC unchanged, so the next row gets the colour this one would
	 * have had.
	 */
	private void setEditorAlternateRowColor(gsEditor thisEditor) {
		if (thisEditor != null) {
			if (PANEL_SEC % 2 == 0) {
				thisEditor.setLabelClass("RowOddRound");
			} else {
				thisEditor.setLabelClass("RowEvenRound");
			}

			PANEL_SEC++;
		}
	}

	/**
	 * Wires each active section, then fills the connection combos, and only then loads the stored
	 * devices. Loading sets Ed_Tipo_ values that must come from the lists
	 * ConstructTemporaryDataSources has just built.
	 */
	@Override
	protected void ViewInitialized() {
		if (ACTIVE_PRT) {
			InitializeSection("PRT", R.drawable.deviceprn, R.string.Impresora_de_Tickets);
		}
		if (ACTIVE_TIK) {
			InitializeSection("TIK", R.drawable.deviceprn, R.string.Impresora_de_Tickets1);
		}
		if (ACTIVE_DRA) {
			InitializeSection("DRA", R.drawable.devicedra, R.string.Cajon_Portamonedas);
		}
		if (ACTIVE_VFD) {
			InitializeSection("VFD", R.drawable.devicevfd, R.string.Visor_del_Cliente);
		}
		if (ACTIVE_SCN) {
			InitializeSection("SCN", R.drawable.devicescn, R.string.Escaner_de_Codigos_de_Barra);
		}
		if (ACTIVE_SCA) {
			InitializeSection("SCA", R.drawable.devicesca, R.string.Balanza);
		}
		if (ACTIVE_WAN) {
			InitializeSection("WAN", R.drawable.devicewan, R.string.Lector_de_tarjetas_cliente);
		}
		if (ACTIVE_TEF) {
			InitializeSection("TEF", R.drawable.devicetef, R.string.Terminal_de_Pago);
		}
		if (ACTIVE_CO1) {
			InitializeSection("CO1", R.drawable.deviceprn, R.string.Impresora_de_Cocina_1);
		}
		if (ACTIVE_CO2) {
			InitializeSection("CO2", R.drawable.deviceprn, R.string.Impresora_de_Cocina_2);
		}
		if (ACTIVE_CO3) {
			InitializeSection("CO3", R.drawable.deviceprn, R.string.Impresora_de_Cocina_3);
		}
		if (ACTIVE_CO4) {
			InitializeSection("CO4", R.drawable.deviceprn, R.string.Impresora_de_Cocina_4);
		}
		if (ACTIVE_CO5) {
			InitializeSection("CO5", R.drawable.deviceprn, R.string.Impresora_de_Cocina_5);
		}
		if (ACTIVE_CO6) {
			InitializeSection("CO6", R.drawable.deviceprn, R.string.Impresora_de_Cocina_6);
		}
		if(ACTIVE_PRX){
			InitializeSection("PRX", R.drawable.deviceprx, R.string.Lector_de_Proximidad);
		}
		if(ACTIVE_VMA){
			InitializeSection("VMA", R.drawable.devicevma, R.string.Maquina_Vending);
		}
		if(ACTIVE_MON){
			InitializeSection("MON", R.drawable.devicemon, R.string.SIOMONITOR_DEVICE);
		}
		if(ACTIVE_EDR){
			InitializeSection("EDR", R.drawable.deviceedr, R.string.ELECTRONIC_DRAWER);
		}
		ConstructTemporaryDataSources();
		LoadInformation();
	}

	/**
	 * Sets the section's image and title, attaches all listeners, and hides every editor except
	 * the connection-kind combo. A new section therefore shows only the connection choice until
	 * DeviceConnectionChanged reveals the rest. The speed combo also gets its list and its 9600
	 * default here.
	 */
	private void InitializeSection(String kind, int image, int TitleText) {
		gsAbstractEditImage ComponentRefImagen = null;
		gsAbstractEditLabel ComponentRefTitle = null;
		// Each lookup assumes CreateFields made the editor for this code. That holds because
		// ViewInitialized calls this only for active codes, the same ones CreateFields built.
		ComponentRefImagen = (gsAbstractEditImage) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_" + kind).getComponentReference();
		ComponentRefImagen.SetValue(cCommon.getDrawable(image));
		ComponentRefImagen.setEnabled(false);
		ComponentRefTitle = (gsAbstractEditLabel) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_" + kind).getComponentReference();
		ComponentRefTitle.SetValue(cCommon.getLanguageString(TitleText));
		gsAbstractEditComboBox ComponentRefCombo1 = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + kind).getComponentReference();
		ComponentRefCombo1.setOnControlChangeValueListener(TIPOCONEXION_VALUECHANGE);
		gsAbstractEditComboBox ComponentRefCombo2 = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Device_" + kind).getComponentReference();
		((View)ComponentRefCombo2.getComponent()).setVisibility(View.GONE);
		ComponentRefCombo2.setOnControlChangeValueListener(DEVICE_VALUECHANGE);
		gsAbstractEditComboBox ComponentRefCombo3 = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_" + kind).getComponentReference();
		((View)ComponentRefCombo3.getComponent()).setVisibility(View.GONE);
		ComponentRefCombo3.setOnControlChangeValueListener(PORT_VALUECHANGE);
		gsAbstractEditText ComponentRefText1 = (gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PortFree_" + kind).getComponentReference();
		((View)ComponentRefText1.getComponent()).setVisibility(View.GONE);
		ComponentRefText1.setOnControlChangeValueListener(PORTFREE_VALUECHANGE);
		gsAbstractEditComboBox Speed = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + kind).getComponentReference();
		((View)Speed.getComponent()).setVisibility(View.GONE);
		Speed.setOnControlChangeValueListener(SPEED_VALUECHANGE);
		gsAbstractEditButton ComponentRefButton = (gsAbstractEditButton) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_" + kind).getComponentReference();
		((View)ComponentRefButton.getComponent()).setVisibility(View.GONE);
		ComponentRefButton.setOnControlClickListener(PARAMSADICIONALES_CLICK);
		ComponentRefButton = (gsAbstractEditButton) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_" + kind).getComponentReference();
		((View)ComponentRefButton.getComponent()).setVisibility(View.GONE);
		ComponentRefButton.setOnControlClickListener(TEST_CLICK);
		LoadSpeedCombobox(kind);
	}


	/**
	 * Rebuilds the slot's device from its editors and returns it. It returns null before loading
	 * has ended, and also when the connection is "99". A held device is reused and changed in
	 * place; otherwise CreateDeviceById creates one and stores it in the slot.
	 */
	private gsBaseDevice SetDevice(String DeviceID) {
		Log.d("DEVICES", "SetDevice called");
		if (!isCurrentDevicesLoaded) return null;
		//EVALUAMOS SI EL DEVICE DEL TIPO DE DEVICE SUBMITIDO ESTA INICIALIZADO
		gsBaseDevice currentDevice = GetDeviceById(DeviceID);
		gsAbstractEditComboBox ComponentRefTipo = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + DeviceID).getComponentReference();
		int tipoconexion = -1;
		// For "99" the slot's Device_ field is cleared, and SaveInformation then deletes the
		// stored device. The result is null for every code.
		if (pBasics.isEquals("99", (String) ComponentRefTipo.GetValue())) {
			if (pBasics.isEquals("PRT", DeviceID)) {
				Device_PRT = null;
				currentDevice = null;
			} else currentDevice = null;
			if (pBasics.isEquals("TIK", DeviceID)) {
				Device_TIK = null;
			}
			if (pBasics.isEquals("DRA", DeviceID)) {
				Device_DRA = null;
			}
			if (pBasics.isEquals("VFD", DeviceID)) {
				Device_VFD = null;
			}
			if (pBasics.isEquals("SCN", DeviceID)) {
				Device_SCN = null;
			}
			if (pBasics.isEquals("SCA", DeviceID)) {
				Device_SCA = null;
			}
			if (pBasics.isEquals("WAN", DeviceID)) {
				Device_WAN = null;
			}
			if (pBasics.isEquals("TEF", DeviceID)) {
				Device_TEF = null;
			}
			if (pBasics.isEquals("CO1", DeviceID)) {
				Device_CO1 = null;
			}
			if (pBasics.isEquals("CO2", DeviceID)) {
				Device_CO2 = null;
			}
			if (pBasics.isEquals("CO3", DeviceID)) {
				Device_CO3 = null;
			}
			if (pBasics.isEquals("CO4", DeviceID)) {
				Device_CO4 = null;
			}
			if (pBasics.isEquals("CO5", DeviceID)) {
				Device_CO5 = null;
			}
			if (pBasics.isEquals("CO6", DeviceID)) {
				Device_CO6 = null;
			}
			if(pBasics.isEquals("PRX",DeviceID)){
				Device_PRX = null;
			}
			if(pBasics.isEquals("VMA",DeviceID)){
				Device_VMA = null;
			}
			if(pBasics.isEquals("MON",DeviceID)){
				Device_MON = null;
			}
			if(pBasics.isEquals("EDR",DeviceID)){
				Device_EDR = null;
			}
		} else {
			if (currentDevice == null) currentDevice = CreateDeviceById(DeviceID);
			// The device kind is set again on every rebuild. TIK and CO1 to CO6 all use
			// DeviceKindEnum.PRT, the same as PRT.
			if (pBasics.isEquals("PRT", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
			}
			if (pBasics.isEquals("TIK", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
			}
			if (pBasics.isEquals("DRA", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.DRA);
			}
			if (pBasics.isEquals("VFD", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.VFD);
			}
			if (pBasics.isEquals("SCN", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.SCN);
			}
			if (pBasics.isEquals("SCA", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.SCA);
			}
			if (pBasics.isEquals("WAN", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.WAN);
			}
			if (pBasics.isEquals("TEF", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.TEF);
			}
			if (pBasics.isEquals("CO1", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
			}
			if (pBasics.isEquals("CO2", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
			}
			if (pBasics.isEquals("CO3", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
			}
			if (pBasics.isEquals("CO4", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
			}
			if (pBasics.isEquals("CO5", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
			}
			if (pBasics.isEquals("CO6", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
			}
			if(pBasics.isEquals("PRX",DeviceID)){
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.PRX);
			}
			if(pBasics.isEquals("VMA",DeviceID)){
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.VMA);
			}
			if(pBasics.isEquals("MON",DeviceID)){
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.MON);
			}
			if(pBasics.isEquals("EDR",DeviceID)){
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.EDR);
			}
			//guardamos el modelo de device
			gsAbstractEditComboBox ComponentRefModel = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Device_" + DeviceID).getComponentReference();
			// The device name is taken from the model combo's value, the model code that
			// LoadDevicesCombobox stores as the item code.
			currentDevice.setDeviceName((String) ComponentRefModel.GetValue());
			//guardamos el portnum
			tipoconexion = Integer.valueOf((String) ComponentRefTipo.GetValue());
			gsAbstractEditComboBox ComponentRefCombo3 = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_" + DeviceID).getComponentReference();
			gsAbstractEditText ComponentRefText1 = (gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PortFree_" + DeviceID).getComponentReference();
			gsAbstractEditButton ComponentRefButton = (gsAbstractEditButton) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_" + DeviceID).getComponentReference();
			gsAbstractEditComboBox Speed = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + DeviceID).getComponentReference();
			String portnum = "";
			// Where the port comes from depends on the kind. Kinds 0 to 2 and 7 read the port
			// combo, kind 3 reads whatever text was typed in the free port editor, and kinds 4 to
			// 6 and any other kind store an empty port.
			switch (tipoconexion) {
				case 0:
				case 1:
				case 2:
					portnum = (String) ComponentRefCombo3.GetValue();
					break;
				case 3:
					portnum = (String) ComponentRefText1.GetValue();
					break;
				case 4:
				case 5:
				case 6:
					break;
				case 7:
					portnum = (String) ComponentRefCombo3.GetValue();
					break;
			}
			currentDevice.setPort(portnum);
			// Speed is written only for kinds 0 to 2. For other kinds the device keeps any speed
			// it already had.
			if (tipoconexion == 0 || tipoconexion == 1 || tipoconexion == 2) {
				currentDevice.setPortSpeed(pEnum.SerialPortSpeedEnum.getByLit((String) Speed.GetValue()));
			}
			Log.d("DEVICES", "Before check if is PRINTER");
			// A printer whose new model lacks graphic mode is forced to text printing with width
			// 0, so graphic settings from an earlier model are not kept.
			if (isPrinter(DeviceID)) {
				gsDevicePRT PRT = (gsDevicePRT) currentDevice;

				Log.d("DEVICES", "IT'S PRINTER and IsGraphicModeAvailable is ... " + PRT.IsGraphicModeAvailable() + " and Printer is ... " + PRT.getDeviceModel().getDeviceName());
				if (!PRT.IsGraphicModeAvailable()) {
					Log.d("DEVICES", "NO GRAPHIC MODE AVAILABLE");
					currentDevice.setGraphicPrint(false);
					currentDevice.setGraphicWidth(0);

				}
			}
		}
		return currentDevice;

	}

	/**
	 * Returns 99 for the undefined entry and otherwise the parsed ordinal. SetDeviceExtendedParams
	 * and the card use it to pick which settings apply.
	 */
	private int getConnectionKind(String DeviceID){
		int tipoconexion = -1;
		gsAbstractEditComboBox ComponentRefTipo = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + DeviceID).getComponentReference();
		if(pBasics.isEquals("99",(String) ComponentRefTipo.GetValue())){
			tipoconexion = 99;
		}else{
			tipoconexion = Integer.valueOf((String) ComponentRefTipo.GetValue());
		}

		return tipoconexion;

	}

	/**
	 * Copies the card's LASTVALUE fields into the held device and does nothing when the slot is
	 * empty. It picks fields with the same kind and printer tests the card used to choose its
	 * controls.
	 */
	private void SetDeviceExtendedParams(String DeviceID){
		gsBaseDevice currentDevice = GetDeviceById(DeviceID);
		if(currentDevice!=null) {
			int tipoconexion = getConnectionKind(DeviceID);
			switch (tipoconexion) {
				case 0:
				case 1:
				case 2:
					currentDevice.setPortSpeed(ComboVelocidad_LASTVALUE);
					currentDevice.setPortParity(ComboParidad_LASTVALUE);
					currentDevice.setPortBits(ComboBits_LASTVALUE);
					currentDevice.setPortStopBits(ComboParada_LASTVALUE);
					currentDevice.setPortProtocol(ComboProtocol_LASTVALUE);

					//refrescamos el combo de velocidad
					gsAbstractEditComboBox Speed = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + DeviceID).getComponentReference();
					// Also updates the row's own speed combo. SetDevice reads its speed from that
					// combo on the next edit, so without this update it would restore the old
					// speed.
					Speed.SetValue(pEnum.SerialPortSpeedLit[ComboVelocidad_LASTVALUE.ordinal()]);
					break;
				case 7:
					if (pBasics.isEquals("S", Bluetooth21_LASTVALUE)) {
						currentDevice.setIsBluetooth21AndUp(true);
					} else {
						currentDevice.setIsBluetooth21AndUp(false);
					}
					break;
				default:
			}
			if (isPrinter(DeviceID)) {
				if (pBasics.isEquals("S", CheckStatus_LASTVALUE)) {
					currentDevice.setPortStatus(true);
				} else {
					currentDevice.setPortStatus(false);
				}
				if (pBasics.isEquals("S", PrintCabecera_LASTVALUE)) {
					currentDevice.setPrintCabecera(true);
				} else {
					currentDevice.setPrintCabecera(false);
				}
				if (pBasics.isEquals("S", PrintPie_LASTVALUE)) {
					currentDevice.setPrintPie(true);
				} else {
					currentDevice.setPrintPie(false);
				}
				if (pBasics.isEquals("S", OpenDrawer_LASTVALUE)) {
					currentDevice.setPortDrawer(true);
				} else {
					currentDevice.setPortDrawer(false);
				}
				// The cast holds because every code isPrinter accepts is backed by gsDevicePRT.
				gsDevicePRT PRT = (gsDevicePRT) currentDevice;
				if (PRT.IsGraphicModeAvailable()) {
					if (pBasics.isEquals("S", GraphicMode_LASTVALUE)) {
						currentDevice.setGraphicPrint(true);
					} else {
						currentDevice.setGraphicPrint(false);
					}
					currentDevice.setGraphicWidth(GraphicWidth_LASTVALUE);
				} else {
					currentDevice.setGraphicPrint(false);
					currentDevice.setGraphicWidth(0);
				}

			}
		}



	}
	
	/**
	 * Returns null both for an unknown code and for an empty slot, and callers cannot tell the two
	 * apart.
	 */
	private gsBaseDevice GetDeviceById(String id)
	{
		if ( pBasics.isEquals("PRT", id ) ) {
			return Device_PRT;
		} else if ( pBasics.isEquals("TIK", id ) ) {
			return Device_TIK;
		} else if ( pBasics.isEquals("DRA", id ) ) {
			return Device_DRA;
		} else if ( pBasics.isEquals("VFD", id ) ) {
			return Device_VFD;
		} else if ( pBasics.isEquals("SCN", id ) ) {
			return Device_SCN;
		} else if ( pBasics.isEquals("SCA", id ) ) {
			return Device_SCA;
		} else if ( pBasics.isEquals("WAN", id ) ) {
			return Device_WAN;
		} else if ( pBasics.isEquals("TEF", id ) ) {
			return Device_TEF;
		} else if ( pBasics.isEquals("CO1", id ) ){
			return Device_CO1;
		} else if ( pBasics.isEquals("CO2", id ) ){
			return Device_CO2;
		} else if ( pBasics.isEquals("CO3", id ) ){
			return Device_CO3;
		} else if ( pBasics.isEquals("CO4", id ) ){
			return Device_CO4;
		} else if ( pBasics.isEquals("CO5", id ) ){
			return Device_CO5;
		} else if ( pBasics.isEquals("CO6", id ) ){
			return Device_CO6;
		} else if ( pBasics.isEquals("PRX", id ) ){
			return Device_PRX;
		} else if ( pBasics.isEquals("VMA", id ) ){
			return Device_VMA;
		} else if ( pBasics.isEquals("MON", id ) ){
			return Device_MON;
		} else if ( pBasics.isEquals("EDR", id ) ){
			return Device_EDR;
		}
		return null;
	}
	
	/**
	 * Stores a new device in the slot as well as returning it, and replaces any device already
	 * held. For an unknown code it stores nothing and returns null.
	 */
	private gsBaseDevice CreateDeviceById(String id)
	{
		if ( pBasics.isEquals("PRT", id ) ) {
			Device_PRT = new gsDevicePRT();
			return Device_PRT;
		} else if ( pBasics.isEquals("TIK", id ) ) {
			Device_TIK = new gsDevicePRT();
			return Device_TIK;
		} else if ( pBasics.isEquals("DRA", id ) ) {
			Device_DRA = new gsDeviceDRA();
			return Device_DRA;
		} else if ( pBasics.isEquals("VFD", id ) ) {
			Device_VFD = new gsDeviceVFD();
			return Device_VFD;
		} else if ( pBasics.isEquals("SCN", id ) ) {
			Device_SCN = new gsDeviceSCN();
			return Device_SCN;
		} else if ( pBasics.isEquals("SCA", id ) ) {
			Device_SCA = new gsDeviceSCA();
			return Device_SCA;
		} else if ( pBasics.isEquals("WAN", id ) ) {
			Device_WAN = new gsDeviceWAN();
			return Device_WAN;
		} else if ( pBasics.isEquals("TEF", id ) ) {
			Device_TEF = new gsDeviceTEF();
			return Device_TEF;
		} else if ( pBasics.isEquals("CO1", id ) ){
			Device_CO1 = new gsDevicePRT();
			return Device_CO1;
		} else if ( pBasics.isEquals("CO2", id ) ){
			Device_CO2 = new gsDevicePRT();
			return Device_CO2;
		} else if ( pBasics.isEquals("CO3", id ) ){
			Device_CO3 = new gsDevicePRT();
			return Device_CO3;
		} else if ( pBasics.isEquals("CO4", id ) ){
			Device_CO4 = new gsDevicePRT();
			return Device_CO4;
		} else if ( pBasics.isEquals("CO5", id ) ){
			Device_CO5 = new gsDevicePRT();
			return Device_CO5;
		} else if ( pBasics.isEquals("CO6", id ) ){
			Device_CO6 = new gsDevicePRT();
			return Device_CO6;
		} else if ( pBasics.isEquals("PRX", id ) ){
			Device_PRX = new gsDevicePRX();
			return Device_PRX;
		} else if ( pBasics.isEquals("VMA", id ) ){
			Device_VMA = new gsDeviceVMA();
			return Device_VMA;
		} else if ( pBasics.isEquals("MON", id ) ){
			Device_MON = new gsDeviceMON();
			return Device_MON;
		} else if ( pBasics.isEquals("EDR", id ) ){
			Device_EDR = new gsDeviceEDR();
			return Device_EDR;
		}
		return null;
	}
	
	/**
	 * Callers use this as the guard before casting to gsDevicePRT and before adding the print
	 * switches to the card.
	 */
	private boolean isPrinter(String id)
	{
		if ( pBasics.isEquals("PRT", id ) ) {
			return true;
		} else if ( pBasics.isEquals("TIK", id ) ) {
			return true;
		} else if ( pBasics.isEquals("CO1", id ) ){
			return true;
		} else if ( pBasics.isEquals("CO2", id ) ){
			return true;
		} else if ( pBasics.isEquals("CO3", id ) ){
			return true;
		} else if ( pBasics.isEquals("CO4", id ) ){
			return true;
		} else if ( pBasics.isEquals("CO5", id ) ){
			return true;
		} else if ( pBasics.isEquals("CO6", id ) ){
			return true;
		}
		return false;
	}
	
	/**
	 * Only these codes get the drawer switch on the card.
	 */
	private boolean isKitchen(String id)
	{
		if ( pBasics.isEquals("CO1", id ) ){
			return true;
		} else if ( pBasics.isEquals("CO2", id ) ){
			return true;
		} else if ( pBasics.isEquals("CO3", id ) ){
			return true;
		} else if ( pBasics.isEquals("CO4", id ) ){
			return true;
		} else if ( pBasics.isEquals("CO5", id ) ){
			return true;
		} else if ( pBasics.isEquals("CO6", id ) ){
			return true;
		}
		return false;
	}
	
	/**
	 * Needs a held device for id. ORIGINALVALUE and LASTVALUE both start from the device's speed,
	 * so accepting the card without touching the combo writes the same speed back. The shown
	 * literal is SerialPortSpeedLit at the enum's ordinal, which relies on that array following
	 * enum order.
	 */
	private View CreateSpeedDropbox(String id) {
		ComboVelocidad_ORIGINALVALUE = GetDeviceById(id).getPortSpeed();
		ComboVelocidad_LASTVALUE = GetDeviceById(id).getPortSpeed();

		final gsEditComboBox PrinterVelocidad = new gsEditComboBox(context);
		PrinterVelocidad.CAPTION_REMARK = true;
		PrinterVelocidad.setViewWidth(180);
		PrinterVelocidad.setViewHeight(65);
		PrinterVelocidad.setCaption(cComponentsCommon.getMasterLanguageString("Velocidad:"));
		PrinterVelocidad.setComboBoxData(gsCardDeviceGeneric.PopulateVelocidadStatic());
		PrinterVelocidad.CreateVisualComponent();
		PrinterVelocidad.SetValue(pEnum.SerialPortSpeedLit[ComboVelocidad_ORIGINALVALUE.ordinal()]);
		PrinterVelocidad.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object newValue) {
				// Takes the enum from the item object, not from the shown literal.
				ComboVelocidad_LASTVALUE = (pEnum.SerialPortSpeedEnum) ((pCommonClases.ComboBoxData) newValue).getItemObject();
			}
		});

		return PrinterVelocidad;

	}

	/**
	 * Same pattern as the speed combo, for data bits, with the literal taken from
	 * SerialPortBitsLit by ordinal.
	 */
	private View CreateBitsDropbox(String id) {
		ComboBits_ORIGINALVALUE = GetDeviceById(id).getPortBits();
		ComboBits_LASTVALUE = GetDeviceById(id).getPortBits();


		final gsEditComboBox PrinterBits = new gsEditComboBox(context);
		PrinterBits.CAPTION_REMARK = true;
		PrinterBits.setViewWidth(180);
		PrinterBits.setViewHeight(65);
		PrinterBits.setCaption(cComponentsCommon.getMasterLanguageString("Bits:"));
		PrinterBits.setComboBoxData(gsCardDeviceGeneric.PopulateBitsStatic());
		PrinterBits.CreateVisualComponent();
		PrinterBits.SetValue(pEnum.SerialPortBitsLit[ComboBits_ORIGINALVALUE.ordinal()]);
		PrinterBits.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object newValue) {
				ComboBits_LASTVALUE = (pEnum.SerialPortBitsEnum) ((pCommonClases.ComboBoxData) newValue).getItemObject();
			}
		});

		return PrinterBits;

	}

	/**
	 * Parity and flow control set MustTranslate, unlike speed, bits and stop bits.
	 */
	private View CreateParidadDropbox(String id) {
		ComboParidad_ORIGINALVALUE = GetDeviceById(id).getPortParity();
		ComboParidad_LASTVALUE = GetDeviceById(id).getPortParity();

		final gsEditComboBox PrinterParidad = new gsEditComboBox(context);
		PrinterParidad.CAPTION_REMARK = true;
		PrinterParidad.setViewWidth(180);
		PrinterParidad.setViewHeight(65);
		PrinterParidad.setCaption(cComponentsCommon.getMasterLanguageString("Paridad:"));
		PrinterParidad.MustTranslate = true;
		PrinterParidad.setComboBoxData(gsCardDeviceGeneric.PopulateParidadStatic());
		PrinterParidad.CreateVisualComponent();
		PrinterParidad.SetValue(pEnum.SerialPortParityLit[ComboParidad_ORIGINALVALUE.ordinal()]);
		PrinterParidad.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object newValue) {
				ComboParidad_LASTVALUE = (pEnum.SerialPortParityEnum) ((pCommonClases.ComboBoxData) newValue).getItemObject();
			}
		});

		return PrinterParidad;

	}

	/**
	 * Stop-bits combo. It follows the speed pattern, with the literal taken from
	 * SerialPortStopBitsLit by ordinal.
	 */
	private View CreateParadaDropbox(String id) {
		ComboParada_ORIGINALVALUE = GetDeviceById(id).getPortStopBits();
		ComboParada_LASTVALUE = GetDeviceById(id).getPortStopBits();

		final gsEditComboBox PrinterParada = new gsEditComboBox(context);
		PrinterParada.CAPTION_REMARK = true;
		PrinterParada.setViewWidth(180);
		PrinterParada.setViewHeight(65);
		PrinterParada.setCaption(cComponentsCommon.getMasterLanguageString("Bits de parada:"));
		PrinterParada.setComboBoxData(gsCardDeviceGeneric.PopulateBitsParadaStatic());
		PrinterParada.CreateVisualComponent();
		PrinterParada.SetValue(pEnum.SerialPortStopBitsLit[ComboParada_ORIGINALVALUE.ordinal()]);
		PrinterParada.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object newValue) {
				ComboParada_LASTVALUE = (pEnum.SerialPortStopBitsEnum) ((pCommonClases.ComboBoxData) newValue).getItemObject();
			}
		});

		return PrinterParada;

	}

	/**
	 * Flow-control combo, backed by SerialPortProtocolEnum. Its literal comes from
	 * SerialPortProtocolLit by ordinal.
	 */
	private View CreateProtocolDropbox(String id) {
		ComboProtocol_ORIGINALVALUE = GetDeviceById(id).getPortProtocol();
		ComboProtocol_LASTVALUE = GetDeviceById(id).getPortProtocol();

		final gsEditComboBox PrinterProtocol = new gsEditComboBox(context);
		PrinterProtocol.CAPTION_REMARK = true;
		PrinterProtocol.setViewWidth(180);
		PrinterProtocol.setViewHeight(65);
		PrinterProtocol.setCaption(cComponentsCommon.getMasterLanguageString("Control_de_flujo_"));
		PrinterProtocol.MustTranslate = true;
		PrinterProtocol.setComboBoxData(gsCardDeviceGeneric.PopulateProtocolStatic());
		PrinterProtocol.CreateVisualComponent();
		PrinterProtocol.SetValue(pEnum.SerialPortProtocolLit[ComboProtocol_ORIGINALVALUE.ordinal()]);
		PrinterProtocol.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object newValue) {
				ComboProtocol_LASTVALUE = (pEnum.SerialPortProtocolEnum) ((pCommonClases.ComboBoxData) newValue).getItemObject();
			}
		});

		return PrinterProtocol;

	}

	/**
	 * Header-logo switch. Both fields start from the device flag. Only clicks update LASTVALUE,
	 * and the listener reads the switch value after the click.
	 */
	private View CreatePrintCabeceraSelector(String id) {
		if(GetDeviceById(id).getPrintCabecera())
		{
			PrintCabecera_ORIGINALVALUE = "S";
			PrintCabecera_LASTVALUE = "S";
		}
		else
		{
			PrintCabecera_ORIGINALVALUE = "N";
			PrintCabecera_LASTVALUE = "N";
		}
		final gsEditSwitch PrinterPrintCabecera = new gsEditSwitch(context);
		PrinterPrintCabecera.setViewWidth(250);
		PrinterPrintCabecera.setViewHeight(65);
		PrinterPrintCabecera.setCaption("");
		PrinterPrintCabecera.setTextYes(cComponentsCommon.getMasterLanguageString("Imprimir logotipo cabecera"));
		PrinterPrintCabecera.setTextNo(cComponentsCommon.getMasterLanguageString("No imprimir logotipo cabecera"));
		PrinterPrintCabecera.setValueYes("S");
		PrinterPrintCabecera.setValueNo("N");
		PrinterPrintCabecera.IsTranslationEnabled = false;
		PrinterPrintCabecera.CreateVisualComponent();
		PrinterPrintCabecera.SetValue(PrintCabecera_ORIGINALVALUE);
		PrinterPrintCabecera.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				if(pBasics.isEquals((String)PrinterPrintCabecera.GetValue(), "S"))
				{
					PrintCabecera_LASTVALUE = "S";
				}
				else
				{
					PrintCabecera_LASTVALUE = "N";
				}
			}
		});

		return PrinterPrintCabecera;

	}

	/**
	 * Footer-logo switch; same pattern as the header switch.
	 */
	private View CreatePrintPieSelector(String id) {
		if(GetDeviceById(id).getPrintPie())
		{
			PrintPie_ORIGINALVALUE = "S";
			PrintPie_LASTVALUE = "S";
		}
		else
		{
			PrintPie_ORIGINALVALUE = "N";
			PrintPie_LASTVALUE = "N";
		}
		
		final gsEditSwitch PrinterPrintPie = new gsEditSwitch(context);
		PrinterPrintPie.setViewWidth(250);
		PrinterPrintPie.setViewHeight(65);
		PrinterPrintPie.setCaption("");
		PrinterPrintPie.setTextYes(cComponentsCommon.getMasterLanguageString("Imprimir logotipo pie"));
		PrinterPrintPie.setTextNo(cComponentsCommon.getMasterLanguageString("No imprimir logotipo pie"));
		PrinterPrintPie.setValueYes("S");
		PrinterPrintPie.setValueNo("N");
		PrinterPrintPie.IsTranslationEnabled = false;
		PrinterPrintPie.CreateVisualComponent();
		PrinterPrintPie.SetValue(PrintPie_ORIGINALVALUE);
		PrinterPrintPie.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				if(pBasics.isEquals((String)PrinterPrintPie.GetValue(), "S"))
				{
					PrintPie_LASTVALUE = "S";
				}
				else
				{
					PrintPie_LASTVALUE = "N";
				}
			}
		});

		return PrinterPrintPie;

	}

	/**
	 * Drawer switch, built only for kitchen slots. The same pattern sets OpenDrawer_LASTVALUE from
	 * the device before the switch is shown.
	 */
	private View CreateOpenDrawerSelector(String id) {
		if(GetDeviceById(id).getPortDrawer())
		{
			OpenDrawer_ORIGINALVALUE = "S";
			OpenDrawer_LASTVALUE = "S";
		}
		else
		{
			OpenDrawer_ORIGINALVALUE = "N";
			OpenDrawer_LASTVALUE = "N";
		}

		final gsEditSwitch PrinterOpenDrawer = new gsEditSwitch(context);
		PrinterOpenDrawer.setViewWidth(250);
		PrinterOpenDrawer.setViewHeight(65);
		PrinterOpenDrawer.setCaption("");
		PrinterOpenDrawer.setTextYes(cComponentsCommon.getMasterLanguageString("Send_drawer"));
		PrinterOpenDrawer.setTextNo(cComponentsCommon.getMasterLanguageString("No_send_drawer"));
		PrinterOpenDrawer.setValueYes("S");
		PrinterOpenDrawer.setValueNo("N");
		PrinterOpenDrawer.IsTranslationEnabled = false;
		PrinterOpenDrawer.CreateVisualComponent();
		PrinterOpenDrawer.SetValue(OpenDrawer_ORIGINALVALUE);
		PrinterOpenDrawer.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				if(pBasics.isEquals((String)PrinterOpenDrawer.GetValue(), "S"))
				{
					OpenDrawer_LASTVALUE = "S";
				}
				else
				{
					OpenDrawer_LASTVALUE = "N";
				}
			}
		});

		return PrinterOpenDrawer;

	}

    /**
     * Graphic-mode switch, built only when the printer reports graphic mode. "S" means graphic
     * printing and "N" text printing.
     */
    private View CreateGraphicSelector(String deviceId){

        if (GetDeviceById(deviceId).getGraphicPrint()) {
            GraphicMode_ORIGINALVALUE = "S";
            GraphicMode_LASTVALUE = "S";
        } else {
            GraphicMode_ORIGINALVALUE = "N";
            GraphicMode_LASTVALUE = "N";
        }
        final gsEditSwitch PrinterGraphicMode = new gsEditSwitch(context);
        PrinterGraphicMode.setViewWidth(250);
        PrinterGraphicMode.setViewHeight(65);
        PrinterGraphicMode.setCaption("");
        PrinterGraphicMode.setTextYes(cComponentsCommon.getMasterLanguageString("IMPRESION_GRAFICA"));
        PrinterGraphicMode.setTextNo(cComponentsCommon.getMasterLanguageString("IMPRESION_TEXTO"));
        PrinterGraphicMode.setValueYes("S");
        PrinterGraphicMode.setValueNo("N");
        PrinterGraphicMode.IsTranslationEnabled = false;
        PrinterGraphicMode.CreateVisualComponent();
        PrinterGraphicMode.SetValue(GraphicMode_ORIGINALVALUE);
        PrinterGraphicMode.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                if (pBasics.isEquals((String) PrinterGraphicMode.GetValue(), "S")){
                    GraphicMode_LASTVALUE = "S";
                }else
                    GraphicMode_LASTVALUE = "N";
            }
        });
        return PrinterGraphicMode;
    }
    /**
     * Unlike the other builders, this one sets only LASTVALUE from the device. The field shows
     * GraphicWidth_ORIGINALVALUE, which the card handler filled earlier. Empty or non-numeric
     * input gives 0: "384" gives 384 and "abc" gives 0.
     */
    private View CreateGraphicWidthSelector(String deviceId){

        GraphicWidth_LASTVALUE = GetDeviceById(deviceId).getGraphicWidth();

        final gsEditText PrinterGraphicWidth = new gsEditText(context);
        PrinterGraphicWidth.setViewWidth(250);
        PrinterGraphicWidth.setViewHeight(65);
        PrinterGraphicWidth.setCaption(cComponentsCommon.getMasterLanguageString("WIDTH_IN_POINTS"));
        PrinterGraphicWidth.CreateVisualComponent();
        try{
            PrinterGraphicWidth.SetValue(String.valueOf(GraphicWidth_ORIGINALVALUE));
        }catch (Exception ex){
            PrinterGraphicWidth.SetValue("0");
        }
        PrinterGraphicWidth.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
            @Override
            public void onChangeValue(Object sender, Object newValue) {
                if (newValue == null){
                    GraphicWidth_LASTVALUE = 0;
                }else
                    try{
                        GraphicWidth_LASTVALUE = Integer.parseInt((String)newValue);
                    }catch (Exception ex){
                        GraphicWidth_LASTVALUE = 0;
                    }
            }
        });
        return PrinterGraphicWidth;
    }
    /**
     * Switch for reading printer status. It is built for every printer slot and applied through
     * setPortStatus.
     */
    private View CreateCheckStatusSelector(String deviceId){

        if (GetDeviceById(deviceId).getPortStatus()) {
            CheckStatus_ORIGINALVALUE = "S";
            CheckStatus_LASTVALUE = "S";
        } else {
            CheckStatus_ORIGINALVALUE = "N";
            CheckStatus_LASTVALUE = "N";
        }
        final gsEditSwitch PrinterCheckBefore = new gsEditSwitch(context);
        PrinterCheckBefore.setViewWidth(250);
        PrinterCheckBefore.setViewHeight(65);
        PrinterCheckBefore.setCaption("");
        PrinterCheckBefore.setTextYes(cComponentsCommon.getMasterLanguageString("Obtener estado"));
        PrinterCheckBefore.setTextNo(cComponentsCommon.getMasterLanguageString("No obtener estado"));
        PrinterCheckBefore.setValueYes("S");
        PrinterCheckBefore.setValueNo("N");
        PrinterCheckBefore.IsTranslationEnabled = false;
        PrinterCheckBefore.CreateVisualComponent();
        PrinterCheckBefore.SetValue(CheckStatus_ORIGINALVALUE);
        PrinterCheckBefore.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                if (pBasics.isEquals((String) PrinterCheckBefore.GetValue(), "S")){
                    CheckStatus_LASTVALUE = "S";
                }else
                    CheckStatus_LASTVALUE = "N";
            }
        });
        return PrinterCheckBefore;
    }
    /**
     * Bluetooth version switch, built only for kind 7. It is applied through
     * setIsBluetooth21AndUp.
     */
    private View CreateBluetooth21Selector(String deviceId){

        if (GetDeviceById(deviceId).getIsBluetooth21AndUp()){
            Bluetooth21_ORIGINALVALUE = "S";
            Bluetooth21_LASTVALUE = "S";
        }else{
            Bluetooth21_ORIGINALVALUE = "N";
            Bluetooth21_LASTVALUE = "N";
        }
        final gsEditSwitch SwitchBluetooth21AndUp = new gsEditSwitch(context);
        SwitchBluetooth21AndUp.setViewWidth(250);
        SwitchBluetooth21AndUp.setViewHeight(65);
        SwitchBluetooth21AndUp.setCaption("");
        SwitchBluetooth21AndUp.setTextYes(cComponentsCommon.getMasterLanguageString("Bluetooth 2.1 o superior"));
        SwitchBluetooth21AndUp.setTextNo(cComponentsCommon.getMasterLanguageString("Bluetooth 2.0 o inferior"));
        SwitchBluetooth21AndUp.setValueYes("S");
        SwitchBluetooth21AndUp.setValueNo("N");
        SwitchBluetooth21AndUp.IsTranslationEnabled = false;
        SwitchBluetooth21AndUp.CreateVisualComponent();
        SwitchBluetooth21AndUp.SetValue(Bluetooth21_ORIGINALVALUE);
        SwitchBluetooth21AndUp.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
            @Override
            public void onClick(Object sender, gsEditor editor) {
                if (pBasics.isEquals((String) SwitchBluetooth21AndUp.GetValue(), "S")){
                    Bluetooth21_LASTVALUE = "S";
                }else
                    Bluetooth21_LASTVALUE = "N";
            }
        });
        return SwitchBluetooth21AndUp;
    }

    /**
     * Decodes the bytes with BitmapFactory and returns the result. Null input gives null, and
     * bytes BitmapFactory cannot decode also give null. The stream is closed after decoding, and a
     * close failure is only printed.
     */
    public Bitmap ConvertColorImageToBW(byte[] array) {

        if (array != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(array);
            Bitmap result = BitmapFactory.decodeStream(bis);
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        return null;
    }

    /**
     * Reads t0_Empresa and, when it has a row, sends the decoded Imagen blob of the first row to
     * the compliant printer as an array holding the same bitmap four times. The data source is
     * closed and destroyed afterwards.
     */
    public void SendLogo(){
        gsGenericDataSource C =  new gsGenericDataSource(null);

        C.setConnectionId("main");
        C.setIsReadOnly(true);
        C.setQuery("SELECT * from t0_Empresa");
        C.ActivateDataConnection();

        pCursor Cursor = C.GetCursor();

        pCursor Result = null;

        // With no rows, Result stays null and nothing is sent.
        if (Cursor.getCount() > 0) {
            Cursor.moveToFirst();
            Result = Cursor;
        }

        if(Result != null) {
            byte[] data = Result.getBlob("Imagen");
            Bitmap bmp = ConvertColorImageToBW(data);
            printerDevice imp = new printerDevice();
            Bitmap[] logo = new Bitmap[] { bmp, bmp, bmp, bmp };
            imp.sendImage(pCompliant.getDeviceIdentifier(), logo);
        }

        C.CloseDataConnection();
        C.Destroy();
    }
    /**
     * Shows the editors that suit the slot's connection kind and refills its model and port lists.
     * After loading it also rebuilds the device. "99" hides everything except the connection
     * combo.
     */
    protected void DeviceConnectionChanged(String deviceId) {
        if (!pBasics.isNotNullAndEmpty(deviceId)) return;

        gsAbstractEditComboBox b = (gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + deviceId).getComponentReference();
        if (b != null){
            String value = (String) b.GetValue();
            if (pBasics.isNotNullAndEmpty(value)) {

                if (pBasics.isEquals("99", value)){
                    ((View)((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Device_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.GONE);
                    ((View)((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.GONE);
                    ((View)((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PortFree_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.GONE);
                    ((View)((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.GONE);
                    ((View)((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.GONE);
                    ((View)((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.GONE);
                }else {
                    ((View)((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Device_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.VISIBLE);
                    int TypeId = Integer.valueOf(value);

                    gsAbstractEditComboBox portCb = (gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_" + deviceId).getComponentReference();
                    gsAbstractEditText portTxt = (gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PortFree_" + deviceId).getComponentReference();
                    gsAbstractEditButton serialBtn = (gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_" + deviceId).getComponentReference();
                    gsAbstractEditComboBox speedCb = (gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + deviceId).getComponentReference();

                    // Show the port, free port, serial parameter and speed editors that fit the connection type
                    switch (TypeId) {
                        // Kinds 0 to 2 show the port list, speed and extra parameters. Kind 3
                        // shows only the free port. Kind 7 shows the port list and extra
                        // parameters but no speed. Kind 8 (label CONEXION_INTERNA) shows only
                        // extra parameters. Any other kind hides all four.
                        case 0:
                        case 1:
                        case 2:
                            ((View) portCb.getComponent()).setVisibility(View.VISIBLE);
                            ((View) portTxt.getComponent()).setVisibility(View.GONE);
                            ((View) serialBtn.getComponent()).setVisibility(View.VISIBLE);
                            ((View) speedCb.getComponent()).setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            ((View) portCb.getComponent()).setVisibility(View.GONE);
                            ((View) portTxt.getComponent()).setVisibility(View.VISIBLE);
                            ((View) serialBtn.getComponent()).setVisibility(View.GONE);
                            ((View) speedCb.getComponent()).setVisibility(View.GONE);
                            break;
                        case 7:
                            ((View) portCb.getComponent()).setVisibility(View.VISIBLE);
                            ((View) portTxt.getComponent()).setVisibility(View.GONE);
                            ((View) serialBtn.getComponent()).setVisibility(View.VISIBLE);
                            ((View) speedCb.getComponent()).setVisibility(View.GONE);
                            break;
                        case 8:
                            ((View) portCb.getComponent()).setVisibility(View.GONE);
                            ((View) portTxt.getComponent()).setVisibility(View.GONE);
                            ((View) serialBtn.getComponent()).setVisibility(View.VISIBLE);
                            ((View) speedCb.getComponent()).setVisibility(View.GONE);
                            break;
                        default:
                            ((View) portCb.getComponent()).setVisibility(View.GONE);
                            ((View) portTxt.getComponent()).setVisibility(View.GONE);
                            ((View) serialBtn.getComponent()).setVisibility(View.GONE);
                            ((View) speedCb.getComponent()).setVisibility(View.GONE);
                            break;
                    }

                    // Printers always get the extra-parameters button, because their print
                    // switches do not depend on the connection kind. A VFD on kind 3 gets it too.
                    if (isPrinter(deviceId)){
                        ((View) serialBtn.getComponent()).setVisibility(View.VISIBLE);
                    }

                    if (pBasics.isEquals("VFD", deviceId))
                        if (TypeId == 3)
                            ((View) serialBtn.getComponent()).setVisibility(View.VISIBLE);

                    ((View)((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.VISIBLE);

                    // The lists are rebuilt on every kind change. LoadPortsCombobox leaves the
                    // port list as it was for kinds other than 0, 1, 2 and 7.
                    LoadDevicesCombobox(deviceId, value);
                    LoadPortsCombobox(deviceId, value);

                }
            }

        }

        // During loading the flag is false, so only the visibility pass runs and the held device
        // stays as loaded.
        if (isCurrentDevicesLoaded) SetDevice(deviceId);

    }
    /**
     * Model, port, free-port and speed edits all end here. Before loading has ended they change
     * only the editor.
     */
    protected void DeviceChanged(String deviceId) {
        if (!pBasics.isNotNullAndEmpty(deviceId)) return;

        if (isCurrentDevicesLoaded) SetDevice(deviceId);
    }
    //#endregion

    //#region Controlators

    @Override
    public Boolean CanClose() {
        // The notice for PRT00031 and PRT00037 only informs the user; closing goes on to the save
        // question either way.
        if (cCommon.IsRegionPanama() && Device_PRT != null && (pBasics.isEquals("PRT00031", Device_PRT.getDeviceModel().getDeviceCode()) || (pBasics.isEquals("PRT00037", Device_PRT.getDeviceModel().getDeviceCode())))) {
            pMessage.ShowMessageModal(context,
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.ALERTA_PANAMA_IMPRESORA_FISCAL),
                pEnum.MensajeKind.Alert);
        }

        // When the question returns false the page closes without saving. When it returns true the
        // page closes only if SaveInformation succeeds, so a validation or save failure keeps it
        // open.
        if (new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_crear_los_dispositivos_introducidos_), context).Run()){
            return SaveInformation();
        }

        return true;
    }
    //#endregion

    //#region Data Controlators
    private void LoadInformation(){
        // The Handler posted at the end is created with no looper argument and so uses the calling
        // thread's looper. This method therefore has to run on a thread that has one, such as the
        // UI thread.
        isCurrentDevicesLoaded = false;
        // Restarting the count makes the first shown row RowOddRound again.
        sectionIndex = 0;
        if (ACTIVE_PRT)
            Device_PRT = (gsDevicePRT) LoadAndShowDeviceInfo("PRT");
        if (ACTIVE_TIK)
            Device_TIK = (gsDevicePRT) LoadAndShowDeviceInfo("TIK");
        if (ACTIVE_DRA)
            Device_DRA = (gsDeviceDRA) LoadAndShowDeviceInfo("DRA");
        if (ACTIVE_VFD)
            Device_VFD = (gsDeviceVFD) LoadAndShowDeviceInfo("VFD");
        if (ACTIVE_SCN)
            Device_SCN = (gsDeviceSCN) LoadAndShowDeviceInfo("SCN");
        if (ACTIVE_SCA)
            Device_SCA = (gsDeviceSCA) LoadAndShowDeviceInfo("SCA");
        if (ACTIVE_WAN)
            Device_WAN = (gsDeviceWAN) LoadAndShowDeviceInfo("WAN");
        if (ACTIVE_TEF)
            Device_TEF = (gsDeviceTEF) LoadAndShowDeviceInfo("TEF");
        if (ACTIVE_CO1)
            Device_CO1 = (gsDevicePRT) LoadAndShowDeviceInfo("CO1");
        if (ACTIVE_CO2)
            Device_CO2 = (gsDevicePRT) LoadAndShowDeviceInfo("CO2");
        if (ACTIVE_CO3)
            Device_CO3 = (gsDevicePRT) LoadAndShowDeviceInfo("CO3");
        if (ACTIVE_CO4)
            Device_CO4 = (gsDevicePRT) LoadAndShowDeviceInfo("CO4");
        if (ACTIVE_CO5)
            Device_CO5 = (gsDevicePRT) LoadAndShowDeviceInfo("CO5");
        if (ACTIVE_CO6)
            Device_CO6 = (gsDevicePRT) LoadAndShowDeviceInfo("CO6");
        if (ACTIVE_PRX)
            Device_PRX = (gsDevicePRX) LoadAndShowDeviceInfo("PRX");
        if (ACTIVE_VMA)
            Device_VMA = (gsDeviceVMA) LoadAndShowDeviceInfo("VMA");
        if (ACTIVE_MON)
            Device_MON = (gsDeviceMON) LoadAndShowDeviceInfo("MON");
        if (ACTIVE_EDR)
            Device_EDR = (gsDeviceEDR) LoadAndShowDeviceInfo("EDR");

        // Runs after every section has been shown or hidden, because the panel lists the active
        // slots whose VISIBLE_ flag is false.
        RecalculateAggregatePanel();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isCurrentDevicesLoaded = true;
            }
        }, 1000);
    }
    //#endregion




	protected gsBaseDevice LoadAndShowDeviceInfo(String pDevicePrefix){
		// Loads the stored device for a code, puts its values into the editors with listeners
		// detached, then decides whether the section is shown. With no stored device the
		// connection combo is set to "99".
		gsBaseDevice result = LoadDevice(pDevicePrefix);

		//Mostramos
		if (result==null){
			gsAbstractEditComboBox AECB = (gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_"+pDevicePrefix).getComponentReference();
			// The listener is removed while the value is set, so the change is not dispatched, and
			// is put back right after.
			AECB.setOnControlChangeValueListener(null);
			AECB.SetValue("99");
			AECB.setOnControlChangeValueListener(TIPOCONEXION_VALUECHANGE);
		}
		else{
			gsAbstractEditComboBox AECB = (gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_"+pDevicePrefix).getComponentReference();
			AECB.setOnControlChangeValueListener(null);
			AECB.SetValue(String.valueOf(result.getConnectionKind().ordinal()));
			// Shows the editors for the stored kind and fills the model and port lists before
			// values are set into them.
			DeviceConnectionChanged(pDevicePrefix);

			// The remaining listeners come off before their values are set and go back on at the
			// end, so setting the model, port and speed triggers no DeviceChanged.
			gsAbstractEditComboBox AEModels = (gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Device_"+pDevicePrefix).getComponentReference();
			AEModels.setOnControlChangeValueListener(null);

			gsAbstractEditComboBox AEPortTip = (gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_"+pDevicePrefix).getComponentReference();
			AEPortTip.setOnControlChangeValueListener(null);
			
			gsAbstractEditText AEPortFree = (gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Ed_PortFree_"+pDevicePrefix).getComponentReference();
			AEPortFree.setOnControlChangeValueListener(null);
			
			
			gsAbstractEditComboBox AESpeed = (gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_"+pDevicePrefix).getComponentReference();
			AESpeed.setOnControlChangeValueListener(null);
			
			gsAbstractEditButton AE = (gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_"+pDevicePrefix).getComponentReference();
			AE.setOnControlClickListener(null);
			
			gsAbstractEditButton AETest = (gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_"+pDevicePrefix).getComponentReference();
			AETest.setOnControlClickListener(null);

			
			
			DeviceConnectionChanged(pDevicePrefix);
			//dejamos los valores selccionaddos en cada campo

			AEModels.SetValue(result.getDeviceModel().getDeviceCode());
			// Connection kinds by ordinal: 0-2 and 7 use a port list, 3 a free-text port
			switch (result.getConnectionKind().ordinal()) {
				case 0:
				case 1:
				case 2:
					AEPortTip.SetValue(result.getPort());
					break;
				case 3:
					AEPortFree.SetValue(result.getPort());
					break;
				case 7:
					AEPortTip.SetValue(result.getPort());
					break;
			}

			// Speed applies only to connection kinds 0-2
			switch (result.getConnectionKind().ordinal()) {
				case 0:
				case 1:
				case 2:
					// The speed literal comes from SerialPortSpeedLit at the stored speed's
					// ordinal, the same lookup the card uses.
					AESpeed.SetValue(pEnum.SerialPortSpeedLit[result.getPortSpeed().ordinal()]);
					break;
			}
				
			// The shared listeners are restored, so user edits are routed again once loading has
			// ended.
			AECB.setOnControlChangeValueListener(TIPOCONEXION_VALUECHANGE);
			AEModels.setOnControlChangeValueListener(DEVICE_VALUECHANGE);
			AEPortTip.setOnControlChangeValueListener(PORT_VALUECHANGE);
			AEPortFree.setOnControlChangeValueListener(PORTFREE_VALUECHANGE);
			AESpeed.setOnControlChangeValueListener(SPEED_VALUECHANGE);
			
			AE.setOnControlClickListener(PARAMSADICIONALES_CLICK);
			
			AETest.setOnControlClickListener(TEST_CLICK);
		}
	
		//DEBEMOS MOSTRAR LA SECCION
		if (IsDeviceConfigured(pDevicePrefix)){
			// IsDeviceConfigured asks dDevices. It does not depend on whether LoadDevice returned
			// a device.
			ShowSection(pDevicePrefix);
		}
		else{	
			// PRT, DRA and VFD are shown even when not configured. Every other unconfigured slot
			// is hidden and offered as an icon in the aggregate panel.
			if (pBasics.isEquals("PRT",pDevicePrefix)) {
				ShowSection(pDevicePrefix);
			}	
			else if (pBasics.isEquals("DRA", pDevicePrefix)) {
				ShowSection(pDevicePrefix);
			}
			else if (pBasics.isEquals("VFD", pDevicePrefix)) {
				ShowSection(pDevicePrefix);
			}
			else{
				HideSection(pDevicePrefix);
			}
		}


		// May be null. LoadInformation casts the result and stores it in the slot.
		return result;
	}
	
	/**
	 * Shows the image and panel, colours the panel by the parity of sectionIndex, and marks the
	 * slot visible. Every call advances sectionIndex, including calls from VOCL after loading, so
	 * added rows continue the alternation.
	 */
	protected void ShowSection(String pDevicePrefix){
		gsEditImage GEI=(gsEditImage) ((gsAbstractEditImage)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_"+pDevicePrefix).getComponentReference()).getComponent();
		GEI.setVisibility(View.VISIBLE);
				
		gsEditPanel GEP=(gsEditPanel) ((gsAbstractEditPanel)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+pDevicePrefix).getComponentReference()).getComponent();
		GEP.setVisibility(View.VISIBLE);
				
		if(sectionIndex%2==0){
			GEP.setLabelClass("RowOddRound");					
		}	
		else{
			GEP.setLabelClass("RowEvenRound");				
		}
		
		SetVisibleProperty(pDevicePrefix, true);
		sectionIndex++;
	}

	/**
	 * Hides the image and panel and marks the slot not visible. sectionIndex is not advanced, so
	 * hidden rows leave the colour order of shown rows unbroken.
	 */
	protected void HideSection(String pDevicePrefix){
		gsEditImage GEI=(gsEditImage) ((gsAbstractEditImage)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_"+pDevicePrefix).getComponentReference()).getComponent();
		GEI.setVisibility(View.GONE);
				
		gsEditPanel GEP=(gsEditPanel) ((gsAbstractEditPanel)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+pDevicePrefix).getComponentReference()).getComponent();
		GEP.setVisibility(View.GONE);

		SetVisibleProperty(pDevicePrefix, false);
	}

	/**
	 * Each code has its own test, so the order of the tests does not matter. An unknown code
	 * changes nothing.
	 */
	protected void SetVisibleProperty(String pDevicePrefix, boolean value){
		if (pBasics.isEquals(pDevicePrefix, "VFD")) {
			VISIBLE_VFD=value;
        }

		if (pBasics.isEquals(pDevicePrefix, "SCN")) {
			VISIBLE_SCN=value;
         }

		if (pBasics.isEquals(pDevicePrefix, "SCA")) {
			VISIBLE_SCA=value;
        }

		if (pBasics.isEquals(pDevicePrefix, "PRT")) {
			VISIBLE_PRT=value;
        }

		if (pBasics.isEquals(pDevicePrefix, "TIK")) {
			VISIBLE_TIK=value;
		}

		if (pBasics.isEquals(pDevicePrefix, "CO1")) {
			VISIBLE_CO1 =value;
		}

		if (pBasics.isEquals(pDevicePrefix, "CO2")) {
			VISIBLE_CO2 =value;
		}

		if (pBasics.isEquals(pDevicePrefix, "CO3")) {
			VISIBLE_CO3 =value;
		}

		if (pBasics.isEquals(pDevicePrefix, "CO4")) {
			VISIBLE_CO4 =value;
		}

		if (pBasics.isEquals(pDevicePrefix, "CO5")) {
			VISIBLE_CO5 =value;
		}

		if (pBasics.isEquals(pDevicePrefix, "CO6")) {
			VISIBLE_CO6 =value;
		}

		if (pBasics.isEquals(pDevicePrefix, "DRA")) {
			VISIBLE_DRA=value;
        }

		
		if (pBasics.isEquals(pDevicePrefix, "WAN")) {
			VISIBLE_WAN=value;
         	}

		if (pBasics.isEquals(pDevicePrefix, "TEF")) {
			VISIBLE_TEF=value;
        }
		
		if (pBasics.isEquals(pDevicePrefix, "PRX")) {
			VISIBLE_PRX=value;
        }
		if (pBasics.isEquals(pDevicePrefix, "VMA")) {
			VISIBLE_VMA=value;
		}
		if (pBasics.isEquals(pDevicePrefix, "MON")) {
			VISIBLE_MON=value;
		}
		if (pBasics.isEquals(pDevicePrefix, "EDR")) {
			VISIBLE_EDR=value;
		}
	}
	
	/**
	 * Returns false for an unknown code.
	 */
	protected boolean IsDeviceConfigured(String pDevicePrefix) {
        if (pBasics.isEquals(pDevicePrefix, "VFD")) {
            return dDevices.IsDeviceConfiguredVFD();
        }
        if (pBasics.isEquals(pDevicePrefix, "SCN")) {
            return dDevices.IsDeviceConfiguredSCN();
        }
        if (pBasics.isEquals(pDevicePrefix, "SCA")) {
            return dDevices.IsDeviceConfiguredSCA();
        }
        if (pBasics.isEquals(pDevicePrefix, "PRT")) {
            return dDevices.IsDeviceConfiguredPRT();
        }
        if (pBasics.isEquals(pDevicePrefix, "TIK")) {
            return dDevices.IsDeviceConfiguredTIK();
        }

		if (pBasics.isEquals(pDevicePrefix, "CO1")) {
			return dDevices.IsDeviceConfiguredCO1();
		}

		if (pBasics.isEquals(pDevicePrefix, "CO2")) {
			return dDevices.IsDeviceConfiguredCO2();
		}
		
		if (pBasics.isEquals(pDevicePrefix, "CO3")) {
			return dDevices.IsDeviceConfiguredCO3();
		}
		
		if (pBasics.isEquals(pDevicePrefix, "CO4")) {
			return dDevices.IsDeviceConfiguredCO4();
		}
		
		if (pBasics.isEquals(pDevicePrefix, "CO5")) {
			return dDevices.IsDeviceConfiguredCO5();
		}

		if (pBasics.isEquals(pDevicePrefix, "CO6")) {
			return dDevices.IsDeviceConfiguredCO6();
		}

		if (pBasics.isEquals(pDevicePrefix, "DRA")) {
			return dDevices.IsDeviceConfiguredDRA();
		}

		if (pBasics.isEquals(pDevicePrefix, "WAN")) {
            return dDevices.IsDeviceConfiguredWAN();
         }
		
		if (pBasics.isEquals(pDevicePrefix, "TEF")) {
            return dDevices.IsDeviceConfiguredTEF();
        }
		
		if (pBasics.isEquals(pDevicePrefix, "PRX")) {
            return dDevices.IsDeviceConfiguredPRX();
        }
		
		if (pBasics.isEquals(pDevicePrefix, "VMA")) {
            return dDevices.IsDeviceConfiguredVMA();
        }
		if (pBasics.isEquals(pDevicePrefix, "MON")) {
            return dDevices.IsDeviceConfiguredMON();
        }
		if (pBasics.isEquals(pDevicePrefix, "EDR")) {
            return dDevices.IsDeviceConfiguredEDR();
        }
        return false;
    }
	
	/**
	 * Rebuilds the "AAA" panel from scratch. When no slot is pending, the panel and (on large
	 * screens) its image are hidden. Otherwise the body is cleared and one icon is added per
	 * pending slot, in a fixed order.
	 */
	protected void RecalculateAggregatePanel(){
		gsEditPanel GEP=(gsEditPanel) ((gsAbstractEditPanel)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+"AAA").getComponentReference()).getComponent();

		if(!isPendingDevices()){
			GEP.setVisibility(View.GONE);
			if(pBasics.isPlus8Inch()){
				gsEditImage GEI=(gsEditImage) ((gsAbstractEditImage)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_AAA").getComponentReference()).getComponent();
				GEI.setVisibility(View.GONE);
			}
			return;
		}
		else{
			if(pBasics.isPlus8Inch()){
				gsEditImage GEI=(gsEditImage) ((gsAbstractEditImage)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_AAA").getComponentReference()).getComponent();
				GEI.setVisibility(View.VISIBLE);
			}
		}

		GEP.setVisibility(View.VISIBLE);
		// Clearing the body first keeps icons from earlier rebuilds from piling up.
		GEP.GetBodyComponent().removeAllViews();

		LinearLayout LIL = new LinearLayout(context);
		LIL.setLayoutParams(new FlowLayout.LayoutParams(
				  FlowLayout.LayoutParams.MATCH_PARENT,
				  FlowLayout.LayoutParams.WRAP_CONTENT));
		LIL.setOrientation(LinearLayout.VERTICAL);
		LIL.setGravity(Gravity.CENTER);

		
		GEP.GetBodyComponent().addView(LIL);
		
		AggregationPanelIndexElement = 0;
		
		if(pBasics.isPlus8Inch()){
			AggregationPanelElementsRow = 12;
		}
		else{
			AggregationPanelElementsRow = 3;
		}
		
		if (ACTIVE_PRT && !VISIBLE_PRT){
			addIconForPending("PRT", LIL);
		}
		
		if (ACTIVE_TIK && !VISIBLE_TIK){
			addIconForPending("TIK", LIL);
		}
		
		if (ACTIVE_DRA && !VISIBLE_DRA){
			addIconForPending("DRA", LIL);
		}
		
		if (ACTIVE_VFD && !VISIBLE_VFD){
			addIconForPending("VFD", LIL);
		}
		
		if (ACTIVE_SCN && !VISIBLE_SCN){
			addIconForPending("SCN", LIL);
		}
		
		if (ACTIVE_SCA && !VISIBLE_SCA){
			addIconForPending("SCA", LIL);
		}
		
		if (ACTIVE_WAN && !VISIBLE_WAN){
			addIconForPending("WAN", LIL);
		}

		if (ACTIVE_TEF && !VISIBLE_TEF){
			addIconForPending("TEF", LIL);
		}

		// Only the first pending kitchen printer is offered
		if(ACTIVE_CO1 && !VISIBLE_CO1){
			// Kitchen printers are therefore added one at a time in order. Once CO1 is shown, the
			// next rebuild offers CO2.
			addIconForPending("CO1", LIL);
		}
		else if(ACTIVE_CO2 && !VISIBLE_CO2){
			addIconForPending("CO2", LIL);
		}
		else if(ACTIVE_CO3 && !VISIBLE_CO3){
			addIconForPending("CO3", LIL);
		}
		else if(ACTIVE_CO4 && !VISIBLE_CO4){
			addIconForPending("CO4", LIL);
		}
		else if(ACTIVE_CO5 && !VISIBLE_CO5){
			addIconForPending("CO5", LIL);
		}
		else if(ACTIVE_CO6 && !VISIBLE_CO6){
			addIconForPending("CO6", LIL);
		}
		
		if (ACTIVE_PRX && !VISIBLE_PRX){
			addIconForPending("PRX", LIL);
		}

		if (ACTIVE_VMA && !VISIBLE_VMA){
			addIconForPending("VMA", LIL);
		}
		if (ACTIVE_MON && !VISIBLE_MON){
			addIconForPending("MON", LIL);
		}
		if (ACTIVE_EDR && !VISIBLE_EDR){
			addIconForPending("EDR", LIL);
		}

	}
	
	/**
	 * Builds a 100 by 140 image button, sized through pUnits.getPixelValue, with the caption and
	 * picture for the code, and tags it with the code for VOCL. All six kitchen codes share one
	 * caption with no number.
	 */
	protected void addIconForPending(String pDevicePrefix, LinearLayout LIL){
		// Start a new row every AggregationPanelElementsRow icons
		if ((AggregationPanelIndexElement% AggregationPanelElementsRow)==0){
			LILTEMPO = new LinearLayout(context);
			LILTEMPO.setLayoutParams(new FlowLayout.LayoutParams(
					  FlowLayout.LayoutParams.MATCH_PARENT,
					  FlowLayout.LayoutParams.WRAP_CONTENT));
			LILTEMPO.setOrientation(LinearLayout.HORIZONTAL);
			LILTEMPO.setGravity(Gravity.CENTER);
			
			LIL.addView(LILTEMPO);
		}

        gsImageButton qu = new gsImageButton(context);
        qu.setLayoutParams(new LinearLayout.LayoutParams(pUnits.getPixelValue(100),pUnits.getPixelValue(140)));

        if (pBasics.isEquals("PRT",pDevicePrefix)) {
        	qu.CAPTION=cCommon.getLanguageString( R.string.Impresora_de_Tickets);
            qu.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }
        if (pBasics.isEquals("TIK",pDevicePrefix)) {
            qu.CAPTION=cCommon.getLanguageString( R.string.Impresora_de_Tickets1);
            qu.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }
         if (pBasics.isEquals("DRA", pDevicePrefix)) {
            qu.CAPTION=cCommon.getLanguageString( R.string.Cajon_Portamonedas);
             qu.IMAGE = cCommon.getDrawable(R.drawable.devicedraadd);
        }
         if (pBasics.isEquals("VFD", pDevicePrefix)) {
            qu.CAPTION=cCommon.getLanguageString( R.string.Visor_del_Cliente);
             qu.IMAGE = cCommon.getDrawable(R.drawable.devicevfdadd);
         }
         if (pBasics.isEquals("SCN", pDevicePrefix)) {
            qu.CAPTION=cCommon.getLanguageString( R.string.Escaner_de_Codigos_de_Barra);
             qu.IMAGE = cCommon.getDrawable(R.drawable.devicescnadd);
        }
         if (pBasics.isEquals("SCA", pDevicePrefix)) {
            qu.CAPTION=cCommon.getLanguageString( R.string.Balanza);
             qu.IMAGE = cCommon.getDrawable(R.drawable.devicescaadd);
         }
			if (pBasics.isEquals("WAN", pDevicePrefix)) {
				qu.CAPTION=cCommon.getLanguageString( R.string.Lector_de_tarjetas_cliente);
				qu.IMAGE = cCommon.getDrawable(R.drawable.devicewanadd);
			}
			if (pBasics.isEquals("TEF", pDevicePrefix)) {
				qu.CAPTION=cCommon.getLanguageString( R.string.Terminal_de_Pago);
				qu.IMAGE = cCommon.getDrawable(R.drawable.devicetefadd);
			}
    	if (pBasics.isEquals("CO1", pDevicePrefix)) {
			qu.CAPTION=cCommon.getLanguageString( R.string.Impresora_de_Cocina);
            qu.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }
    	if (pBasics.isEquals("CO2", pDevicePrefix)) {
			qu.CAPTION=cCommon.getLanguageString( R.string.Impresora_de_Cocina);
            qu.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }
    	if (pBasics.isEquals("CO3", pDevicePrefix)) {
			qu.CAPTION=cCommon.getLanguageString( R.string.Impresora_de_Cocina);
            qu.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }
    	if (pBasics.isEquals("CO4", pDevicePrefix)) {
			qu.CAPTION=cCommon.getLanguageString( R.string.Impresora_de_Cocina);
            qu.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }
    	if (pBasics.isEquals("CO5", pDevicePrefix)) {
			qu.CAPTION=cCommon.getLanguageString( R.string.Impresora_de_Cocina);
            qu.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }
    	if (pBasics.isEquals("CO6", pDevicePrefix)) {
			qu.CAPTION=cCommon.getLanguageString( R.string.Impresora_de_Cocina);
            qu.IMAGE = cCommon.getDrawable(R.drawable.deviceprnadd);
        }
			if (pBasics.isEquals("PRX", pDevicePrefix)) {
				qu.CAPTION=cCommon.getLanguageString( R.string.Lector_de_Proximidad);
				qu.IMAGE = cCommon.getDrawable(R.drawable.deviceprxadd);
			}
		if (pBasics.isEquals("VMA", pDevicePrefix)) {
			qu.CAPTION=cCommon.getLanguageString( R.string.Maquina_Vending);
			qu.IMAGE = cCommon.getDrawable(R.drawable.devicevmaadd);
		}
		if (pBasics.isEquals("MON", pDevicePrefix)) {
			qu.CAPTION=cCommon.getLanguageString( R.string.SIOMONITOR_DEVICE);
			qu.IMAGE = cCommon.getDrawable(R.drawable.devicemonadd);
		}
		if (pBasics.isEquals("EDR", pDevicePrefix)) {
			qu.CAPTION=cCommon.getLanguageString( R.string.ELECTRONIC_DRAWER);
			qu.IMAGE = cCommon.getDrawable(R.drawable.deviceedradd);
		}

        qu.setTag(pDevicePrefix);
        qu.CreateVisualComponent();
        qu.setOnClickListener(VOCL);  	

        // The row test above has already used the old index, so raising it here only affects the
        // next icon.
        AggregationPanelIndexElement++;
        LILTEMPO.addView(qu);
    }


    /**
     * Checks the same ACTIVE_ and VISIBLE_ pairs as RecalculateAggregatePanel. The panel is
     * therefore shown exactly when at least one icon will be added; the order of checks differs,
     * but the result does not depend on it.
     */
    protected boolean isPendingDevices() {
        if (ACTIVE_PRT && !VISIBLE_PRT)
            return true;
        if (ACTIVE_TIK && !VISIBLE_TIK)
            return true;
        if (ACTIVE_DRA && !VISIBLE_DRA)
            return true;
        if (ACTIVE_VFD && !VISIBLE_VFD)
            return true;
        if (ACTIVE_WAN && !VISIBLE_WAN)
            return true;
        if (ACTIVE_PRX && !VISIBLE_PRX)
            return true;
        if (ACTIVE_TEF && !VISIBLE_TEF)
            return true;
        if (ACTIVE_VMA && !VISIBLE_VMA)
            return true;
        if (ACTIVE_SCN && !VISIBLE_SCN)
            return true;
        if (ACTIVE_SCA && !VISIBLE_SCA)
            return true;
        if (ACTIVE_CO1 && !VISIBLE_CO1)
            return true;
        if (ACTIVE_CO2 && !VISIBLE_CO2)
            return true;
        if (ACTIVE_CO3 && !VISIBLE_CO3)
            return true;
        if (ACTIVE_CO4 && !VISIBLE_CO4)
            return true;
        if (ACTIVE_CO5 && !VISIBLE_CO5)
            return true;
        if (ACTIVE_CO6 && !VISIBLE_CO6)
            return true;
        if (ACTIVE_MON && !VISIBLE_MON)
            return true;
        if (ACTIVE_EDR && !VISIBLE_EDR)
            return true;
        return false;

    }

    /**
     * Returns null for an unknown code. LoadAndShowDeviceInfo treats any null as no stored device.
     */
    protected gsBaseDevice LoadDevice(String DeviceType) {
        if (pBasics.isEquals(DeviceType, "VFD")) {
            return dDevices.LoadDeviceVFD();
        } else if (pBasics.isEquals(DeviceType, "SCN")) {
            return dDevices.LoadDeviceSCN();
        } else if (pBasics.isEquals(DeviceType, "SCA")) {
            return dDevices.LoadDeviceSCA();
        } else if (pBasics.isEquals(DeviceType, "PRT")) {
            return dDevices.LoadDevicePRT();
        } else if (pBasics.isEquals(DeviceType, "TIK")) {
            return dDevices.LoadDeviceTIK();
        } else if (pBasics.isEquals(DeviceType, "CO1")) {
            return dDevices.LoadDeviceCO1();
        } else if (pBasics.isEquals(DeviceType, "CO2")) {
            return dDevices.LoadDeviceCO2();
        } else if (pBasics.isEquals(DeviceType, "CO3")) {
            return dDevices.LoadDeviceCO3();
        } else if (pBasics.isEquals(DeviceType, "CO4")) {
            return dDevices.LoadDeviceCO4();
        } else if (pBasics.isEquals(DeviceType, "CO5")) {
            return dDevices.LoadDeviceCO5();
        } else if (pBasics.isEquals(DeviceType, "CO6")) {
            return dDevices.LoadDeviceCO6();
        } else if (pBasics.isEquals(DeviceType, "DRA")) {
            return dDevices.LoadDeviceDRA();
        } else if (pBasics.isEquals(DeviceType, "WAN")) {
            return dDevices.LoadDeviceWAN();
        } else if (pBasics.isEquals(DeviceType, "TEF")) {
            return dDevices.LoadDeviceTEF();
        } else if (pBasics.isEquals(DeviceType, "PRX")) {
            return dDevices.LoadDevicePRX();
        } else if (pBasics.isEquals(DeviceType, "VMA")) {
            return dDevices.LoadDeviceVMA();
        } else if (pBasics.isEquals(DeviceType, "MON")) {
            return dDevices.LoadDeviceMON();
        } else if (pBasics.isEquals(DeviceType, "EDR")) {
            return dDevices.LoadDeviceEDR();
        }

        return null;
    }

    /**
     * Compares each printer slot's stored model code with that of the held device, using an empty
     * code for a missing side. Stored PRT00031 with no held device compares "PRT00031" against ""
     * and counts as a change. Slots empty on both sides are skipped.
     */
    private boolean HasPrinterChanged() {
        boolean RETURN_VALUE = false;

        //Check Printer
        gsDevicePRT dprt = dDevices.LoadDevicePRT();
        if (dprt != null || Device_PRT != null) {
            String CI = ((dprt != null) ? dprt.getDeviceModel().getDeviceCode() : "");
            String CV = ((Device_PRT != null) ? Device_PRT.getDeviceModel().getDeviceCode() : "");

            if (!pBasics.isEquals(CI, CV)) RETURN_VALUE = true;
        }

        //Check TIK Printer
        dprt = dDevices.LoadDeviceTIK();
        if (dprt != null || Device_TIK != null) {
            String CI = ((dprt != null) ? dprt.getDeviceModel().getDeviceCode() : "");
            String CV = ((Device_TIK != null) ? Device_TIK.getDeviceModel().getDeviceCode() : "");

            if (!pBasics.isEquals(CI, CV)) RETURN_VALUE = true;
        }

        //Check CO1 Printer
        dprt = dDevices.LoadDeviceCO1();
        if (dprt != null || Device_CO1 != null) {
            String CI = ((dprt != null) ? dprt.getDeviceModel().getDeviceCode() : "");
            String CV = ((Device_CO1 != null) ? Device_CO1.getDeviceModel().getDeviceCode() : "");

            if (!pBasics.isEquals(CI, CV)) RETURN_VALUE = true;
        }

        //Check CO2 Printer
        dprt = dDevices.LoadDeviceCO2();
        if (dprt != null || Device_CO2 != null) {
            String CI = ((dprt != null) ? dprt.getDeviceModel().getDeviceCode() : "");
            String CV = ((Device_CO2 != null) ? Device_CO2.getDeviceModel().getDeviceCode() : "");

            if (!pBasics.isEquals(CI, CV)) RETURN_VALUE = true;
        }

        //Check CO3 Printer
        dprt = dDevices.LoadDeviceCO3();
        if (dprt != null || Device_CO3 != null) {
            String CI = ((dprt != null) ? dprt.getDeviceModel().getDeviceCode() : "");
            String CV = ((Device_CO3 != null) ? Device_CO3.getDeviceModel().getDeviceCode() : "");

            if (!pBasics.isEquals(CI, CV)) RETURN_VALUE = true;
        }

        //Check CO4 Printer
        dprt = dDevices.LoadDeviceCO4();
        if (dprt != null || Device_CO4 != null) {
            String CI = ((dprt != null) ? dprt.getDeviceModel().getDeviceCode() : "");
            String CV = ((Device_CO4 != null) ? Device_CO4.getDeviceModel().getDeviceCode() : "");

            if (!pBasics.isEquals(CI, CV)) RETURN_VALUE = true;
        }

        //Check CO5 Printer
        dprt = dDevices.LoadDeviceCO5();
        if (dprt != null || Device_CO5 != null) {
            String CI = ((dprt != null) ? dprt.getDeviceModel().getDeviceCode() : "");
            String CV = ((Device_CO5 != null) ? Device_CO5.getDeviceModel().getDeviceCode() : "");

            if (!pBasics.isEquals(CI, CV)) RETURN_VALUE = true;
        }

        //Check CO6 Printer
        dprt = dDevices.LoadDeviceCO6();
        if (dprt != null || Device_CO6 != null) {
            String CI = ((dprt != null) ? dprt.getDeviceModel().getDeviceCode() : "");
            String CV = ((Device_CO6 != null) ? Device_CO6.getDeviceModel().getDeviceCode() : "");

            if (!pBasics.isEquals(CI, CV)) RETURN_VALUE = true;
        }
        return RETURN_VALUE;

    }

    /**
     * Every held device is validated before storage is touched, so a failed check leaves the
     * stored devices as they were.
     */
    private boolean SaveInformation() {
        RECORDS_SAVED = 0;
        RECORDS_COMPUTED = 0;

        //Show warning information if no all values are informed
        if (!isAllInformationReadytoSave()) {
            gsGenericCommon.ShowMessageOneButton(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Debe_rellenar_todos_los_valores_), "", super.context);
            return false;
        }

        //Check if printer device type has changed (result is not used)
        HasPrinterChanged();

        //Save Devices
        if (Device_PRT != null) SaveDevice("PRT");
        else DeleteDevice("PRT");

        // Each slot either saves its held device or deletes the stored one, so setting a
        // connection to "99" removes that device from storage on save.
        if (Device_TIK != null) SaveDevice("TIK");
        else DeleteDevice("TIK");

        if (Device_DRA != null) SaveDevice("DRA");
        else DeleteDevice("DRA");

        if (Device_VFD != null) SaveDevice("VFD");
        else DeleteDevice("VFD");

        if (Device_SCN != null) SaveDevice("SCN");
        else DeleteDevice("SCN");

        if (Device_SCA != null) SaveDevice("SCA");
        else DeleteDevice("SCA");

        if (Device_WAN != null) SaveDevice("WAN");
        else DeleteDevice("WAN");

        if (Device_TEF != null) SaveDevice("TEF");
        else DeleteDevice("TEF");

        if (Device_CO1 != null) SaveDevice("CO1");
        else DeleteDevice("CO1");

        if (Device_CO2 != null) SaveDevice("CO2");
        else DeleteDevice("CO2");

        if (Device_CO3 != null) SaveDevice("CO3");
        else DeleteDevice("CO3");

        if (Device_CO4 != null) SaveDevice("CO4");
        else DeleteDevice("CO4");

        if (Device_CO5 != null) SaveDevice("CO5");
        else DeleteDevice("CO5");

        if (Device_CO6 != null) SaveDevice("CO6");
        else DeleteDevice("CO6");

        if (Device_PRX != null) SaveDevice("PRX");
        else DeleteDevice("PRX");

        if (Device_VMA != null) SaveDevice("VMA");
        else DeleteDevice("VMA");

        if (Device_MON != null) SaveDevice("MON");
        else DeleteDevice("MON");

        if (Device_EDR != null) SaveDevice("EDR");
        else DeleteDevice("EDR");

        // Runs once, after every slot has been written.
        cCommon.InitializePRXDevice();

        //Check if all devices were saved correctly
        if (RECORDS_SAVED != RECORDS_COMPUTED) {
            gsGenericCommon.ShowMessageOneButton(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Dispositivos_no_creados_correctamente), "", super.context);
            return false;
        }

        // The success message is shown and true is returned only when every SaveDevice call ran to
        // its end.
        gsGenericCommon.ShowMessageOneButton(pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Dispositivos_creados_correctamente), "", super.context);
        return true;

    }

    /**
     * Empty slots pass. The first held device with a missing port fails the whole check.
     */
    private boolean isAllInformationReadytoSave() {
        if (Device_PRT != null)
            if (!isDeviceValid(Device_PRT)) return false;

        if (Device_TIK != null)
            if (!isDeviceValid(Device_TIK)) return false;

        if (Device_DRA != null)
            if (!isDeviceValid(Device_DRA)) return false;

        if (Device_VFD != null)
            if (!isDeviceValid(Device_VFD)) return false;

        if (Device_SCN != null)
            if (!isDeviceValid(Device_SCN)) return false;

        if (Device_SCA != null)
            if (!isDeviceValid(Device_SCA)) return false;

        if (Device_PRX != null)
            if (!isDeviceValid(Device_PRX)) return false;

        if (Device_WAN != null)
            if (!isDeviceValid(Device_WAN)) return false;

        if (Device_TEF != null)
            if (!isDeviceValid(Device_TEF)) return false;

        if (Device_VMA != null)
            if (!isDeviceValid(Device_VMA)) return false;

        if (Device_CO1 != null)
            if (!isDeviceValid(Device_CO1)) return false;

        if (Device_CO2 != null)
            if (!isDeviceValid(Device_CO2)) return false;

        if (Device_CO3 != null)
            if (!isDeviceValid(Device_CO3)) return false;

        if (Device_CO4 != null)
            if (!isDeviceValid(Device_CO4)) return false;

        if (Device_CO5 != null)
            if (!isDeviceValid(Device_CO5)) return false;

        if (Device_CO6 != null)
            if (!isDeviceValid(Device_CO6)) return false;

        if (Device_MON != null)
            if (!isDeviceValid(Device_MON)) return false;

        if (Device_EDR != null)
            if (!isDeviceValid(Device_EDR)) return false;

        return true;
    }

    /**
     * Bluetooth, Network, Serial and USB devices need a non-empty port. Kinds such as Internal or
     * Keyboard pass without one, and so does a null device.
     */
    private boolean isDeviceValid(gsBaseDevice device) {
        if (device != null) {
            switch (device.getConnectionKind()) {
                case Bluetooth:
                case Network:
                case Serial:
                case USB:
                    if (!pBasics.isNotNullAndEmpty(device.getPort())) return false;
                    break;
            }
        }

        return true;
    }

    /**
     * Assumes the slot holds a device; SaveInformation calls this only for non-null Device_
     * fields.
     */
    private void SaveDevice(String DeviceType) {
        RECORDS_COMPUTED += 1;
        if (pBasics.isEquals(DeviceType, "PRT")) {
            Log.d("DEVICES", "Before SAVING DEVICE");
            Log.d("DEVICES", "Graphic printing is ... " + Device_PRT.getGraphicPrint());
            dDevices.SaveDevicePRT(Device_PRT);
        }
        if (pBasics.isEquals(DeviceType, "TIK")) {
            dDevices.SaveDeviceTIK(Device_TIK);
        }
        if (pBasics.isEquals(DeviceType, "DRA")) dDevices.SaveDeviceDRA(Device_DRA);
        if (pBasics.isEquals(DeviceType, "VFD")) dDevices.SaveDeviceVFD(Device_VFD);
        if (pBasics.isEquals(DeviceType, "SCN")) dDevices.SaveDeviceSCN(Device_SCN);
        if (pBasics.isEquals(DeviceType, "SCA")) dDevices.SaveDeviceSCA(Device_SCA);
        if (pBasics.isEquals(DeviceType, "WAN")) dDevices.SaveDeviceWAN(Device_WAN);
        if (pBasics.isEquals(DeviceType, "TEF")) dDevices.SaveDeviceTEF(Device_TEF);
        if (pBasics.isEquals(DeviceType, "CO1")) dDevices.SaveDeviceCO1(Device_CO1);
        if (pBasics.isEquals(DeviceType, "CO2")) dDevices.SaveDeviceCO2(Device_CO2);
        if (pBasics.isEquals(DeviceType, "CO3")) dDevices.SaveDeviceCO3(Device_CO3);
        if (pBasics.isEquals(DeviceType, "CO4")) dDevices.SaveDeviceCO4(Device_CO4);
        if (pBasics.isEquals(DeviceType, "CO5")) dDevices.SaveDeviceCO5(Device_CO5);
        if (pBasics.isEquals(DeviceType, "CO6")) dDevices.SaveDeviceCO6(Device_CO6);
        if (pBasics.isEquals(DeviceType, "PRX")) dDevices.SaveDevicePRX(Device_PRX);
        if (pBasics.isEquals(DeviceType, "VMA")) dDevices.SaveDeviceVMA(Device_VMA);
        if (pBasics.isEquals(DeviceType, "MON")) dDevices.SaveDeviceVMA(Device_MON);
        if (pBasics.isEquals(DeviceType, "EDR")) dDevices.SaveDeviceVMA(Device_EDR);
        RECORDS_SAVED += 1;
    }

    /**
     * SaveInformation calls this for every empty slot, including inactive slots that were never
     * loaded.
     */
    private void DeleteDevice(String DeviceType) {
        dDevices.DeleteDevice(DeviceType);
    }

    /**
     * A null list counts as containing every value. With the list [99, 0], value 0 gives true and
     * value 2 gives false.
     */
    private boolean existsValue(ArrayList<Integer> validValues, int value) {
        if (validValues == null) return true;

        for (Integer val : validValues) {
            if (pBasics.isEquals(Integer.valueOf(val), Integer.valueOf(value))) return true;
        }
        return false;
    }

    /**
     * Replaces any earlier callback; passing null makes the "Avanzado" action do nothing.
     */
    public void setOnSwitchAction(OnSwitchAction onSwitchAction){
        this.onSwitchAction=onSwitchAction;
    }


    /**
     * Fills the connection combo of each active slot only, since inactive slots have no editors.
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
     * Every printer code maps to DeviceModels_PRINTER, so TIK and the kitchen printers offer the
     * same models as PRT. Returns null for an unknown code.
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
     * Lists "99" first, then each distinct connection-kind ordinal among the slot's models in
     * order of first appearance, and selects "99". Models with kinds 0, 2, 0 give the entries 99,
     * 0, 2.
     */
    private void ConstructTemporaryDataSource(String idDevice){
        
        gsDeviceModels models=GetDeviceModels(idDevice);

        // 99 stands for "no connection defined"; the rest are connection kind ordinals
        ArrayList<Integer> Kinds = new ArrayList<>();
        Kinds.add(99);
        if (models!=null){
            for (gsDeviceModel model: models.getModels())
            {
                if (!existsValue(Kinds,model.getDeviceModelConnectionKind().ordinal())) {
                    Kinds.add(model.getDeviceModelConnectionKind().ordinal());
                }
            }
        }

        ArrayList<pCommonClases.ComboBoxData> DataSource = new ArrayList<>();
        for (int nKind : Kinds) {
            pCommonClases.ComboBoxData data = new pCommonClases.ComboBoxData();
            data.setItemCodigo(String.valueOf(nKind));
            // The labels come from language keys. An ordinal with no case gets an entry with its
            // code but no text.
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
        // LoadAndShowDeviceInfo later replaces this selection for slots that have a stored device.
        combo.SetValue("99");
    }

    //endregion

    //region LoadDevicesCombobox

    private void LoadDevicesCombobox(String idDevice, String tipoDevice) {

        // Lists only the slot's models whose connection-kind ordinal equals the chosen kind, with
        // the model code as item code and the model name as text. For kind 2, only models whose
        // kind has ordinal 2 appear.
        gsDeviceModels models = GetDeviceModels(idDevice);
        int kind = Integer.valueOf(tipoDevice);

        ArrayList<pCommonClases.ComboBoxData> DataSource = new ArrayList<>();
        if (models!=null){
            for (gsDeviceModel model: models.getModels())
            {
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
        // Kinds 0 and 1 both list serial ports, kind 2 lists USB ports, and kind 7 lists paired
        // Bluetooth devices. Any other kind returns without touching the combo, which keeps its
        // earlier list.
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

    /**
     * The item code is the element's id and the text is its toString. With no paired devices
     * returned, the list is empty.
     */
    private ArrayList<pCommonClases.ComboBoxData> GetBluetoothPorts() {
        ArrayList<pCommonClases.ComboBoxData> result = new ArrayList<>();
        for (BluetoothPort.BluetoothElement element : BluetoothPort.getBluetoothPairedDevices()
                ) {
            pCommonClases.ComboBoxData data = new pCommonClases.ComboBoxData();
            data.setItemCodigo(element.getId());
            data.setItemText(element.toString());
            result.add(data);
        }
        return result;
    }

    /**
     * Selects 9600 so a new serial device starts at that speed. LoadAndShowDeviceInfo overwrites
     * it for stored kinds 0 to 2.
     */
    private void LoadSpeedCombobox(String idDevice) {
        ArrayList<pCommonClases.ComboBoxData> DataSource = gsCardDeviceGeneric.PopulateVelocidadStatic();
        if (DataSource != null) {
            gsAbstractEditComboBox combo = (gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + idDevice).getComponentReference();
            combo.setComboBoxData(DataSource);
            combo.SetValue(pEnum.SerialPortSpeedLit[pEnum.SerialPortSpeedEnum.bps_9600.ordinal()]);
        }
    }

    //endregion

    //region TestDevice

    protected void TestDevice(String idDevice, Object sender){

        // Picks the card helper class for the code and runs its test for the device's connection
        // kind. Nothing happens when the slot is empty. Printer codes, kitchen codes included, all
        // use gsCardDevicePRT.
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
                    // These models start the payment procedure, run doTest with amount 0.0 and
                    // return, without using the generic helper below.
                    cExporterPaymentSkeleton module = cExporterPaymentSkeleton.instantiatePayment(device.getDeviceModel().getDeviceCode(), device.getPort());
                    module.startPaymentProcedure(this.context);
                    module.doTest(this.context,0.0,0);
                    return;
                }

                deviceHelper = new gsCardDeviceTEF(this.context, device);
            } else if (pBasics.isEquals(idDevice, "TIK")){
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
            if (deviceHelper != null) TestDevice(deviceHelper, device, (View) sender);
        }
    };

    /**
     * Runs the helper's test method for the device's connection kind. Each call has its own try,
     * and any exception is caught and dropped. Kinds with no case run nothing.
     */
    protected void TestDevice(gsCardDeviceGeneric deviceHelper, gsBaseDevice device, View sender){
        if (deviceHelper!=null && device!=null){
            switch (device.getConnectionKind()){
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
                default:
                    break;
            }
        }
    }

    /**
     * These base-class hooks do nothing on this page. Devices are read and written through
     * dDevices, not through a data connection of the page.
     */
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
