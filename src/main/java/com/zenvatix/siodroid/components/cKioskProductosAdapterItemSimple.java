/*
 * Holds the data behind one kiosk product tile: code, name, raw image bytes, colour settings, the
 * decoded bitmap the loaders fill in, and a unit count. Changing the count notifies the one
 * registered IDataChanged listener.
 */
package com.zenvatix.siodroid.components;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;

import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;

public class cKioskProductosAdapterItemSimple {

    interface IDataChanged
    {
        public void UnidadesChanged();
    }

    protected IDataChanged mDataChangedCallback;

    public cPersistArticulos.cArticulo ARTICULO;

    private byte[] imagen;
    private String nombre;
    private String codigo;

    /**
     * Set once a load has found no image, so the non-threaded loader stops retrying.
     */
    public boolean imageIsNull = false;
    public boolean hasimage;
    public boolean hascolor;
    public int color;
    public int COLORTEXTO = Color.BLACK;
    public LayerDrawable COLORDRAWABLE = null;
    private Bitmap BITMAP;

    private double unidades = 0d;
    public void setUnidades(double value) {
        // Only a real change fires the listener: setting 2 when the count is already 2 does
        // nothing.
        if (unidades != value) {
            unidades = value;
            FireUnidadesChanged();
        }
    }
    public double getUnidades() {return unidades; }

    public Bitmap getBITMAP() {
        return this.BITMAP;
    }
    public void setBITMAP(Bitmap BITMAP) {
        this.BITMAP = BITMAP;
    }
    public String getCodigo() {
        return this.codigo;
    }
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
    public String getNombre() {
        return this.nombre;
    }
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
    public byte[] getImagen() {
        return this.imagen;
    }
    public void setImagen(byte[] imagen) {
        this.imagen = imagen;
    }
    public boolean getHasImage() {
        return this.hasimage;
    }
    public void setHasImage(boolean value) {
        this.hasimage = value;
    }
    public boolean getHasColor() {
        return this.hascolor;
    }
    public void setHasColor(boolean value) {
        this.hascolor = value;
    }
    public int getColor() {
        return this.color;
    }
    public void setColor(int value) {
        this.color = value;
    }

    public void setDataChangedListener(IDataChanged listener) {
        mDataChangedCallback = listener;
    }

    /**
     * Does nothing when no listener is registered.
     */
    protected void FireUnidadesChanged() {
        if (mDataChangedCallback != null) {
            mDataChangedCallback.UnidadesChanged();
        }
    }
}
