/*
 * Per-family data for a sales tile, shared by the tile view, its pre-draw listener and the image
 * workers. It holds the colour and image flags ConstructView reads, the bi-state check, and a
 * decoded bitmap cache that recycled tiles reuse.
 */
package com.zenvatix.siodroid.components;

import android.graphics.Bitmap;

import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;

public class cVentaFamiliasAdapterItemSimple {
	
	private String codigo;

	private String nombre;

	private byte[] imagen;

	public Bitmap getBITMAP() {
		return BITMAP;
	}
	public void setBITMAP(Bitmap bITMAP) {
		BITMAP = bITMAP;
	}

	/**
	 * Set when the synchronous load finds no image, so the tile stops querying for it again.
	 */
	public boolean imageIsNull = false;
	
	/**
	 * Written on the UI thread, either directly or by the dispatcher's Handler when a worker
	 * finishes.
	 */
	private Bitmap BITMAP = null;

	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public byte[] getImagen() {
		return imagen;
	}
	public void setImagen(byte[] imagen) {
		this.imagen = imagen;
	}

	public boolean hasimage;
	public boolean getHasImage() {
		return hasimage;
	}
	public void setHasImage(boolean value) {
		this.hasimage = value;
	}

	public boolean hascolor;
	public boolean getHasColor() {
		return hascolor;
	}
	public void setHasColor(boolean value) {
		this.hascolor = value;
	}
	
	public int color;
	public int getColor() {
		return color;
	}
	public void setColor(int value) {
		this.color = value;
	}
	
	cPersistFamilias.cFamilia FAMILIA;
	
	/**
	 * Read by ConstructView for bi-state tiles to decide between the check mark with
	 * struck-through text and a hidden check mark.
	 */
	private boolean biStateChecked = false;
	
	public boolean isBiStateChecked() {
		return biStateChecked;
	}
	public void setIsBiStateChecked(boolean biStateChecked) {
		this.biStateChecked = biStateChecked;
	}
	
}
