package com.zenvatix.siodroid.commons.persistence;

// Descripción: Tabla que guarda las propiedades de los articulos del local.
public class sdArticuloPropiedades {
    /**
     * Plain holder linking an article to a property value, all text.
     */
    public String Codigo_Propiedad;

    public String Codigo_Articulo;

    public String Valor_Propiedad;
    
}
