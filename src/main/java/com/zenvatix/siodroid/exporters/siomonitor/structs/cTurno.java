package com.zenvatix.siodroid.exporters.siomonitor.structs;

/**
 Respuesta del servidor de siomonitor con el turno que necesita mostrar el pad
 */
public class cTurno {
      public Integer Code;
      /**
       * Data carries the turn text, "11-2202PR" in the sample. Status is a String and Gson reads
       * the sample's numeric 1 as text.
       */
      public String Data;
      public String Message;
      public String Status;

/*
      "Code": 1,
      "Data": "11-2202PR",
      "Message": "",
      "Status": 1
 */

}
