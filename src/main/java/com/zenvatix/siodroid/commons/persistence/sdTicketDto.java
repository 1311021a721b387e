/*
 * Holds one discount line of a ticket and reports each setter call to a single listener unless
 * frozen, with the same Freeze and UnFreeze batching as the ticket header. compareTo orders lines
 * by Linea.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTicketDto implements Comparable<sdTicketDto> {

	private Integer Linea;
	private String Descuento;
	private String Descuento_Nombre;
	private String Tipo;
	private Float Descuento_Percent = new Float (0);
	private Float Descuento_Importe = new Float (0);
	
	private Boolean IsFreezed = false;
	
	transient OnTicketDtoListener onTicketDtoListener = null;
	public void setOnTicketDtoListener( OnTicketDtoListener listener ) {
		this.onTicketDtoListener = listener;
	}
	public void clearAllListeners(){
		this.onTicketDtoListener = null;
	}
	public interface OnTicketDtoListener {
		public void onTicketDtoChanged (sdTicketDto ticket);
	}
	
	public Integer getLinea () {
		return Linea;
	}
	public void setLinea (Integer value) {
		Linea = value;
		doMessage();
	}
	
	public String getDescuento () {
		return Descuento;
	}
	public void setDescuento (String value) {
		Descuento = value;
		doMessage();
	}
	
	public String getDescuento_Nombre () {
		return Descuento_Nombre;
	}
	public void setDescuento_Nombre (String value) {
		Descuento_Nombre = value;
		doMessage();
	}
	
	public String getTipo () {
		return Tipo;
	}
	public void setTipo (String value) {
		Tipo = value;
		doMessage();
	}
	
	public Float getDescuento_Percent () {
		return Descuento_Percent;
	}
	public void setDescuento_Percent (Float value) {
		Descuento_Percent = value;
		doMessage();
	}
	
	public Float getDescuento_Importe () {
		return Descuento_Importe;
	}
	public void setDescuento_Importe (Float value) {
		Descuento_Importe = value;
		doMessage();
	}
	
	public void Freeze () {
		IsFreezed = true;
	}
	public void UnFreeze () {
		IsFreezed = false;
		doMessage();
	}
	/**
	 * Ends a batch like UnFreeze but sends nothing, so values set while frozen reach the listener
	 * only when a later setter or UnFreeze fires.
	 */
	public void UnFreezeNoMessage () {
		IsFreezed = false;
	}
	
	private void doMessage() {
		if (this.onTicketDtoListener != null) {
			if (!(IsFreezed)) {
				this.onTicketDtoListener.onTicketDtoChanged(this);	
			}
		}
	}
	
	/**
	 * Orders by Linea ascending: Linea 2 against Linea 5 gives -3. Both Linea values must be set,
	 * because unboxing null throws NullPointerException. A null argument fails the instanceof test
	 * and throws ClassCastException instead.
	 */
	@Override
	public int compareTo(sdTicketDto another) throws ClassCastException {
		if (!(another instanceof sdTicketDto)) throw new ClassCastException("A sdTicketDto object expected.");
		int anotherLinea = another.getLinea();
		return (this.Linea - anotherLinea);
	}	
}
