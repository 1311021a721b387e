package com.zenvatix.siodroid.commons.persistence;

// Descripción: Tabla que guarda los packs de articulos del local.
public class sdArticuloPacks {
    /**
     * Plain holder; recharge and flags are kept as unparsed text.
     */
    public String Codigo_Articulo;

    public String Codigo_Pack;

    public String Grupo;

    public String ModoImpresion;

    public String Recargo;

    public String AutoInsercion;

    public String TipoRecargo;
    
}
