/*
 * Holds the data for one family tile apart from its view, so the decoded bitmap outlives any
 * single view. cKioskFamiliasAdapterItem reads BITMAP before loading anything, and the synchronous
 * path and the background loaders write the result back here.
 */
package com.zenvatix.siodroid.components;

import android.graphics.Bitmap;

import com.zenvatix.siodroid.commons.persistence.cPersistFamilias;

public class cKioskFamiliasAdapterItemSimple {

    /**
     * Null means not loaded yet or nothing found; imageIsNull tells the two apart after a
     * synchronous lookup.
     */
    private Bitmap BITMAP;

    public Bitmap getBITMAP() {
        return BITMAP;
    }

    public void setBITMAP(Bitmap bm) {
        this.BITMAP = bm;
    }

    private String codigo;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    private String nombre;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    private byte[] imagen;

    public byte[] getImagen() {
        return imagen;
    }

    public void setImagen(byte[] imagen) {
        this.imagen = imagen;
    }

    /**
     * Set once a synchronous lookup found no image, so ItemImageTask stops trying to generate one
     * on later passes.
     */
    public boolean imageIsNull = false;
    public boolean hasimage;

    public boolean getHasImage() {
        return hasimage;
    }

    public void setHasImage(boolean hs) {
        hasimage = hs;
    }

    public boolean hascolor;

    public boolean getHasColor() {
        return hascolor;
    }

    public void setHasColor(boolean hs) {
        hascolor = hs;
    }

    public int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    private boolean biStateChecked = false;

    public boolean isBiStateChecked() {
        return biStateChecked;
    }

    public void setIsBiStateChecked(boolean state) {
        biStateChecked = state;
    }

    cPersistFamilias.cFamilia FAMILIA;
}
