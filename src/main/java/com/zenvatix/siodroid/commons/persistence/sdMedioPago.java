/*
 * Plain data holder of public String fields plus an Imagen byte array.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdMedioPago {
	public String Codigo;
	public String Nombre;
	public String Tipo;
	public String Valor;
	public String Estado;
	public byte[] Imagen;
	
}
