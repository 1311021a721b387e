/*
 * Plain data holder for a user record: code, name, password, access type, contact and address
 * fields, a card code and an image, all public with no validation.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdUsuario {
    public String Codigo ;
    public String Nombre ;
    public String Password;
    public String TipoAcceso ;
    public String Mano;
    public String Estado ;
    public String SSOC ;
    public String Direccion;
    public String CPostal ;
    public String Poblacion ;
    public String Provincia ;
    public String Telefono;
    public String CodigoTarjeta ;
    public byte[] Imagen ;
}
