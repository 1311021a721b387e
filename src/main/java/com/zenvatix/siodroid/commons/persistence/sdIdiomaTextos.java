/*
 * Plain data holder pairing a Descripcion with an int trIdioma and the String fields trClase and
 * trCodigo.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdIdiomaTextos {
	public String Descripcion;
	public int trIdioma;
	public String trClase;
	public String trCodigo;
}
