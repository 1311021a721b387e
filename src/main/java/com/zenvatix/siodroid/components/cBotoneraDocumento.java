/*
 * Keyboard panel that adds no key regions of its own and only names "mini" as its default
 * keyboard.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.components.gsKeyboardPanel;

public class cBotoneraDocumento extends gsKeyboardPanel {

	public cBotoneraDocumento(Context context, String keyboardDefinition) {
		super(context, keyboardDefinition);
	}

	@Override
	public String getDefaultKeyboard() { return "mini"; }
	
}
