/*
 * Gson fills this from queue item data to look up one ticket by Caja and Numticket; Training goes
 * to the lookup.
 */
package com.zenvatix.siodroid.queue.structs;

public class cTicketObject {
    public String Caja;
    public Integer Numticket;
    public boolean Training;
}
