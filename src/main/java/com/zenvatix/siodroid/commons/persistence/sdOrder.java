/*
 * Plain data holder of five Strings, Color and Orden included.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdOrder {
	public String Codigo;
	public String Nombre;
	public String NombreCorto;
	public String Color;
	public String Orden;
}
