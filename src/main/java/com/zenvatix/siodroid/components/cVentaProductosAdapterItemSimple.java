/*
 * Holds the data shown for one product cell: its code, name, raw image bytes, an optional Bitmap,
 * color settings and source article, plus a unit count and a price. Changes to units and price are
 * reported to one IDataChanged listener set with setDataChangedListener, while the other setters
 * only store values.
 */
package com.zenvatix.siodroid.components;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;

import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;

public class cVentaProductosAdapterItemSimple {

	private String codigo;
	private String nombre;
	private byte[] imagen;
	public boolean hasimage;
	
	public boolean hascolor;
	public int color;
	/**
	 * Holds a single listener, and null means changes are not reported.
	 */
	protected IDataChanged mDataChangedCallback;
	
	private Bitmap BITMAP;
	
	public boolean imageIsNull = false;
	
	public int COLORTEXTO = Color.BLACK;
	public LayerDrawable COLORDRAWABLE = null;

	public cPersistArticulos.cArticulo ARTICULO;
	
	/**
	 * Starts at 0, so setting 0 first fires no change.
	 */
	private double unidades = 0;
	/**
	 * Null until a price is set.
	 */
	private Float priceValue = null;

	/**
	 * Fires UnidadesChanged only when the value differs exactly by double !=, so setting the same
	 * count again does nothing.
	 */
	public void setUnidades(double d){
		if(unidades!=d){
			unidades=d;
			this.FireUnidadesChanged();
		}
	}

	public double getUnidades(){
		return unidades;
	}

    public Float getPriceValue() {
        return priceValue;
    }

    /**
     * Unlike setUnidades, this fires PriceChanged on every call, even when the price is unchanged
     * or null.
     */
    public void setPriceValue(Float priceValue) {
        this.priceValue = priceValue;
        this.FirePriceChanged();
    }

    public Bitmap getBITMAP() {
		return BITMAP;
	}

	public void setBITMAP(Bitmap bITMAP) {
		BITMAP = bITMAP;
	}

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
	
	public boolean getHasImage() {
		return hasimage;
	}

	public void setHasImage(boolean hasimage) {
		this.hasimage = hasimage;
	}

	public boolean getHasColor() {
		return hascolor;
	}

	public void setHasColor(boolean hascolor) {
		this.hascolor = hascolor;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
	
    public void setDataChangedListener(IDataChanged idc){
        mDataChangedCallback = idc;
    }
	
	protected void FireUnidadesChanged(){
        if(mDataChangedCallback!=null)
	        mDataChangedCallback.UnidadesChanged();
	}

    protected void FirePriceChanged(){
        if(mDataChangedCallback!=null)
            mDataChangedCallback.PriceChanged();
    }
	
	/**
	 * Package-private, so only classes in this package can implement it.
	 */
	interface IDataChanged{
		public void UnidadesChanged();
        public void PriceChanged();
	}
	
}
