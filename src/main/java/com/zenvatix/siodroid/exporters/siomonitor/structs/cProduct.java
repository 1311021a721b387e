package com.zenvatix.siodroid.exporters.siomonitor.structs;

/**
 Definicion de producto
 */
public class cProduct {
    public String Tipo;
    public String Codigo;
    public String Estado;
    public cGenericMultilanguage[] Nombre;
    /**
     * NombreCocina and Preparacion are per-language arrays like Nombre. Familia and
     * GrupoProduccion hold codes as strings.
     */
    public cGenericMultilanguage[] NombreCocina;
    public String Familia;
    /**
     * TiempoPreparacion is text even when it holds a number like "0", so parse it before doing
     * arithmetic.
     */
    public String TiempoPreparacion;
    public String Imagen;
    public String ImagenHR;
    public cGenericMultilanguage[] Preparacion;
    public String GrupoProduccion;
    public String Color;

    /*
      "Tipo": "T",
      "Codigo": "1",
      "Nombre": [
        {
          "Idioma": "ES",
          "Texto": "COMENZAL 1"
        }
      ],
      "NombreCocina": [
        {
          "Idioma": "ES",
          "Texto": "COMENZAL 1"
        }
      ],
      "Familia": "2",
      "TiempoPreparacion": "0",
      "Imagen": "",
      "ImagenHR": "",
      "Preparacion": [
        {
          "Idioma": "ES",
          "Texto": ""
        }
      ],
      "GrupoProduccion": "3",
      "Color": "",
      "Estado": "A"
     */
}
