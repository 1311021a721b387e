/*
 * Links a tariff to an article with its amount and tax, both kept as strings.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTarifaArticulos {
	
	public String Tarifa;
	public String Articulo;
	public String Importe;
	public String Impuesto;
}
