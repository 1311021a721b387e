/*
 * Builds a numeric entry keypad with receipt actions such as finalize, proforma, split, drawer,
 * customer, discount and print, choosing its layout once in the constructor from
 * pBasics.IsFullSize(). On a full-size screen it adds one region, "default", holding digits, a
 * decimal point and a delete key. Otherwise it adds three 4 by 4 regions: "default" with an extra
 * action column, and "actions" and "actionsnoprt", which hold further action keys and differ only
 * in the Print key. Keys are registered by string id through AddKey, and getDefaultKeyboard names
 * "default", the region both branches create first.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

/**
 * The class declares no fields; every key region is set up in the constructor.
 */
public class cBotoneraCobro extends gsKeyboardPanel {
	/**
	 * keyboardDefinition is passed straight to the base constructor and is not read here.
	 */
	public cBotoneraCobro(Context context, String keyboardDefinition) {
		super(context, keyboardDefinition);
		
		// The layout is fixed at construction: this branch builds one 3 by 4 region, the other
		// branch three 4 by 4 regions, and nothing here switches between them later.
		if (pBasics.IsFullSize()) {
			KeyRegion kr = this.AddKeyRegion(1, "default");
			
			// Both flags get the same values, true and false, on every region created in this
			// class.
			kr.mVisorVisible = true;
			kr.mTextoAdaptivo = false;
			
			// Twelve keys follow, exactly filling 3 columns by 4 rows, added in calculator order
			// 7-8-9, 4-5-6, 1-2-3, then 0, '.', Del.
			kr.setNumColumns(3);
			kr.setNumRows(4);
			
			kr.AddKey("7", "7", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("8", "8", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("9", "9", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			
			kr.AddKey("4", "4", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("5", "5", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("6", "6", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			
			kr.AddKey("1", "1", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("2", "2", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("3", "3", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			
			kr.AddKey("0", "0", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey(".", ".", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			// Del is the only key in this region whose kind is not Key; AddKey returns the new
			// key, so its colour is assigned directly on the result.
			kr.AddKey("Del", "Del", null, gsKeyboardPanelKeyButtonKindEnum.Delete).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;
		}
		else {
			// Same region id 1 and name "default" as the full-size branch, so getDefaultKeyboard
			// matches either layout.
			KeyRegion kr = this.AddKeyRegion(1, "default");

			kr.mVisorVisible = true;
			kr.mTextoAdaptivo = false;
			
			// Four columns leave room for one action key after each group of three digits; 16 keys
			// are added, four per group.
			kr.setNumColumns(4);
			kr.setNumRows(4);
			
			kr.AddKey("7", "7", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("8", "8", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("9", "9", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			// Icon keys pass an empty label plus a drawable, and their readable text comes from a
			// language string. Alternate1 here and Alternate2 in the other regions share the same
			// icon and text but have distinct ids.
			kr.AddKey( "Alternate1","",  cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_CHANGE_KEYBOARD"));

			kr.AddKey("4", "4", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("5", "5", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("6", "6", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			// Dividir gets no SetButtonColor call, so it keeps the colour AddKey gives it.
			kr.AddKey("Dividir", "", cCommon.getDrawable(R.drawable.kb_dividir), gsKeyboardPanelKeyButtonKindEnum.Custom).SetReadableText(cCommon.getLanguageString("KB_DIVIDIR_COMENSALES"));
			
			kr.AddKey("1", "1", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("2", "2", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("3", "3", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			// Proforma and Finalizar reappear with the same ids in regions 2 and 3, so a key id is
			// reused across regions.
			kr.AddKey( "Proforma","",  cCommon.getDrawable(R.drawable.kb_proforma), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_PROFORMA"));

			kr.AddKey("0", "0", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey(".", ".", null,gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("Del", "Del", null, gsKeyboardPanelKeyButtonKindEnum.Delete).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;
			kr.AddKey( "Finalizar","",  cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_FINALIZE_RECEIPT"));

			// Empty keys with blank ids pad unused cells so the region still holds 16 keys for its
			// 4 by 4 grid: 8 Empty and 8 action keys.
			kr = this.AddKeyRegion(2, "actions");
			
			kr.mVisorVisible = true;
			kr.mTextoAdaptivo = false;
			
			kr.setNumColumns(4);
			kr.setNumRows(4);
			
			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			// Alternate2 is the fourth key added, the same position Alternate1 holds in "default".
			kr.AddKey( "Alternate2","",  cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_CHANGE_KEYBOARD"));
			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			kr.AddKey("Customer", "", cCommon.getDrawable(R.drawable.kb_customer), gsKeyboardPanelKeyButtonKindEnum.Custom).SetReadableText(cCommon.getLanguageString("KB_CUSTOMER"));
			kr.AddKey("Discount", "", cCommon.getDrawable(R.drawable.kb_discount), gsKeyboardPanelKeyButtonKindEnum.Custom).SetReadableText(cCommon.getLanguageString("KB_DISCOUNT"));
			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

			kr.AddKey( "Proforma","",  cCommon.getDrawable(R.drawable.kb_proforma), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_PROFORMA"));
			kr.AddKey( "Fraccionar","",  cCommon.getDrawable(R.drawable.kb_fraccionar), gsKeyboardPanelKeyButtonKindEnum.Custom).SetReadableText(cCommon.getLanguageString("KB_SPLITRECEIPT"));
			kr.AddKey( "Drawer","",  cCommon.getDrawable(R.drawable.kb_drawer), gsKeyboardPanelKeyButtonKindEnum.Custom).SetReadableText(cCommon.getLanguageString("KB_DRAWER"));

			// This Print key uses the kb_prton icon, green colour and KB_PRINT_ACTIVE text; it is
			// the only key that sets "actions" apart from "actionsnoprt".
			kr.AddKey( "Print","",  cCommon.getDrawable(R.drawable.kb_prton), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_PRINT_ACTIVE"));
			kr.AddKey( "Finalizar","",  cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_FINALIZE_RECEIPT"));
			
			// Region 3 repeats region 2 key for key, so any change to the shared keys has to be
			// made in both.
			kr = this.AddKeyRegion(3, "actionsnoprt");
			
			kr.mVisorVisible = true;
			kr.mTextoAdaptivo = false;
			
			kr.setNumColumns(4);
			kr.setNumRows(4);
			
			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			kr.AddKey( "Alternate2","",  cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_CHANGE_KEYBOARD"));
			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			kr.AddKey("Customer", "", cCommon.getDrawable(R.drawable.kb_customer), gsKeyboardPanelKeyButtonKindEnum.Custom).SetReadableText(cCommon.getLanguageString("KB_CUSTOMER"));
			kr.AddKey("Discount", "", cCommon.getDrawable(R.drawable.kb_discount), gsKeyboardPanelKeyButtonKindEnum.Custom).SetReadableText(cCommon.getLanguageString("KB_DISCOUNT"));
			kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

			kr.AddKey( "Proforma","",  cCommon.getDrawable(R.drawable.kb_proforma), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_PROFORMA"));
			kr.AddKey( "Fraccionar","",  cCommon.getDrawable(R.drawable.kb_fraccionar), gsKeyboardPanelKeyButtonKindEnum.Custom).SetReadableText(cCommon.getLanguageString("KB_SPLITRECEIPT"));
			kr.AddKey( "Drawer","",  cCommon.getDrawable(R.drawable.kb_drawer), gsKeyboardPanelKeyButtonKindEnum.Custom).SetReadableText(cCommon.getLanguageString("KB_DRAWER"));

			// The inactive Print variant: kb_prtoff icon, red colour and KB_PRINT_INACTIVE text,
			// under the same "Print" id as in region 2.
			kr.AddKey( "Print","",  cCommon.getDrawable(R.drawable.kb_prtoff), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_PRINT_INACTIVE"));
			kr.AddKey( "Finalizar","",  cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_FINALIZE_RECEIPT"));
			
		}
	}

	/**
	 * Returns the name of region 1, which both branches of the constructor create.
	 */
	@Override
	public String getDefaultKeyboard() { return "default"; }
}
