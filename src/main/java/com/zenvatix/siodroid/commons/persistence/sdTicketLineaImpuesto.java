/*
 * Holds one tax entry of a ticket line as a mutable bean: a tax code, two type strings and three
 * Float figures. Each setter stores its value and then calls doMessage, which passes this object
 * to the single registered listener, so an observer learns of every field change after it is
 * applied.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTicketLineaImpuesto implements Comparable<sdTicketLineaImpuesto> {

    private String Impuesto ;
    private String TipoImpuesto ;
    private String TipoCalculo ;
    private Float PorcentajeIVA ;
    private Float PorcentajeRECARGO ;
    private Float ImpuestoLINEAL ;

    /**
     * Only one listener is held, so registering another replaces the previous one. Being
     * transient, it is skipped by Java serialization, and a deserialized copy starts with no
     * listener.
     */
    transient OnTicketLineaImpuestoListener onTicketLineaImpuestoListener = null;

    public void setOnTicketLineaImpuestoListener (OnTicketLineaImpuestoListener value){
        this.onTicketLineaImpuestoListener = value;
    }

    public void clearAllListeners() {
        this.onTicketLineaImpuestoListener = null;
    }

    public String getImpuesto() {
        return Impuesto;
    }

    public void setImpuesto(String impuesto) {
        this.Impuesto = impuesto;
        doMessage();
    }

    public String getTipoImpuesto() {
        return TipoImpuesto;
    }

    public void setTipoImpuesto(String valor) {
        this.TipoImpuesto = valor;
        doMessage();
    }

    public String getTipoCalculo() {
        return TipoCalculo;
    }

    public void setTipoCalculo(String valor) {
        this.TipoCalculo = valor;
        doMessage();
    }

    public Float getPorcentajeIVA() {
        return PorcentajeIVA;
    }

    public void setPorcentajeIVA(Float valor) {
        this.PorcentajeIVA = valor;
        doMessage();
    }

    public Float getPorcentajeRECARGO() {
        return PorcentajeRECARGO;
    }

    public void setPorcentajeRECARGO(Float valor) {
        this.PorcentajeRECARGO = valor;
        doMessage();
    }

    public Float getImpuestoLINEAL() {
        return ImpuestoLINEAL;
    }

    public void setImpuestoLINEAL(Float valor) {
        this.ImpuestoLINEAL = valor;
        doMessage();
    }

    /**
     * Runs after the field is stored, so the listener reads the new value through the getters.
     * With no listener set, the change is silent.
     */
    private void doMessage(){
        if (this.onTicketLineaImpuestoListener != null){
            this.onTicketLineaImpuestoListener.onTicketLineaImpuestoChanged(this);
        }
    }

    /**
     * The three Float fields start at zero rather than null, so callers can unbox them without a
     * null check until a setter assigns null. The string fields stay null.
     */
    public sdTicketLineaImpuesto(){
        this.PorcentajeIVA = new Float(0);
        this.PorcentajeRECARGO = new Float(0);
        this.ImpuestoLINEAL = new Float(0);
    }

    /**
     * Every non-null argument passes the instanceof test and yields 0, so all tax entries compare
     * as equal and a stable sort leaves their order unchanged. A null argument fails the test and
     * raises ClassCastException.
     */
    @Override
    public int compareTo(sdTicketLineaImpuesto another) throws ClassCastException {
        if (!(another instanceof sdTicketLineaImpuesto))
            throw new ClassCastException("A sdTicketLineaImpuesto object expected.");
        else
            return 0;
    }

    /**
     * Receives the changed object itself, not the field or its old value, so a listener must
     * re-read whatever it needs.
     */
    public interface OnTicketLineaImpuestoListener{
        void onTicketLineaImpuestoChanged(sdTicketLineaImpuesto TicketLineaImpuesto);
    }
}
