package com.zenvatix.siodroid.commons.persistence;

// Descripción: Tabla que guarda las diferenciaciones de articulos del local.
public class sdDiferenciaciones {
    /**
     * Plain holder of a differentiation's code, name and settings.
     */
    public String Codigo;

    public String Nombre;

    public String PosCodigo;

    public String PosCodBarra;
    
}
