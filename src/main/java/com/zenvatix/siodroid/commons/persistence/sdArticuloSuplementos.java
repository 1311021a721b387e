package com.zenvatix.siodroid.commons.persistence;

// Descripción: Tabla que guarda los suplementos de articulos del local.
public class sdArticuloSuplementos {
    /**
     * Plain pair of codes linking an article to a supplement.
     */
    public String Codigo_Articulo;

    public String Codigo_Suplemento;

    
}
