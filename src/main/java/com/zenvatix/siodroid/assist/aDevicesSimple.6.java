package com.zenvatix.siodroid.assist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;

import com.zenvatix.compliant.api.printerDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cComponentsCommon;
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
import com.zenvatix.siobase.components.gsEditSwitch;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Setup screen for a fixed set of peripheral ids (PRT, TIK, DRA, VFD, SCN, SCA, WAN, TEF, CO1 to
 * CO6, PRX, VMA, MON, EDR), each guarded by its ACTIVE_ flag.
 */
public class aDevicesSimple extends gsGenericData {

    //#region VARS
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
     * EDR is the only id switched off, so LoadInformation never loads it and Device_EDR stays
     * null.
     */
    private boolean ACTIVE_EDR = false;
    gsDevicePRT Device_PRT = null;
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
     * Stays false while the screen is being filled and for one second after, so change events
     * raised during loading never reach SetDevice.
     */
    boolean isCurrentDevicesLoaded = false;
    int sectionIndex = 0;
    /**
     * Each ORIGINALVALUE keeps what was read from the device when its selector was built; each
     * LASTVALUE follows later edits. Switch values are "S" for yes and "N" for no.
     */
    String GraphicMode_ORIGINALVALUE = "N";
    String GraphicMode_LASTVALUE;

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
                // Anything other than "S", null included, is kept as "N".
                if (pBasics.isEquals((String) PrinterGraphicMode.GetValue(), "S")){
                    GraphicMode_LASTVALUE = "S";
                }else
                    GraphicMode_LASTVALUE = "N";
            }
        });
        return PrinterGraphicMode;
    }
    int GraphicWidth_ORIGINALVALUE = 0;
    int GraphicWidth_LASTVALUE;
    private View CreateGraphicWidthSelector(String deviceId){

        // LASTVALUE starts from the device; the editor itself shows GraphicWidth_ORIGINALVALUE.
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
                // Null or non-numeric text becomes 0; for example "384" gives 384 and "abc" gives
                // 0.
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
    String CheckStatus_ORIGINALVALUE = "N";
    String CheckStatus_LASTVALUE;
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
                // Anything other than "S", null included, is kept as "N".
                if (pBasics.isEquals((String) PrinterCheckBefore.GetValue(), "S")){
                    CheckStatus_LASTVALUE = "S";
                }else
                    CheckStatus_LASTVALUE = "N";
            }
        });
        return PrinterCheckBefore;
    }
    String Bluetooth21_ORIGINALVALUE = "S";
    String Bluetooth21_LASTVALUE;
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
                // Anything other than "S", null included, is kept as "N".
                if (pBasics.isEquals((String) SwitchBluetooth21AndUp.GetValue(), "S")){
                    Bluetooth21_LASTVALUE = "S";
                }else
                    Bluetooth21_LASTVALUE = "N";
            }
        });
        return SwitchBluetooth21AndUp;
    }

    /**
     * Decodes the byte array into a Bitmap exactly as stored; no colour conversion happens here.
     * Null input gives null, and BitmapFactory also returns null for bytes it cannot decode.
     */
    public Bitmap ConvertColorImageToBW(byte[] array) {

        if (array != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(array);
            Bitmap result = BitmapFactory.decodeStream(bis);
            // A failed close is only logged; the decoded bitmap is still returned.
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
     * Sends the image stored on the first row of t0_Empresa to the device returned by
     * pCompliant.getDeviceIdentifier(). With no rows nothing is sent, but the connection is still
     * closed and destroyed.
     */
    public void SendLogo(){
        gsGenericDataSource C =  new gsGenericDataSource(null);

        C.setConnectionId("main");
        C.setIsReadOnly(true);
        C.setQuery("SELECT * from t0_Empresa");
        C.ActivateDataConnection();

        pCursor Cursor = C.GetCursor();

        pCursor Result = null;

        // The cursor has to be positioned on the first row before getBlob can read it.
        if (Cursor.getCount() > 0) {
            Cursor.moveToFirst();
            Result = Cursor;
        }

        if(Result != null) {
            byte[] data = Result.getBlob("Imagen");
            Bitmap bmp = ConvertColorImageToBW(data);
            printerDevice imp = new printerDevice();
            // The same bitmap fills all four slots of the array passed to sendImage.
            Bitmap[] logo = new Bitmap[] { bmp, bmp, bmp, bmp };
            imp.sendImage(pCompliant.getDeviceIdentifier(), logo);
        }

        C.CloseDataConnection();
        C.Destroy();
    }
    /**
     * Updates the editors for one device after its connection type changes. Editor names are built
     * as prefix plus id, for example "Ed_Port_PRT".
     */
    protected void DeviceConnectionChanged(String deviceId) {
        if (!pBasics.isNotNullAndEmpty(deviceId)) return;

        gsAbstractEditComboBox b = (gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + deviceId).getComponentReference();
        if (b != null){
            String value = (String) b.GetValue();
            if (pBasics.isNotNullAndEmpty(value)) {

                // Type "99" hides every connection editor, the test button included.
                if (pBasics.isEquals("99", value)){
                    ((View)((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Device_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.GONE);
                    ((View)((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.GONE);
                    ((View)((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PortFree_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.GONE);
                    ((View)((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.GONE);
                    ((View)((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.GONE);
                    ((View)((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.GONE);
                }else {
                    ((View)((gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Device_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.VISIBLE);
                    // Every value except "99" must be a numeric string; anything else makes
                    // Integer.valueOf throw NumberFormatException.
                    int TypeId = Integer.valueOf(value);

                    gsAbstractEditComboBox portCb = (gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_" + deviceId).getComponentReference();
                    gsAbstractEditText portTxt = (gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Ed_PortFree_" + deviceId).getComponentReference();
                    gsAbstractEditButton serialBtn = (gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_" + deviceId).getComponentReference();
                    gsAbstractEditComboBox speedCb = (gsAbstractEditComboBox) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + deviceId).getComponentReference();

                    // Show the port, free port, serial parameter and speed editors that fit the connection type
                    switch (TypeId) {
                        // Types 0, 1 and 2 show the port list, serial parameters and speed. Type 3
                        // shows only the free-text port. Type 7 is like 0 to 2 without speed. Type
                        // 8 shows only serial parameters. Any other type hides all four.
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

                    // Printers always show the serial parameters button, whatever the switch above
                    // decided.
                    if (isPrinter(deviceId)){
                        ((View) serialBtn.getComponent()).setVisibility(View.VISIBLE);
                    }

                    // VFD also shows the serial parameters button for type 3, which otherwise
                    // hides it.
                    if (pBasics.isEquals("VFD", deviceId))
                        if (TypeId == 3)
                            ((View) serialBtn.getComponent()).setVisibility(View.VISIBLE);

                    ((View)((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_" + deviceId).getComponentReference()).getComponent()).setVisibility(View.VISIBLE);

                    // The device list is loaded before the port list, both for the type just
                    // chosen.
                    LoadDevicesCombobox(deviceId, value);
                    LoadPortsCombobox(deviceId, value);

                }
            }

        }

        // Runs even when the type editor is missing or empty, as long as loading has finished.
        if (isCurrentDevicesLoaded) SetDevice(deviceId);

    }
    /**
     * Passes a device change on to SetDevice once loading has finished; null or empty ids are
     * ignored.
     */
    protected void DeviceChanged(String deviceId) {
        if (!pBasics.isNotNullAndEmpty(deviceId)) return;

        if (isCurrentDevicesLoaded) SetDevice(deviceId);
    }
    //#endregion

    //#region Controlators

    @Override
    public Boolean CanClose() {
        // The Panama alert is only informational and never blocks closing. The null check on
        // Device_PRT must stay ahead of getDeviceModel().
        if (cCommon.IsRegionPanama() && Device_PRT != null && (pBasics.isEquals("PRT00031", Device_PRT.getDeviceModel().getDeviceCode()) || (pBasics.isEquals("PRT00037", Device_PRT.getDeviceModel().getDeviceCode())))) {
            pMessage.ShowMessageModal(context,
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.ALERTA_PANAMA_IMPRESORA_FISCAL),
                pEnum.MensajeKind.Alert);
        }

        // Yes saves and lets SaveInformation decide whether the screen may close; No closes
        // without saving.
        if (new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_crear_los_dispositivos_introducidos_), context).Run()){
            return SaveInformation();
        }

        return true;
    }
    //#endregion

    //#region Data Controlators
    private void LoadInformation(){
        // Resetting the flag first keeps SetDevice from running while the editors are being filled
        // again.
        isCurrentDevicesLoaded = false;
        sectionIndex = 0;
        // The id passed decides the device class to cast to: TIK and CO1 to CO6 are printers, like
        // PRT.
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

        // Runs once, after every active device has been shown.
        RecalculateAggregatePanel();
        // new Handler() is bound to the calling thread's Looper, so this method must run on a
        // thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // After 1000 ms, change events from the loaded editors start calling SetDevice.
                isCurrentDevicesLoaded = true;
            }
        }, 1000);
    }
    //#endregion

}
