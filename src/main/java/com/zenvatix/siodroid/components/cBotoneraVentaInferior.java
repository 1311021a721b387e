package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;

public class cBotoneraVentaInferior extends gsKeyboardPanel {

	private static String DEFAULTKEYBOARD = "default";

	public cBotoneraVentaInferior(Context context, String tag) {
		this(context, tag, false);
	}

	public cBotoneraVentaInferior(Context context, String tag, boolean popUp) {
		// Unlike cBotoneraPlanoInferior, the base-class UPPER_HAS_PARENT flag is not touched here,
		// so it keeps whatever value the super constructor leaves.
		super(context, tag, gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);

		KeyRegion mRegion;
		if (!cMain.currentPragma.ISKIOSK){

			mRegion = this.AddKeyRegion(1,"default");
			mRegion.mVisorVisible = false;
			mRegion.mTextoAdaptivo = false;
			// Nine columns hold the eight fixed slots plus PrintLastSaleGer, which is added
			// further down under the same German-region and FSC_TAX_GER_WORK_ACT == "A" test;
			// otherwise there are eight.
			if (cCommon.IsRegionGermany() && pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK_ACT"))) {
				mRegion.setNumColumns(9);
			} else {
				mRegion.setNumColumns(8);
			}
			mRegion.setNumRows(1);

			//---------------------------------------
			//Daily cash
			mRegion.AddKey("DailyCash", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange).SetReadableText(
					cCommon.getLanguageString("KB_DAILY_CASH"));

			//Users report
			mRegion.AddKey("UserReport", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange).SetReadableText(
					cCommon.getLanguageString("KB_USER_REPORT"));

			//Next Turno
			if (!cSiomonitorCommon.isTurnoActivated()) {
				// An Empty key fills the turn slot when turns are off, so Proforma and every later
				// key keep the same column.
				mRegion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
			} else {
				mRegion.AddKey("NextTurno", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(
						cCommon.getLanguageString("KB_NEXT_TURNO"));
			}

			//---------------------------------------
			//Print proforma
			mRegion.AddKey("Proforma", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange).SetReadableText (
					cCommon.getLanguageString("KB_PRINT_PROFORMA"));
			
			//Gift
			mRegion.AddKey("Regalo", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange).SetReadableText(
					cCommon.getLanguageString("KB_PRINT_GIFT"));
			
			//Print last sale
			mRegion.AddKey("PrintLastSale", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(
					cCommon.getLanguageString("KB_PRINT_LAST_SALE"));


			//email last sale
			mRegion.AddKey("EmailLastSale", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(
					cCommon.getLanguageString("KB_EMAIL_LAST_SALE"));

			//Print last sale GER
			if (cCommon.IsRegionGermany() && pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK_ACT"))) {
				// Must stay the same test as the column-count choice above; the ninth column
				// exists only for this key.
				mRegion.AddKey("PrintLastSaleGer", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(
						cCommon.getLanguageString("KB_PRINT_LAST_SALE_GER"));
			}

			//Open cash drawer
			mRegion.AddKey("OpenCashD", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange).SetReadableText(
					cCommon.getLanguageString("KB_OPEN_CASH_D"));

		}else{

			// Para kioskos seguiremos la siguiente config.
			mRegion = this.AddKeyRegion(1,"default");
			mRegion.mVisorVisible = false;
			// The kiosk region switches adaptive text on and uses a fixed 7 columns, whatever the
			// German and turn settings are.
			mRegion.mTextoAdaptivo = true;
			mRegion.setNumColumns(7);
			mRegion.setNumRows(1);

			// The seven Empty keys match the seven columns exactly; adding a real key here would
			// also mean changing setNumColumns.
			mRegion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
			mRegion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
			mRegion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
			mRegion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
			mRegion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
			mRegion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
			mRegion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);

		}
	}

	/**
	 * Returns the same "default" name that AddKeyRegion used in both branches.
	 */
	@Override
	public String getDefaultKeyboard()
	{
		return DEFAULTKEYBOARD;
	}

}
