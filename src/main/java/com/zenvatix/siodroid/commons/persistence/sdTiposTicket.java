/*
 * Plain holder for a ticket type's settings, including the amount-related and customer-related
 * fields and the minimum amount, all stored as public strings with no parsing or checks.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTiposTicket{

    public String Codigo ;
    public String Nombre ;
    public String Estado ;
    public String AfectaImporte ;
    public String MinimoImporte ;
    public String ObligaImporte ;
    public String AfectaMinimo ;
    public String ObligaCliente ;
    public String PermiteCliente ;
    public String TextoTicket ;
    public String Serie ;
}
