/*
 * Public-field record whose geometry (XPOS, YPOS, WIDTH, HEIGHT and resize values), colours and
 * text are all strings, plus image bytes and a zone code, so callers must parse the numeric ones.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdPuesto {
	
	public String Codigo;
	public String Nombre;
	public String Tipo;
	public String NumComensales;
	public String XRESIZE;
	public String YRESIZE;
	public String Color;
	public String ColorTexto;
	public String Texto;
	public String Zona_Codigo;
	public String WIDTH;
	public String HEIGHT;
	public String XPOS;
	public String YPOS;
	public String Codigo_Grafico;
	public String Agrupable;
	public byte[] Imagen;
}
