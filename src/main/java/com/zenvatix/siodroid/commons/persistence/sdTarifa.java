/*
 * Tariff settings held as public strings, flags and counts included, alongside code, name and
 * state.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTarifa {
	
	public String Codigo;
	public String Nombre;
	public String Impuesto;
	public String AskCustomer;
	public String ChangePrices;
	public String AskComensales;
	public String DefaultComensales;
	public String Estado;
	public String ImpuestoIncluido;
	public String ImpuestoTarifa;
	public String Tipo;
}
