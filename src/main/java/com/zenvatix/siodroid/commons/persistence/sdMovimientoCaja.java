/*
 * Plain data holder in which CodigoParte, Linea and ImporteTotal are Float and the rest are
 * Strings, FechaCreacion included.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdMovimientoCaja {
	public Float CodigoParte;
	public Float Linea;
	public String CodigoCaja;
	public String UsuarioCreacion;
	public String FechaCreacion;
	public String Analitica;
	public String MedioPago;
	public Float ImporteTotal;
	public String Tipo;
	public String Nombre;
	public String Estado;
}
