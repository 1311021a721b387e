package com.zenvatix.siodroid.exporters.siomonitor.structs;

/**
 Respuesta de siomonitor ante una llamada
 */
public class cResponse {
    /**
     * Code is boxed. The restful classes compare it with 200 to decide success.
     */
    public Integer Code;
    public String Message;
    public String Status;
    public String Data;
}
