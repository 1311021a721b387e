/*
 * Holds a page code and the tab component the page belongs to, with no behaviour of its own.
 */
package com.zenvatix.siobase.gateway;

public class gsAbstractEditTabPage extends gsAbstractEditBaseControl {

	public String codigo;
	public gsAbstractEditTabComponent tabComponent;

}
