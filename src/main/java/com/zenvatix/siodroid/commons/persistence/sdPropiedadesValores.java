/*
 * One property value: its code, its property's code and its name.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdPropiedadesValores {
	
	public String Codigo;
	public String Codigo_Propiedad;
	public String Nombre;
}
