/*
 * Pairs an origin field name with a destination field name and holds the latest origin value.
 * gsSubscriptorSource.SubscriptorOriginChanged copies that value in by matching on the origin
 * field name.
 */
package com.zenvatix.siobase.persistence;

public class gsSubscriptorFieldMap {
    private String fieldOrigen;
    private String fieldDestino;
    private Object valueOrigen;

    public String getFieldDestino() {
        return fieldDestino;
    }

    public void setFieldDestino(String fieldDestino) {
        this.fieldDestino = fieldDestino;
    }

    public String getFieldOrigen() {
        return fieldOrigen;
    }

    public void setFieldOrigen(String fieldOrigen) {
        this.fieldOrigen = fieldOrigen;
    }

    public Object getValueOrigen() {
        return valueOrigen;
    }

    public void setValueOrigen(Object valueOrigen) {
        this.valueOrigen = valueOrigen;
    }
}
