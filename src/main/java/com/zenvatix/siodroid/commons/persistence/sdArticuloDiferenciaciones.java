package com.zenvatix.siodroid.commons.persistence;

// Descripción: Tabla que guarda los articulos diferenciados del local.
public class sdArticuloDiferenciaciones {

    /**
     * Plain holder linking an article to a differentiation value, all as text.
     */
    public String Codigo_Diferenciacion;

    public String Codigo_Articulo;

    public String Valor_Diferenciacion;
    
}
