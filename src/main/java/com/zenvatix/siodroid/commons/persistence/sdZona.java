/*
 * Plain data holder for a zone: public code, name and tariff strings.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdZona  {

    public String Codigo ;
    public String Nombre ;
    public String Tarifa;
}
