package com.zenvatix.siodroid.commons.persistence;

// Descripción: Tabla que guarda las divisas del local.
public class sdDivisa {
    /**
     * Conversion and Decimales are text. Imagen stays null until bytes are set.
     */
    public String Codigo;

    public String Nombre;

    public String Simbolo;

    public String Derecha;

    public String Conversion;

    public String Decimales;

    public String Estado;

    public String CurrencyCode;

    public byte[] Imagen = null;
}
