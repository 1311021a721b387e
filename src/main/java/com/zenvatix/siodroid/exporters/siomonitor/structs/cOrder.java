package com.zenvatix.siodroid.exporters.siomonitor.structs;

/**
    Definicion de como se ordena la cola de atencion de los tickets enviados a siomonitor
 */
public class cOrder {
    /*
      {
      "Codigo": "1",
      "Nombre": [
        {
          "Idioma": "ES",
          "Texto": "COMENZAL 1"
        }
      ],
      "NumberOrder": 0
    }
    */

    public String Codigo;
    /**
     * Names come one entry per language. NumberOrder is boxed and stays null if its key is
     * missing.
     */
    public cGenericMultilanguage[] Nombre;
    public Integer NumberOrder;

}
