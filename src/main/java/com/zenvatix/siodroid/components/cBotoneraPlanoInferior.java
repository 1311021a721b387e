package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.exporters.siomonitor.common.cSiomonitorCommon;

public class cBotoneraPlanoInferior extends gsKeyboardPanel {

	/**
	 * Region name returned by getDefaultKeyboard; it must match the name passed to AddKeyRegion in
	 * both branches below, so change them together.
	 */
	private static String DEFAULTKEYBOARD = "default";

	public cBotoneraPlanoInferior(Context context, String tag) {
		this(context, tag, false);
	}

	public cBotoneraPlanoInferior(Context context, String tag, boolean popUp) {
		super(context, tag, gsKeyboardPanelKey.gsKeyboardPanelKeyButtonMode.Text);
		// This panel clears the base-class UPPER_HAS_PARENT flag right after the super call, which
		// cBotoneraVentaInferior does not do.
		this.UPPER_HAS_PARENT=false;

		KeyRegion mRegion;
		if (!cMain.currentPragma.ISKIOSK){

			mRegion = this.AddKeyRegion(1,"default");
			mRegion.mVisorVisible = false;
			mRegion.mTextoAdaptivo = false;
			// The bar has 9 columns when the region is Germany and FSC_TAX_GER_WORK_ACT is "A",
			// because the same test adds the PrintLastSaleGer key further down; otherwise it has
			// 8. Counting the keys added below: NewTicket, turn slot, DailyCash, empty, Regalo,
			// PrintLastSale, EmailLastSale, optional PrintLastSaleGer and OpenCashD give 8 or 9.
			if (cCommon.IsRegionGermany() && pBasics.isEquals("A", gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_WORK_ACT"))) {
				mRegion.setNumColumns(9);
			} else {
				mRegion.setNumColumns(8);
			}
			mRegion.setNumRows(1);

			//NuevoTicket
			mRegion.AddKey("NewTicket", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(
					cCommon.getLanguageString("KB_NEW_TICKET"));

			//Next Turno
			if (!cSiomonitorCommon.isTurnoActivated()) {
				// With turns off, an Empty key still takes the slot, so the key count and the
				// positions of the later keys stay the same either way.
				mRegion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
			} else {
				mRegion.AddKey("NextTurno", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(
						cCommon.getLanguageString("KB_NEXT_TURNO"));
			}

			//---------------------------------------
			//Daily cash
			mRegion.AddKey("DailyCash", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange).SetReadableText(
					cCommon.getLanguageString("KB_DAILY_CASH"));

			//---------------------------------------
			//empty
			mRegion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
			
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
				// This test is the same one that chose 9 columns; if one of the two copies is
				// edited without the other, the key count and the column count no longer agree.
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
			// The kiosk layout turns on adaptive text and uses 7 columns in one row, unlike the 8
			// or 9 columns of the normal bar.
			mRegion.mTextoAdaptivo = true;
			mRegion.setNumColumns(7);
			mRegion.setNumRows(1);

			// Seven Empty keys fill the seven kiosk columns, so the kiosk bar holds only
			// placeholders and no action tags.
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
	 * Returns "default", the name of the only region that either constructor branch adds.
	 */
	@Override
	public String getDefaultKeyboard()
	{
		return DEFAULTKEYBOARD;
	}

}
