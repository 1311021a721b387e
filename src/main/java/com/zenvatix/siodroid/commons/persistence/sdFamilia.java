/*
 * Plain data holder: public String fields plus an Imagen byte array.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdFamilia {
	public String Codigo;
	public String Nombre;
	public String Color;
	public String Visible;
	public String Orden;
	public byte[] Imagen;
}
