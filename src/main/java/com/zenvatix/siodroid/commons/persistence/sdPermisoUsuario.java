/*
 * Links a user code to a permission code, with a state.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdPermisoUsuario {
	
	public String Codigo_Usuario;
	public String Codigo_Permiso;
	public String Estado;
}
