package com.zenvatix.siodroid.exporters.siomonitor.structs;

/**
 Respuesta ante un error de ejecución del servidor RESTFul
 */
public class cRestError {
    public String message;
    public String stacktrace;
    /**
     * Primitive ints fall back to 0 when the server omits error or code.
     */
    public int error;
    public int code;

}
