package com.zenvatix.siodroid.exporters.siomonitor.structs;

/**
 Respuesta al pedir la versión del servidor de siomonitor
 */
public class cVersion {
    /**
     * Code is an Integer even though the sample sends "0" quoted, which Gson still reads as a
     * number. Data holds the version text.
     */
    public Integer Code;
    public String Message;
    public String Status;
    public String Data;
}

/*
    "Code": "0",
    "Message": "",
    "Status": "",
    "Data": "1.0.11"
 */
