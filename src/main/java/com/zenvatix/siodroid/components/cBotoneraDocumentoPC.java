/*
 * Builds a document keyboard on top of cBotoneraDocumento with four key regions, each five columns
 * wide: a 5×4 numeric pad named "default", a one-row "mini" pad, a two-row "line" pad and a
 * one-row "header" pad. The constructor reuses one KeyRegion variable, so each region is
 * configured and filled before the next AddKeyRegion call replaces the reference. Each region gets
 * exactly columns × rows AddKey calls, and Empty keys fill the unused slots. getDefaultKeyboard
 * returns "mini", the name given to the one-row region.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cBotoneraDocumentoPC extends cBotoneraDocumento {
    public cBotoneraDocumentoPC(Context pContext, String pName) {
        super(pContext, pName);

        // Holds whichever region is being filled. It is reassigned at each AddKeyRegion call, so a
        // setting written after that call goes to the new region and not the previous one.
        gsKeyboardPanel.KeyRegion ltmpkeyregion;

        //Numpad
        ltmpkeyregion = AddKeyRegion(1, "default");
        // Only this numeric region turns mVisorVisible on. The three button-only regions below all
        // set it to false, and every region sets mTextoAdaptivo to false.
        ltmpkeyregion.mVisorVisible = true;
        ltmpkeyregion.mTextoAdaptivo = false;
        // 5 columns × 4 rows gives 20 slots, and the twenty AddKey calls below fill them exactly.
        // In the listed order, every fifth key is Park1, Empty, Descartar and then Save, so adding
        // or removing a key shifts every key after it.
        ltmpkeyregion.setNumColumns(5);
        ltmpkeyregion.setNumRows(4);
        // Plain keys pass the same string as their first two arguments and no drawable. Custom
        // keys pass an empty second string and a drawable instead, then chain a color and a
        // readable text looked up by language key.
        ltmpkeyregion.AddKey("7", "7", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        ltmpkeyregion.AddKey("8", "8", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        ltmpkeyregion.AddKey("9", "9", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        ltmpkeyregion.AddKey("*", "*", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // Park1 appears only in this numeric region. The mini, line and header regions carry a
        // Park2 key with the numeric icon instead.
        ltmpkeyregion.AddKey("Park1", "", cCommon.getDrawable(R.drawable.kb_minimize), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_MINIMIZE"));
        ltmpkeyregion.AddKey("4", "4", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        ltmpkeyregion.AddKey("5", "5", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        ltmpkeyregion.AddKey("6", "6", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        ltmpkeyregion.AddKey("%", "%", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // This Empty key only holds the tenth slot, which keeps the count at 20 and keeps the keys
        // after it in their positions.
        ltmpkeyregion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        ltmpkeyregion.AddKey("1", "1", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        ltmpkeyregion.AddKey("2", "2", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        ltmpkeyregion.AddKey("3", "3", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        ltmpkeyregion.AddKey("-", "-", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // Descartar and Save end every region in this class with the same ids, icons, colors and
        // language keys, so a change to either has to be repeated in all four regions.
        ltmpkeyregion.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
        ltmpkeyregion.AddKey("0", "0", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        ltmpkeyregion.AddKey(".", ".", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // Del and Enter use their own Delete and Enter kinds rather than Key, although they list
        // their strings the same way the digit keys do.
        ltmpkeyregion.AddKey("Del", "Del", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Delete);
        ltmpkeyregion.AddKey("Enter", "Enter", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Enter);
        ltmpkeyregion.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));


        //Minipad
        ltmpkeyregion = AddKeyRegion(2, "mini");
        ltmpkeyregion.mVisorVisible = false;
        ltmpkeyregion.mTextoAdaptivo = false;
        // One row of five slots: Park2, two Empty keys, Descartar and Save.
        ltmpkeyregion.setNumColumns(5);
        ltmpkeyregion.setNumRows(1);
        ltmpkeyregion.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_NUMERIC"));
        ltmpkeyregion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        ltmpkeyregion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        ltmpkeyregion.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
        ltmpkeyregion.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

        //Linepad
        ltmpkeyregion = AddKeyRegion(3, "line");
        ltmpkeyregion.mVisorVisible = false;
        ltmpkeyregion.mTextoAdaptivo = false;
        ltmpkeyregion.setNumColumns(5);
        // 2 rows × 5 columns gives 10 slots, matching the ten AddKey calls below, three of which
        // are Empty.
        ltmpkeyregion.setNumRows(2);
        // Plus and Minus assign the buttonColor field directly instead of calling SetButtonColor,
        // and unlike the other custom keys in this class they set no readable text.
        ltmpkeyregion.AddKey("Plus", "", cCommon.getDrawable(R.drawable.kb_plusline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
        ltmpkeyregion.AddKey("Minus", "", cCommon.getDrawable(R.drawable.kb_minusline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
        ltmpkeyregion.AddKey("Delete", "", cCommon.getDrawable(R.drawable.kb_delline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DELETE_LINE"));
        ltmpkeyregion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        ltmpkeyregion.AddKey("Precio", "", cCommon.getDrawable(R.drawable.kb_changeprice), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange).SetReadableText(cCommon.getLanguageString("KB_CHANGEPRICE"));
        // Here Park2 reads KB_BACK_NUMERIC_KEYBOARD, while the mini region's Park2 reads
        // KB_NUMERIC, although both use the same id and icon.
        ltmpkeyregion.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
        ltmpkeyregion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        ltmpkeyregion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        ltmpkeyregion.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
        ltmpkeyregion.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));

        //Headerpad
        ltmpkeyregion = AddKeyRegion(4, "header");
        ltmpkeyregion.mVisorVisible = false;
        ltmpkeyregion.mTextoAdaptivo = false;
        ltmpkeyregion.setNumColumns(5);
        // One row of five slots: Park2, Fecha, one Empty key, Descartar and Save.
        ltmpkeyregion.setNumRows(1);
        ltmpkeyregion.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue).SetReadableText(cCommon.getLanguageString("KB_BACK_NUMERIC_KEYBOARD"));
        // Fecha appears only in this header region.
        ltmpkeyregion.AddKey("Fecha", "", cCommon.getDrawable(R.drawable.kb_fecha1), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange).SetReadableText(cCommon.getLanguageString("KB_FECHA_DOCUMENTO"));
        ltmpkeyregion.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        ltmpkeyregion.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red).SetReadableText(cCommon.getLanguageString("KB_DESCARTAR_DOCUMENTO"));
        ltmpkeyregion.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).SetButtonColor(gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_GUARDAR_DOCUMENTO"));
    }

    /**
     * Overrides the base value with "mini", the name given to region 2 above, not the region
     * literally named "default". This string and that region name have to stay identical.
     */
    @Override
    public String getDefaultKeyboard(){
        return "mini";
    }
}
