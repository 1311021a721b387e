/*
 * Describes a supplement on a ticket line by article code, line number, state, name and creation
 * time, with the time kept as text.
 */
package com.zenvatix.siodroid.exporters.siomonitor.structs;

public class cProductionOrderLineaGrupoSuplemento {
    /*
                            "CodigoArticulo": "",
                            "Linea": 0,
                            "Estado": "",
                            "NombreArticulo": "",
                            "FechaCreacion": "0001-01-01T00:00:00"
     */
    public String CodigoArticulo;
    public Integer Linea;
    public String Estado;
    public String NombreArticulo;
    public String FechaCreacion;

}
