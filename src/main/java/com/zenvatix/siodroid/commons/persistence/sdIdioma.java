/*
 * Plain data holder mixing int codes, String fields, an Imagen byte array and a float Orden.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdIdioma {
	public int Codigo;
	public int IdiomaRef;
	public String Nombre;
	public String Estado;
	public String Cocina;
	public String Imprimir;
	public byte[] Imagen;
	public float Orden;
}
