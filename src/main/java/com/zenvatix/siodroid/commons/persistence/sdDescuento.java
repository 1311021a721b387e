package com.zenvatix.siodroid.commons.persistence;

// Descripción: Tabla que guarda los descuentos.
public class sdDescuento {

    /**
     * Porcentaje and Importe are kept as text, not numbers.
     */
    public String Codigo;

    public String Nombre;

    public String Tipo;

    public String Porcentaje;

    public String Importe;

}
