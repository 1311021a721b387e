package com.zenvatix.siodroid.exporters.siomonitor.structs;

/**
    Definicion de la familia de productos
 */
public class cFamily {
    /*
    "Codigo": "2",
            "Nombre": [
        {
            "Idioma": "ES",
        "Texto": "CHINO"
        }
      ]
     */
    public String Codigo;
    /**
     * One cGenericMultilanguage per language. Codigo stays a string even when numeric.
     */
    public cGenericMultilanguage[] Nombre;
}
