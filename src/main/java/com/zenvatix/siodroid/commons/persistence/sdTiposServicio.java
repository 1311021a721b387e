/*
 * Plain data holder for a service type: public code, name, status, image, and scope, tariff and
 * type strings, with no logic.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTiposServicio{

    public String Codigo ;
    public String Nombre ;
    public String Estado ;
    public byte[] Imagen ;
    public String Ambito;
    public String Tarifa;
    public String Tipo;
}
