/*
 * Pairs two ContentValues rows with two integer sort keys so that lists of these items can be
 * sorted by OrderCodigo or by OrderCBarra. The natural ordering from compareTo and the first
 * static comparator both sort ascending by OrderCodigo, while the second comparator gives
 * ascending OrderCBarra order.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import java.util.Comparator;

public class aArticulosGeneraDiferenciaciones implements Comparable<aArticulosGeneraDiferenciaciones> {
    public int OrderCodigo;
    public int OrderCBarra;
    public ContentValues ValorRow;
    public ContentValues PropiedadRow;

    public static Comparator<aArticulosGeneraDiferenciaciones> aArticulosGeneraDiferenciacionesComparatorByOrderCodigo = new Comparator<aArticulosGeneraDiferenciaciones>() {
        @Override
        public int compare(aArticulosGeneraDiferenciaciones lhs, aArticulosGeneraDiferenciaciones rhs) {
            return ((Integer)lhs.OrderCodigo).compareTo(rhs.OrderCodigo);
        }
    };

    public static Comparator<aArticulosGeneraDiferenciaciones> aArticulosGeneraDiferenciacionesComparatorByOrderCBarra = new Comparator<aArticulosGeneraDiferenciaciones>(){
        @Override
        public int compare(aArticulosGeneraDiferenciaciones lhs, aArticulosGeneraDiferenciaciones rhs) {
            return ((Integer)lhs.OrderCBarra).compareTo(rhs.OrderCBarra);
        }
    };

    /**
     * A null argument fails the instanceof test, so it raises ClassCastException with this message
     * rather than NullPointerException.
     */
    @Override
    public int compareTo(aArticulosGeneraDiferenciaciones another) throws ClassCastException {
        if (!(another instanceof aArticulosGeneraDiferenciaciones))
            throw new ClassCastException("A sdTicketLinea object expected.");
        int anotherOrderCodigo = another.OrderCodigo;
        return this.OrderCodigo - anotherOrderCodigo;
    }
}
