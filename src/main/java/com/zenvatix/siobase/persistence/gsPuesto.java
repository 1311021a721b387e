package com.zenvatix.siobase.persistence;

/**
 * One consumption point (puesto) of gsCore.Puestos; the list is only created, nothing fills it.
 */
public class gsPuesto {
}
