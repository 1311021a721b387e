/*
 * Plain data holder with only a Codigo and a Nombre string.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdModificadores {
	public String Codigo;
	public String Nombre;
}
