/*
 * Plain holder for one customer record. Every field is a public String, including amounts such as
 * Descuento and Recargo, and nothing here is validated.
 */
package com.zenvatix.siodroid.commons.persistence;

// Descripción: Tabla que guarda los clientes de un local.
public class sdCliente {
    public String Codigo;

    public String CodigoTarjeta;

    public String NIF;

    public String NIF2;

    public String Nombre;

    public String Direccion;

    public String CPostal;

    public String Poblacion;

    public String Provincia;

    public String Telefono;

    public String Observaciones;

    public String Descuento;

    public String Recargo;

    public String Tarifa;

    public String PrintTicket;

    public String Estado;

    public String TipoImpuesto;

    public String Email;

    public String SendEmail;
}
