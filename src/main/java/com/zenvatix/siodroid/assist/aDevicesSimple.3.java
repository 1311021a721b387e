package com.zenvatix.siodroid.assist;
import android.util.DisplayMetrics;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsDevicesData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.pAssist;

/**
 * Builds the device setup form, with one row of editors for each device kind that setActiveDevices
 * leaves active.
 */
public class aDevicesSimple extends gsGenericData {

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
	

	/**
	 * Works out which device kinds get a row. Every flag except TIK can only be cleared here,
	 * never set. A later check cannot bring back a kind that an earlier one turned off.
	 */
	protected void setActiveDevices(){
		// This runs first so the gsCore.DeviceModels_* checks below see the loaded lists.
		gsDevicesData.LoadDevices();
		
		// A null or empty model list counts as no models. The TIK and CO1-CO6 rows depend on
		// printer models, so they go too.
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
		
		
		// Only SIODROIDONE changes anything here. Other license kinds keep whatever the model
		// checks left.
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
		
		// CO1-CO6 appear only when TIPOINSTALACION is exactly "1". A missing or different value
		// hides them, on top of the production check above.
		if (!pBasics.isEquals(gsConfigData.GetConfig("CAJA", "TIPOINSTALACION"), "1")){
			ACTIVE_CO1 = false;
			ACTIVE_CO2 = false;
			ACTIVE_CO3 = false;
			ACTIVE_CO4 = false;
			ACTIVE_CO5 = false;
			ACTIVE_CO6 = false;
		}
		
		// This decides TIK from the setting alone, whatever the printer-model check above set. It
		// must stay after that check, or the check could turn TIK off again after the setting
		// turned it on.
		if ( pBasics.isEquals(gsConfigData.GetConfig("CAJA", "ALLOWTWOPRINTERS"), "S") ){
			ACTIVE_TIK = true;
		} else{
			ACTIVE_TIK = false;
		}
		

		// A core license without the database_upgrade add-on drops proximity, wand, monitor and
		// the CO1-CO6 rows. The advanced_upgrade check below clears monitor and CO1-CO6 again, so
		// either missing add-on is enough to hide those.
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
	
	@Override
	public void CreateFields() {
		
		// This must run before any editor is created, because every flag but EDR starts true.
		setActiveDevices();
		
		// Each kind keeps a fixed row position, 70 to 87, whether or not the others are shown. A
		// hidden kind leaves a gap and the rows do not renumber. The aggregator always sits at 88,
		// after the last possible device row.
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
	

	private void CreateEditorsForPlus8(String kind, int pos){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The cast applies to heightPixels before dividing, so this is a float ratio rather than
		// integer division. For example, 768/1024 = 0.75 picks the 4:3 layout, and 800/1280 =
		// 0.625 picks the 16:9 one. Any width over 1024 always takes the 16:9 layout.
		float yInch = (float) metrics.heightPixels/metrics.widthPixels;

		// Near-4:3 screens up to 1024 px wide get the narrower layout
		if (  (yInch >= 0.7) && (metrics.widthPixels<=1024) ){
			CreateEditorsForPlus8_43(kind, pos);
		}else{
			CreateEditorsForPlus8_169(kind, pos);
		}
		
	}
	
	
	/**
	 * This is the same row as the 16:9 variant with narrower controls. The widths are
	 * 125/255/110/110/110/90/90 here against 150/260/120/120/120/100/100, so all seven controls
	 * fit across one line on a 1024 px wide screen.
	 */
	private void CreateEditorsForPlus8_43(String kind, int pos){

		// The image takes column 1 and the panel column 2 of the same form row, pos, so each
		// device's icon sits left of its controls.
		this.EditorAdd("main", pEnum.EditorKindEnum.Image			, "Ed_Image_"+kind							, null														, 1, pos			, 60, 80, null, null, "DM_NOMBRE_20", 0);
		// The panel must be added before the controls below it. Each of them finds its parent by
		// the name "Ed_Panel_"+kind, so the kind must be unique per form or the lookups clash.
		this.EditorAdd("main", pEnum.EditorKindEnum.Panel			, "Ed_Panel_"+kind							, null														, 2, pos			, -1, -2, null, null, "DM_NOMBRE_20", 0);										
		this.EditorAdd("main", pEnum.EditorKindEnum.Label			, "Ed_Numero_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 1, 1			, -2, -2, null, null, "DM_NOMBRE_20", 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Tipo_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 1, 2			, 125, 65, cCommon.getLanguageString(R.string.Tipo_de_Conexion)		, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Device_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 2, 2			, 255, 65, cCommon.getLanguageString(R.string.Dispositivo_)			, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Port_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 3, 2			, 110, 65, cCommon.getLanguageString(R.string.Puerto_)				, null, null, 0);
		// The free-text port editor takes its own cell next to the port combo, with the same
		// caption.
		this.EditorAdd("main", pEnum.EditorKindEnum.Edit			, "Ed_PortFree_"+kind						, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 4, 2			, 110, 65, cCommon.getLanguageString(R.string.Puerto_)				, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.ComboBox		, "Ed_Speed_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 5, 2			, 110, 65, cCommon.getLanguageString(R.string.Velocidad_)			, null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Button		, "Ed_SerialParams_"+kind					, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 6, 2			, 90, 65, cCommon.getLanguageString(R.string.Parametros_adicionales), null, null, 0);
		this.EditorAdd("main", pEnum.EditorKindEnum.Button		, "Ed_Test_"+kind							, GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind), 7, 2			, 90, 65, cCommon.getLanguageString(R.string.Comprobar)				, null, null, 0);

		// These lookups by name only work after the EditorAdd calls above, so the styling has to
		// stay at the end.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Numero_"+kind).setLabelClass("LEFT_BOLD_CENTERED_RECTANGLE_BLUE");
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Image_"+kind).setEditorReadOnly(true);

		// The two buttons are placed without a caption above them. Their text still comes from the
		// language string passed to EditorAdd.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_SerialParams_"+kind).setNoCaption(true);
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Test_"+kind).setNoCaption(true);
		
		// Alternating row colour is set per device panel, so the shade depends on which kinds are
		// shown.
		this.setEditorAlternateRowColor(GetDataViewFindById("main").EditorCollectionFindByName("Ed_Panel_"+kind));
	}

	
	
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
	 * Below 8 inch the controls stack down column 1 of the panel, in rows 2 to 7. Only the test
	 * button sits beside the serial-parameters button, in column 2 of row 7.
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

	
}
