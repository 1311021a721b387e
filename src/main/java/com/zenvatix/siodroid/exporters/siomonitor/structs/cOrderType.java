package com.zenvatix.siodroid.exporters.siomonitor.structs;

/**
 Definicion de un tipo de orden
 */
public class cOrderType {
    /**
     * Tipo, ServicioEntrega and Estado are kept as raw letter codes and are not converted to any
     * enum.
     */
    public String Tipo;
    public String Codigo;
    public cGenericMultilanguage[] Nombre;
    public String ServicioEntrega;
    public String Estado;
}

/*
  "Tipo": "C",
    "Codigo": "MESA",
    "Nombre": [
    {
      "Idioma": "ES",
      "Texto": "Mesa"
    }
  ],
    "ServicioEntrega": "M",
    "Estado": "A"


 */
