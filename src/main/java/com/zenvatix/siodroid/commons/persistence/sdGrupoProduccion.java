/*
 * Plain data holder of public String fields only, including six numbered Impresora slots, Monitor
 * and TipoImpresion. It holds no logic or conversion.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdGrupoProduccion {
	public String Agrupado; 
	public String Cabecera; 
	public String Codigo; 
	public String Impresora1; 
	public String Impresora2; 
	public String Impresora3; 
	public String Impresora4; 
	public String Impresora5; 
	public String Impresora6; 
	public String Monitor; 
	public String Nombre; 
	public String Precios; 
	public String TipoImpresion; 
}
