/*
 * Describes one modifier on a ticket line: the modifier and its chosen value by code, each with a
 * name given as an array of language and text pairs. Gson fills the public fields by matching the
 * JSON keys shown, so the field names must keep that spelling.
 */
package com.zenvatix.siodroid.exporters.siomonitor.structs;

public class cProductionOrderLineaGrupoModificador {
    /*
                            "CodigoModificador": "",
                            "CodigoValor": "",
                            "NombreModificador": [
                                {
                                    "Idioma": "",
                                    "Texto": ""
                                }
                            ],
                            "NombreValor": [
                                {
                                    "Idioma": "",
                                    "Texto": ""
                                }
                            ]
     */
    public String CodigoModificador;
    public String CodigoValor;
    public cGenericMultilanguage[] NombreModificador;
    public cGenericMultilanguage[] NombreValor;

}
