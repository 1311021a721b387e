/*
 * Plain data holder of three Strings: Codigo, Nombre and Codigo_Modificador.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdModificadoresValores {
	public String Codigo;
	public String Nombre;
	public String Codigo_Modificador;
}
