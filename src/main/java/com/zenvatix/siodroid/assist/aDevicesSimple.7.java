package com.zenvatix.siodroid.assist;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pUnits;
import com.zenvatix.siobase.components.FlowLayout;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.gsEditImage;
import com.zenvatix.siobase.components.gsEditPanel;
import com.zenvatix.siobase.components.gsImageButton;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditComboBox;
import com.zenvatix.siobase.gateway.gsAbstractEditImage;
import com.zenvatix.siobase.gateway.gsAbstractEditPanel;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.dDevices;

public class aDevicesSimple extends gsGenericData{
	/**
	 * This holds the current icon row and is kept between addIconForPending calls so that later
	 * icons join it.
	 */
	LinearLayout LILTEMPO;
	/**
	 * ACTIVE_* decide whether a device may be offered in the aggregate panel. EDR starts inactive.
	 */
	private boolean ACTIVE_PRT = true;
	private boolean ACTIVE_TIK= true;
	private boolean ACTIVE_DRA= true;
	private boolean ACTIVE_VFD= true;
	private boolean ACTIVE_SCN= true;
	private boolean ACTIVE_SCA= true;
	private boolean ACTIVE_WAN= true;
	private boolean ACTIVE_TEF= true;
	private boolean ACTIVE_CO1= true;
	private boolean ACTIVE_CO2= true;
	private boolean ACTIVE_CO3= true;
	private boolean ACTIVE_CO4= true;
	private boolean ACTIVE_CO5= true;
	private boolean ACTIVE_CO6= true;
	private boolean ACTIVE_PRX= true;
	private boolean ACTIVE_VMA= true;
	private boolean ACTIVE_MON= true;
	private boolean ACTIVE_EDR= false;
	/**
	 * VISIBLE_* record whether a device's section is shown and are kept in step by
	 * SetVisibleProperty. The aggregate panel offers only devices whose flag is false.
	 */
	private boolean VISIBLE_PRT= true;
	private boolean VISIBLE_TIK= true;
	private boolean VISIBLE_DRA= true;
	private boolean VISIBLE_VFD= true;
	private boolean VISIBLE_SCN= true;
	private boolean VISIBLE_SCA= true;
	private boolean VISIBLE_WAN= true;
	private boolean VISIBLE_TEF= true;
	private boolean VISIBLE_CO1= true;
	private boolean VISIBLE_CO2= true;
	private boolean VISIBLE_CO3= true;
	private boolean VISIBLE_CO4= true;
	private boolean VISIBLE_CO5= true;
	private boolean VISIBLE_CO6= true;
	private boolean VISIBLE_PRX= true;
	private boolean VISIBLE_VMA= true;
	private boolean VISIBLE_MON= true;
	private boolean VISIBLE_EDR= false;



