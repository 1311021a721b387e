/*
 * Plain data holder in which UnidIncluidas, UnidMinimas, UnidMaximas, UnidSalto and Orden are
 * Strings rather than numbers.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdPacksValores {
	public String Codigo;
	public String Nombre;
	public String Codigo_Pack;
	public String UnidIncluidas; 
	public String UnidMinimas; 
	public String UnidMaximas; 
	public String UnidSalto;
	public String PoliticaCalculo;
	public String Orden;
}
