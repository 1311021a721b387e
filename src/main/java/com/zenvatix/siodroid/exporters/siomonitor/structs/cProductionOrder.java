package com.zenvatix.siodroid.exporters.siomonitor.structs;

/**
    Definicion de ticket (el ticket es la orden de produccion)
 */
public class cProductionOrder {
    /**
     * Caja and Numticket form the update and get URLs, so they must be set before those requests.
     */
    public Integer IdTicket;
    public String Caja;
    public Integer Numticket;
    public String Estado;
    public String EstadoPreparacion;
    public String EstadoEntrega;
    public String Cliente;
    public String NombreCliente;
    public String Puesto;
    public String PuestoNombre;
    public String Zona;
    public String ZonaNombre;
    public String UsuarioCreacion;
    public String UsuarioCreacion_Nombre;
    /**
     * Dates are kept as unparsed strings. In the samples an unset date appears as
     * 0001-01-01T00:00:00.
     */
    public String FechaCreacion;
    public String FechaModificacion;
    public String FechaFinalizacion;
    public String FechaInicio;
    public String FechaEntrada;
    public String FechaDescarte;
    public String MotivoDescarte;
    /**
     * Boxed numbers stay null when absent, and Gson then omits them on serialization.
     */
    public Integer Comensales;
    public cProductionOrderLinea[] TicketLineas;
    public Integer CodigoCocina;
    public String NombreCocina;
    public String TimeControl;
    public String TipoServicio;
    public String TipoVenta;


    /*
          "IdTicket": 3042,
          "Caja": "032",
          "Numticket": 110,
          "Estado": "D",
          "EstadoPreparacion": "1",
          "EstadoEntrega": "N",
          "Cliente": "00",
          "NombreCliente": "Cliente genérico",
          "Puesto": "0001",
          "PuestoNombre": "Puesto1",
          "Zona": "0003",
          "ZonaNombre": "BARRA",
          "UsuarioCreacion": "04000999",
          "UsuarioCreacion_Nombre": "Admin",
          "FechaCreacion": "2022-08-31T16:17:15.323",
          "FechaModificacion": "2022-08-31T16:39:10.603",
          "FechaFinalizacion": "2022-08-31T16:39:10.603",
          "FechaInicio": "2022-08-31T16:17:29.163",
          "FechaEntrada": "2022-08-31T16:17:15.323",
          "FechaDescarte": "0001-01-01T00:00:00",
          "MotivoDescarte": "",
          "Comensales": 1,
          "CodigoCocina": 2
       */
}
