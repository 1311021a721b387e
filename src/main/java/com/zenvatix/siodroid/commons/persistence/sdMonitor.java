/*
 * Plain data holder of three Strings: Codigo, Modo and Nombre.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdMonitor {
	public String Codigo;
	public String Modo;
	public String Nombre;
}
