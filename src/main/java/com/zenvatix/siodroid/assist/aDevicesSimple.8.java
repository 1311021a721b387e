package com.zenvatix.siodroid.assist;
import android.util.Log;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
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
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import java.util.ArrayList;

/**
 * Device setup screen. Each slot code (PRT, TIK, DRA, VFD, SCN, SCA, WAN, TEF, CO1-CO6, PRX, VMA,
 * MON, EDR) has an ACTIVE flag, a VISIBLE flag and a current device. The same codes are passed as
 * strings to LoadDevice, SaveDevice and DeleteDevice.
 */
public class aDevicesSimple extends gsGenericData {
    /**
     * A slot is "pending" when it is active but not yet visible. By default every slot is both,
     * except EDR, which is neither.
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
    private boolean ACTIVE_EDR = false;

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
    private boolean VISIBLE_EDR = false;

    //Current selected device
    gsDevicePRT Device_PRT = null;
    /**
     * TIK and CO1-CO6 share the printer type, so HasPrinterChanged can compare them the same way
     * as PRT.
     */
    gsDevicePRT Device_TIK = null;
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
     * Returns true on the first slot that is active but not visible. With the default flags this
     * returns false. EDR can only count once ACTIVE_EDR is turned on.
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
     * Matches the code exactly. An unknown code returns null, so callers must handle a missing
     * device.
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
     * Compares the stored device code with the one currently selected, for the printer slots only
     * (PRT, TIK, CO1-CO6). A slot missing on one side compares as "". Stored code "X" against no
     * selection counts as changed. Two empty slots are skipped. There is no early return, so every
     * slot is reloaded even after a difference is found.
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

    int RECORDS_SAVED = 0;
    int RECORDS_COMPUTED = 0;

    /**
     * Counters restart on every call, so the final comparison reflects only this save.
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

        // Runs only after every slot has been saved or deleted.
        cCommon.InitializePRXDevice();

        //Check if all devices were saved correctly
        if (RECORDS_SAVED != RECORDS_COMPUTED) {
            gsGenericCommon.ShowMessageOneButton(pEnum.MensajeKind.Alert, cCommon.getLanguageString(R.string.Dispositivos_no_creados_correctamente), "", super.context);
            return false;
        }

        gsGenericCommon.ShowMessageOneButton(pEnum.MensajeKind.Information, cCommon.getLanguageString(R.string.Dispositivos_creados_correctamente), "", super.context);
        return true;

    }

    /**
     * Only filled slots are checked; empty slots always pass. Returns at the first invalid device.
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
     * Bluetooth, Network, Serial and USB connections need a non-empty port. Any other connection
     * kind, and a null device, is accepted as is.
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
     * RECORDS_COMPUTED is counted even when the code matches none of the branches below, and
     * RECORDS_SAVED still follows. An unknown code therefore counts as saved.
     */
    private void SaveDevice(String DeviceType) {
        RECORDS_COMPUTED += 1;
        if (pBasics.isEquals(DeviceType, "PRT")) {
            // Logs the graphic print setting of the printer just before it is stored.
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
     * Deletes by slot code, so it works whether or not a record was stored before.
     */
    private void DeleteDevice(String DeviceType) {
        dDevices.DeleteDevice(DeviceType);
    }

    /**
     * A null list means no restriction and accepts any value. An empty list accepts none. Values
     * are compared boxed, through pBasics.isEquals.
     */
    private boolean existsValue(ArrayList<Integer> validValues, int value) {
        if (validValues == null) return true;

        for (Integer val : validValues) {
            if (pBasics.isEquals(Integer.valueOf(val), Integer.valueOf(value))) return true;
        }
        return false;
    }

}
