/*
 * Holds one key and its text value; the no-argument constructor sets both to empty strings.
 */
package com.zenvatix.siobase.components.viewlib;

public class LocalizeLabelItem {
	public LocalizeLabelItem(){
		this.key = "";
		this.value = "";
	}
	
	public LocalizeLabelItem(String anyKey,String anyValue){
		this.key = anyKey;
		this.value = anyValue;
	}
	
	public String key;
	public String value;
}