	/**
	 * This loads the device for the prefix, fills its editors, decides whether its section is
	 * shown, and returns the loaded device, which may be null.
	 */
	protected gsBaseDevice LoadAndShowDeviceInfo(String pDevicePrefix){
		gsBaseDevice result = LoadDevice(pDevicePrefix);

		//Mostramos
		if (result==null){
			gsAbstractEditComboBox AECB = (gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_"+pDevicePrefix).getComponentReference();
			// The listener is cleared before SetValue so that this programmatic change does not
			// run TIPOCONEXION_VALUECHANGE. It is reattached right after. When no device is
			// loaded, only the connection combo is touched, and it is set to "99".
			AECB.setOnControlChangeValueListener(null);
			AECB.SetValue("99");
			AECB.setOnControlChangeValueListener(TIPOCONEXION_VALUECHANGE);
		}
		else{
			gsAbstractEditComboBox AECB = (gsAbstractEditComboBox)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Tipo_"+pDevicePrefix).getComponentReference();
			// All listeners stay detached until the stored values are in place. Otherwise each
			// SetValue below would run its change handler as if the user had edited the field.
			AECB.setOnControlChangeValueListener(null);
			// The combo value is the ordinal of the connection kind. Reordering that enum changes
			// which entry is selected.
			AECB.SetValue(String.valueOf(result.getConnectionKind().ordinal()));
			DeviceConnectionChanged(pDevicePrefix);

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

			
			
			// This second call runs after every dependent editor has had its listener cleared.
			// Anything it changes in those editors therefore fires no handler.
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
					AESpeed.SetValue(pEnum.SerialPortSpeedLit[result.getPortSpeed().ordinal()]);
					break;
			}
				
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
			ShowSection(pDevicePrefix);
		}
		else{	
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


		return result;
	}
	
	/**
	 * This makes the image and panel for the prefix visible and records the prefix as visible.
	 */
	protected void ShowSection(String pDevicePrefix){
		gsEditImage GEI=(gsEditImage) ((gsAbstractEditImage)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_"+pDevicePrefix).getComponentReference()).getComponent();
		GEI.setVisibility(View.VISIBLE);
				
		gsEditPanel GEP=(gsEditPanel) ((gsAbstractEditPanel)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+pDevicePrefix).getComponentReference()).getComponent();
		GEP.setVisibility(View.VISIBLE);
				
		// The row style alternates by the count of sections shown so far. The first shown section
		// (index 0) gets "RowOddRound" and the second gets "RowEvenRound". Hidden sections do not
		// advance the count, so the striping skips them.
		if(sectionIndex%2==0){
			GEP.setLabelClass("RowOddRound");					
		}	
		else{
			GEP.setLabelClass("RowEvenRound");				
		}
		
		SetVisibleProperty(pDevicePrefix, true);
		// This is the only place the counter changes here; nothing in this class resets it.
		sectionIndex++;
	}

	/**
	 * This hides the image and panel for the prefix without advancing sectionIndex.
	 */
	protected void HideSection(String pDevicePrefix){
		gsEditImage GEI=(gsEditImage) ((gsAbstractEditImage)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_"+pDevicePrefix).getComponentReference()).getComponent();
		GEI.setVisibility(View.GONE);
				
		gsEditPanel GEP=(gsEditPanel) ((gsAbstractEditPanel)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+pDevicePrefix).getComponentReference()).getComponent();
		GEP.setVisibility(View.GONE);

		SetVisibleProperty(pDevicePrefix, false);
	}

	/**
	 * A prefix not listed here changes no flag.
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
	 * A prefix not listed here counts as not configured.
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
	
	int sectionIndex=0;
	int AggregationPanelIndexElement = 0;
	int AggregationPanelElementsRow = 0;
	
	/**
	 * This rebuilds the "AAA" panel with one icon per active device whose section is hidden.
	 */
	protected void RecalculateAggregatePanel(){
		gsEditPanel GEP=(gsEditPanel) ((gsAbstractEditPanel)GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+"AAA").getComponentReference()).getComponent();

		// When nothing is pending, the whole aggregate section is hidden and no rows are built. On
		// screens of 8 inches or more, its image is hidden as well.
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
		// The body is rebuilt from scratch on every call, so repeated calls do not pile up
		// duplicate icons.
		GEP.GetBodyComponent().removeAllViews();

		LinearLayout LIL = new LinearLayout(context);
		LIL.setLayoutParams(new FlowLayout.LayoutParams(
				  FlowLayout.LayoutParams.MATCH_PARENT,
				  FlowLayout.LayoutParams.WRAP_CONTENT));
		LIL.setOrientation(LinearLayout.VERTICAL);
		LIL.setGravity(Gravity.CENTER);

		
		GEP.GetBodyComponent().addView(LIL);
		
		// Resetting the index makes the first icon open a new row. That also guarantees LILTEMPO
		// belongs to this rebuild before addView uses it.
		AggregationPanelIndexElement = 0;
		
		// Large screens fit 12 icons per row and others fit 3.
		if(pBasics.isPlus8Inch()){
			AggregationPanelElementsRow = 12;
		}
		else{
			AggregationPanelElementsRow = 3;
		}
		
		// A device is offered here only when it is active and its own section is not shown.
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
		// ACTIVE_EDR starts false, so EDR is never offered unless that flag is changed.
		if (ACTIVE_EDR && !VISIBLE_EDR){
			addIconForPending("EDR", LIL);
		}

	}
	
	/**
	 * This adds one device icon to the current row, opening a new row when the current one is
	 * full.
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
        // Each icon is 100 by 140 units, converted to pixels through pUnits.
        qu.setLayoutParams(new LinearLayout.LayoutParams(pUnits.getPixelValue(100),pUnits.getPixelValue(140)));

        // An unknown prefix still gets a button, with no caption or image set here.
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

        // Every icon shares the VOCL listener, so the tag holding the prefix is the only thing
        // that tells the icons apart.
        qu.setTag(pDevicePrefix);
        qu.CreateVisualComponent();
        qu.setOnClickListener(VOCL);  	

        AggregationPanelIndexElement++;
        LILTEMPO.addView(qu);
    }
}
