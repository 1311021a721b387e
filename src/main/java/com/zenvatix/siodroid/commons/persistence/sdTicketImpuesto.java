/*
 * Holds one numbered line of percentage, base and amount values for a ticket and reports setter
 * changes to a single listener. Unlike the header and discount classes, it has no freeze state, so
 * every notifying setter calls the listener at once. The DescuentoBase and DescuentoTotal setters
 * do not notify. compareTo orders lines by Linea.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTicketImpuesto implements Comparable<sdTicketImpuesto> {

	private Integer Linea;
	private String  Codigo_Impuesto;
	private Float Porcentaje = new Float (0);
	private Float Recargo = new Float (0);
	private Float Base_Imponible = new Float (0);
	private Float Cuota = new Float (0);
	private String Tipo = "N";
	private Float PorcentajeRECARGO = new Float (0);
	private Float ImpuestoLineal = new Float (0);
	private Float DescuentoBase = new Float (0);
	private Float DescuentoTotal = new Float (0);
	
	/**
	 * Public and transient: Java serialization skips these two fields, other code sets them
	 * directly, and their changes never reach the listener.
	 */
	public transient Float TotalConIva = new Float (0);
	public transient String grupoImpuesto = null;
	
	transient OnTicketImpuestoListener onTicketImpuestoListener = null;
	public void setOnTicketImpuestoListener( OnTicketImpuestoListener listener ) {
		this.onTicketImpuestoListener = listener;
	}
	public void clearAllListeners(){
		this.onTicketImpuestoListener = null;
	}
	public interface OnTicketImpuestoListener {
		public void onTicketImpuestoChanged (sdTicketImpuesto ticketIVA);
	}
	
	/**
	 * Returns a primitive float, so the boxed field is unboxed here; after setDescuentoBase(null),
	 * this getter throws NullPointerException.
	 */
	public float getDescuentoBase () {
		return DescuentoBase;
	}
	/**
	 * This setter and setDescuentoTotal do not call doMessage.
	 */
	public void setDescuentoBase (Float value) {
		DescuentoBase = value;
	}

	public float getDescuentoTotal () {
		return DescuentoTotal;
	}
	public void setDescuentoTotal (Float value) {
		DescuentoTotal = value;
	}

	public String getTipo () {
		return Tipo;
	}
	public void setTipo (String value) {
		Tipo = value;
		doMessage();
	}
	
	public Float getPorcentajeRECARGO () {
		return PorcentajeRECARGO;
	}
	public void setPorcentajeRECARGO (Float value) {
		PorcentajeRECARGO = value;
		doMessage();
	}
	
	public Float getImpuestoLineal () {
		return ImpuestoLineal;
	}
	public void setImpuestoLineal (Float value) {
		ImpuestoLineal = value;
		doMessage();
	}
	
	public Integer getLinea () {
		return Linea;
	}
	public void setLinea (Integer value) {
		Linea = value;
		doMessage();
	}
	
	public String getCodigo_Impuesto () {
		return Codigo_Impuesto;
	}
	public void setCodigo_Impuesto (String value) {
		Codigo_Impuesto = value;
		doMessage();
	}
	
	public Float getPorcentaje () {
		return Porcentaje;
	}
	public void setPorcentaje (Float value) {
		Porcentaje = value;
		doMessage();
	}
	
	public Float getRecargo() {
		return Recargo;
	}
	public void setRecargo (Float value) {
		Recargo = value;
		doMessage();
	}
	
	public Float getBase_Imponible () {
		return Base_Imponible;
	}
	public void setBase_Imponible (Float value) {
		Base_Imponible = value;
		doMessage();
	}
	
	public Float getCuota () {
		return Cuota;
	}
	public void setCuota (Float value) {
		Cuota = value;
		doMessage();
	}
	
	private void doMessage() {
		if (this.onTicketImpuestoListener != null) {
			this.onTicketImpuestoListener.onTicketImpuestoChanged(this);	
		}		
	}
	
	/**
	 * Orders by Linea ascending, for example 3 against 1 gives 2. Both Linea values must be
	 * non-null, or unboxing throws NullPointerException. A null argument throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(sdTicketImpuesto another) throws ClassCastException {
		if (!(another instanceof sdTicketImpuesto)) throw new ClassCastException("A sdTicketImpuesto object expected.");
		int anotherLinea = another.getLinea();
		return (this.Linea - anotherLinea);
	}	
}
