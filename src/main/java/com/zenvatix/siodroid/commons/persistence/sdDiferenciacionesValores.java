package com.zenvatix.siodroid.commons.persistence;

// Descripción: Tabla que guarda los valores posibles de las diferenciaciones de articulos del local.
public class sdDiferenciacionesValores {

    /**
     * Each value refers to its differentiation through Codigo_Diferenciacion.
     */
    public String Codigo;

    public String Codigo_Diferenciacion;

    public String Nombre;

    public String Extender_CodBarras;

    public String Extender_Articulo;
    
}
