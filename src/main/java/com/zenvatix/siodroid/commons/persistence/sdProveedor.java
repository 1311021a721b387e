/*
 * Public-field record of a supplier's identity, contact details, tariff, tax type, discount and
 * state, all kept as strings.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdProveedor {
	
	public String Codigo;
	public String Nombre;
	public String NIF;
	public String Direccion;
	public String Poblacion;
	public String CPostal;
	public String Provincia;
	public String Telefono;
	public String Email;
	public String Tarifa;
	public String TipoImpuesto;
	public String Descuento;
	public String Estado;
}
