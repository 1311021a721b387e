package com.zenvatix.siodroid.commons.persistence;

// Descripción: Tabla que guarda las opciones de configuración del sistema.
public class sdConfiguracion {
    /**
     * Plain holder; Valor is kept as text whatever its type.
     */
    public String Codigo;

    public String Clase;

    public String Valor;
}
