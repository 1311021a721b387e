/*
 * Holds one payment recorded against a ticket: amount figures, payment-method and currency codes
 * with display names and an image, cash-register fields, voucher and transaction data, plus a set
 * of PAYMENT_ string fields. Setters of the non-PAYMENT_ fields store the value and call
 * doMessage, which notifies up to two listeners: one set through setOnTicketPagoListener and one
 * public field. Freeze suppresses those notifications so several fields can be changed as a batch;
 * UnFreeze then sends a single notification, while UnFreezeNoMessage resumes without one.
 * compareTo orders payments by Linea.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTicketPago implements Comparable<sdTicketPago> {

    /**
     * The PAYMENT_ accessors only read and write their field. Unlike the setters further down they
     * never call doMessage, so changing them notifies no listener.
     */
    public String getPAYMENT_ID() {
        return PAYMENT_ID;
    }

    public void setPAYMENT_ID(String PAYMENT_ID) {
        this.PAYMENT_ID = PAYMENT_ID;
    }

    public String getPAYMENT_AMOUNT() {
        return PAYMENT_AMOUNT;
    }

    public void setPAYMENT_AMOUNT(String PAYMENT_AMOUNT) {
        this.PAYMENT_AMOUNT = PAYMENT_AMOUNT;
    }

    public String getPAYMENT_PREAUTH() {
        return PAYMENT_PREAUTH;
    }

    public void setPAYMENT_PREAUTH(String PAYMENT_PREAUTH) {
        this.PAYMENT_PREAUTH = PAYMENT_PREAUTH;
    }

    public String getPAYMENT_ORDERID() {
        return PAYMENT_ORDERID;
    }

    public void setPAYMENT_ORDERID(String PAYMENT_ORDERID) {
        this.PAYMENT_ORDERID = PAYMENT_ORDERID;
    }

    public String getPAYMENT_AUTHCODE() {
        return PAYMENT_AUTHCODE;
    }

    public void setPAYMENT_AUTHCODE(String PAYMENT_AUTHCODE) {
        this.PAYMENT_AUTHCODE = PAYMENT_AUTHCODE;
    }

    public String getPAYMENT_DATETIME() {
        return PAYMENT_DATETIME;
    }

    public void setPAYMENT_DATETIME(String PAYMENT_DATETIME) {
        this.PAYMENT_DATETIME = PAYMENT_DATETIME;
    }

    public String getPAYMENT_CARDHOLDERNAME() {
        return PAYMENT_CARDHOLDERNAME;
    }

    public void setPAYMENT_CARDHOLDERNAME(String PAYMENT_CARDHOLDERNAME) {
        this.PAYMENT_CARDHOLDERNAME = PAYMENT_CARDHOLDERNAME;
    }

    public String getPAYMENT_CARDHOLDERNUMBER() {
        return PAYMENT_CARDHOLDERNUMBER;
    }

    public void setPAYMENT_CARDHOLDERNUMBER(String PAYMENT_CARDHOLDERNUMBER) {
        this.PAYMENT_CARDHOLDERNUMBER = PAYMENT_CARDHOLDERNUMBER;
    }

    public String getPAYMENT_INFOEXTRA() {
        return PAYMENT_INFOEXTRA;
    }

    public void setPAYMENT_INFOEXTRA(String PAYMENT_INFOEXTRA) {
        this.PAYMENT_INFOEXTRA = PAYMENT_INFOEXTRA;
    }

    /**
     * All nine PAYMENT_ values, the amount and date-time included, are kept as strings with no
     * parsing or validation here.
     */
    private String PAYMENT_ID;
    private String PAYMENT_AMOUNT;
    private String PAYMENT_PREAUTH;
    private String PAYMENT_ORDERID;
    private String PAYMENT_AUTHCODE;
    private String PAYMENT_DATETIME;
    private String PAYMENT_CARDHOLDERNAME;
    private String PAYMENT_CARDHOLDERNUMBER;
    private String PAYMENT_INFOEXTRA;


    /**
     * Every field from here on has a setter that notifies listeners through doMessage.
     */
    private Integer Linea ;
    private String FechaCreacion ;
    private String UsuarioCreacion ;
    private String MedioPago ;
    private String Divisa ;
    private Float Importe ;
    private Float ImporteDivisa ;
    private Float TotalRecibido ;
    private String Estado ;
    private String MedioPago_Nombre = null ;
    private String Divisa_Nombre ;
    private byte[] MedioPago_Imagen ;
    private String CajaCobro ;
    private String CajaParte ;
    private Integer CodigoParte ;
    /**
     * Vale and TransactionOrder start as empty strings, not null, so they can be read or
     * concatenated without a null check; the constructor sets the same defaults again.
     */
    private String Vale = "";
    private String TransactionOrder = "";
    private byte[] TransactionSignature = null;
    private String TransactionDateTime ;

    /**
     * This listener is set through setOnTicketPagoListener and removed by clearAllListeners; it is
     * transient, so Java serialization skips it.
     */
    transient OnTicketPagoListener onTicketPagoListener = null;
    /**
     * A second, public listener that callers assign directly. It is notified after
     * onTicketPagoListener and is not touched by clearAllListeners.
     */
    public transient OnTicketPagoListener onTicketPagoListenerINTERNAL = null;
    /**
     * While true, doMessage notifies neither listener, but setters still store their values.
     */
    private Boolean IsFreezed = false;

    public void setOnTicketPagoListener (OnTicketPagoListener value){
        this.onTicketPagoListener = value;
    }

    /**
     * Clears only onTicketPagoListener; onTicketPagoListenerINTERNAL has to be nulled through the
     * field itself.
     */
    public void clearAllListeners() {
        this.onTicketPagoListener = null;
    }

    public Integer getLinea() {
        return Linea;
    }

    public void setLinea(Integer valor) {
        this.Linea = valor;
        doMessage();
    }

    public String getFechaCreacion() {
        return FechaCreacion;
    }

    public void setFechaCreacion(String valor) {
        this.FechaCreacion = valor;
        doMessage();
    }

    public String getUsuarioCreacion() {
        return UsuarioCreacion;
    }

    public void setUsuarioCreacion(String valor) {
        this.UsuarioCreacion = valor;
        doMessage();
    }

    public String getMedioPago() {
        return MedioPago;
    }

    public void setMedioPago(String valor) {
        this.MedioPago = valor;
        doMessage();
    }

    public String getDivisa() {
        return Divisa;
    }

    public void setDivisa(String valor) {
        this.Divisa = valor;
        doMessage();
    }

    public Float getImporte() {
        return Importe;
    }

    public void setImporte(Float valor) {
        this.Importe = valor;
        doMessage();
    }

    public Float getImporteDivisa() {
        return ImporteDivisa;
    }

    public void setImporteDivisa(Float valor) {
        this.ImporteDivisa = valor;
        doMessage();
    }

    public Float getTotalRecibido() {
        return TotalRecibido;
    }

    public void setTotalRecibido(Float valor) {
        this.TotalRecibido = valor;
        doMessage();
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String valor) {
        this.Estado = valor;
        doMessage();
    }

    public String getMedioPago_Nombre() {
        return MedioPago_Nombre;
    }

    public void setMedioPago_Nombre(String valor) {
        this.MedioPago_Nombre = valor;
        doMessage();
    }

    public String getDivisa_Nombre() {
        return Divisa_Nombre;
    }

    public void setDivisa_Nombre(String valor) {
        this.Divisa_Nombre = valor;
        doMessage();
    }

    public byte[] getMedioPago_Imagen() {
        return MedioPago_Imagen;
    }

    public void setMedioPago_Imagen(byte[] valor) {
        this.MedioPago_Imagen = valor;
        doMessage();
    }

    public String getCajaCobro() {
        return CajaCobro;
    }

    public void setCajaCobro(String valor) {
        this.CajaCobro = valor;
        doMessage();
    }

    public String getCajaParte() {
        return CajaParte;
    }

    public void setCajaParte(String valor) {
        this.CajaParte = valor;
        doMessage();
    }

    public Integer getCodigoParte() {
        return CodigoParte;
    }

    public void setCodigoParte(Integer valor) {
        this.CodigoParte = valor;
        doMessage();
    }

    public String getVale() {
        return Vale;
    }

    public void setVale(String valor) {
        this.Vale = valor;
        doMessage();
    }

    public String getTransactionOrder() {
        return TransactionOrder;
    }

    public void setTransactionOrder(String valor) {
        this.TransactionOrder = valor;
        doMessage();
    }

    public byte[] getTransactionSignature() {
        return TransactionSignature;
    }

    public void setTransactionSignature(byte[] valor) {
        this.TransactionSignature = valor;
        doMessage();
    }

    public String getTransactionDateTime() {
        return TransactionDateTime;
    }

    public void setTransactionDateTime(String valor) {
        this.TransactionDateTime = valor;
        doMessage();
    }

     /**
      * Both listeners receive this object after the new value is stored, the settable one first.
      * While frozen, neither is called and the change is not queued, so it is reported only when
      * UnFreeze sends its single notification.
      */
     private void doMessage(){
        if ((this.onTicketPagoListener != null) && (!IsFreezed)){
            this.onTicketPagoListener.onTicketPagoChanged(this);
        }
         if ((this.onTicketPagoListenerINTERNAL != null) && (!IsFreezed)){
             this.onTicketPagoListenerINTERNAL.onTicketPagoChanged(this);
         }
    }

    /**
     * Amounts start at zero so they can be unboxed without a null check; Linea and the remaining
     * fields stay null.
     */
    public sdTicketPago(){
        this.Importe = new Float(0);
        this.ImporteDivisa = new Float(0);
        this.TotalRecibido = new Float(0);
        this.MedioPago_Nombre = null;
        this.Vale = "";
        this.TransactionOrder = "";
        this.TransactionSignature = null;
    }

    /**
     * Subtracts the other Linea from this one, giving ascending order; for example, Linea 2
     * against 7 returns -5. A null Linea on either side throws NullPointerException on unboxing,
     * and a null argument throws ClassCastException.
     */
    @Override
    public int compareTo(sdTicketPago another) throws ClassCastException {
        if (!(another instanceof sdTicketPago))
            throw new ClassCastException("A sdTicketPago object expected.");
        else
            return this.Linea - another.getLinea();
    }

    public interface OnTicketPagoListener{
        void onTicketPagoChanged(sdTicketPago TicketPago);
    }
    /**
     * Starts a batch: later setters change fields silently until UnFreeze or UnFreezeNoMessage is
     * called.
     */
    public void Freeze(){
        IsFreezed = true;
    }
    /**
     * The flag must be cleared before doMessage, or its frozen check would block the call.
     * Listeners then get one notification covering all changes made while frozen.
     */
    public void UnFreeze(){
        IsFreezed = false;
        doMessage();
    }
    /**
     * Ends the batch without notifying, so listeners stay unaware of changes made while frozen
     * until the next setter call.
     */
    public void UnFreezeNoMessage(){
        IsFreezed = false;
    }
}
