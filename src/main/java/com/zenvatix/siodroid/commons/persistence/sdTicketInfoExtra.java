/*
 * Holds one Clase and Valor pair attached to a ticket and reports every setter call to a single
 * listener, with no freeze state.
 */
package com.zenvatix.siodroid.commons.persistence;

public class sdTicketInfoExtra implements Comparable<sdTicketInfoExtra> {

	private String Clase;
	private String Valor;
	
	transient OnTicketInfoExtraListener onTicketInfoExtraListener = null;
	public void setOnTicketInfoExtraListener( OnTicketInfoExtraListener listener ) {
		this.onTicketInfoExtraListener = listener;
	}
	public void clearAllListeners(){
		this.onTicketInfoExtraListener = null;
	}
	public interface OnTicketInfoExtraListener {
		public void onTicketInfoExtraChanged (sdTicketInfoExtra ticketDetail);
	}
	
	public String getClase () {
		return Clase;
	}
	public void setClase (String value) {
		Clase = value;
		doMessage();
	}
	
	public String getValor () {
		return Valor;
	}
	public void setValor (String value) {
		Valor = value;
		doMessage();
	}
	
	private void doMessage() {
		if (this.onTicketInfoExtraListener != null) {
			this.onTicketInfoExtraListener.onTicketInfoExtraChanged(this);	
		}		
	}	
	
	/**
	 * Every non-null argument compares equal, so a stable sort such as Collections.sort keeps the
	 * pairs in their existing order. A null argument throws ClassCastException.
	 */
	@Override
	public int compareTo(sdTicketInfoExtra another) throws ClassCastException {
		if (!(another instanceof sdTicketInfoExtra)) throw new ClassCastException("A sdTicketInfoExtra object expected.");
		return 0;
	}	
}
