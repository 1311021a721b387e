/*
 * Holds a public, initially empty, freely replaceable list of gsPuesto entries.
 */
package com.zenvatix.siobase.persistence;

import java.util.ArrayList;

public class gsPuestos {
    public ArrayList<gsPuesto> Puestos;

    public gsPuestos(){
        this.Puestos = new ArrayList<gsPuesto>();
    }
}
