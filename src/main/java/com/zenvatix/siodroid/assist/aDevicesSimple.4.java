package com.zenvatix.siodroid.assist;
import android.util.Log;
import android.view.View;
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
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class aDevicesSimple extends gsGenericData{

	/**
	 * Read by SetDeviceExtendedParams. The String flags are true only when equal to "S".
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
	String OpenDrawer_LASTVALUE;
	String PrintCabecera_LASTVALUE;
	String PrintPie_LASTVALUE;

	/**
	 * Each flag decides whether ViewInitialized wires the matching section. A section left off is
	 * never looked up.
	 */
	private boolean ACTIVE_PRT=true;
	private boolean ACTIVE_TIK=true;
	private boolean ACTIVE_DRA=true;
	private boolean ACTIVE_VFD=true;
	private boolean ACTIVE_SCN=true;
	private boolean ACTIVE_SCA=true;
	private boolean ACTIVE_WAN=true;
	private boolean ACTIVE_TEF=true;
	private boolean ACTIVE_CO1=true;
	private boolean ACTIVE_CO2=true;
	private boolean ACTIVE_CO3=true;
	private boolean ACTIVE_CO4=true;
	private boolean ACTIVE_CO5=true;
	private boolean ACTIVE_CO6=true;
	private boolean ACTIVE_PRX=true;
	private boolean ACTIVE_VMA=true;
	private boolean ACTIVE_MON=true;
	/**
	 * EDR is the only section off by default. Its editors are not looked up unless this flag is
	 * true.
	 */
	private boolean ACTIVE_EDR=false;


	/**
	 * Row counter for setEditorAlternateRowColor. It is never reset in this class.
	 */
	private int PANEL_SEC=0;

	/**
	 * A null field means no device is held for that id. SetDevice clears it when the type is "99".
	 */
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
	 * Adds a read-only image before the panel, which the Minus8 variant leaves out.
	 */
	private void CreateAggregatorForPlus8(int CurrentRow) {
		//PANEL
		this.EditorAdd("main", pEnum.EditorKindEnum.Image, "Ed_Image_AAA", null, 1, CurrentRow, 60, 80, null, null, "DM_NOMBRE_20", 0);
		// Both aggregator methods add an editor named Ed_Panel_AAA with the InsertMoreElements
		// label class.
		this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_AAA", null, 2, CurrentRow, -1, -2, null, null, "DM_NOMBRE_20", 0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_AAA").setEditorReadOnly(true);
	}

	private void CreateAggregatorForMinus8(int CurrentRow) {
		//PANEL
		this.EditorAdd("main", pEnum.EditorKindEnum.Panel, "Ed_Panel_AAA", null, 2, CurrentRow, -1, -2, null, null, "DM_NOMBRE_20", 0);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_AAA").setLabelClass("InsertMoreElements");
	}

	private void setEditorAlternateRowColor(gsEditor thisEditor) {
		if (thisEditor != null) {
			// PANEL_SEC is shared across every call, so rows alternate in the order this is
			// called. Call 0 gets "RowOddRound", call 1 "RowEvenRound", and so on.
			if (PANEL_SEC % 2 == 0) {
				thisEditor.setLabelClass("RowOddRound");
			} else {
				thisEditor.setLabelClass("RowEvenRound");
			}

			// A null editor does not advance the counter, so it does not break the alternation.
			PANEL_SEC++;
		}
	}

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
		// Runs only after every active section has its listeners and speed list set up.
		ConstructTemporaryDataSources();
		LoadInformation();
	}

	/**
	 * Requires editors named Ed_Image_, Ed_Numero_, Ed_Tipo_, Ed_Device_, Ed_Port_, Ed_PortFree_,
	 * Ed_Speed_, Ed_SerialParams_ and Ed_Test_ followed by kind in the "main" view. If one is
	 * missing, the lookup chain fails.
	 */
	private void InitializeSection(String kind, int image, int TitleText) {
		gsAbstractEditImage ComponentRefImagen = null;
		gsAbstractEditLabel ComponentRefTitle = null;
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
	 * Gate for SetDevice.
	 */
	boolean isCurrentDevicesLoaded = false;


	private gsBaseDevice SetDevice(String DeviceID) {
		Log.d("DEVICES", "SetDevice called");
		// Returns null until isCurrentDevicesLoaded is true, so calls made while the form is still
		// filling do not create devices.
		if (!isCurrentDevicesLoaded) return null;
		//EVALUAMOS SI EL DEVICE DEL TIPO DE DEVICE SUBMITIDO ESTA INICIALIZADO
		gsBaseDevice currentDevice = GetDeviceById(DeviceID);
		gsAbstractEditComboBox ComponentRefTipo = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + DeviceID).getComponentReference();
		int tipoconexion = -1;
		// Type "99" means no device. Only the field matching DeviceID is cleared, and null is
		// returned for every id.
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
			// Reuses the existing device, so settings already on it survive a change of connection
			// type. A new device is created only when none is held.
			if (currentDevice == null) currentDevice = CreateDeviceById(DeviceID);
			if (pBasics.isEquals("PRT", DeviceID)) {
				currentDevice.setDeviceKind(pEnum.DeviceKindEnum.PRT);
			}
			if (pBasics.isEquals("TIK", DeviceID)) {
				// TIK and CO1 to CO6 all share the PRT kind, so isPrinter and the gsDevicePRT cast
				// apply to them as well.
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
			currentDevice.setDeviceName((String) ComponentRefModel.GetValue());
			//guardamos el portnum
			tipoconexion = Integer.valueOf((String) ComponentRefTipo.GetValue());
			gsAbstractEditComboBox ComponentRefCombo3 = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Port_" + DeviceID).getComponentReference();
			gsAbstractEditText ComponentRefText1 = (gsAbstractEditText) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_PortFree_" + DeviceID).getComponentReference();
			gsAbstractEditButton ComponentRefButton = (gsAbstractEditButton) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_" + DeviceID).getComponentReference();
			gsAbstractEditComboBox Speed = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Speed_" + DeviceID).getComponentReference();
			String portnum = "";
			// Kinds 0 to 2 and 7 take the port from the port combo, 3 from the free text field,
			// and 4 to 6 keep an empty port. Any other number also leaves the port empty.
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
			// Speed is only read for kinds 0 to 2, the same kinds that SetDeviceExtendedParams
			// treats as serial.
			if (tipoconexion == 0 || tipoconexion == 1 || tipoconexion == 2) {
				currentDevice.setPortSpeed(pEnum.SerialPortSpeedEnum.getByLit((String) Speed.GetValue()));
			}
			Log.d("DEVICES", "Before check if is PRINTER");
			if (isPrinter(DeviceID)) {
				// Only printer ids reach this cast, so CreateDeviceById must yield a gsDevicePRT
				// for PRT, TIK and CO1 to CO6, or a ClassCastException follows.
				gsDevicePRT PRT = (gsDevicePRT) currentDevice;

				Log.d("DEVICES", "IT'S PRINTER and IsGraphicModeAvailable is ... " + PRT.IsGraphicModeAvailable() + " and Printer is ... " + PRT.getDeviceModel().getDeviceName());
				// Without graphic mode, graphic printing is turned off and the width is set to 0,
				// whatever was stored before.
				if (!PRT.IsGraphicModeAvailable()) {
					Log.d("DEVICES", "NO GRAPHIC MODE AVAILABLE");
					currentDevice.setGraphicPrint(false);
					currentDevice.setGraphicWidth(0);

				}
			}
		}
		return currentDevice;

	}

	private int getConnectionKind(String DeviceID){
		int tipoconexion = -1;
		gsAbstractEditComboBox ComponentRefTipo = (gsAbstractEditComboBox) this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_" + DeviceID).getComponentReference();
		// Maps "99" to 99, which matches no case in SetDeviceExtendedParams. Every other value
		// must be numeric.
		if(pBasics.isEquals("99",(String) ComponentRefTipo.GetValue())){
			tipoconexion = 99;
		}else{
			tipoconexion = Integer.valueOf((String) ComponentRefTipo.GetValue());
		}

		return tipoconexion;

	}

	/**
	 * Copies the values kept in the *_LASTVALUE fields onto the device. It does nothing when no
	 * device is held for DeviceID.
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
					// Needs ComboVelocidad_LASTVALUE to be non-null, because its ordinal indexes
					// SerialPortSpeedLit. This puts the visible speed combo back in step with the
					// speed just stored on the device.
					Speed.SetValue(pEnum.SerialPortSpeedLit[ComboVelocidad_LASTVALUE.ordinal()]);
					break;
				case 7:
					// Only the exact value "S" counts as yes. Null or any other string gives
					// false, and the same rule holds for the printer flags below.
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
				gsDevicePRT PRT = (gsDevicePRT) currentDevice;
				// The graphic width is stored only when the printer supports graphic mode.
				// Otherwise it is forced to 0.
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
}
