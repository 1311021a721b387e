/*
 * Plain holder for company fiscal and contact details, ticket header and footer texts, and an
 * image. All fields are public and unchecked.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdDataInfoEmpresa {
    public String NombreFiscal;

    public String NombreComercial;

    public String NIF;

    public String Email;

    public String Direccion;

    public String Urbanizacion;

    public String CPostal;

    public String Distrito;

    public String Poblacion;

    public String Provincia;

    public String UsaCabeceraLibre;

    public String CabeceraLibre;

    public String PIE1;

    public String PIE2;

    public String PIE3;

    public String PieLibre;

    public String Telefono;

    public String Fax;

    public String IdLocal;

    /**
     * Image bytes default to null.
     */
    public byte[] Imagen = null;
}
