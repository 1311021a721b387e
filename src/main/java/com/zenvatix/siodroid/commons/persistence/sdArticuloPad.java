package com.zenvatix.siodroid.commons.persistence;

// Descripción: Tabla que guarda los articulos pad del local.
public class sdArticuloPad {
    public String Codigo;

    public String Info;

    /**
     * Stays null when the pad entry has no picture bytes.
     */
    public byte[] Imagen = null;
}
