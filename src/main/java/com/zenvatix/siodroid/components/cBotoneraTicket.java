/*
 * Builds the ticket screen's on-screen keypad as a set of named key regions on a gsKeyboardPanel,
 * all during construction, and reports which region to show first. The constructor picks one of
 * two layouts. The full layout has "default", "mini", "line", "header" and "none" regions plus a
 * Park1 special key; the kiosk layout has only "default" and "line". In either layout, the
 * hidelines_c flag swaps the "line" region for a sparser grid whose dropped buttons become Empty
 * placeholders. Each region sets its columns and rows, then gets exactly rows × columns keys in
 * order. getDefaultKeyboard chooses between "default" and "mini".
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

/**
 * Keypad used on the ticket screen; all of its regions and keys are fixed once the constructor
 * returns.
 */
public class cBotoneraTicket extends gsKeyboardPanel {


	/**
	 * Builds the keypad with the full "line" region, the same as passing hidelines_c = false.
	 */
	public cBotoneraTicket(Context context, String name) {
		this(context, name, false);
	}

	/**
	 * Builds every region in one pass. The kiosk flag on cMain.currentPragma picks the layout, and
	 * hidelines_c only changes the "line" region. Each region is set up the same way: AddKeyRegion
	 * with an id and a name, then the visor flag, adaptive-text flag and grid size, then the keys.
	 * The key count always matches the grid, so adding or removing a key means adding or removing
	 * an Empty key too, or changing the row count.
	 */
	public cBotoneraTicket(Context context, String name, boolean hidelines_c) {
		super(context, name);
		
		// Cash keys are disabled for the market client
		boolean canFastCash = true;
		if(psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.neo_cli_market)
			canFastCash = false;
		
		// Full layout: five regions numbered 1 to 5. The kiosk layout in the else branch builds
		// only regions 1 and 2.
		if(!cMain.currentPragma.ISKIOSK){	
			
			// Park1 is registered as a special key before any region exists, so it is held by the
			// panel and not by a grid. The header region later adds another Park1 key with the
			// same icon and text.
			KeyDefinition kd = AddSpecialKey("Park1","",cCommon.getDrawable(R.drawable.kb_minimize),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
			kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
			kd.SetReadableText(cCommon.getLanguageString("KB_MINIMIZE"));
			
			// Main region, id 1, named "default": a 5×4 numeric pad. Its keys are added in groups
			// of five, matching the five columns, so the 20 keys exactly fill the 20 cells.
			KeyRegion kr = AddKeyRegion(1,"default");
			
			// Only this region shows the visor; every other region in both layouts sets it to
			// false.
			kr.mVisorVisible = true;
			kr.mTextoAdaptivo = false;
			kr.setNumColumns(5);
			kr.setNumRows(4);
			
			// Digit and operator keys pass their own label as both the key name and the shown
			// text, with no icon.
			kr.AddKey("7", "7", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("8", "8", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("9", "9", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("*", "*", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);

			// With CLNT/ZONASPUESTOSSINO equal to "S", the Park key gets an alternate state: an
			// alt readable text, an alt colour and a linked Recover key. With any other value it
			// is a plain blue Park key. Either way one key takes the fifth cell of the first row.
			if(pBasics.isEquals(gsConfigData.GetConfig("CLNT","ZONASPUESTOSSINO"),"S")){
				KeyDefinition kd2 = kr.AddKey("Park", "", cCommon.getDrawable(R.drawable.kb_park),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd2.SetReadableText(cCommon.getLanguageString("KB_PARK"));
				kd2.SetReadableAltText(cCommon.getLanguageString("KB_RECOVER"));
                kd2.buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
                kd2.altButtonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
                
                // Attaches the Recover key to Park through AddKeyOnFill rather than adding it to
                // the region, so it takes no grid cell of its own.
                kd2.AddKeyOnFill("Recover", "", cCommon.getDrawable(R.drawable.kb_recover),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
                
			}else{
				KeyDefinition kd2 = kr.AddKey("Park", "", cCommon.getDrawable(R.drawable.kb_park),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd2.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd2.SetReadableText(cCommon.getLanguageString("KB_PARK"));
			}
			
			kr.AddKey("4", "4", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("5", "5", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("6", "6", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("%", "%", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
			
			// Descartar is the only red key on the numeric pad; the same red Descartar key appears
			// again in the mini, full line and header regions.
			kd = kr.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);	
			kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red);
			kd.SetReadableText(cCommon.getLanguageString("KB_DESCARTAR"));				
			
			kr.AddKey("1", "1", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("2", "2", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("3", "3", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey("-", "-", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
			kd = kr.AddKey("FastCash", "", cCommon.getDrawable(R.drawable.kb_fastcash),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
			kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green);
			kd.SetReadableText(cCommon.getLanguageString("KB_FASTCASH"));
			kd.enabled =  canFastCash;
						
			kr.AddKey("0", "0", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
			kr.AddKey(".", ".", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
			// Del and Enter are the only keys here with the Delete and Enter kinds; the other
			// non-digit keys are Custom and carry a drawable instead of text.
			kr.AddKey("Del", "Del", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Delete);
			kr.AddKey("Enter", "Enter", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Enter);
			kd = kr.AddKey("Cash", "", cCommon.getDrawable(R.drawable.kb_cobrar),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);						
			kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green);
			kd.SetReadableText(cCommon.getLanguageString("KB_CASH"));
			kd.enabled =  canFastCash;
			
			///////////////////////////////////////////////////////////////
			//MINI
			///////////////////////////////////////////////////////////////
			
			kr = AddKeyRegion(2,"mini");
			
			// Region id 2, named "mini": one row of five icon keys with no digits (numeric, Park,
			// Descartar, FastCash, Cash). getDefaultKeyboard selects it when CAJA/KEYBOARDSIZE is
			// "N".
			kr.mVisorVisible = false;
			kr.mTextoAdaptivo = false;
			kr.setNumColumns(5);
			kr.setNumRows(1);
			
			// Park2 reuses the numeric icon here with the KB_NUMERIC text; in the line regions the
			// same key name uses KB_BACK_NUMERIC_KEYBOARD.
			kd = kr.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
			kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
			kd.SetReadableText(cCommon.getLanguageString("KB_NUMERIC"));			
						
			kd = kr.AddKey("Park", "", cCommon.getDrawable(R.drawable.kb_park),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);		
			kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
			kd.SetReadableText(cCommon.getLanguageString("KB_PARK"));			
			
			kd = kr.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);			
			kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red);
			kd.SetReadableText(cCommon.getLanguageString("KB_DESCARTAR"));			

			// This AddKey overload takes the colour directly instead of a later SetButtonColor
			// call, plus an extra int argument of 1 that the Cash key below does not pass.
			kd = kr.AddKey("FastCash", "", cCommon.getDrawable(R.drawable.kb_fastcash),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom, gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green, 1);
			kd.SetReadableText(cCommon.getLanguageString("KB_FASTCASH"));
			kd.enabled =  canFastCash;

			kd = kr.AddKey("Cash", "", cCommon.getDrawable(R.drawable.kb_cobrar),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom, gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green);
			kd.SetReadableText(cCommon.getLanguageString("KB_CASH"));
			kd.enabled =  canFastCash;
			
			///////////////////////////////////////////////////////////////
			//LINE
			///////////////////////////////////////////////////////////////
			if(!hidelines_c){
				// Full "line" region, id 3: a 4×4 grid of sixteen keys. In order: line actions
				// (Plus, Minus, Delete, Park2), product options (Suplementos, Modificadores,
				// Packs, one Empty), orange line edits (Invitar, Nombre, Cocina, Precio), then the
				// Park, Descartar, FastCash and Cash row.
				kr = AddKeyRegion(3,"line");
				
				kr.mVisorVisible = false;
				kr.mTextoAdaptivo = false;
				kr.setNumColumns(4);
				kr.setNumRows(4);
				
				// Plus and Minus set buttonColor directly and get no readable text, unlike the
				// other keys in this region.
				kd = kr.AddKey("Plus", "", cCommon.getDrawable(R.drawable.kb_plusline),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
							
				kd = kr.AddKey("Minus", "", cCommon.getDrawable(R.drawable.kb_minusline),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);		
				kd.buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
				
				kd = kr.AddKey("Delete", "", cCommon.getDrawable(R.drawable.kb_delline),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);				
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red);
				kd.SetReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));			
				
				kd = kr.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));			
							
				kd = kr.AddKey("Suplementos", "", cCommon.getDrawable(R.drawable.kb_suplemento),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_SUPLEMENTOS"));			
								
				kd = kr.AddKey("Modificadores", "", cCommon.getDrawable(R.drawable.kb_modificador),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);				
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_MODIFICADORES"));			
								
				kd = kr.AddKey("Packs", "", cCommon.getDrawable(R.drawable.kb_pack),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);				
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_PACKS"));			
								
				// Empty placeholder filling the fourth cell of the second row, after Packs, so the
				// orange keys start the third row.
				kd = kr.AddKey("", "", null,gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				
				kd = kr.AddKey("Invitar", "", cCommon.getDrawable(R.drawable.kb_invitation),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange);
				kd.SetReadableText(cCommon.getLanguageString("KB_INVITATION"));				 			

				kd = kr.AddKey("Nombre", "", cCommon.getDrawable(R.drawable.kb_nombre),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange);
				kd.SetReadableText(cCommon.getLanguageString("KB_CHANGENAME"));				
				
				kd = kr.AddKey("Cocina", "", cCommon.getDrawable(R.drawable.kb_cocina),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange);
				kd.SetReadableText(cCommon.getLanguageString("KB_NOTACOCINA"));				
														
				kd = kr.AddKey("Precio", "", cCommon.getDrawable(R.drawable.kb_changeprice),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange);
				kd.SetReadableText(cCommon.getLanguageString("KB_CHANGEPRICE"));				
				
				kd = kr.AddKey("Park", "", cCommon.getDrawable(R.drawable.kb_park),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);		
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_PARK"));			
				
				kd = kr.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);			
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red);
				kd.SetReadableText(cCommon.getLanguageString("KB_DESCARTAR"));			
							
				kd = kr.AddKey("FastCash", "", cCommon.getDrawable(R.drawable.kb_fastcash),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom, gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green, 1);
				kd.SetReadableText(cCommon.getLanguageString("KB_FASTCASH"));
				// canFastCash is applied here too, so the market client gets disabled cash keys in
				// every full-layout region that has them.
				kd.enabled =  canFastCash;
							
				kd = kr.AddKey("Cash", "", cCommon.getDrawable(R.drawable.kb_cobrar),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom, gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green);
				kd.SetReadableText(cCommon.getLanguageString("KB_CASH"));
				kd.enabled =  canFastCash;				
			}else{
				// Trimmed "line" region, same id and name, used when hidelines_c is true. The grid
				// drops to 4×3 = 12 cells. Plus, Minus, Packs, Invitar and Precio become Empty
				// keys. The last row of Park, Descartar, FastCash and Cash is removed entirely, so
				// this region has no cash keys.
				kr = AddKeyRegion(3,"line");
				
				kr.mVisorVisible = false;
				kr.mTextoAdaptivo = false;
				kr.setNumColumns(4);
				kr.setNumRows(3);
				
				// The two leading Empty keys stand in for Plus and Minus, keeping Delete and Park2
				// in the third and fourth cells as in the full grid.
				kd = kr.AddKey("", "", null,gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				
				kd = kr.AddKey("", "", null,gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				
				kd = kr.AddKey("Delete", "", cCommon.getDrawable(R.drawable.kb_delline),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);				
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red);
				kd.SetReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));			
				
				kd = kr.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));			
							
				kd = kr.AddKey("Suplementos", "", cCommon.getDrawable(R.drawable.kb_suplemento),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_SUPLEMENTOS"));			
								
				kd = kr.AddKey("Modificadores", "", cCommon.getDrawable(R.drawable.kb_modificador),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);				
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_MODIFICADORES"));			
								
				// Three Empty keys in a row: Packs' old cell, then Invitar's, so Nombre and Cocina
				// keep their full-grid cells and the final Empty replaces Precio.
				kd = kr.AddKey("", "", null,gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
								
				kd = kr.AddKey("", "", null,gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				
				kd = kr.AddKey("", "", null,gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);

				kd = kr.AddKey("Nombre", "", cCommon.getDrawable(R.drawable.kb_nombre),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange);
				kd.SetReadableText(cCommon.getLanguageString("KB_CHANGENAME"));				
				
				kd = kr.AddKey("Cocina", "", cCommon.getDrawable(R.drawable.kb_cocina),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange);
				kd.SetReadableText(cCommon.getLanguageString("KB_NOTACOCINA"));				
														
				kd = kr.AddKey("", "", null,gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
			}			
			
			///////////////////////////////////////////////////////////////
			//HEADER
			///////////////////////////////////////////////////////////////
			kr = AddKeyRegion(4,"header");
			
			// Region id 4, named "header": a 4×2 grid of eight keys. The first row holds diners,
			// user change, an Empty gap and the Park1 minimise key; the second row repeats Park,
			// Descartar, FastCash and Cash.
			kr.mVisorVisible = false;
			kr.mTextoAdaptivo = false;
			kr.setNumColumns(4);
			kr.setNumRows(2);
			
			// Comensales and User appear only in this region.
			kd = kr.AddKey("Comensales", "", cCommon.getDrawable(R.drawable.kb_comensales),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
			kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
			kd.SetReadableText(cCommon.getLanguageString("KB_NUMCOMENSALES"));			
						
			kd = kr.AddKey("User", "", cCommon.getDrawable(R.drawable.kb_user),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);		
			kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
			kd.SetReadableText(cCommon.getLanguageString("KB_CHANGEUSER"));			
			
			kd = kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);			
			
			kd = kr.AddKey("Park1", "", cCommon.getDrawable(R.drawable.kb_minimize),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);			
			kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);			
			kd.SetReadableText(cCommon.getLanguageString("KB_MINIMIZE"));
			
			kd = kr.AddKey("Park", "", cCommon.getDrawable(R.drawable.kb_park),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);		
			kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
			kd.SetReadableText(cCommon.getLanguageString("KB_PARK"));			
			
			kd = kr.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);			
			kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red);
			kd.SetReadableText(cCommon.getLanguageString("KB_DESCARTAR"));			

			// These cash keys follow the same enabled = canFastCash rule as in every other
			// full-layout region.
			kd = kr.AddKey("FastCash", "", cCommon.getDrawable(R.drawable.kb_fastcash),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom, gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green, 1);
			kd.SetReadableText(cCommon.getLanguageString("KB_FASTCASH"));
			kd.enabled =  canFastCash;
						
			kd = kr.AddKey("Cash", "", cCommon.getDrawable(R.drawable.kb_cobrar),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom, gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green);
			kd.SetReadableText(cCommon.getLanguageString("KB_CASH"));
			kd.enabled =  canFastCash;
			
			///////////////////////////////////////////////////////////////
			//NONE
			///////////////////////////////////////////////////////////////
			kr = AddKeyRegion(5,"none");
			
			// Region id 5, named "none": five columns and zero rows, so it holds no keys at all
			// and is a valid region with an empty grid.
			kr.mVisorVisible = false;
			kr.mTextoAdaptivo = false;
			kr.setNumColumns(5);
			kr.setNumRows(0);		
		}else{
			///////////////////////////////////////////////////////////////
			//DEFAULT
			///////////////////////////////////////////////////////////////
			KeyRegion kr = AddKeyRegion(1,"default");
			
			// Kiosk "default" region, id 1: one column of four rows. It is the only region with
			// adaptive text on, because its two action keys show translated text labels and no
			// drawables.
			kr.mVisorVisible = false;
			kr.mTextoAdaptivo = true;
			kr.setNumColumns(1);
			kr.setNumRows(4);
			
			// ROWS_HEIGHTS is a panel field and is set only in the kiosk layout: one entry per row
			// of this four-row grid, all four equal at 0.5.
			ROWS_HEIGHTS = new float[4];
			ROWS_HEIGHTS[0]=0.5f;
			ROWS_HEIGHTS[1]=0.5f;
			ROWS_HEIGHTS[2]=0.5f;
			ROWS_HEIGHTS[3]=0.5f;
			
			// Two Empty keys take the top two rows, leaving the action keys in the bottom two.
			kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
			kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
			
			KeyDefinition kd = kr.AddKey("FastCash", cCommon.getLanguageString("PAGAR_AHORA"), null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
			kd.buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green;
			
			// Descartar here shows the language string for "Cancelar" as its text and is coloured
			// through buttonColor rather than SetButtonColor.
			kd = kr.AddKey("Descartar", cCommon.getLanguageString("Cancelar"), null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
			kd.buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red;			
			
			// Both branches build a kiosk "line" region with id 2 on a 3×4 grid. They differ only
			// in the eleventh cell: Packs when lines are shown, an Empty key when hidelines_c is
			// true.
			if(!hidelines_c){
				
				kr = AddKeyRegion(2,"line");
				
				kr.mVisorVisible = false;
				kr.mTextoAdaptivo = false;
				kr.setNumColumns(3);
				kr.setNumRows(4);				

				// Six Empty keys fill the first two rows, so the line actions sit in the lower
				// half of the grid.
				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				
				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);				
				
				// Park2 comes before Delete here, the reverse of their order in the full-layout
				// line regions.
				kd = kr.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));			
				
				kd = kr.AddKey("Delete", "", cCommon.getDrawable(R.drawable.kb_delline),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);				
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red);
				kd.SetReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));			
				
				kd = kr.AddKey("Suplementos", "", cCommon.getDrawable(R.drawable.kb_suplemento),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_SUPLEMENTOS"));			
								
				kd = kr.AddKey("Modificadores", "", cCommon.getDrawable(R.drawable.kb_modificador),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);				
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_MODIFICADORES"));			
								
				kd = kr.AddKey("Packs", "", cCommon.getDrawable(R.drawable.kb_pack),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);				
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_PACKS"));	
				
				// Final Empty key filling the twelfth cell of the 3×4 grid.
				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
			}else{				
				// Hidden-lines kiosk variant: the same first ten keys as above, with Packs
				// replaced by an Empty key.
				kr = AddKeyRegion(2,"line");
				
				kr.mVisorVisible = false;
				kr.mTextoAdaptivo = false;
				kr.setNumColumns(3);
				kr.setNumRows(4);

				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
							
				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				
				kd = kr.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));			
				
				kd = kr.AddKey("Delete", "", cCommon.getDrawable(R.drawable.kb_delline),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);				
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red);
				kd.SetReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));			
				
				kd = kr.AddKey("Suplementos", "", cCommon.getDrawable(R.drawable.kb_suplemento),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_SUPLEMENTOS"));			
								
				kd = kr.AddKey("Modificadores", "", cCommon.getDrawable(R.drawable.kb_modificador),gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom);				
				kd.SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue);
				kd.SetReadableText(cCommon.getLanguageString("KB_MODIFICADORES"));						
								
				// Two Empty keys fill cells eleven and twelve, standing in for Packs and the
				// trailing blank of the other branch.
				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
				kr.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
			}
			
		}

	}	
	
	/**
	 * Returns the name of the region to show first; the name must match one passed to AddKeyRegion
	 * in the constructor.
	 */
	@Override
	public String getDefaultKeyboard(){
		// Kiosk mode always gets "default", because the kiosk layout builds no "mini" region.
		if(psCommon.currentPragma.ISKIOSK){
			return "default";
		}else{
			// Only an exact "N" for CAJA/KEYBOARDSIZE selects "mini". Any other value, such as
			// "S", falls through to "default". The constant comes first in isEquals, and the
			// config value second.
			if(pBasics.isEquals("N",gsConfigData.GetConfig("CAJA", "KEYBOARDSIZE"))){
				return "mini";
			}else{
				return "default";
			}			
		}
	}
	
}
