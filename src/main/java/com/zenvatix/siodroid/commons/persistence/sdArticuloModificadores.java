package com.zenvatix.siodroid.commons.persistence;

// Descripción: Tabla que guarda los modificadores de articulos del local.
public class sdArticuloModificadores {

    /**
     * Plain pair of codes linking an article to a modifier.
     */
    public String Codigo_Articulo;

    public String Codigo_Modificador;

}
