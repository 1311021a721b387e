package com.zenvatix.siodroid.exporters.siomonitor.structs;

/*
    Definicion de lineas de ticket
 */
public class cProductionOrderLinea {
    public Integer IdTicketLine;
    public String UsuarioCreacion;
    public String UsuarioCreacion_Nombre;
    /**
     * LineId is a text identifier, separate from the numeric Linea position within the ticket.
     */
    public String LineId;
    public String Estado;
    public String EstadoPreparacion;
    public String EstadoEntrega;
    public String Tipo;
    public Integer Linea;
    public String CodigoArticulo;
    public String Nombre;
    public String NombreCocina;
    /**
     * Dates are unparsed strings. FechaDescarte shows 0001-01-01T00:00:00 in the sample when the
     * line was not discarded.
     */
    public String FechaCreacion;
    public String FechaFinalizacion;
    public String FechaInicio;
    public String FechaEntrada;
    public String FechaDescarte;
    public String MotivoDescarte;
    /**
     * GrupoProduccion is a list of groups, each with a text Enabled flag rather than a boolean.
     */
    public cProductionOrderLineaGrupoProduccion[] GrupoProduccion;
    public String OrdenPreparacion;
    public String TimeControl;
    public String NombreArticulo;
    /**
     * Modificadores and Suplementos may be empty arrays. Gson leaves them null when their keys are
     * missing.
     */
    public cProductionOrderLineaGrupoModificador[] Modificadores;
    public cProductionOrderLineaGrupoSuplemento[] Suplementos;
/*
					"IdTicketLine": 3034,
                    "UsuarioCreacion": "04000999",
                    "UsuarioCreacion_Nombre": "Admin",
                    "LineId": "03226d20-5f88-4ab3-9c13-42bb7a535287",
                    "Estado": "F",
                    "EstadoPreparacion": "3",
                    "EstadoEntrega": "N",
                    "Tipo": "D",
                    "Linea": 1,
                    "CodigoArticulo": "7",
                    "Nombre": "FANTA LIMÓN",
                    "NombreCocina": "FANTA LIMÓN",
                    "FechaCreacion": "2022-08-19T15:19:43.87",
                    "FechaFinalizacion": "2022-08-19T15:19:44.783",
                    "FechaInicio": "2022-08-19T15:19:44.787",
                    "FechaEntrada": "2022-08-19T15:19:43.87",
                    "FechaDescarte": "0001-01-01T00:00:00",
                    "MotivoDescarte": "",
                    "GrupoProduccion": [
                        {
                            "Grupo": "detalle",
                            "Enabled": "N"
                        }
                    ],
                    "OrdenPreparacion": "alta",
                    "TimeControl": "F",
                    "NombreArticulo": "FANTA LIMÓN",
                    "Modificadores": [],
                    "Suplementos": []
 */
}
