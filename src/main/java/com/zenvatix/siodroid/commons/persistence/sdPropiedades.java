/*
 * Plain public-field holder for a property's code and name.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdPropiedades {
	
	public String Codigo;
	public String Nombre;
}
