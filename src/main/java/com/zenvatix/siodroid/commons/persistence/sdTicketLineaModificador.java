/*
 * Holds one modifier applied to a ticket line: its line number, a modifier code and name, and the
 * code and name of the chosen value. Each setter stores the value and then notifies the single
 * registered listener through doMessage, and compareTo orders modifiers by Linea.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTicketLineaModificador implements Comparable<sdTicketLineaModificador> {

    private Integer Linea ;
    private String CodigoModificador ;
    private String NombreModificador ;
    private String CodigoModificadorValor ;
    private String NombreModificadorValor ;


    /**
     * This is a single transient listener: setting a new one replaces the old, clearAllListeners
     * drops it, and Java serialization skips it.
     */
    transient OnTicketLineaModificadorListener onTicketLineaModificadorListener = null;

    public void setOnTicketLineaModificadorListener (OnTicketLineaModificadorListener value){
        this.onTicketLineaModificadorListener = value;
    }

    public void clearAllListeners() {
        this.onTicketLineaModificadorListener = null;
    }

    public Integer getLinea() {
        return Linea;
    }

    public void setLinea(Integer valor) {
        this.Linea = valor;
        doMessage();
    }

    public String getCodigoModificador() {
        return CodigoModificador;
    }

    public void setCodigoModificador(String valor) {
        this.CodigoModificador = valor;
        doMessage();
    }

    public String getNombreModificador() {
        return NombreModificador;
    }

    public void setNombreModificador(String valor) {
        this.NombreModificador = valor;
        doMessage();
    }

    public String getCodigoModificadorValor() {
        return CodigoModificadorValor;
    }

    public void setCodigoModificadorValor(String valor) {
        this.CodigoModificadorValor = valor;
        doMessage();
    }

    public String getNombreModificadorValor() {
        return NombreModificadorValor;
    }

    public void setNombreModificadorValor(String valor) {
        this.NombreModificadorValor = valor;
        doMessage();
    }

    /**
     * Runs after the assignment, so the listener sees the updated field. With no listener set,
     * nothing happens.
     */
    private void doMessage(){
        if (this.onTicketLineaModificadorListener != null){
            this.onTicketLineaModificadorListener.onTicketLineaModificadorChanged(this);
        }
    }

    @Override
    public int compareTo(sdTicketLineaModificador o) throws ClassCastException {
        if (!(o instanceof sdTicketLineaModificador))
            throw new ClassCastException("A sdTicketLineaModificador object expected.");
        else
            return this.Linea - o.getLinea();
    }

    /**
     * Called with the modified object after each setter, with no indication of which field
     * changed.
     */
    public interface OnTicketLineaModificadorListener{
        void onTicketLineaModificadorChanged(sdTicketLineaModificador TicketLineaModificador);
    }

}
