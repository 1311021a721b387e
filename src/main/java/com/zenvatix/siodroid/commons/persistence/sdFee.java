/*
 * Plain data holder whose four fields, amounts included, are all Strings.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdFee {
	public String Amount;
	public String Code;
	public String FlatFee;
	public String Percentage;
}
