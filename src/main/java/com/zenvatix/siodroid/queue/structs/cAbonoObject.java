/*
 * Gson fills this from queue item data to look up two tickets; if either is missing, the job fails
 * and is retried.
 */
package com.zenvatix.siodroid.queue.structs;

public class cAbonoObject {
    public String Caja;
    public Integer Numticket;
    public String CajaAbonado;
    public Integer NumticketAbonado;
    public boolean Training;
}
