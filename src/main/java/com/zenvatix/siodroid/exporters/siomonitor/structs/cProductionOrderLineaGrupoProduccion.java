/*
 * Pairs a production group name with its Enabled flag, kept as text such as "N".
 */
package com.zenvatix.siodroid.exporters.siomonitor.structs;

public class cProductionOrderLineaGrupoProduccion {
    /*
                            "Grupo": "",
                            "Enabled": ""
     */

    public String Grupo;
    public String Enabled;

}
