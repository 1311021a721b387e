/*
 * Builds a numeric entry keypad on gsKeyboardPanel with one key region named "default", the name
 * getDefaultKeyboard returns. The layout depends on pBasics.IsFullSize. Full size gets a 3-by-4
 * grid of twelve keys. Otherwise a 4-by-4 grid adds a fourth column of Empty spacers and a green
 * Finalizar key.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cBotoneraCaja extends gsKeyboardPanel {

    public cBotoneraCaja(Context context, String name) {
        super(context, name);



        if (pBasics.IsFullSize()) {
            KeyRegion kr = AddKeyRegion(1, "default");
            kr.mVisorVisible = true;
            kr.mTextoAdaptivo = false;

            // Twelve keys fill the 3 columns by 4 rows exactly: digits 7-9, 4-6 and 1-3, then 0,
            // the decimal point and a red Del key of kind Delete.
            kr.setNumColumns(3);
            kr.setNumRows(4);

            kr.AddKey("7", "7", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("8", "8", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("9", "9", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("4", "4", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("5", "5", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("6", "6", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("1", "1", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("2", "2", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("3", "3", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("0", "0", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey(".", ".", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("Del", "Del", null, gsKeyboardPanelKeyButtonKindEnum.Delete).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;


        } else {
            KeyRegion kr = AddKeyRegion(1, "default");
            kr.mVisorVisible = true;
            kr.mTextoAdaptivo = false;

            kr.setNumColumns(4);
            kr.setNumRows(4);

            kr.AddKey("7", "7", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("8", "8", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("9", "9", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            // Empty keys take the fourth column of the first three rows, so the 16 entries match
            // the 4-by-4 grid set above.
            kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
            kr.AddKey("4", "4", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("5", "5", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("6", "6", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
            kr.AddKey("1", "1", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("2", "2", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("3", "3", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
            kr.AddKey("0", "0", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey(".", ".", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            kr.AddKey("Del", "Del", null, gsKeyboardPanelKeyButtonKindEnum.Delete).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;

            // The only Custom key has an empty label, an icon drawable and readable text from the
            // KB_FINALIZE string; it is the sixteenth entry, right after Del.
            kr.AddKey("Finalizar", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom)
                    .SetButtonColor(gsKeyboardPanelKeyButtonColorEnum.Green).SetReadableText(cCommon.getLanguageString("KB_FINALIZE"));

        }

    }

    @Override
    public String getDefaultKeyboard() {
        // Must match the region name passed to AddKeyRegion in the constructor, or the panel would
        // ask for a region that does not exist.
        return "default";
    }

}
