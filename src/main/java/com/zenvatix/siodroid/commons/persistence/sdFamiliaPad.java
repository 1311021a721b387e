/*
 * Plain data holder: Codigo and Info strings plus an Imagen byte array.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdFamiliaPad {
	public String Codigo;
	public String Info;
	public byte[] Imagen;
}
