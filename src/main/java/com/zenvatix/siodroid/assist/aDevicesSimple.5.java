package com.zenvatix.siodroid.assist;
import android.view.View;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCommonClases;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.cComponentsCommon;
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
import com.zenvatix.siobase.components.forms.gsCardDeviceGeneric;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditComboBox;
import com.zenvatix.siobase.components.gsEditSwitch;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;

/**
 * Holds one device object per fixed three-letter id and the original and last-chosen value of each
 * serial and print setting shown on the form.
 */
public class aDevicesSimple extends gsGenericData {

	/**
	 * TIK and CO1 to CO6 are declared as gsDevicePRT, the same type as PRT, so every id for which
	 * isPrinter returns true is backed by that one class.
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
	 * Returns the field for the id as it stands. The result is null for an id not listed here, and
	 * also for a listed id until CreateDeviceById has filled that field.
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
	 * Replaces any device already held for the id with a new instance and returns it. An id not
	 * listed here gets null, and no field is changed.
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
	 * Every id listed here is backed by gsDevicePRT.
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
	 * These ids are a subset of those in isPrinter, so any id for which this returns true also
	 * passes isPrinter.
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
	 * The id must already have a device from CreateDeviceById. Otherwise GetDeviceById returns
	 * null and the getter call fails.
	 */
	private View CreateSpeedDropbox(String id) {
		// Both fields start from the device's current speed. They differ afterwards only when the
		// user picks another item, so the original stays available for comparison.
		ComboVelocidad_ORIGINALVALUE = GetDeviceById(id).getPortSpeed();
		ComboVelocidad_LASTVALUE = GetDeviceById(id).getPortSpeed();

		final gsEditComboBox PrinterVelocidad = new gsEditComboBox(context);
		PrinterVelocidad.CAPTION_REMARK = true;
		PrinterVelocidad.setViewWidth(180);
		PrinterVelocidad.setViewHeight(65);
		PrinterVelocidad.setCaption(cComponentsCommon.getMasterLanguageString("Velocidad:"));
		// The item objects in this list must be SerialPortSpeedEnum constants, because the
		// listener below casts each chosen item to that type.
		PrinterVelocidad.setComboBoxData(gsCardDeviceGeneric.PopulateVelocidadStatic());
		PrinterVelocidad.CreateVisualComponent();
		// SerialPortSpeedLit is indexed by enum ordinal, so it must list its literals in the same
		// order as SerialPortSpeedEnum. An enum constant with no literal at its ordinal throws
		// ArrayIndexOutOfBoundsException here.
		PrinterVelocidad.SetValue(pEnum.SerialPortSpeedLit[ComboVelocidad_ORIGINALVALUE.ordinal()]);
		PrinterVelocidad.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object newValue) {
				ComboVelocidad_LASTVALUE = (pEnum.SerialPortSpeedEnum) ((pCommonClases.ComboBoxData) newValue).getItemObject();
			}
		});

		return PrinterVelocidad;

	}

	/**
	 * This default is overwritten once CreateSpeedDropbox runs. The matching LASTVALUE stays null
	 * until then.
	 */
	pEnum.SerialPortSpeedEnum ComboVelocidad_ORIGINALVALUE = pEnum.SerialPortSpeedEnum.bps_9600;

	pEnum.SerialPortSpeedEnum ComboVelocidad_LASTVALUE;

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
		// The same ordinal-to-literal rule applies: SerialPortBitsLit must follow the order of
		// SerialPortBitsEnum.
		PrinterBits.SetValue(pEnum.SerialPortBitsLit[ComboBits_ORIGINALVALUE.ordinal()]);
		PrinterBits.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object newValue) {
				ComboBits_LASTVALUE = (pEnum.SerialPortBitsEnum) ((pCommonClases.ComboBoxData) newValue).getItemObject();
			}
		});

		return PrinterBits;

	}

	pEnum.SerialPortBitsEnum ComboBits_ORIGINALVALUE = pEnum.SerialPortBitsEnum.b_8;

	pEnum.SerialPortBitsEnum ComboBits_LASTVALUE;

	private View CreateParidadDropbox(String id) {
		ComboParidad_ORIGINALVALUE = GetDeviceById(id).getPortParity();
		ComboParidad_LASTVALUE = GetDeviceById(id).getPortParity();

		final gsEditComboBox PrinterParidad = new gsEditComboBox(context);
		PrinterParidad.CAPTION_REMARK = true;
		PrinterParidad.setViewWidth(180);
		PrinterParidad.setViewHeight(65);
		PrinterParidad.setCaption(cComponentsCommon.getMasterLanguageString("Paridad:"));
		// Only the parity and flow-control combos set MustTranslate. The speed, bits and stop-bits
		// combos leave it unset.
		PrinterParidad.MustTranslate = true;
		PrinterParidad.setComboBoxData(gsCardDeviceGeneric.PopulateParidadStatic());
		PrinterParidad.CreateVisualComponent();
		// SerialPortParityLit must follow the order of SerialPortParityEnum, since it is indexed
		// by ordinal.
		PrinterParidad.SetValue(pEnum.SerialPortParityLit[ComboParidad_ORIGINALVALUE.ordinal()]);
		PrinterParidad.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object newValue) {
				ComboParidad_LASTVALUE = (pEnum.SerialPortParityEnum) ((pCommonClases.ComboBoxData) newValue).getItemObject();
			}
		});

		return PrinterParidad;

	}

	pEnum.SerialPortParityEnum ComboParidad_ORIGINALVALUE = pEnum.SerialPortParityEnum.prt_None;

	pEnum.SerialPortParityEnum ComboParidad_LASTVALUE;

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
		// SerialPortStopBitsLit must follow the order of SerialPortStopBitsEnum, since it is
		// indexed by ordinal.
		PrinterParada.SetValue(pEnum.SerialPortStopBitsLit[ComboParada_ORIGINALVALUE.ordinal()]);
		PrinterParada.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object newValue) {
				ComboParada_LASTVALUE = (pEnum.SerialPortStopBitsEnum) ((pCommonClases.ComboBoxData) newValue).getItemObject();
			}
		});

		return PrinterParada;

	}

	pEnum.SerialPortStopBitsEnum ComboParada_ORIGINALVALUE = pEnum.SerialPortStopBitsEnum.sb_0;

	pEnum.SerialPortStopBitsEnum ComboParada_LASTVALUE;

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
		// SerialPortProtocolLit must follow the order of SerialPortProtocolEnum, since it is
		// indexed by ordinal.
		PrinterProtocol.SetValue(pEnum.SerialPortProtocolLit[ComboProtocol_ORIGINALVALUE.ordinal()]);
		PrinterProtocol.setOnControlChangeValueListener(new gsEditBaseControl.OnControlChangeValueListener() {
			@Override
			public void onChangeValue(Object sender, Object newValue) {
				ComboProtocol_LASTVALUE = (pEnum.SerialPortProtocolEnum) ((pCommonClases.ComboBoxData) newValue).getItemObject();
			}
		});

		return PrinterProtocol;

	}

	pEnum.SerialPortProtocolEnum ComboProtocol_ORIGINALVALUE = pEnum.SerialPortProtocolEnum.None;

	pEnum.SerialPortProtocolEnum ComboProtocol_LASTVALUE;

	private View CreatePrintCabeceraSelector(String id) {
		// The boolean device flag is stored as "S" or "N", matching the values given to the switch
		// through setValueYes and setValueNo.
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
		// The yes and no texts have already been passed through getMasterLanguageString above.
		PrinterPrintCabecera.IsTranslationEnabled = false;
		PrinterPrintCabecera.CreateVisualComponent();
		PrinterPrintCabecera.SetValue(PrintCabecera_ORIGINALVALUE);
		// The new state is read back from the switch on each click instead of being taken from the
		// event.
		PrinterPrintCabecera.setOnControlClickListener(new gsEditBaseControl.OnControlClickListener() {
			@Override
			public void onClick(Object sender, gsEditor editor) {
				// Any value other than "S" is recorded as "N".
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

	String PrintCabecera_ORIGINALVALUE = "N";

	String PrintCabecera_LASTVALUE;

	private View CreatePrintPieSelector(String id) {
		// As with the header logo, the flag is mapped to "S" or "N" to match the switch values.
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
				// Any value other than "S" is recorded as "N".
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

	String PrintPie_ORIGINALVALUE = "N";

	String PrintPie_LASTVALUE;

	private View CreateOpenDrawerSelector(String id) {
		// As with the logo switches, the drawer flag is mapped to "S" or "N" to match the switch
		// values.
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
				// Any value other than "S" is recorded as "N".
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

	String OpenDrawer_ORIGINALVALUE = "N";

	String OpenDrawer_LASTVALUE;

}
